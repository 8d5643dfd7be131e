/*
 * Answers the payment calls from the "payment" data and the order, code, phone, scan and key maps,
 * which are static and so last for the whole process. insertOrder needs a user known to
 * BootRoutes.userOf and numbers orders from nextOrder, with codes made of MJ, the date and six
 * digits; later routes find an order by its id or through byCode by that code. auth accepts a
 * signup only with the code verify last kept for that phone, and removes the code once used. The
 * Pay SDK's sign must be the MD5 of its fields followed by the key sdkKey hands out for the
 * package, the same key /app/v1/key returns encrypted.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Payment endpoints: price lists (data.json "payment": its products and one "background" picture), orders
 * (created unpaid, kept in {@link #ORDERS}), order state, one-QR, jmgo unified order, app-pay parameters, the Ali TV / Fun / DoMyBox queries, the phone verify/auth
 * calls shared with the user centre (the code "sent" is kept in {@link #SENT_CODES}), the bind-phone scan state,
 * and the Pay SDK's key and pay calls. No call here marks an order paid: only tests do, through {@link #markPaid}.
 */
public class PaymentRoutes {

    /** Order id to the order (orderId, orderCode, productId, price, deadline, userId, paid; commodityName once the Pay SDK posts it). */
    public static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<String, JsonObject>();
    /** Phone number to the last verify code sent to it. */
    public static final Map<String, String> SENT_CODES = new ConcurrentHashMap<String, String>();
    /** Phone number to password, for phones registered through auth. */
    private static final Map<String, String> PHONES = new ConcurrentHashMap<String, String>();
    /** Scan-to-bind callback id to its state (1 scanned, 2 done). */
    public static final Map<String, Integer> SCANS = new ConcurrentHashMap<String, Integer>();
    /** Package name to the Pay SDK app key handed out for it. */
    private static final Map<String, String> SDK_KEYS = new ConcurrentHashMap<String, String>();
    private static final String SDK_TRANSPORT_KEY = "REPLACE_WITH_KEY";
    private static int nextOrder = 1;

