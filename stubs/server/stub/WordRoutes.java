/*
 * Registers the word routes, each built on every call from the "words" part of the server data.
 * getWordByTextName runs the tree_id and text_name filter over every unit path in "lessons" and
 * answers with the last unit that holds a matching lesson, or null when none does.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Words: a unit's Chinese word groups (one per lesson) and English words, a lesson's words, and the outside
 * dictionary's pronunciation lookup (its audio served from img/word.wav), all from data.json "words". A grade's books
 * are its knowledge tree (CompositionRoutes).
 */
public class WordRoutes {

    static void install(final StubServer s) {
        final JsonObject words = s.data.getAsJsonObject("words");
        s.route("/ott/wordAndSentence/getWordList", call -> groups(words, call.param("path"), null, null));
        s.route("/ott/wordAndSentence/getWordByTextName", call -> {
            JsonObject answer = null;
            for (String path : words.getAsJsonObject("lessons").keySet()) {
                JsonObject found = groups(words, path, call.param("tree_id"), call.param("text_name"));
                if (found.getAsJsonArray("wordAndSentences").size() > 0) {
                    answer = found;
                }
            }
            return answer;
        });
        s.route("/ott/wordAndSentence/getWordListV2", call -> english(words, call.param("path")));
        s.route("/ott/word/text/getEnglishWordList", call -> english(words, call.param("path")));
        s.route("/ott/speech/lookup", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("errorCode", "0");
            JsonObject entry = words.getAsJsonObject("speech").getAsJsonObject(String.valueOf(call.param("q")));
            if (entry != null) {
                JsonObject basic = new JsonObject();
                basic.add("phonetic", entry.get("phonetic"));
                basic.add("explains", entry.get("explains"));
                if (entry.get("audio").getAsBoolean()) {
                    basic.addProperty("usspeech", s.img("word.wav") + "?q=" + call.param("q"));
                }
                answer.add("basic", basic);
            }
            return answer;
        });
    }

    /** {"wordAndSentences":[[{word, word_match, text_name, tree_id}...] per lesson]} for a unit, or one lesson of it. */
    private static JsonObject groups(JsonObject words, String path, String treeId, String textName) {
        JsonArray groups = new JsonArray();
        JsonArray lessons = words.getAsJsonObject("lessons").getAsJsonArray(String.valueOf(path));
        for (int i = 0; lessons != null && i < lessons.size(); i++) {
            JsonObject lesson = lessons.get(i).getAsJsonObject();
            if (treeId != null && !(lesson.get("tree_id").getAsString().equals(treeId)
                    && lesson.get("text_name").getAsString().equals(textName))) {
                continue;
            }
            JsonArray group = new JsonArray();
            for (JsonElement w : lesson.getAsJsonArray("words")) {
                JsonObject word = new JsonObject();
                word.add("word", w.getAsJsonArray().get(0));
                word.add("word_match", w.getAsJsonArray().get(1));
                word.add("text_name", lesson.get("text_name"));
                word.add("tree_id", lesson.get("tree_id"));
                group.add(word);
            }
            groups.add(group);
        }
        JsonObject answer = new JsonObject();
        answer.add("wordAndSentences", groups);
        return answer;
    }

    /** {"result":[{word, word_match, group_words, path}]} for an English unit. */
    private static JsonObject english(JsonObject words, String path) {
        JsonArray result = new JsonArray();
        JsonArray unit = words.getAsJsonObject("english").getAsJsonArray(String.valueOf(path));
        for (int i = 0; unit != null && i < unit.size(); i++) {
            JsonArray w = unit.get(i).getAsJsonArray();
            JsonObject word = new JsonObject();
            word.add("word", w.get(0));
            word.add("word_match", w.get(1));
            word.add("group_words", w.get(2));
            word.addProperty("path", path);
            result.add(word);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }
}
