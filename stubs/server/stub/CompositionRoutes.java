package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Composition pages: the sort trees by type and the essays by third-level path, from data.json; the knowledge tree
 * also answers a grade's word books (books, units, the unit's path) under data.json "wordBooks" by type (the grade code, "g3").
 */
public class CompositionRoutes {

    static void install(final StubServer s) {
        tree(s, "/ott/knowledgetree/getKnowledgeTreeList", "composition", "wordBooks");
        tree(s, "/ott/knowledgetree/getKnowledgeTreeFlzwList", "compositionFlzw", null);
        papers(s, "/ott/text/getTextPaperList", "composition");
        papers(s, "/ott/text/getTextPaperFlzwList", "compositionFlzw");
    }

    private static void tree(final StubServer s, String path, final String key, final String treesByType) {
        s.route(path, call -> {
            JsonObject part = s.data.getAsJsonObject(key);
            if (part.get("type").getAsString().equals(call.param("type"))) {
                return part.get("tree");
            }
            return treesByType == null ? null : s.data.getAsJsonObject(treesByType).get(String.valueOf(call.param("type")));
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