    static void install(final StubServer s) {
        s.route("/ott/product/", call -> {
            // product/<apkType>/<channelType> and product/v2/<apkType>/<channelType>
            String apkType = call.segments.length > 1 && call.segments[0].equals("v2") ? call.segments[1]
                    : call.segments.length > 0 ? call.segments[0] : "";
            JsonArray result = new JsonArray();
            for (JsonElement e : s.data.getAsJsonObject("payment").getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (p.getAsJsonArray("apkTypes").toString().contains("\"" + apkType + "\"")) {
                    result.add(priceItem(s, p));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            return answer;
        });
        s.route("/ott/user/order/insert/", call -> insertOrder(s, call));
        s.route("/ott/user/order/checkOrderState/", call -> {
            JsonObject order = ORDERS.get(call.segments[0]);
            return result(order == null ? -1 : order.get("paid").getAsBoolean() ? 1 : 0);
        });
        s.route("/ott/oneQRPay/createOneQR/", call -> {
            JsonObject answer = new JsonObject();
            if (ORDERS.containsKey(call.segments[0])) {
                answer.addProperty("oneqr_code_url", s.baseUrl() + "/oneQRPay/img/" + call.segments[0] + ".png");
            }
            return answer;
        });
        s.route("/ott/oneQRPay/img/", call -> {
            JsonObject order = ORDERS.get(call.segments[0].replace(".png", ""));
            return order == null ? null : qrPng(payPage(s, order.get("orderCode").getAsString()));
        });
        s.route("/ott/pay/page/", call -> "请在手机上完成支付，订单 " + call.segments[0]);
        s.route("/ott/payment/notify/pay/jmgo/unifiedorder", call -> {
            JsonObject order = byCode(call.param("out_trade_no"));
            JsonObject answer = new JsonObject();
            if (order == null || !fen(order).equals(call.param("total_fee"))) {
                answer.addProperty("return_code", "FAIL");
                answer.addProperty("return_msg", order == null ? "订单不存在" : "金额不符");
                return answer;
            }
            answer.addProperty("return_code", "SUCCESS");
            answer.addProperty("pay_str", call.param("pay_str"));
            answer.addProperty("code_url", payPage(s, order.get("orderCode").getAsString()) + "?pay_str=" + call.param("pay_str"));
            return answer;
        });
        s.route("/ott/direct/app/pay/", call -> {
            JsonObject order = ORDERS.get(call.segments[0]);
            JsonObject answer = new JsonObject();
            if (order == null || call.segments.length < 2) {
                return answer;
            }
            String code = order.get("orderCode").getAsString();
            if ("wxPay".equals(call.segments[1])) {
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", "wx" + md5(code).substring(0, 16));
                wx.addProperty("partnerid", "1900000109");
                wx.addProperty("prepayid", "wx" + code);
                wx.addProperty("packages", "Sign=WXPay");
                wx.addProperty("noncestr", md5(code + "nonce").substring(0, 16));
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("sign", md5(code + "wx").toUpperCase());
                answer.add("toWxpay", wx);
            } else if ("aliPay".equals(call.segments[1])) {
                answer.addProperty("aliPayInfo", "out_trade_no=" + code + "&total_amount=" + order.get("price").getAsString()
                        + "&subject=" + order.get("productName").getAsString() + "&sign=" + md5(code + "ali"));
            }
            return answer;
        });
        s.route("/ott/payment/notify/pay/tv/order/query/", call -> {
            JsonObject order = byCode(call.segments[0]);
            JsonObject answer = new JsonObject();
            answer.addProperty("result", order != null && order.get("paid").getAsBoolean() ? "success" : "fail");
            return answer;
        });
        s.route("/ott/payment/notify/pay/queryPayOrder/", call -> {
            JsonObject order = byCode(call.segments[call.segments.length - 1]);
            JsonObject answer = new JsonObject();
            answer.addProperty("result", order == null ? "10002" : order.get("paid").getAsBoolean() ? "0000" : "10001");
            return answer;
        });
        s.route("/ott/direct/create/domy/", call -> {
            JsonObject order = ORDERS.get(call.segments[0]);
            if (order == null) {
                return null;
            }
            JsonObject token = new JsonObject();
            token.addProperty("cashAmt", order.get("price").getAsString());
            token.addProperty("productName", order.get("productName").getAsString());
            token.addProperty("chargingName", order.get("productName").getAsString());
            token.addProperty("chargingDuration", order.get("deadline").getAsString());
            token.addProperty("partnerId", "domy-" + call.param("apkType"));
            token.addProperty("token", md5(order.get("orderCode").getAsString() + "domy"));
            token.addProperty("appendAttr", order.get("orderCode").getAsString());
            return token;
        });
        s.route("/ott/user/u/verify", call -> verify(call));
        s.route("/ott/user/u/auth", call -> auth(call));
        s.route("/ott/codeCallBack/findById", call -> {
            JsonObject answer = new JsonObject();
            // a finished scan (2) is reported once
            Integer state = call.param("id") == null ? null : SCANS.remove(call.param("id"));
            if (state != null && state != 2) {
                SCANS.put(call.param("id"), state);
            }
            answer.addProperty("state", state == null ? 0 : state);
            answer.addProperty("result_msg", state != null && state == 2 ? "绑定成功" : "");
            return answer;
        });
        s.route("/ott/app/v1/key", call -> {
            String pkg = call.param("appPkgName");
            JsonObject plain = new JsonObject();
            if (pkg == null || pkg.isEmpty()) {
                plain.addProperty("retCode", 605);
                plain.addProperty("retMsg", "appPkgName missing");
            } else {
                plain.addProperty("retCode", 200);
                plain.addProperty("data", sdkKey(pkg));
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SDK_TRANSPORT_KEY.getBytes("UTF-8"), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.toString().getBytes("UTF-8"))) + "\r\n";
        });
        s.route("/ott/api/sdk_pay/url", call -> {
            JsonObject answer = new JsonObject();
            String expected = md5(call.param("accountId") + call.param("appOrderCode") + call.param("appPkgName")
                    + call.param("orderType") + call.param("commodityId") + call.param("commodityType")
                    + call.param("payMoney") + call.param("ctime") + sdkKey(call.param("appPkgName")));
            if (!expected.equals(call.param("sign"))) {
                answer.addProperty("retCode", 1403);
                answer.addProperty("retMsg", "签名错误");
                return answer;
            }
            JsonObject order = byCode(call.param("appOrderCode"));
            if (order != null) {
                order.addProperty("commodityName", call.param("commodityName"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("appOrderCode", call.param("appOrderCode"));
            data.addProperty("payUrl", payPage(s, call.param("appOrderCode")));
            answer.addProperty("retCode", 200);
            answer.addProperty("retMsg", "ok");
            answer.addProperty("data", data.toString());
            return answer;
        });
    }

    /**
     * For tests only: marks the order paid and extends its user's membership by the product's days.
     */
    public static void markPaid(String orderId) throws Exception {
        JsonObject order = ORDERS.get(orderId);
        order.addProperty("paid", true);
        JsonObject user = order.has("userId") ? BootRoutes.USERS.get(order.get("userId").getAsString()) : null;
        if (user != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar end = Calendar.getInstance();
            if (user.has("pEndTime") && !user.get("pEndTime").getAsString().isEmpty()
                    && format.parse(user.get("pEndTime").getAsString()).after(end.getTime())) {
                end.setTime(format.parse(user.get("pEndTime").getAsString()));
            }
            end.add(Calendar.DAY_OF_YEAR, order.get("deadline").getAsInt());
            BootRoutes.setMembership(user.get("userId").getAsString(), format.format(end.getTime()));
        }
    }

    private static JsonObject priceItem(StubServer s, JsonObject p) {
        JsonObject item = new JsonObject();
        item.addProperty("id", p.get("id").getAsString());
        item.addProperty("deadline", p.get("deadline").getAsString());
        item.addProperty("auto_renew", "0");
        item.addProperty("setprice_entity_picture", s.img(s.data.getAsJsonObject("payment").get("background").getAsString()));
        for (String key : new String[]{"setprice_apk_big_prcture", "v2_setprice_apk_big_prcture",
                "v3_setprice_apk_course_picture", "setprice_icon", "apk_long_logo",
                "v3_setprice_apk_user_center_picture", "v3_setprice_apk_user_center_picture_focus"}) {
            item.addProperty(key, s.img(p.get("picture").getAsString()));
        }
        item.addProperty("setprice_apk_small_prcture", s.img(p.get("small").getAsString()));
        item.addProperty("channel_logo_prcture", s.img(p.get("logo").getAsString()));
        for (String key : new String[]{"power_stage", "power_grade", "power_subject"}) {
            item.addProperty(key, p.has(key) ? p.get(key).getAsString() : "");
        }
        return item;
    }

    private static synchronized JsonObject insertOrder(StubServer s, StubServer.Call call) throws Exception {
        JsonObject answer = new JsonObject();
        JsonObject user = BootRoutes.userOf(s, call);
        if (user == null) {
            answer.addProperty("unlogined", "1");
            return answer;
        }
        JsonObject product = null;
        for (JsonElement e : s.data.getAsJsonObject("payment").getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(call.segments[0])) {
                product = e.getAsJsonObject();
            }
        }
        if (product == null || call.segments.length < 3) {
            answer.addProperty("code", "1001");
            answer.addProperty("msg", "产品不存在");
            return answer;
        }
        int n = nextOrder++;
        String channel = call.segments[2];
        JsonObject order = new JsonObject();
        order.addProperty("orderId", String.valueOf(n));
        order.addProperty("orderCode", "MJ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", n));
        order.addProperty("productId", product.get("id").getAsString());
        order.addProperty("productName", product.get("productName").getAsString());
        order.addProperty("price", product.get("price").getAsString());
        order.addProperty("deadline", product.get("deadline").getAsString());
        order.addProperty("channelType", channel);
        order.addProperty("userId", user.get("userId").getAsString());
        order.addProperty("paid", false);
        ORDERS.put(String.valueOf(n), order);

        answer.addProperty("code", "0000");
        answer.addProperty("orderId", order.get("orderId").getAsString());
        answer.addProperty("orderPrice", order.get("price").getAsString());
        answer.addProperty("orderCode", order.get("orderCode").getAsString());
        answer.addProperty("productName", order.get("productName").getAsString());
        answer.addProperty("logsID", "L" + n);
        String notify = s.baseUrl() + "/payment/notify/" + channel;
        for (String key : new String[]{"shafa_notify_url", "lenovo_notify_url", "huanW_notify_url", "ali_tv_notify_url",
                "ws_notify_url", "newtv_notify_url", "coocaa_notify_url"}) {
            answer.addProperty(key, notify);
        }
        for (String key : new String[]{"appId", "huanW_appPayKey", "ali_tv_app_key", "ali_tv_app_secret", "ws_app_key",
                "newtv_key", "newtv_secret", "newtv_channelcode", "coocaa_app_code"}) {
            answer.addProperty(key, key.equals("appId") ? "2882303761517" : md5(key + channel).substring(0, 16));
        }
        return answer;
    }

    /** Sends (keeps) a 6-digit code: operatetype 0 registers a new phone, 1 resets a known phone's password. */
    private static JsonObject verify(StubServer.Call call) {
        String phone = call.param("content");
        String type = call.param("operatetype");
        JsonObject answer = new JsonObject();
        if (phone == null || !phone.matches("1\\d{10}")) {
            answer.addProperty("resultMsg", "手机号码格式不正确");
        } else if ("0".equals(type) && PHONES.containsKey(phone)) {
            answer.addProperty("resultMsg", "该手机号已注册，请直接登录");
        } else if ("1".equals(type) && !PHONES.containsKey(phone)) {
            answer.addProperty("resultMsg", "该手机号未注册");
        } else {
            SENT_CODES.put(phone, String.format("%06d", (phone.hashCode() & 0x7fffffff) % 1000000));
            answer.addProperty("resultMsg", "验证码已发送");
        }
        return answer;
    }

    /** signup: code check, then register (operatetype 0) or new password (1); signin: password check. Binds the phone. */
    private static JsonObject auth(StubServer.Call call) {
        String phone = call.param("mobilephone");
        String password = call.param("password");
        JsonObject answer = new JsonObject();
        String message;
        if ("signin".equals(call.param("authType"))) {
            message = password != null && password.equals(PHONES.get(phone)) ? "登录成功" : "手机号或密码错误";
        } else if (call.param("verifyCode") == null || !call.param("verifyCode").equals(SENT_CODES.get(phone))) {
            message = "验证码错误";
        } else {
            SENT_CODES.remove(phone);
            PHONES.put(phone, password);
            message = "1".equals(call.param("operatetype")) ? "密码修改成功" : "绑定成功";
        }
        if (message.contains("成功")) {
            for (JsonObject user : BootRoutes.USERS.values()) {
                if (user.has("uCode") && user.get("uCode").getAsString().equals(call.param("userId"))) {
                    user.addProperty("uPhoneNum", phone);
                }
            }
        }
        answer.addProperty("resultMsg", message);
        return answer;
    }

    private static JsonObject byCode(String orderCode) {
        for (JsonObject order : ORDERS.values()) {
            if (order.get("orderCode").getAsString().equals(orderCode)) {
                return order;
            }
        }
        return null;
    }

    private static JsonObject result(int value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", value);
        return answer;
    }

    private static String fen(JsonObject order) {
        return new BigDecimal(order.get("price").getAsString()).movePointRight(2).intValue() + "";
    }

    private static String payPage(StubServer s, String orderCode) {
        return s.baseUrl() + "/pay/page/" + orderCode;
    }

    private static String sdkKey(String pkg) throws Exception {
        String key = SDK_KEYS.get(pkg);
        if (key == null) {
            key = md5("sdk" + pkg).substring(0, 16);
            SDK_KEYS.put(pkg, key);
        }
        return key;
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
