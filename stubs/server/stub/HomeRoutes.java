package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Home pages: the tabs or rows of a home page per apkType (CHANNEL_URL/<apkType>/<channelType>), the cards of one
 * tab (CHANNEL_URL/v2/<entityId>/<apkType>), the topic list filtered by the request, and the customer-service
 * pictures (dictionary kf_qq_v2, all of it or one apkType's entries). Picture names in data.json become URLs.
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void install(final StubServer s) {
        final JsonObject home = s.data.getAsJsonObject("home");
        s.route("/ott/channel/", call -> {
            JsonElement list = call.segments.length < 2 ? null
                    : home.getAsJsonObject("tabs").has(call.segments[0]) ? home.getAsJsonObject("tabs").get(call.segments[0])
                    : home.getAsJsonObject("rows").get(call.segments[0]);
            return list == null ? "[]" : pictures(s, list.deepCopy());
        });
        s.route("/ott/channel/v2/", call -> {
            JsonElement list = call.segments.length < 2 ? null : home.getAsJsonObject("pages").get(call.segments[0]);
            return list == null ? "[]" : pictures(s, list.deepCopy());
        });
        s.route("/ott/topics/all/find", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : home.getAsJsonArray("topics")) {
                JsonObject topic = e.getAsJsonObject();
                if (matches(call.params, "grade", topic.getAsJsonObject("grades").get("id"))
                        && matches(call.params, "subject", topic.get("subject"))
                        && matches(call.params, "year", topic.get("year"))
                        && matches(call.params, "area", topic.get("area"))
                        && matches(call.params, "speaker", topic.get("speaker"))) {
                    found.add(topic.deepCopy());
                }
            }
            return pictures(s, found);
        });
        s.route("/ott/dic/kf_qq_v2", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : home.getAsJsonArray("kf_qq_v2")) {
                if (call.segments.length == 0
                        || call.segments[0].equals(e.getAsJsonObject().get("apk_type").getAsString())) {
                    result.add(e.deepCopy());
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("result", pictures(s, result));
            return answer;
        });
    }

    /** A filter the request left empty matches every topic. */
    private static boolean matches(Map<String, String> params, String name, JsonElement value) {
        String wanted = params.get(name);
        return wanted == null || wanted.isEmpty() || (value != null && wanted.equals(value.getAsString()));
    }

    /** Replaces every picture file name (x.png) in the tree with the URL the server serves it at. */
    private static JsonElement pictures(StubServer s, JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, pictures(s, a.get(i)));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(pictures(s, entry.getValue()));
            }
        } else if (e.isJsonPrimitive() && e.getAsString().matches("[a-z]+\\.png")) {
            return new JsonPrimitive(s.img(e.getAsString()));
        }
        return e;
    }
}
