/*
 * Registers the user-centre routes on the StubServer and answers them from the "userCenter" part
 * of its data plus two static stores: CARDS, which a test fills and which a redeem marks used, and
 * SIGN_IN, which records the messenger calls for a test to check. A redeem looks its user up by
 * uCode in BootRoutes.USERS and writes the extended pEndTime and the card's name into that user
 * object, so later calls that read the same user see them.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mj.tv.appstore.support.SignUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user centre's endpoints: the grade offers (product/v2), the grade dictionary, the activity entry, code redeem,
 * grade change and the messenger sign-in calls. Users are BootRoutes'; the phone calls and the scan state are
 * PaymentRoutes' (shared with payment).
 */
public class UserRoutes {

    private static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    /** Redeem cards: card number to {passwd, days, used}. None exist unless a test adds one. */
    public static final Map<String, JsonObject> CARDS = new ConcurrentHashMap<String, JsonObject>();
    /** The messenger sign-in calls received, in order ("getSignature", "loginQR:<code>"). */
    public static final List<String> SIGN_IN = new CopyOnWriteArrayList<String>();

    static void install(final StubServer s) {
        final JsonObject data = s.data.getAsJsonObject("userCenter");
        s.route("/ott/product/v2/", call -> offers(s, data.getAsJsonArray("productsV2"), call));
        s.route("/ott/dic/setprice_apk_grade", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement apk : data.getAsJsonArray("gradeApkTypes")) {
                for (int i = 0; i < GRADES.length; i++) {
                    JsonObject d = new JsonObject();
                    d.addProperty("diccode", "g" + (i + 1));
                    d.addProperty("dicname", GRADES[i]);
                    d.addProperty("apk_type", apk.getAsString());
                    d.addProperty("specialrule", GRADES[i] + "同步课");
                    result.add(d);
                }
            }
            return result(result);
        });
        s.route("/ott/activity/getActivityData/", call -> {
            JsonObject activity = data.getAsJsonObject("activity");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String state = !activity.has("start") ? "0001"
                    : !activity.get("published").getAsBoolean() ? "0003"
                    : now.compareTo(activity.get("start").getAsString()) < 0 ? "0004"
                    : now.compareTo(activity.get("end").getAsString()) > 0 ? "0005" : activity.get("id").getAsString();
            JsonObject answer = new JsonObject();
            answer.addProperty("result", state);
            return answer;
        });
        s.route("/ott/card/edit/", call -> {
            JsonObject card = CARDS.get(call.segments[0]);
            JsonObject user = byCode(call.segments.length > 2 ? call.segments[2] : "");
            if (card == null || !card.get("passwd").getAsString().equals(call.segments[1])) {
                return message("卡号或密码错误");
            }
            if (card.has("used") || user == null) {
                return message(user == null ? "用户不存在" : "该兑换码已使用");
            }
            card.addProperty("used", true);
            extend(user, card.get("days").getAsInt());
            user.addProperty("pName", card.get("name").getAsString());
            return message("兑换成功");
        });
        s.route("/ott/user/reload/changeObj", call -> {
            JsonObject user = BootRoutes.userOf(s, call);
            if (user == null) {
                return message("请先登录");
            }
            user.addProperty("pGrade", call.param("new_obj_id"));
            return message("切换成功");
        });
        s.route("/ott/weChat/getSignature/", call -> {
            SIGN_IN.add("getSignature");
            JsonObject answer = new JsonObject();
            answer.addProperty("appid", data.get("wechatAppId").getAsString());
            answer.addProperty("scope", "snsapi_userinfo");
            answer.addProperty("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            answer.addProperty("signature", SignUtils.sign("appid=" + answer.get("appid").getAsString() + "&noncestr="
                    + answer.get("noncestr").getAsString() + "&sdk_ticket=" + call.segments[0] + "&timestamp="
                    + answer.get("timestamp").getAsString()));
            return answer;
        });
        // Sign-in codes come only from the messenger, which never completes a sign-in here.
        s.route("/ott/weChat/loginQR/", call -> {
            SIGN_IN.add("loginQR:" + call.segments[0]);
            return message("授权码无效");
        });
        s.route("/ott/weChat/userInfo/", call -> message("用户未授权"));
    }

    /** Adds what the user centre reads of a new user: the bind-phone QR and its scan state's id. */
    static void prepare(StubServer s, JsonObject user) {
        user.addProperty("bindPhoneImageUrl", s.img("green.png"));
        user.addProperty("codeCallBackId", "cb" + user.get("userId").getAsString());
    }

    private static JsonObject byCode(String uCode) {
        for (JsonObject user : BootRoutes.USERS.values()) {
            if (user.get("uCode").getAsString().equals(uCode)) {
                return user;
            }
        }
        return null;
    }

    private static void extend(JsonObject user, int days) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar end = Calendar.getInstance();
        if (user.has("pEndTime") && format.parse(user.get("pEndTime").getAsString()).after(end.getTime())) {
            end.setTime(format.parse(user.get("pEndTime").getAsString()));
        }
        end.add(Calendar.DAY_OF_MONTH, days);
        user.addProperty("pEndTime", format.format(end.getTime()));
    }

    /** The offers that match each non-empty power_stage, power_grade and power_subject of the call. */
    private static JsonObject offers(StubServer s, JsonArray products, StubServer.Call call) {
        JsonArray result = new JsonArray();
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            boolean match = true;
            for (String key : new String[]{"power_stage", "power_grade", "power_subject"}) {
                String wanted = call.param(key);
                match &= wanted == null || wanted.isEmpty() || wanted.equals(p.get(key).getAsString());
            }
            if (!match) {
                continue;
            }
            for (String key : p.keySet()) {
                if (key.contains("picture") || key.contains("prcture") || key.contains("logo") || key.contains("icon")) {
                    p.addProperty(key, s.img(p.get(key).getAsString()));
                }
            }
            result.add(p);
        }
        return result(result);
    }

    private static JsonObject result(JsonArray result) {
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultMsg", text);
        return answer;
    }
}
