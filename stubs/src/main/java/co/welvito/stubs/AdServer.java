// Stand-in for the SDK's ad server (not to be had here): a small HTTP server on this machine that
// answers the SDK's sdk/v4 calls from the data that a test or the example hands it.
package co.welvito.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer {

    /** One request as the server saw it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query;
        public final String authorization;
        public final String body;

        Call(String method, String path, Map<String, List<String>> query, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.authorization = authorization;
            this.body = body;
        }

        /** The first value of a query parameter, or null. */
        public String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }
    }

    private static AdServer instance;

    private final HttpServer server;
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> ads = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> inHouseAds = new ConcurrentHashMap<>();
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final Set<String> broken = Collections.synchronizedSet(new HashSet<>());
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("welvito.scheme", "http");
        System.setProperty("welvito.host", "127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * The server of this process, started on a free port on first use; the SDK is pointed at it
     * through the welvito.scheme and welvito.host properties.
     */
    public static synchronized AdServer get() {
        if (instance == null) {
            try {
                instance = new AdServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * Registers an SDK key. The app object holds the top-level flags (isGDPR_applicable, moderate,
     * mute, use_inhouse) and one waterfall object per format name.
     */
    public void putApp(String key, JSONObject app) {
        apps.put(key, app);
    }

    /**
     * The ad served for a key and format by sdk/v4/ad: html, vast, clicks, provider_id, skip,
     * format, impression... as the SDK reads them. Null removes it; a format without an ad gets a
     * "no fill" status.
     */
    public void putAd(String key, String format, JSONObject ad) {
        if (ad == null) ads.remove(key + "/" + format);
        else ads.put(key + "/" + format, ad);
    }

    /**
     * The in-house ads served for a key and format by sdk/v4/inhouse (html, url, store_id,
     * click_id each); null removes them.
     */
    public void putInHouseAds(String key, String format, JSONArray formatAds) {
        if (formatAds == null) inHouseAds.remove(key + "/" + format);
        else inHouseAds.put(key + "/" + format, formatAds);
    }

    /** Serves a text (e.g. a VAST document) at a path of its own; returns its URL. */
    public String putFile(String path, String text) {
        files.put(path, text);
        return url(path);
    }

    /** The URL of a path on this server; requests to paths without a file are answered 200 and recorded. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** While a key is broken, its requests get no reply: the connection is dropped. */
    public void setBroken(String key, boolean isBroken) {
        if (isBroken) broken.add(key);
        else broken.remove(key);
    }

    /** The requests made so far to one endpoint ("credentials", "stat", ...) or to a path ("/t/1"). */
    public List<Call> calls(String endpoint) {
        String path = endpoint.startsWith("/") ? endpoint : "/sdk/v4/" + endpoint;
        List<Call> result = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.equals(path)) result.add(call);
            }
        }
        return result;
    }

    /** The requests made so far to one endpoint with one SDK key. */
    public List<Call> calls(String endpoint, String key) {
        List<Call> result = new ArrayList<>();
        for (Call call : calls(endpoint)) {
            if (key.equals(keyOf(call.authorization))) result.add(call);
        }
        return result;
    }

    public void clearCalls() {
        calls.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = read(exchange.getRequestBody());
        calls.add(new Call(exchange.getRequestMethod(), path, query, authorization, body));
        String key = keyOf(authorization);
        if (key != null && broken.contains(key)) {
            exchange.close();
            return;
        }
        try {
            switch (path) {
                case "/sdk/v4/credentials":
                    credentials(exchange, key, query);
                    break;
                case "/sdk/v4/stat":
                    reply(exchange, 200, new JSONObject().put("status", "ok"));
                    break;
                case "/sdk/v4/ad":
                    String format = first(query, "format");
                    JSONObject ad = key == null ? null : ads.get(key + "/" + format);
                    if (ad != null && !ad.has("format")) ad = new JSONObject(ad.toString()).put("format", format);
                    reply(exchange, 200, ad == null ? new JSONObject().put("status", "no fill")
                            : new JSONObject().put("status", "ok").put("ad", ad));
                    break;
                case "/sdk/v4/inhouse":
                    JSONObject formatAds = new JSONObject();
                    List<String> formats = query.get("format");
                    for (String name : formats == null ? new ArrayList<String>() : formats) {
                        JSONArray served = key == null ? null : inHouseAds.get(key + "/" + name);
                        if (served != null) formatAds.put(name, served);
                    }
                    reply(exchange, 200, new JSONObject().put("status", "ok").put("ads", formatAds));
                    break;
                default:
                    if (files.containsKey(path)) reply(exchange, 200, files.get(path));
                    else if (path.startsWith("/sdk/")) reply(exchange, 404, new JSONObject().put("status", "not found"));
                    else reply(exchange, 200, "");
            }
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    private void credentials(HttpExchange exchange, String key, Map<String, List<String>> query)
            throws IOException, JSONException {
        JSONObject app = key == null ? null : apps.get(key);
        if (app == null) {
            reply(exchange, 401, new JSONObject().put("status", "unknown key"));
            return;
        }
        JSONObject answer = new JSONObject().put("status", "ok");
        for (String flag : new String[]{"isGDPR_applicable", "moderate", "mute", "use_inhouse"}) {
            if (app.has(flag)) answer.put(flag, app.get(flag));
        }
        List<String> formats = query.get("format");
        if (formats != null) {
            for (String format : formats) {
                if (app.has(format)) answer.put(format, app.get(format));
            }
        }
        reply(exchange, 200, answer);
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private static String keyOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        try {
            return new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void reply(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
