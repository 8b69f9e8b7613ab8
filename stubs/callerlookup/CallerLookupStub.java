/*
 * Stand-in for the caller lookup web API (https://mobileapi.callerlookup.example), which cannot be
 * reached here. It serves the three endpoints that the app calls, over HTTPS on 127.0.0.1:
 * - POST /v1/api/search/spam and /v1/api/search/reversephone look the number up in the stand-in's
 *   own data file (callers.json beside this file) and build the answers in the shapes that
 *   SpamLookupResult and ReversePhone read. Both want "Authorization: Bearer <token>" with an
 *   access token that this stand-in issued; any other gets 401.
 * - POST /v1/token is a plain sign-in stand-in: for grant_type=refresh_token with a refresh token
 *   that it issued, it answers an OAuth 2 token response with a new access and refresh token.
 * The tests start it; the test JVM's hosts file maps the host name to 127.0.0.1 and its
 * truststore trusts the key pair that the build makes.
 */
package callerlookup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CallerLookupStub {

    private final HttpsServer server;
    private final JsonObject callers;
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

    /** dataFile: the callers by ten-digit number; keystore: a PKCS12 key pair, password changeit. */
    public CallerLookupStub(String dataFile, String keystore) throws Exception {
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            callers = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = listen(keystore);
        server.createContext("/v1/token", this::token);
        server.createContext("/v1/api/search/spam", searchHandler(true));
        server.createContext("/v1/api/search/reversephone", searchHandler(false));
    }

    /** An HTTPS server on 127.0.0.1:443, not yet started, with the key pair in keystore. */
    public static HttpsServer listen(String keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Signs a client in: a new OAuth 2 token response whose tokens this stand-in accepts. */
    public String issueToken() {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        JsonObject body = new JsonObject();
        body.addProperty("access_token", access);
        body.addProperty("token_type", "bearer");
        // This stub never enforces this lifetime: an issued access token stays in accessTokens and
        // passes both searches for as long as this object lives, whereas under OAuth 2 an access
        // token expires expires_in seconds (here 3600) after it is issued.
        body.addProperty("expires_in", 3600);
        body.addProperty("refresh_token", refresh);
        return body.toString();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : read(exchange).split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "utf-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
        }
        // A refresh token is good once: it is exchanged for a new pair.
        if (!"refresh_token".equals(fields.get("grant_type")) || !refreshTokens.remove(fields.get("refresh_token"))) {
            answer(exchange, 400, "{\"error\":\"invalid_grant\"}");
        } else {
            answer(exchange, 200, issueToken());
        }
    }

    private HttpHandler searchHandler(boolean spam) {
        return exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String body = read(exchange);
            if (auth == null || !auth.startsWith("Bearer ") || !accessTokens.contains(auth.substring(7))) {
                answer(exchange, 401, "{\"Message\":\"Authorization has been denied for this request.\"}");
                return;
            }
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String phone = request.get(spam ? "PhoneNumber" : "Phone").getAsString();
            JsonObject caller = callers.has(phone) ? callers.getAsJsonObject(phone) : null;
            answer(exchange, 200, (spam ? spamAnswer(phone, caller) : reverseAnswer(phone, caller)).toString());
        };
    }

    /** A number that is not in the data file has no records and no risk. */
    private JsonObject spamAnswer(String phone, JsonObject caller) {
        JsonObject answer = new JsonObject();
        answer.addProperty("IsError", false);
        answer.addProperty("RequestType", "Spam");
        answer.addProperty("PhoneNumber", Long.parseLong(phone));
        answer.addProperty("RecordCount", caller == null ? 0 : 1);
        if (caller != null) {
            answer.add("RiskFactor", caller.get("RiskFactor"));
            answer.add("SiteRiskFactor", caller.get("SiteRiskFactor"));
        }
        return answer;
    }

    private JsonObject reverseAnswer(String phone, JsonObject caller) {
        JsonArray records = new JsonArray();
        if (caller != null) {
            JsonObject record = new JsonObject();
            record.addProperty("PhoneNumber", phone);
            for (String key : new String[] {"PhoneType", "Carrier", "Names", "Addresses"}) {
                JsonElement value = caller.get(key);
                if (value != null) {
                    record.add(key, value);
                }
            }
            records.add(record);
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("SearchResults", records.size());
        JsonObject answer = new JsonObject();
        answer.addProperty("IsError", false);
        answer.addProperty("RequestType", "ReversePhone");
        answer.add("ReversePhoneRecords", records);
        answer.add("Counts", counts);
        return answer;
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
