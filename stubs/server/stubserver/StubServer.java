/*
 * A stand-in for the app's backends, because the real servers cannot be reached from tests or a
 * local run. One server on 127.0.0.1 answers for all of them, each under its own base URL:
 *   main API (the developer base URL)   http://127.0.0.1:<port>/
 *   push server (baseurl_pns)           http://127.0.0.1:<port>/
 *   topic list (baseurl_contwise2)      http://127.0.0.1:<port>/contwise2/
 *   update check (appUpdateInfo.php)    http://127.0.0.1:<port>/updates/
 * serveHttps(443, ...) answers the same over HTTPS as well, for the URLs the app holds fixed: the update check
 * (https://updates.example/contwise_maps/pages/infra/app/), the OAuth sign-in service's discovery document
 * authorization page and token endpoint (https://login.example/), the push server (https://push.example/) and the topic list
 * (https://topics.example/contwise2/), and the routing service the map asks for a roadblock's route
 * (https://api.mapbox.com/directions/v5/..., a plain route through the requested points), with the test run's
 * hosts file mapping those names to 127.0.0.1.
 * Written from the app's Retrofit interfaces and the models they carry. It serves seed.json and
 * what the app uploads, kept in memory; GET stub/state lists the uploads and push registrations.
 * Logins get an HS256 JWT whose lifetime a test can shorten (setJwtLifetime).
 * Tests: StubServer.start(0).baseUrl(). Shell: java -cp <gson, mapbox geojson and turf jars> stubs/server/stubserver/StubServer.java [port]
 */
package stubserver;

