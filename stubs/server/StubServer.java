// Stand-in for the SDK's server, which can't be had here: a small HTTP server on 127.0.0.1 for the tests and the example.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the tests it is given, each a list of variants {"variant": method name, "variables": {name: {"type", "value",
 * optional "identifier"}}}, and assigns each user one variant of each from the user id. POST /results answers the
 * user's assignment; POST /events keeps the posted events. An unknown app key is refused with 403.
 */
public class StubServer {
    private final HttpServer http;
    private final String appKey;
    private final Map<String, JSONObject[]> tests = new LinkedHashMap<String, JSONObject[]>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
    private volatile Map<String, String> lastResultsRequest;

    public StubServer(String appKey) throws IOException {
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new Handler());
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void addTest(String name, JSONObject... variants) {
        tests.put(name, variants);
    }

    public JSONObject variantFor(String userId, String test) {
        JSONObject[] variants = tests.get(test);
        return variants[Math.floorMod((userId + test).hashCode(), variants.length)];
    }

    public List<JSONObject> events() {
        return events;
    }

    public Map<String, String> lastResultsRequest() {
        return lastResultsRequest;
    }

    private String results(String userId) {
        JSONArray list = new JSONArray();
        long id = 0;
        for (String name : tests.keySet()) {
            JSONObject variant = variantFor(userId, name);
            list.put(new JSONObject().put("name", name).put("id", ++id).put("variant", variant.getString("variant"))
                    .put("variables", variant.optJSONObject("variables")));
        }
        return new JSONObject().put("userId", userId).put("tests", list).toString();
    }

    private class Handler implements HttpHandler {
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> params = new HashMap<String, String>();
            InputStream in = exchange.getRequestBody();
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String body = "{}";
            if (!appKey.equals(params.get("appKey"))) {
                status = 403;
            } else if (path.equals("/results")) {
                lastResultsRequest = params;
                body = results(params.get("userId"));
            } else if (path.equals("/events")) {
                JSONArray posted = new JSONArray(params.get("events"));
                for (int i = 0; i < posted.length(); i++) {
                    events.add(posted.getJSONObject(i));
                }
            } else {
                status = 404;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }
}
