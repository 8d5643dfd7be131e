package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The topic page's endpoints: a topic's groups, a group's cover, its courses page by page, and its tools.
 * Content: data.json "topicPage": "topics" (each a list of groups), "pageSize".
 */
class TopicRoutes {

    static void install(final StubServer s) {
        final JsonObject page = s.data.getAsJsonObject("topicPage");
        final Map<String, JsonArray> topicOf = new HashMap<String, JsonArray>();
        final Map<String, JsonObject> groups = new HashMap<String, JsonObject>();
        for (JsonElement topic : page.getAsJsonArray("topics")) {
            for (JsonElement g : topic.getAsJsonArray()) {
                String id = g.getAsJsonObject().get("zhztinfoid").getAsString();
                topicOf.put(id, topic.getAsJsonArray());
                groups.put(id, g.getAsJsonObject());
            }
        }
        final int pageSize = page.get("pageSize").getAsInt();

        // GAME_URL/<ztid>/<otherApkType>: the groups of the topic that holds the group ztid
        s.route("/ott/topics/group", call -> {
            JsonArray topic = call.segments.length > 0 ? topicOf.get(call.segments[0]) : null;
            if (topic == null) {
                return "null";
            }
            JsonArray answer = new JsonArray();
            for (JsonElement g : topic) {
                JsonObject o = new JsonObject();
                for (String key : new String[]{"group_title", "zhztinfoid", "zhztinfo_title"}) {
                    o.add(key, g.getAsJsonObject().get(key));
                }
                answer.add(o);
            }
            return answer;
        });

        // APK_URL/<zhztinfoid>: the group's cover
        s.route("/ott/topics/zt", call -> {
            JsonObject g = call.segments.length > 0 ? groups.get(call.segments[0]) : null;
            if (g == null) {
                return "";
            }
            JsonObject cover = g.getAsJsonObject("cover").deepCopy();
            if (cover.has("pic_cover")) {
                cover.addProperty("pic_cover", s.img(cover.get("pic_cover").getAsString()));
            }
            return cover;
        });

        // LIST_URL/<zhztinfoid>/<page>: pageSize courses a page, from page 1
        s.route("/ott/topics/course/list", call -> {
            JsonObject g = call.segments.length > 1 ? groups.get(call.segments[0]) : null;
            if (g == null) {
                return null;
            }
            JsonArray courses = g.getAsJsonArray("courses");
            int n = Integer.parseInt(call.segments[1]);
            JsonArray result = new JsonArray();
            for (int i = (n - 1) * pageSize; i < Math.min(n * pageSize, courses.size()); i++) {
                JsonObject c = courses.get(i).getAsJsonObject().deepCopy();
                c.addProperty("pictureHd", s.img(c.get("pictureHd").getAsString()));
                result.add(c);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("hasNext", n * pageSize < courses.size());
            answer.addProperty("nextPage", n + 1);
            answer.add("result", result);
            return answer;
        });

        // BASE_URL/topics/tools/getTools (zhztinfoid): the group's tools, or -100 when it has none
        s.route("/ott/topics/tools/getTools", call -> {
            JsonObject g = groups.get(call.param("zhztinfoid"));
            if (g == null || !g.has("tools")) {
                return "{\"code\":-100}";
            }
            JsonArray tools = new JsonArray();
            for (JsonElement t : g.getAsJsonArray("tools")) {
                JsonObject o = t.getAsJsonObject().deepCopy();
                o.addProperty("pic", s.img(o.get("pic").getAsString()));
                tools.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("result", tools);
            return answer;
        });
    }
}