import com.google.gson.*;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfMeasurement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TASK_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final String PNS = "gs_push_notification_server/push/api/v1/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String SIGNS_BUNDLE = """
            // Signs bundle of the stand-in server: lists a service object's signs with their pictograms.
            function renderSigns(signs, pictograms) {
              if (typeof pictograms === 'string') pictograms = JSON.parse(pictograms);
              pictograms = pictograms || {};
              var root = document.getElementById('signs') || document.body;
              root.innerHTML = '';
              (signs || []).forEach(function (sign) {
                var row = document.createElement('div');
                row.className = 'sign';
                var pictogram = pictograms[sign.pictogram];
                if (pictogram) {
                  var img = document.createElement('img');
                  img.src = 'data:image/svg+xml;base64,' + pictogram.encodedImage;
                  img.alt = pictogram.name || '';
                  row.appendChild(img);
                }
                var text = document.createElement('span');
                text.textContent = sign.text || '';
                row.appendChild(text);
                root.appendChild(row);
              });
            }
            """;

    private final HttpServer http;
    private HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject seed;
    private final JsonObject mandator;
    private final byte[] jwtKey = new byte[32];
    private Duration jwtLifetime = Duration.ofHours(1);
    private int nextId = 1000;
    private final Map<Integer, JsonObject> objects = new LinkedHashMap<>();
    private final Map<Integer, Long> deletedObjects = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> protocols = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> collections = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> closures = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> media = new LinkedHashMap<>();
    private final Map<Integer, byte[]> mediaBytes = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, String> nonces = new HashMap<>();
    private final Map<String, JsonObject> idTokens = new HashMap<>();

    /** Starts on 127.0.0.1 with the seed.json next to this class; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            return new StubServer(port, JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject());
        }
    }

    /** Usage: StubServer [port (8080)] [seed file (stubs/server/seed.json, else the one on the class path)] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seedFile = Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StubServer server = Files.exists(seedFile)
                ? new StubServer(port, JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject())
                : start(port);
        System.out.println("Stand-in backend: main API " + server.baseUrl() + ", push " + server.baseUrl() + ", topic list "
                + server.baseUrl() + "contwise2/, update check " + server.baseUrl() + "updates/");
    }

    private StubServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        this.mandator = seed.getAsJsonObject("mandator");
        new SecureRandom().nextBytes(jwtKey);
        for (JsonElement f : seed.getAsJsonObject("serviceObjects").getAsJsonArray("features")) objects.put(id(f), f.getAsJsonObject().deepCopy());
        for (JsonElement f : seed.getAsJsonObject("tasks").getAsJsonArray("features")) tasks.put(id(f), f.getAsJsonObject().deepCopy());
        for (JsonElement d : seed.getAsJsonArray("deletedServiceObjects")) deletedObjects.put(d.getAsJsonObject().get("id").getAsInt(), d.getAsJsonObject().get("deletedAt").getAsLong());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    /** Main API and push server base URL, ending in '/'; topic list and update check are under contwise2/ and updates/. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** Lifetime of JWTs issued from now on (whole seconds; zero gives tokens that are already expired). */
    public synchronized void setJwtLifetime(Duration lifetime) { jwtLifetime = lifetime; }

    /** Turns one of the mandator's feature flags (e.g. taskTemplatesEnabled) on or off. */
    public synchronized void setMandatorFlag(String flag, boolean on) { mandator.addProperty(flag, on); }

    /** Answers the same requests over HTTPS on 127.0.0.1:port too, with the key in the PKCS12 key store. */
    public StubServer serveHttps(int port, String keyStore, String password) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) { keys.load(in, password.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();
        return this;
    }

    /** The app version the update check offers from now on, and its rule ("critical" or "relaxed"). */
    public synchronized void setAppUpdate(long latestVersionCode, String rule) {
        JsonObject app = seed.getAsJsonArray("appUpdates").get(0).getAsJsonObject();
        app.addProperty("latestVersionCode", latestVersionCode);
        app.addProperty("rule", rule);
    }

    public void stop() {
        if (https != null) https.stop(0);
        http.stop(0);
        executor.shutdownNow();
    }

    /** What the app has uploaded and registered so far (also served at GET stub/state). */
    public synchronized JsonObject state() {
        JsonObject state = new JsonObject();
        state.add("protocols", array(protocols.values()));
        state.add("protocolCollections", array(collections.values()));
        state.add("closures", featureCollection(array(closures.values())));
        state.add("media", array(media.values()));
        state.add("devices", array(devices.values()));
        return state;
    }

    // ---- dispatch ---------------------------------------------------------------------------

    private record Reply(int status, String type, byte[] body) {}

    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;
        Fail(int status, String message) { this(status, object("message", message)); }
        Fail(int status, JsonObject body) { super(body.toString()); this.status = status; this.body = body; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) { reply = route(ex); }
        } catch (Fail f) {
            reply = json(f.status, f.body);
        } catch (RuntimeException e) { // malformed JSON, missing fields, numbers that are none
            reply = json(400, object("message", "bad request: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String last = path.substring(path.lastIndexOf('/') + 1); // the path variable, where there is one
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");

        // push server, topic list and update check: no JWT
        if (post && path.startsWith(PNS)) return push(path.substring(PNS.length()), jsonBody(ex));
        if (get && path.equals("contwise2/firebaseRequestApi.php")) return topicList(required(q, "token"));
        if (get && (path.equals("updates/appUpdateInfo.php") || path.equals("contwise_maps/pages/infra/app/appUpdateInfo.php"))) return updateInfo(q);
        if (get && path.startsWith("directions/v5/")) return directions(path, q);
        if (get && path.equals(".well-known/openid-configuration")) return discovery(ex);
        if (get && path.equals("oauth/authorize")) return authorize(q);
        if (post && path.equals("oauth/token")) return oauthToken(ex, params(text(ex)));

        // main API without JWT
        if (get && path.equals("web/internal/login/dav/accessTocken")) return jwt(userByIdToken(required(q, "accessTocken")));
        if (get && path.startsWith("web/internal/login/naf/")) return jwt(userByAccessToken("naf", last));
        if (post && path.equals("web/internal/user/forgot-password")) return forgotPassword(jsonBody(ex));
        if (post && path.startsWith("web/internal/login/")) return jwt(login(jsonBody(ex)));
        if (get && path.equals("js-bundles/tm_signs_mobile/bundle.js")) return new Reply(200, "application/javascript; charset=utf-8", SIGNS_BUNDLE.getBytes(UTF_8));
        if (get && path.startsWith("media/")) return medium(path.split("/")[1], last);
        if (get && path.equals("stub/state")) return json(200, state());
        // the task pages the app opens in its web view (edit/{id}, new); the token comes in the query
        if (get && path.startsWith("web/taskmanagement/task/")) return taskPage(last, q);

        JsonObject user = authenticate(ex);
        JsonObject group = currentGroup(user, ex);
        if (get && path.equals("trackmanagement/api/Authentication.action") && q.containsKey("Authenticate")) return json(200, infraUser(user, group));
        if (get && path.startsWith("web/internal/status/collection/user/")) return json(200, statusCollections(user));
        if (get && path.startsWith("web/internal/trackmanagement/config/app/")) {
            requireMandator(last, false);
            return json(200, seed.get("masterConfig"));
        }
        if (get && path.equals("frontend/mandator/json/Mandator.action") && q.containsKey("LoadMandatorConfig")) {
            requireKeys(q.get("apiKey"), null);
            JsonObject m = mandator.deepCopy();
            m.remove("apiKey");
            m.remove("editApiKey");
            return json(200, m);
        }
        if (get && path.equals("frontend/resource/json/Resource.action") && q.containsKey("LoadResource")) {
            requireKeys(q.get("apiKey"), null);
            int id = Integer.parseInt(required(q, "resourceId"));
            return json(200, filter(seed.getAsJsonArray("resources"), r -> r.get("id").getAsInt() == id));
        }
        if (get && path.equals("web/internal/icon/list/infra")) return json(200, seed.get("icons"));
        if (get && path.equals("trackmanagement/api/ServiceObject.action") && q.containsKey("GetMandatorPictograms")) {
            requireKeys(q.get("apiKey"), null);
            return json(200, seed.get("pictograms"));
        }
        if (get && path.equals("trackmanagement/api/ServiceObject.action") && q.containsKey("GetServiceObjects")) {
            requireKeys(q.get("apiKey"), null);
            String sustainer = q.get("awisSustainerId");
            JsonArray features = new JsonArray();
            for (JsonObject f : objects.values())
                if (sustainer == null || sustainer.equals(str(props(f), "awisSustainerId"))) features.add(objectFeature(f));
            return json(200, featureCollection(features));
        }
        if (post && path.equals("web/internal/trackmanagement/serviceobject/changed")) return changedObjects(jsonBody(ex));
        if (post && path.startsWith("web/internal/taskmanagement/task/queryFeatureCollection/")) {
            requireMandator(last, true);
            requireFlag("taskManagementEnabled");
            return queryTasks(jsonBody(ex), group);
        }
        if (post && path.startsWith("web/internal/taskmanagement/task/finishtask/")) {
            JsonObject task = tasks.get(Integer.parseInt(last));
            if (task == null) throw new Fail(404, "no such task");
            JsonObject body = jsonBody(ex);
            finishTask(task, user, body.has("comment") ? body.get("comment").getAsString() : null);
            return new Reply(200, JSON, new byte[0]);
        }
        if (post && path.equals("trackmanagement/api/ProtocolEdit.action")) return uploadProtocols(params(text(ex)), user, group);
        if (post && path.equals("trackmanagement/api/ProtocolCollectionEdit.action")) return uploadCollection(params(text(ex)), user);
        if (post && path.equals("api/MediumEdit.action")) return uploadMedium(ex);
        if (post && path.equals("web/api/closures/save")) return saveClosures(jsonBody(ex), user);
        throw new Fail(404, "no such endpoint: " + ex.getRequestMethod() + " " + path);
    }

    // ---- login, JWT, user ---------------------------------------------------------------------

    private JsonObject login(JsonObject body) {
        JsonObject user = user(str(body, "username"));
        if (user == null || !str(user, "password").equals(str(body, "password"))) throw new Fail(401, "invalid username or password");
        return user;
    }

    private JsonObject userByAccessToken(String provider, String token) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject tokens = u.getAsJsonObject().getAsJsonObject("accessTokens");
            if (tokens != null && token.equals(str(tokens, provider))) return u.getAsJsonObject();
        }
        throw new Fail(401, "unknown access token");
    }

    /** An ID token of the sign-in service (see idToken), which the main API's dav login takes in place of an access token. */
    private JsonObject userByIdToken(String token) {
        JsonObject user = idTokens.get(token);
        if (user == null) throw new Fail(401, "unknown ID token");
        return user;
    }

    /** The sign-in service's issuer: the host the request named, over HTTPS. */
    private static String issuer(HttpExchange ex) {
        return "https://" + ex.getRequestHeaders().getFirst("Host").replaceFirst(":443$", "");
    }

    /** The OAuth sign-in service's discovery document; its endpoints are on the host the request named. */
    private static Reply discovery(HttpExchange ex) {
        String issuer = issuer(ex);
        JsonObject doc = object("issuer", issuer);
        doc.addProperty("authorization_endpoint", issuer + "/oauth/authorize");
        doc.addProperty("token_endpoint", issuer + "/oauth/token");
        // jwks_uri is named, but no route serves oauth/jwks: a GET there reaches authenticate
        // without a bearer header and gets 401, where an OpenID provider publishes its signing
        // keys.
        doc.addProperty("jwks_uri", issuer + "/oauth/jwks");
        doc.add("response_types_supported", GSON.toJsonTree(List.of("code")));
        doc.add("subject_types_supported", GSON.toJsonTree(List.of("public")));
        doc.add("id_token_signing_alg_values_supported", GSON.toJsonTree(List.of("RS256")));
        return json(200, doc);
    }

    /**
     * The authorization request as the browser opens it. No sign-in page: a plain page links back to the app's
     * redirect URI with each authorization code of the seed, and the request's nonce is kept for those codes.
     */
    private Reply authorize(Map<String, String> q) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><title>Anmelden</title>");
        // An OAuth server issues a fresh code for each request, while the codes here are fixed in
        // the seed; each request stores its nonce against every code, replacing the nonce that an
        // earlier request left there.
        for (AuthorizationCode c : authorizationCodes()) {
            nonces.put(c.code(), q.get("nonce"));
            String back = required(q, "redirect_uri") + "?code=" + URLEncoder.encode(c.code(), UTF_8) + "&state=" + URLEncoder.encode(required(q, "state"), UTF_8);
            page.append("<p><a href=\"").append(back.replace("&", "&amp;")).append("\">")
                    .append(str(c.user(), "username")).append(" (").append(c.provider()).append(")</a>");
        }
        return new Reply(200, "text/html; charset=utf-8", page.toString().getBytes(UTF_8));
    }

    private record AuthorizationCode(JsonObject user, String provider, String code) {}

    /** The seed users' authorization codes of the sign-in service, one per provider. */
    private List<AuthorizationCode> authorizationCodes() {
        List<AuthorizationCode> all = new ArrayList<>();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject codes = u.getAsJsonObject().getAsJsonObject("authorizationCodes");
            if (codes != null) codes.entrySet().forEach(c -> all.add(new AuthorizationCode(u.getAsJsonObject(), c.getKey(), c.getValue().getAsString())));
        }
        return all;
    }

    /**
     * Token exchange of the sign-in service: an authorization code of the seed gives its user's access token there,
     * and an ID token for the client (scope openid).
     */
    private Reply oauthToken(HttpExchange ex, Map<String, String> form) {
        if (!"authorization_code".equals(form.get("grant_type"))) throw new Fail(400, object("error", "unsupported_grant_type"));
        String code = required(form, "code");
        // The exchange does not check redirect_uri, a PKCE code_verifier or client credentials
        // (client_id only has to be present), and a code stays usable after it is redeemed, where
        // RFC 6749 makes codes single-use; only the first exchange after an authorization request
        // gets its nonce, since nonces.remove drops it.
        for (AuthorizationCode c : authorizationCodes()) {
            if (!c.code().equals(code)) continue;
            JsonObject token = object("access_token", str(c.user().getAsJsonObject("accessTokens"), c.provider()));
            token.addProperty("token_type", "Bearer");
            token.addProperty("expires_in", 3600);
            token.addProperty("id_token", idToken(issuer(ex), required(form, "client_id"), c.user(), nonces.remove(code)));
            return json(200, token);
        }
        throw new Fail(400, object("error", "invalid_grant"));
    }

    /**
     * An ID token with the claims AppAuth checks (issuer, audience, expiry, issue time, the authorization request's
     * nonce) and the user name as subject; unsigned, as AppAuth reads no signature. Kept for the main API's dav login.
     */
    private String idToken(String issuer, String clientId, JsonObject user, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = object("iss", issuer);
        claims.addProperty("sub", str(user, "username"));
        claims.addProperty("aud", clientId);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        if (nonce != null) claims.addProperty("nonce", nonce);
        String token = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "." + base64(claims.toString().getBytes(UTF_8)) + ".";
        idTokens.put(token, user);
        return token;
    }

    private Reply jwt(JsonObject user) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = object("sub", str(user, "username"));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + jwtLifetime.toSeconds());
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "." + base64(claims.toString().getBytes(UTF_8));
        return json(200, object("jwt", unsigned + "." + base64(hmac(unsigned))));
    }

    private JsonObject authenticate(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) throw new Fail(401, "missing bearer token");
        String[] parts = header.substring(7).split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(base64(hmac(parts[0] + "." + parts[1])).getBytes(UTF_8), parts[2].getBytes(UTF_8)))
            throw new Fail(401, "invalid token");
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8)).getAsJsonObject();
        if (System.currentTimeMillis() / 1000 >= claims.get("exp").getAsLong()) throw new Fail(401, "token expired");
        JsonObject user = user(claims.get("sub").getAsString());
        if (user == null) throw new Fail(401, "unknown user");
        return user;
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return mac.doFinal(data.getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject user(String username) {
        for (JsonElement u : seed.getAsJsonArray("users"))
            if (str(u.getAsJsonObject(), "username").equals(username)) return u.getAsJsonObject();
        return null;
    }

    private List<JsonObject> memberGroups(JsonObject user) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("memberGroupIds"))
            for (JsonElement g : seed.getAsJsonArray("memberGroups"))
                if (g.getAsJsonObject().get("id").equals(id)) groups.add(g.getAsJsonObject());
        return groups;
    }

    /** The group named by the Member-Group-Id header, else the user's first group. */
    private JsonObject currentGroup(JsonObject user, HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Member-Group-Id");
        List<JsonObject> groups = memberGroups(user);
        for (JsonObject g : groups) if (g.get("id").getAsString().equals(header)) return g;
        return groups.isEmpty() ? null : groups.get(0);
    }

    private JsonObject infraUser(JsonObject user, JsonObject group) {
        JsonObject u = new JsonObject();
        u.addProperty("mandator.editApiKey", str(mandator, "editApiKey"));
        u.addProperty("mandator.apiKey", str(mandator, "apiKey"));
        u.addProperty("mandator.name", str(mandator, "name"));
        u.addProperty("mandator.id", mandator.get("id").getAsInt());
        u.addProperty("id", user.get("id").getAsInt());
        u.add("availableLayers", filter(seed.getAsJsonArray("layers"), l -> l.get("shouldBeSeenByAll").getAsBoolean()
                || user.getAsJsonArray("layerIds").contains(l.get("id"))));
        for (String key : List.of("avatarImagePath", "firstname", "lastname", "email", "username"))
            if (user.has(key)) u.add(key, user.get(key));
        u.add("memberGroups", array(memberGroups(user)));
        if (group != null) u.add("currentMemberGroupId", group.get("id"));
        return u;
    }

    private JsonArray statusCollections(JsonObject user) {
        JsonArray result = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("statusCollections")) {
            JsonObject collection = c.getAsJsonObject().deepCopy();
            if (collection.remove("usernames").getAsJsonArray().contains(user.get("username"))) result.add(collection);
        }
        return result;
    }

    private Reply forgotPassword(JsonObject body) {
        String email = body.get("email").getAsString();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (!email.equalsIgnoreCase(str(u.getAsJsonObject(), "email"))) continue;
            if (u.getAsJsonObject().has("mailUndeliverable"))
                throw new Fail(500, resetError("user.forgot-pwd.send-mail-failed"));
            return json(200, true);
        }
        throw new Fail(404, resetError("user.forgot-pwd.not-found"));
    }

    private static JsonObject resetError(String key) {
        JsonObject error = object("messageKey", key);
        error.addProperty("type", "error");
        return error;
    }

    // ---- mandator checks ----------------------------------------------------------------------

    private void requireKeys(String apiKey, String editApiKey) {
        if (!str(mandator, "apiKey").equals(apiKey)) throw new Fail(403, "wrong apiKey");
        if (editApiKey != null && !str(mandator, "editApiKey").equals(editApiKey)) throw new Fail(403, "wrong editApiKey");
    }

    private void requireMandator(String id, boolean anyAllowed) {
        int mandatorId = Integer.parseInt(id);
        if (mandatorId != mandator.get("id").getAsInt() && !(anyAllowed && mandatorId == -1)) throw new Fail(404, "no such mandator");
    }

    private void requireFlag(String flag) {
        if (!mandator.get(flag).getAsBoolean()) throw new Fail(403, flag + " is off for this mandator");
    }

    // ---- service objects and tasks ------------------------------------------------------------

    private Reply changedObjects(JsonObject body) {
        requireKeys(body.get("apiKey").getAsString(), null);
        long now = System.currentTimeMillis();
        Long since = body.has("lastChangedSince") && !body.get("lastChangedSince").isJsonNull() ? body.get("lastChangedSince").getAsLong() : null;
        boolean polygons = !body.has("includePolygons") || body.get("includePolygons").getAsBoolean();
        JsonArray features = new JsonArray();
        for (JsonObject f : objects.values()) {
            if (since != null && props(f).get("editDate").getAsLong() < since) continue;
            if (!polygons && "Polygon".equals(str(f.getAsJsonObject("geometry"), "type"))) continue;
            features.add(objectFeature(f));
        }
        JsonArray deletedIds = new JsonArray();
        if (since != null) deletedObjects.forEach((id, at) -> { if (at >= since) deletedIds.add(id); });
        JsonObject reply = new JsonObject();
        reply.add("featureCollection", featureCollection(features));
        reply.add("deletedIds", deletedIds);
        reply.addProperty("date", now);
        return json(200, reply);
    }

    /** A service object as served: its feature plus the taskInfo counted from the tasks on it. */
    private JsonObject objectFeature(JsonObject stored) {
        JsonObject f = stored.deepCopy();
        int objectId = id(f);
        Map<String, JsonArray> states = buckets("open", "inProgress", "finished", "closed", "overdue");
        Map<String, JsonArray> reminders = buckets("overdue", "today", "tomorrow", "inTwoDay", "inSevenDay");
        int count = 0;
        for (JsonObject t : tasks.values()) {
            JsonObject p = props(t);
            if (!p.has("targetId") || p.get("targetId").getAsInt() != objectId) continue;
            count++;
            String state = str(p, "state");
            if (states.containsKey(state)) states.get(state).add(id(t));
            if (!p.has("todoUntil") || !("open".equals(state) || "inProgress".equals(state))) continue;
            long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(p, "todoUntil")));
            String reminder = days < 0 ? "overdue" : days == 0 ? "today" : days == 1 ? "tomorrow" : days == 2 ? "inTwoDay" : days <= 7 ? "inSevenDay" : null;
            if (reminder != null) reminders.get(reminder).add(id(t));
            if (days < 0) states.get("overdue").add(id(t));
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", count);
        info.add("stateCount", counts(states));
        info.add("reminderCoount", counts(reminders));
        props(f).add("taskInfo", info);
        return f;
    }

    /** A task's web page (edit/{id}) or the new-task form (new, on serviceObjectId where given): its title only. */
    private Reply taskPage(String last, Map<String, String> q) {
        required(q, "jwt");
        String title;
        if (last.equals("new")) {
            JsonObject object = q.containsKey("serviceObjectId") ? objects.get(Integer.parseInt(q.get("serviceObjectId"))) : null;
            title = "Neue Aufgabe" + (object == null ? "" : ": " + str(props(object), "name"));
        } else {
            JsonObject task = tasks.get(Integer.parseInt(last));
            if (task == null) throw new Fail(404, "no such task");
            title = str(props(task), "name");
        }
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body><h1>" + title + "</h1></body></html>").getBytes(UTF_8));
    }

    private Reply queryTasks(JsonObject body, JsonObject group) {
        List<String> agentIds = new ArrayList<>();
        if (body.has("agentIds")) body.getAsJsonArray("agentIds").forEach(a -> agentIds.add(a.getAsString()));
        boolean onlyOwner = body.has("onlyOwnerTasks") && body.get("onlyOwnerTasks").getAsBoolean();
        String term = body.has("searchTerm") ? body.get("searchTerm").getAsString().toLowerCase() : null;
        String schema = body.has("taskShema") ? body.get("taskShema").getAsString() : null;
        JsonArray features = new JsonArray();
        for (JsonObject t : tasks.values()) {
            JsonObject p = props(t);
            if (!agentIds.isEmpty() && !agentIds.contains(str(p, "ownerAgentId")) && !agentIds.contains(str(p, "currentAgentId"))) continue;
            if (onlyOwner && (group == null || !str(group, "agentId").equals(str(p, "ownerAgentId")))) continue;
            if (term != null && !String.join("\n", orEmpty(p, "name"), orEmpty(p, "description"), orEmpty(p, "comment")).toLowerCase().contains(term)) continue;
            if (schema != null && !schema.equals(str(p, "sourceTaskShemaId"))) continue;
            JsonObject f = t.deepCopy();
            for (String role : List.of("owner", "current")) {
                JsonObject agent = agent(str(p, role + "AgentId"));
                if (agent != null) props(f).add(role + "Agent", agent);
            }
            features.add(f);
        }
        return json(200, object("featureCollection", featureCollection(features)));
    }

    private JsonObject agent(String agentId) {
        for (JsonElement a : seed.getAsJsonArray("agents"))
            if (str(a.getAsJsonObject(), "agentId").equals(agentId)) return a.getAsJsonObject();
        return null;
    }

    private void finishTask(JsonObject task, JsonObject user, String comment) {
        JsonObject p = props(task);
        p.addProperty("state", "finished");
        p.addProperty("lastEditDate", ZonedDateTime.now().format(TASK_DATE));
        p.addProperty("lastModifiedBy", str(user, "username"));
        if (comment != null) p.addProperty("comment", comment);
        if (p.has("targetId")) touch(p.get("targetId").getAsInt());
    }

    /** Marks a service object as changed, so the next changed-since query returns it. */
    private void touch(int objectId) {
        JsonObject f = objects.get(objectId);
        if (f != null) props(f).addProperty("editDate", System.currentTimeMillis());
    }

    // ---- uploads ------------------------------------------------------------------------------

    private Reply uploadProtocols(Map<String, String> form, JsonObject user, JsonObject group) {
        requireKeys(form.get("apiKey"), required(form, "editApiKey"));
        JsonArray list = JsonParser.parseString(required(form, "json")).getAsJsonArray();
        for (JsonElement e : list) { // check all first, so a bad element stores nothing
            JsonObject p = e.getAsJsonObject();
            if (!p.has("created")) throw new Fail(400, "created missing");
            Integer linked = p.has("selectedLinkedId") ? p.get("selectedLinkedId").getAsInt() : null;
            if (linked != null && !objects.containsKey(linked)) throw new Fail(400, "unknown service object " + linked);
            for (JsonElement m : p.getAsJsonArray("mediumIds")) if (!media.containsKey(m.getAsInt())) throw new Fail(400, "unknown medium " + m);
            for (JsonElement t : p.getAsJsonArray("finishTaskIds")) if (!tasks.containsKey(t.getAsInt())) throw new Fail(400, "unknown task " + t);
        }
        JsonArray ids = new JsonArray();
        for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            int id = nextId++;
            p.addProperty("id", id);
            p.addProperty("uploadedBy", str(user, "username"));
            Integer linked = p.has("selectedLinkedId") ? p.get("selectedLinkedId").getAsInt() : null;
            if (linked != null) {
                JsonObject objectProps = props(objects.get(linked));
                if (!objectProps.has("images")) objectProps.add("images", new JsonArray());
                for (JsonElement m : p.getAsJsonArray("mediumIds")) {
                    JsonObject image = media.get(m.getAsInt()).deepCopy();
                    image.remove("type");
                    image.remove("foreignId");
                    objectProps.getAsJsonArray("images").add(image);
                }
                if (p.has("state") && p.get("state").getAsString().matches("-?\\d+")) objectProps.addProperty("state", p.get("state").getAsInt());
                touch(linked);
            }
            for (JsonElement t : p.getAsJsonArray("finishTaskIds")) finishTask(tasks.get(t.getAsInt()), user, null);
            if (p.has("createTask") && p.get("createTask").getAsBoolean()) p.addProperty("createdTaskId", createTask(p, linked, user, group));
            protocols.put(id, p);
            ids.add(id);
        }
        return json(200, object("ids", ids));
    }

    /** The open task a protocol asks for (createTask), on its position or else on its service object. */
    private int createTask(JsonObject protocol, Integer linked, JsonObject user, JsonObject group) {
        int id = nextId++;
        String now = ZonedDateTime.now().format(TASK_DATE);
        String agentId = group == null ? null : str(group, "agentId");
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("uuid", UUID.randomUUID().toString());
        p.addProperty("name", protocol.has("name") ? protocol.get("name").getAsString() : "Aufgabe aus Protokoll");
        if (protocol.has("additionalInfo")) p.add("description", protocol.get("additionalInfo"));
        p.addProperty("state", "open");
        p.addProperty("simpleTask", true);
        p.addProperty("currentProgressAgentIndex", 0);
        if (linked != null) {
            p.addProperty("targetId", linked);
            p.addProperty("targetType", "serviceObject");
        }
        p.addProperty("creator", str(user, "firstname") + " " + str(user, "lastname"));
        p.addProperty("creatingDate", now);
        p.addProperty("lastEditDate", now);
        p.addProperty("ownerAgentId", agentId);
        p.addProperty("currentAgentId", agentId);
        p.addProperty("editLink", "task/edit/" + id);
        JsonObject settings = new JsonObject();
        settings.addProperty("showToDoUntil", false);
        settings.addProperty("enableTaskLinking", true);
        settings.add("progressingAgents", agentId == null ? new JsonArray() : GSON.toJsonTree(List.of(agentId)));
        p.add("settings", settings);
        JsonObject task = object("type", "Feature");
        if (protocol.has("lat") && protocol.has("lng")) {
            JsonObject point = object("type", "Point");
            point.add("coordinates", GSON.toJsonTree(List.of(protocol.get("lng").getAsDouble(), protocol.get("lat").getAsDouble())));
            task.add("geometry", point);
        } else if (linked != null) {
            task.add("geometry", objects.get(linked).get("geometry").deepCopy());
        }
        task.add("properties", p);
        tasks.put(id, task);
        if (linked != null) touch(linked);
        return id;
    }

    private Reply uploadCollection(Map<String, String> form, JsonObject user) {
        requireKeys(form.get("apiKey"), required(form, "editApiKey"));
        requireFlag("protocolCollectionEnabled");
        JsonObject c = JsonParser.parseString(required(form, "json")).getAsJsonObject();
        if (!c.has("protocolIds") || !c.has("path")) throw new Fail(400, "protocolIds and path are required");
        for (JsonElement p : c.getAsJsonArray("protocolIds")) if (!protocols.containsKey(p.getAsInt())) throw new Fail(400, "unknown protocol " + p);
        int id = nextId++;
        c.addProperty("id", id);
        c.addProperty("uploadedBy", str(user, "username"));
        collections.put(id, c);
        return json(200, object("id", id));
    }

    private Reply uploadMedium(HttpExchange ex) throws IOException {
        Map<String, Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        requireKeys(partText(parts, "apiKey"), partText(parts, "editApiKey"));
        Part file = parts.get("file");
        if (file == null || file.filename() == null) throw new Fail(400, "file part missing");
        int mediumId = Integer.parseInt(partText(parts, "mediumId"));
        if (mediumId > 0 && !media.containsKey(mediumId)) throw new Fail(404, "no such medium");
        int id = mediumId > 0 ? mediumId : nextId++;
        String name = parts.containsKey("name") ? partText(parts, "name") : file.filename();
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("name", name);
        m.addProperty("file", id + "/" + URLEncoder.encode(name, UTF_8).replace("+", "%20"));
        m.addProperty("baseUrl", baseUrl() + "media/");
        m.addProperty("type", name.toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)") ? "Image" : "Attachment");
        if (parts.containsKey("foreignId")) m.addProperty("foreignId", partText(parts, "foreignId"));
        media.put(id, m);
        mediaBytes.put(id, file.content());
        JsonArray reply = new JsonArray();
        reply.add(m);
        return json(200, reply);
    }

    private Reply medium(String id, String name) {
        byte[] bytes = mediaBytes.get(Integer.parseInt(id));
        if (bytes == null) throw new Fail(404, "no such medium");
        String type = URLConnection.guessContentTypeFromName(name);
        return new Reply(200, type == null ? "application/octet-stream" : type, bytes);
    }

    private Reply saveClosures(JsonObject featureCollection, JsonObject user) {
        requireFlag("trackmanagementClosure");
        JsonArray features = featureCollection.getAsJsonArray("features");
        for (JsonElement f : features) {
            JsonObject geometry = f.getAsJsonObject().getAsJsonObject("geometry");
            if (!"LineString".equals(str(geometry, "type")) || geometry.getAsJsonArray("coordinates").size() < 2)
                throw new Fail(400, "a closure needs a LineString of at least two points");
        }
        for (JsonElement e : features) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            if (!f.has("properties") || f.get("properties").isJsonNull()) f.add("properties", new JsonObject());
            JsonObject p = props(f);
            int id = p.has("id") && closures.containsKey(p.get("id").getAsInt()) ? p.get("id").getAsInt() : nextId++;
            p.addProperty("id", id);
            p.addProperty("uploadedBy", str(user, "username"));
            closures.put(id, f);
        }
        return json(200, object("affectedEntries", features.size()));
    }

    // ---- push server, topic list, update check ------------------------------------------------

    private Reply push(String operation, JsonObject body) {
        if (operation.equals("message/searchMessage")) return searchMessages(body.getAsJsonObject("frontendRequestContent"));
        JsonObject request = body.getAsJsonObject("requestContent");
        String deviceId = str(request, "deviceId"), appName = str(request, "appName");
        if (deviceId == null || appName == null) throw new Fail(400, "deviceId and appName are required");
        String key = appName + "/" + deviceId;
        JsonObject device = devices.get(key);
        boolean result;
        if (operation.equals("device/register")) {
            JsonObject registered = new JsonObject();
            registered.addProperty("deviceId", deviceId);
            registered.addProperty("deviceToken", required(request, "deviceToken"));
            registered.addProperty("appName", appName);
            if (request.has("data")) registered.add("data", request.get("data"));
            registered.add("topics", device == null ? new JsonArray() : device.get("topics"));
            devices.put(key, registered);
            result = true;
        } else if (operation.equals("device/removeDevice")) {
            result = devices.remove(key) != null;
        } else if (operation.matches("topic/(subscribeTo|unsubscribeFrom)Topics?")) {
            List<String> names = new ArrayList<>();
            if (operation.endsWith("s") && request.has("topicNames")) request.getAsJsonArray("topicNames").forEach(n -> names.add(n.getAsString()));
            if (!operation.endsWith("s") && request.has("topicName")) names.add(str(request, "topicName"));
            result = device != null && !names.isEmpty();
            if (result) {
                Set<String> topics = new LinkedHashSet<>();
                device.getAsJsonArray("topics").forEach(t -> topics.add(t.getAsString()));
                if (operation.startsWith("topic/subscribe")) topics.addAll(names); else topics.removeAll(names);
                device.add("topics", GSON.toJsonTree(topics));
            }
        } else {
            throw new Fail(404, "no such push endpoint: " + operation);
        }
        return json(200, object("result", result));
    }

    private Reply searchMessages(JsonObject request) {
        JsonObject push = seed.getAsJsonObject("push");
        Set<Integer> topicIds = new LinkedHashSet<>();
        for (JsonElement name : request.getAsJsonArray("topicNames"))
            for (JsonElement t : push.getAsJsonArray("topics"))
                if (t.getAsJsonObject().get("name").equals(name)) topicIds.add(t.getAsJsonObject().get("id").getAsInt());
        int appId = request.get("appId").getAsInt(), limit = request.get("limit").getAsInt();
        long from = request.get("from").getAsLong(), to = request.get("to").getAsLong();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : push.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            long time = m.get("creationTime").getAsLong();
            boolean onTopic = false;
            for (JsonElement t : m.getAsJsonArray("topicIds")) onTopic |= topicIds.contains(t.getAsInt());
            if (m.get("appId").getAsInt() == appId && onTopic && time >= from && time <= to) found.add(m);
        }
        found.sort((a, b) -> Long.compare(b.get("creationTime").getAsLong(), a.get("creationTime").getAsLong()));
        return json(200, array(limit > 0 && found.size() > limit ? found.subList(0, limit) : found));
    }

    /** Topic names the devices with this FCM token are subscribed to. */
    private Reply topicList(String token) {
        Set<String> topics = new LinkedHashSet<>();
        for (JsonObject d : devices.values())
            if (token.equals(str(d, "deviceToken"))) d.getAsJsonArray("topics").forEach(t -> topics.add(t.getAsString()));
        return json(200, GSON.toJsonTree(topics));
    }

    private Reply updateInfo(Map<String, String> q) {
        long versionCode = Long.parseLong(required(q, "versionCode"));
        Integer.parseInt(required(q, "sdk")); // sent by the app, checked for form only
        JsonObject reply = object("update", false);
        for (JsonElement e : seed.getAsJsonArray("appUpdates")) {
            JsonObject app = e.getAsJsonObject();
            if (str(app, "platform").equals(required(q, "platform")) && str(app, "applicationId").equals(required(q, "applicationId"))) {
                reply.addProperty("update", versionCode < app.get("latestVersionCode").getAsLong());
                reply.add("rule", app.get("rule"));
            }
        }
        return json(200, reply);
    }

    // ---- directions (routing) -----------------------------------------------------------------

    /**
     * Routing is not rebuilt: the route runs straight through the requested coordinates with the midpoint of each
     * leg between them, answered as the directions API does, its geometry encoded as asked (polyline6 or polyline).
     */
    private static Reply directions(String path, Map<String, String> q) {
        // Coordinates are neither capped in number nor checked for range, unlike the directions
        // API, which limits them to 25 and rejects invalid ones with 422; a malformed number or a
        // short path ends here as 400 through handle, and access_token and every option but
        // geometries are ignored.
        String[] parts = path.split("/"); // directions/v5/{user}/{profile}/{lng,lat;lng,lat...}
        List<Point> stops = new ArrayList<>();
        for (String c : parts[4].split(";")) {
            String[] lngLat = c.split(",");
            stops.add(Point.fromLngLat(Double.parseDouble(lngLat[0]), Double.parseDouble(lngLat[1])));
        }
        if (stops.size() < 2) throw new Fail(422, object("code", "InvalidInput"));
        List<Point> line = new ArrayList<>(List.of(stops.get(0)));
        double meters = 0;
        for (int i = 1; i < stops.size(); i++) {
            // The line runs stop, midpoint, stop, midpoint and so on, so n stops give 2n - 1
            // points; each midpoint lies on the great circle between two stops, not along roads as
            // in the API's routes.
            line.add(TurfMeasurement.midpoint(stops.get(i - 1), stops.get(i)));
            line.add(stops.get(i));
            // The distance sums straight great-circle legs, so two stops 0.01 degrees of latitude
            // apart give about 1112 m, whatever roads lie between them.
            meters += TurfMeasurement.distance(stops.get(i - 1), stops.get(i), TurfConstants.UNIT_METERS);
        }
        // Durations come from fixed speeds rather than the road network: 1000 m walking gives 1000
        // / 1.4, about 714 s, and driving, driving-traffic or any other profile uses 13.9 m/s.
        double speed = switch (parts[3]) { case "walking" -> 1.4; case "cycling" -> 4.2; default -> 13.9; }; // m/s
        // Without a geometries parameter this gives polyline6, while the directions API defaults
        // to polyline (precision 5); a geojson request also gets a polyline6 string, not a GeoJSON
        // object.
        JsonObject route = object("geometry", PolylineUtils.encode(line, "polyline".equals(q.get("geometries")) ? 5 : 6));
        route.addProperty("distance", meters);
        route.addProperty("duration", meters / speed);
        // legs stays empty, while the API gives one leg for each pair of consecutive waypoints, so
        // code that reads legs or their steps finds none.
        route.add("legs", new JsonArray());
        JsonArray waypoints = new JsonArray();
        // Each waypoint carries only location, the requested point as sent, without the name and
        // snap distance the API adds.
        for (Point p : stops) waypoints.add(object("location", List.of(p.longitude(), p.latitude())));
        JsonObject reply = object("code", "Ok");
        reply.add("routes", array(List.of(route)));
        reply.add("waypoints", waypoints);
        reply.addProperty("uuid", UUID.randomUUID().toString());
        return json(200, reply);
    }

    // ---- HTTP and JSON helpers ----------------------------------------------------------------

    private record Part(String filename, byte[] content) {}

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) throw new Fail(400, "multipart/form-data expected");
        byte[] delimiter = ("\r\n--" + contentType.substring(at + 9).split(";")[0].replace("\"", "")).getBytes(ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= data.length && data[pos + delimiter.length] != '-') {
            int headersStart = pos + delimiter.length + 2;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), headersStart);
            int next = indexOf(data, delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) throw new Fail(400, "truncated multipart body");
            String headers = new String(data, headersStart, headersEnd - headersStart, UTF_8);
            Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers);
            // Only the name and filename in a part's headers are read: its Content-Type, a
            // filename* form and escaped quotes are ignored, and a repeated name keeps only its
            // last part, though RFC 7578 lets a form repeat names.
            if (name.find()) parts.put(name.group(1), new Part(filename.find() ? filename.group(1) : null, Arrays.copyOfRange(data, headersEnd + 4, next)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String partText(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        if (part == null) throw new Fail(400, "part " + name + " missing");
        return new String(part.content(), UTF_8);
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            // URLDecoder reads '+' as a space as in form encoding, also in query strings; a key
            // given twice keeps its last value, and a key without '=' maps to the empty string.
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return params;
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null) throw new Fail(400, key + " missing");
        return value;
    }

    private static String required(JsonObject o, String key) {
        String value = str(o, key);
        if (value == null) throw new Fail(400, key + " missing");
        return value;
    }

    private static String text(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), UTF_8);
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        return JsonParser.parseString(text(ex)).getAsJsonObject();
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, JSON, GSON.toJson(body instanceof JsonElement ? body : GSON.toJsonTree(body)).getBytes(UTF_8));
    }

    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static JsonArray filter(JsonArray items, Predicate<JsonObject> keep) {
        JsonArray result = new JsonArray();
        for (JsonElement e : items) if (keep.test(e.getAsJsonObject())) result.add(e.getAsJsonObject());
        return result;
    }

    private static JsonObject featureCollection(JsonArray features) {
        JsonObject fc = object("type", "FeatureCollection");
        fc.add("features", features);
        return fc;
    }

    private static Map<String, JsonArray> buckets(String... names) {
        Map<String, JsonArray> buckets = new LinkedHashMap<>();
        for (String name : names) buckets.put(name, new JsonArray());
        return buckets;
    }

    private static JsonObject counts(Map<String, JsonArray> buckets) {
        JsonObject counts = new JsonObject();
        buckets.forEach((name, ids) -> {
            JsonObject count = object("count", ids.size());
            count.add("ids", ids);
            counts.add(name, count);
        });
        return counts;
    }

    private static JsonObject props(JsonObject feature) {
        return feature.getAsJsonObject("properties");
    }

    private static int id(JsonElement feature) {
        return props(feature.getAsJsonObject()).get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String orEmpty(JsonObject o, String key) {
        String value = str(o, key);
        return value == null ? "" : value;
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
