/*
 * Stand-in for the WTP server (the SDK's web service, WTPService): a small working replacement on
 * loopback for the start and the tests, answering from the app keys and notices given to it.
 */
package wtp;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WTPServer {

    private final HttpServer server;
    private final Set<String> appKeys = new HashSet<>();
    private final Map<String, List<Map<String, String>>> notices = new HashMap<>();
    /** How many of an app key's notices each user has been handed, by "appKey userKey". */
    private final Map<String, Integer> handed = new HashMap<>();
    private final Map<String, double[]> positions = new HashMap<>();

    public WTPServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/appkey", this::appKey);
        server.createContext("/results", this::results);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public synchronized void register(String appKey) {
        appKeys.add(appKey);
    }

    public synchronized void publish(String appKey, String url, String message) {
        Map<String, String> notice = new HashMap<>();
        notice.put("Url", url);
        notice.put("Message", message);
        notices.computeIfAbsent(appKey, k -> new ArrayList<>()).add(notice);
    }

    public synchronized double[] position(String userKey) {
        return positions.get(userKey);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void appKey(HttpExchange exchange) throws IOException {
        String key = query(exchange).get("accesskey");
        Map<String, String> body = new HashMap<>();
        body.put("AppKey", appKeys.contains(key) ? key : null);
        answer(exchange, 200, body);
    }

    private synchronized void results(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String appKey = query.get("appkey");
        String userKey = query.get("userKey");
        if (!appKeys.contains(appKey)) {
            answer(exchange, 403, null);
            return;
        }
        if (query.containsKey("latitude")) {
            positions.put(userKey, new double[]{Double.parseDouble(query.get("latitude")),
                    Double.parseDouble(query.get("longitude"))});
        }
        List<Map<String, String>> all = notices.getOrDefault(appKey, new ArrayList<>());
        Integer before = handed.put(appKey + " " + userKey, all.size());
        List<Map<String, String>> fresh = all.subList(before == null ? 0 : before, all.size());
        Map<String, Object> body = new HashMap<>();
        body.put("Notices", fresh.size());
        body.put("Notifications", fresh);
        answer(exchange, 200, body);
    }

    private Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        return query;
    }

    private void answer(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = new GsonBuilder().serializeNulls().create().toJson(body).getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
