/*
 * Stand-in for the servers that can't be had here, on this machine: the ad server, the tracking
 * server (with the showcase's queries) and the external attribution SDK's servers. It keeps what it
 * is sent and answers from it; the ad and tracker set-ups come from stubs/data/dashboard.json. The
 * protocol is written down in the README.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs two local servers on 127.0.0.1. The HTTP one answers ad-app set-ups and HTML ads from
 * dashboard.json, tracker calls under /sdk/ and showcase queries. The HTTPS one records the
 * attribution SDK's requests. A tracker setup call hands out a random HMAC key per app key, and
 * later tracker calls are refused with 401 unless signed with that key and dated within 300
 * seconds of server time, so setup has to come first. Recorded events, tokens and SDK requests
 * feed the showcase queries; pushes the showcase sends wait until /fcm/pushes fetches them by
 * token, which removes them. start has to run before getUrl, getAdjustUrl or stop.
 */
public class StubServer {
    public static final String KEYSTORE = "stubs/data/localhost.p12";
    public static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();
    private static final long DATE_WINDOW_SECONDS = 300;

    private final JsonObject dashboard;
    private HttpServer http;
    private HttpsServer https;

    /** Custom events per tracking id, each the parameters the tracker sent. */
    public final Map<String, List<Map<String, String>>> events = Collections.synchronizedMap(new HashMap<>());
    public final List<String> deepLinks = Collections.synchronizedList(new ArrayList<>());
    /** Push tokens per advertising id. */
    public final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<>());
    /** The JSON data of every tracker request, in the order received. */
    public final List<JsonObject> trackerData = Collections.synchronizedList(new ArrayList<>());
    /** Sent pushes that the messaging stand-in has not fetched yet. */
    private final List<Map<String, String>> waitingPushes = Collections.synchronizedList(new ArrayList<>());
    /** Requests to the attribution SDK's servers: the path, then the form parameters. */
    public final List<Map<String, String>> adjustRequests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> hmacKeys = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> locationIds = Collections.synchronizedMap(new HashMap<>());

    public StubServer() throws IOException {
        dashboard = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/dashboard.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Ad and tracking server: " + server.getUrl());
        System.out.println("Attribution SDK server: " + server.getAdjustUrl());
    }

    public void start(int port, int adjustPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handleHttp);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", adjustPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(true)));
        https.createContext("/", this::handleAdjust);
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String getAdjustUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** The server's own key, or the trust in it that a client needs. */
    public static SSLContext sslContext(boolean server) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        // The JDK's own TLS, whatever provider the host puts first.
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        if (server) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, KEYSTORE_PASSWORD);
            context.init(keys.getKeyManagers(), null, new SecureRandom());
        } else {
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(keyStore);
            context.init(null, trust.getTrustManagers(), new SecureRandom());
        }
        return context;
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/appbyidnew/")) {
                JsonObject app = dashboard.getAsJsonObject("adApps").getAsJsonObject(path.substring("/appbyidnew/".length()));
                String answer = app == null ? "{\"adUnitIds\":[]}" : app.toString().replace("{server}", getUrl());
                respond(exchange, 200, answer);
            } else if (path.startsWith("/ads/")) {
                JsonElement html = dashboard.getAsJsonObject("htmlAds").get(path.substring("/ads/".length()));
                JsonObject ad = new JsonObject();
                if (html == null) {
                    ad.addProperty("status", "not found");
                    respond(exchange, 404, ad.toString());
                } else {
                    JsonObject components = new JsonObject();
                    components.add("html", html);
                    ad.addProperty("adId", path.substring("/ads/".length()));
                    ad.addProperty("status", "active");
                    ad.add("components", components);
                    respond(exchange, 200, ad.toString());
                }
            } else if (path.startsWith("/sdk/")) {
                handleTracker(exchange, path.substring("/sdk/".length()), query, parseForm(readBody(exchange)));
            } else if (path.startsWith("/showcase/")) {
                handleShowcase(exchange, path.substring("/showcase/".length()), query);
            } else if (path.equals("/fcm/pushes")) {
                JsonArray pushes = new JsonArray();
                synchronized (waitingPushes) {
                    for (Iterator<Map<String, String>> it = waitingPushes.iterator(); it.hasNext(); ) {
                        Map<String, String> push = it.next();
                        if (push.get("token").equals(query.get("token"))) {
                            it.remove();
                            JsonObject data = new Gson().toJsonTree(push).getAsJsonObject();
                            data.remove("token");
                            pushes.add(data);
                        }
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("pushes", pushes);
                respond(exchange, 200, answer.toString());
            } else {
                respond(exchange, 404, "{\"error\":\"unknown path\"}");
            }
        } catch (Exception e) {
            respond(exchange, 500, "{\"error\":" + new Gson().toJson(String.valueOf(e)) + "}");
        }
    }

    private void handleTracker(HttpExchange exchange, String call, Map<String, String> query, Map<String, String> form) throws Exception {
        JsonObject data = JsonParser.parseString(form.getOrDefault("data", "{}")).getAsJsonObject();
        String appKey = data.has("app_key") && !data.get("app_key").isJsonNull() ? data.get("app_key").getAsString() : null;
        String trackingId = data.has("tracking_id") && !data.get("tracking_id").isJsonNull() ? data.get("tracking_id").getAsString() : null;
        JsonObject answer = new JsonObject();
        JsonObject answerData = new JsonObject();
        answer.add("data", answerData);
        if (call.equals("setup")) {
            JsonObject app = appKey == null ? null : dashboard.getAsJsonObject("trackerApps").getAsJsonObject(appKey);
            if (app == null) {
                respond(exchange, 403, "{\"error\":\"unknown app key\"}");
                return;
            }
            String key = UUID.randomUUID().toString();
            hmacKeys.put(appKey, key);
            for (Map.Entry<String, JsonElement> entry : app.entrySet()) {
                answerData.add(entry.getKey(), entry.getValue());
            }
            answerData.addProperty("hmac_key", key);
            answerData.addProperty("date", System.currentTimeMillis() / 1000L);
            respond(exchange, 200, answer.toString());
            return;
        }
        String refusal = checkSignature(appKey, query.get("date"), query.get("auth"));
        if (refusal != null) {
            respond(exchange, 401, "{\"error\":\"" + refusal + "\"}");
            return;
        }
        trackerData.add(data);
        Map<String, String> params = new LinkedHashMap<>(form);
        params.remove("data");
        if (call.equals("event")) {
            events.computeIfAbsent(trackingId, id -> Collections.synchronizedList(new ArrayList<>())).add(params);
        } else if (call.equals("deeplink")) {
            deepLinks.add(params.get("link"));
        } else if (call.equals("token")) {
            tokens.put(params.getOrDefault("advertising_id", trackingId), params.get("token"));
        } else {
            respond(exchange, 404, "{\"error\":\"unknown call\"}");
            return;
        }
        JsonObject location = data.getAsJsonObject("location");
        if (location != null && location.has("latitude") && location.has("longitude")) {
            String place = location.get("latitude").getAsString() + "," + location.get("longitude").getAsString();
            answerData.addProperty("location_id", locationIds.computeIfAbsent(place, p -> "location-" + (locationIds.size() + 1)));
        }
        respond(exchange, 200, answer.toString());
    }

    /** Null when the date is near the server's time and auth is the signature with the key handed out; else why not. */
    private String checkSignature(String appKey, String date, String auth) throws Exception {
        String key = appKey == null ? null : hmacKeys.get(appKey);
        if (key == null) return "no key handed out for this app";
        if (date == null || auth == null) return "unsigned request";
        if (Math.abs(System.currentTimeMillis() / 1000L - Long.parseLong(date)) > DATE_WINDOW_SECONDS) return "date out of range";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal((appKey + date).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        String expected = Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
        return expected.equals(auth) ? null : "bad signature";
    }

    private void handleShowcase(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        List<Map<String, String>> tracked = events.getOrDefault(query.get("tracking_id"), Collections.emptyList());
        JsonObject answer = new JsonObject();
        if (call.equals("custom-events")) {
            answer.addProperty("status", "ok");
            answer.add("events", new Gson().toJsonTree(tracked));
        } else if (call.equals("custom-events/count")) {
            answer.addProperty("count", tracked.size());
        } else if (call.equals("push")) {
            String advertisingId = query.get("advertising_id");
            String token = advertisingId == null ? null : tokens.get(advertisingId);
            if (token == null && advertisingId != null) {
                // A token registered before the tracker knew the advertising id is found through
                // the attribution SDK's requests, which carry both; the latest one counts.
                synchronized (adjustRequests) {
                    for (Map<String, String> request : adjustRequests) {
                        if (advertisingId.equals(request.get("gps_adid")) && request.containsKey("push_token")) {
                            token = request.get("push_token");
                        }
                    }
                }
            }
            JsonArray messages = new JsonArray();
            if (token == null) {
                answer.addProperty("status", "not sent");
                messages.add("no push token registered for advertising id " + advertisingId);
            } else {
                Map<String, String> push = new LinkedHashMap<>();
                push.put("token", token);
                push.put("message_id", UUID.randomUUID().toString());
                push.put("is_ci_notification", "true");
                push.put("message", "Showcase push for campaign " + query.get("campaign_id"));
                if ("true".equals(query.get("use_deep_link"))) {
                    push.put("deep_link", "connectedshowcase://push/" + query.get("campaign_id"));
                }
                waitingPushes.add(push);
                answer.addProperty("status", "sent");
                for (Map.Entry<String, String> entry : push.entrySet()) {
                    messages.add(entry.getKey() + "=" + entry.getValue());
                }
            }
            answer.add("messages", messages);
        } else {
            respond(exchange, 404, "{\"error\":\"unknown query\"}");
            return;
        }
        respond(exchange, 200, answer.toString());
    }

    /** The attribution SDK's session, event, attribution and other calls. */
    private void handleAdjust(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("path", exchange.getRequestURI().getPath());
        params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        params.putAll(parseForm(readBody(exchange)));
        adjustRequests.add(params);
        JsonObject answer = new JsonObject();
        answer.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'Z", Locale.US).format(new Date()));
        answer.addProperty("adid", UUID.nameUUIDFromBytes(String.valueOf(params.get("android_uuid")).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        answer.addProperty("message", params.get("path").substring(1) + " tracked");
        // Every session and attribution call gets the same organic attribution, with the app token
        // as its tracker token, unlike the real attribution servers, which report the network and
        // tracker an install came from.
        if (params.get("path").equals("/session") || params.get("path").equals("/attribution")) {
            JsonObject attribution = new JsonObject();
            attribution.addProperty("tracker_token", params.get("app_token"));
            attribution.addProperty("tracker_name", "Organic");
            attribution.addProperty("network", "Organic");
            attribution.addProperty("campaign", "");
            attribution.addProperty("adgroup", "");
            attribution.addProperty("creative", "");
            answer.add("attribution", attribution);
        }
        respond(exchange, 200, answer.toString());
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
