package stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (which can't be had): a small HTTP server on 127.0.0.1 that answers the endpoints
 * the app's jobs call under BASE_URL (path /ott), computing each answer from the request, the in-memory state and
 * the content in stubs/server/data.json. Pictures and media come from stubs/server/img under /img/.
 * Each part of the app installs its routes from its own *Routes class.
 */
public class StubServer {

    /** One endpoint: returns a String (sent as is), byte[], or any other object (sent as JSON); null gives 404. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** One request: the path after the route's prefix, split on '/', and the query and form parameters. */
    public static class Call {
        public final String path;
        public final String[] segments;
        public final Map<String, String> params;
        public final String session;
        String newSession;

        Call(String path, String rest, Map<String, String> params, String session) {
            this.path = path;
            this.segments = rest.isEmpty() ? new String[0] : rest.split("/");
            this.params = params;
            this.session = session;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** Sends a Set-Cookie JSESSIONID with the answer; returns the new id. */
        public String startSession() {
            newSession = UUID.randomUUID().toString().replace("-", "");
            return newSession;
        }
    }

    private static StubServer shared;

    public final Gson gson = new Gson();
    public final JsonObject data;
    /** Session id to user id, for every route that knows the caller by its session. */
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final TreeMap<String, Route> routes = new TreeMap<String, Route>();
    private final HttpServer http;

    /** The server the tests and the start share; points the ott.base.url setting at it. */
    public static synchronized StubServer shared() throws Exception {
        if (shared == null) {
            shared = new StubServer();
        }
        System.setProperty("ott.base.url", shared.baseUrl());
        return shared;
    }

    public StubServer() throws Exception {
        data = gson.fromJson(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        route("/img/", call -> Files.readAllBytes(new File("stubs/server/img", call.segments[0]).toPath()));
        BootRoutes.install(this);
        UserRoutes.install(this);
        LibraryRoutes.install(this);
        CompositionRoutes.install(this);
        LotteryRoutes.install(this);
        TopicRoutes.install(this);
        HomeRoutes.install(this);
        VideoRoutes.install(this);
        WordRoutes.install(this);
        PaymentRoutes.install(this);
        http.start();
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String baseUrl() {
        return host() + "/ott";
    }

    /** A picture or media file the server serves. */
    public String img(String name) {
        return host() + "/img/" + name;
    }

    /** Sets the prefix's route; returns the one it replaces (a test puts that back when done). */
    public synchronized Route route(String prefix, Route route) {
        return routes.put(prefix, route);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("form")) {
                parse(body.toString("UTF-8"), params);
            } else {
                params.put("body", body.toString("UTF-8"));
            }
            Call call = null;
            Route route = null;
            synchronized (this) {
                for (Map.Entry<String, Route> e : routes.descendingMap().entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        call = new Call(path, path.substring(e.getKey().length()).replaceAll("^/+", ""), params,
                                session(ex));
                        route = e.getValue();
                        break;
                    }
                }
            }
            Object answer = route == null ? null : route.handle(call);
            if (call != null && call.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + call.newSession + "; Path=/");
            }
            byte[] out = answer == null ? new byte[0]
                    : answer instanceof byte[] ? (byte[]) answer
                    : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", answer instanceof byte[] ? "application/octet-stream"
                    : "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** The session from a cookie "JSESSIONID=x" (the app writes "JSESSIONID =x"), or from a form field "Cookie". */
    private static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals("JSESSIONID") && !kv[1].trim().equals("null")) {
                    return kv[1].trim();
                }
            }
        }
        return null;
    }

    private static void parse(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }
}
