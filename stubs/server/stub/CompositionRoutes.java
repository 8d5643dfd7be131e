package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Composition pages: the sort trees by type and the essays by third-level path, from data.json. */
public class CompositionRoutes {

    static void install(final StubServer s) {
        tree(s, "/ott/knowledgetree/getKnowledgeTreeList", "composition");
        tree(s, "/ott/knowledgetree/getKnowledgeTreeFlzwList", "compositionFlzw");
        papers(s, "/ott/text/getTextPaperList", "composition");
        papers(s, "/ott/text/getTextPaperFlzwList", "compositionFlzw");
    }

    private static void tree(final StubServer s, String path, final String key) {
        s.route(path, call -> {
            JsonObject part = s.data.getAsJsonObject(key);
            return part.get("type").getAsString().equals(call.param("type")) ? part.get("tree") : null;
        });
    }

    private static void papers(final StubServer s, String path, final String key) {
        s.route(path, call -> {
            JsonObject byPath = s.data.getAsJsonObject(key).getAsJsonObject("papers");
            JsonArray papers = new JsonArray();
            if (byPath.has(call.param("path"))) {
                for (JsonElement e : byPath.getAsJsonArray(call.param("path"))) {
                    JsonObject paper = e.getAsJsonObject().deepCopy();
                    paper.addProperty("voice_path1", s.img(paper.get("voice_path1").getAsString()));
                    papers.add(paper);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("papers", papers);
            return answer;
        });
    }
}
