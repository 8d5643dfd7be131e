package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The boot's endpoints: enter-app (device registration), enter-app-agent (agent account login against data.json
 * "agents") and the user reload USER/&lt;apkType&gt;/&lt;channelType&gt;. Users live in {@link #USERS}; a session
 * (StubServer.sessions) names its user's id.
 */
public class BootRoutes {

    /** User id to the user as the app parses it (userId, uCode, uPhoneNum, pEndTime, ...). */
    public static final Map<String, JsonObject> USERS = new ConcurrentHashMap<String, JsonObject>();
    /** Device (uniqueval) or "agent:" + login name, to user id. */
    private static final Map<String, String> OWNERS = new ConcurrentHashMap<String, String>();
    private static int nextId = 10001;

    static void install(final StubServer s) {
        s.route("/ott/auth/enter-app", call -> enter(s, call, userFor(call.param("id"), "device:" + call.param("uniqueval"))));
        s.route("/ott/auth/enter-app-agent", call -> {
            String name = call.param("login_name");
            JsonObject agent = null;
            for (JsonElement e : s.data.getAsJsonArray("agents")) {
                if (e.getAsJsonObject().get("login_name").getAsString().equals(name)) {
                    agent = e.getAsJsonObject();
                }
            }
            JsonObject answer = new JsonObject();
            if (agent == null) {
                answer.addProperty("result", "1001");
                answer.addProperty("resultMsg", "账号不存在");
                return answer;
            }
            if (!agent.get("password").getAsString().equals(call.param("password"))) {
                answer.addProperty("result", "1002");
                answer.addProperty("resultMsg", "密码错误");
                return answer;
            }
            JsonObject user = userFor(null, "agent:" + name);
            if (agent.has("phone")) {
                user.addProperty("uPhoneNum", agent.get("phone").getAsString());
            }
            answer = enter(s, call, user);
            answer.addProperty("result", "0000");
            return answer;
        });
        s.route("/ott/user/reload", call -> {
            JsonObject user = userOf(s, call);
            if (user == null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("unlogined", "1");
                return answer;
            }
            return user;
        });
    }

    /** The user the call's session belongs to, or null. */
    public static JsonObject userOf(StubServer s, StubServer.Call call) {
        String id = call.session == null ? null : s.sessions.get(call.session);
        return id == null ? null : USERS.get(id);
    }

    /** Gives the user a membership ending at the given time ("yyyy-MM-dd HH:mm:ss"). For tests only. */
    public static void setMembership(String userId, String pEndTime) {
        USERS.get(userId).addProperty("pEndTime", pEndTime);
    }

    private static synchronized JsonObject userFor(String id, String owner) {
        if (id != null && USERS.containsKey(id)) {
            return USERS.get(id);
        }
        String known = OWNERS.get(owner);
        if (known != null) {
            return USERS.get(known);
        }
        JsonObject user = new JsonObject();
        String newId = String.valueOf(nextId++);
        user.addProperty("userId", newId);
        user.addProperty("uCode", "U" + newId);
        USERS.put(newId, user);
        OWNERS.put(owner, newId);
        return user;
    }

    /** Stamps the terminal's update time, opens a session for the user and answers its ID, times and phone. */
    private static JsonObject enter(StubServer s, StubServer.Call call, JsonObject user) {
        String terminal = call.param("terminal") == null ? "TV" : call.param("terminal");
        user.addProperty("updatetime" + terminal.toLowerCase(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        s.sessions.put(call.startSession(), user.get("userId").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("ID", user.get("userId").getAsString());
        for (String t : new String[]{"updatetimetv", "updatetimephone", "updatetimepad"}) {
            answer.addProperty(t, user.has(t) ? user.get(t).getAsString() : "");
        }
        answer.addProperty("phone", user.has("uPhoneNum") ? user.get("uPhoneNum").getAsString() : "null");
        return answer;
    }
}
