package stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Library parts: /ott/library/count/<name> counts the fetches of a name and answers the count. */
class LibraryRoutes {

    static void install(StubServer s) {
        final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
        s.route("/ott/library/count/", call -> {
            String name = call.segments[0];
            int count = counts.merge(name, 1, Integer::sum);
            return "{\"name\":\"" + name + "\",\"count\":" + count + "}";
        });
    }
}
