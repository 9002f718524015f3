/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine
 * (127.0.0.1, port 18080 unless told otherwise) that answers the requests of the app's client
 * (com.meltavex.meltavex2.cloud.BYRESTConnector) with JSON in the format that client uses. It
 * holds accounts, sessions and a small sample catalogue in memory (ServerCatalogue) and keeps
 * the rows the app uploads; nothing is written to disk. Start it by hand with main() or from a test
 * with start()/stop(); point the app at it with the string resource server_url or the system
 * property meltavex.server_url.
 *
 * Paths (a refusal is {"error": code, "message": text} with an HTTP error status; "auth" means
 * basic credentials of an account or its session cookie BYSSO=…):
 *   GET  /Service/status                        {"maintenance": bool}
 *   GET  /ServerConfig                          [{schoolName, url}]: the servers the login offers
 *   POST /User/login                            {username, password} -> the account
 *   POST /User/login/sso                        {cookie} (or the Cookie header) -> the account
 *   GET  /SSO/login | POST /SSO/login           the single sign-on page: a form; a right user name
 *                                               and password set the cookie BYSSO=… and lead to
 *   GET  /SSO/done                              a page that says so
 *   POST /User/register                         {username, password, licence} (a licence is refused)
 *   POST /User/register/anonymous               -> {username, password} made up by the server
 *   POST /User/passwordRecovery                 {username}
 *   GET  /User/cookie?username=                 auth; Set-Cookie BYSSO=…
 *   POST /User/IAP/android/getUser              [purchase tokens] -> [] (finds no purchase)
 *   POST /UserService/rename                    auth; {username, password}: anonymous -> regular
 *   PUT  /UserService/LegalConfirmation         auth; -> {"current_legal_version": n}
 *   POST /UserService/RedeemProductcoupon?code= auth; every coupon is refused
 *   GET  /Coupon/info?code=                     every coupon is refused
 *   GET  /Legal/version | /Legal/terms | /Legal/withdrawal
 *   GET  /Sharing/createLessonSharingToken/{lessonCloudId}   auth; the token as text
 *   GET  /Shop/categories | /Shop/products?category= | /Shop/image/{name}
 *   POST /Sync/upload/{categories|lessons|filecards|media}   auth; {"items", "deleted"} -> {"cloudIds"}
 *   POST /Sync/upload/settings                  auth; {"items":[{key, value, lastModified}]}: kept per account
 *   POST /Sync/upload/learning                  auth; keeps learn methods and favourites (statistics
 *                                               and answers are taken, not kept)
 *   POST /Sync/download/{categories|lessons|filecards|learnMethods|userData|media|mediaFiles}
 *                                               auth; the app's listing -> {"items"}
 *   GET  /Sync/media/{cloudId} | POST …         auth; the file; POST stores the file sent
 *   GET  /Sync/glossary?since=&language= | /Sync/settings | /Sync/rights | /Sync/prediction   auth
 */
package serverstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MeltavexServerStub {

    public static final int DEFAULT_PORT = 18080;

    /** Fields of uploaded rows that only mean something on the device that sent them. */
    private static final String[] LOCAL_FIELDS = {"localId", "categoryId", "lessonId", "superLessonId",
            "superLessonLocalId", "filecardId", "mediaId", "userDataId", "filecardStatisticsId"};

    private final int port;
    private HttpServer server;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<String> passwordRecoveries = new ArrayList<>();
    private long nextCloudId = 100000;
    private int anonymousCount = 0;
    private boolean maintenance = false;
    private int legalVersion = 1;

    private static class Account {
        String username;
        String password;
        String cloudId;
        int acceptedLegalVersion;
        boolean anonymous;
        ServerCatalogue.Store store = ServerCatalogue.newStore();
    }

    private static class Refusal extends Exception {
        final int status;
        final String code;

        Refusal(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public MeltavexServerStub() {
        this(DEFAULT_PORT);
    }

    /** Port 0 picks a free port; getPort() tells it after start(). */
    public MeltavexServerStub(int port) {
        this.port = port;
        // The test account the login form offers outside release mode.
        addAccount("test@testmail.example", "TEST_PASSWORD_PLACEHOLDER", false);
    }

    public static void main(String[] args) throws IOException {
        MeltavexServerStub stub = new MeltavexServerStub(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        stub.start();
        System.out.println("Server stand-in listening on " + stub.getBaseUrl());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /** Raising it makes every account accept the legal terms again at its next login. */
    public synchronized void setLegalVersion(int legalVersion) {
        this.legalVersion = legalVersion;
    }

    public synchronized void addAccount(String username, String password, boolean anonymous) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.cloudId = "user-" + (nextCloudId++);
        account.acceptedLegalVersion = legalVersion;
        account.anonymous = anonymous;
        accounts.put(username, account);
    }

    public synchronized boolean hasAccount(String username) {
        return accounts.containsKey(username);
    }

    public synchronized List<String> getPasswordRecoveries() {
        return new ArrayList<>(passwordRecoveries);
    }

    /** The rows of a kind the account holds now (sample content and uploads), as JSON. */
    public synchronized List<JsonObject> getRows(String username, String kind) {
        return new ArrayList<>(accounts.get(username).store.kind(kind).values());
    }

    // ------------------------------------------------------------------------------------------

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/Service/status")) {
                JsonObject status = new JsonObject();
                status.addProperty("maintenance", maintenance);
                sendJson(exchange, 200, status);
                return;
            }
            if (maintenance) {
                throw new Refusal(503, "MAINTENANCE", "The server is being maintained.");
            }
            route(exchange, method, path);
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("error", refusal.code);
            error.addProperty("message", refusal.getMessage());
            sendJson(exchange, refusal.status, error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "SERVER_ERROR");
            error.addProperty("message", String.valueOf(e));
            sendJson(exchange, 500, error);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path) throws IOException, Refusal {
        Map<String, String> query = query(exchange);
        if (path.equals("/User/login")) {
            JsonObject body = body(exchange).getAsJsonObject();
            Account account = accounts.get(string(body, "username"));
            if (account == null || !account.password.equals(string(body, "password"))) {
                throw new Refusal(401, "LOGIN_FAILED", "User name or password is wrong.");
            }
            sendJson(exchange, 200, accountJson(account));
        } else if (path.equals("/User/login/sso")) {
            JsonObject body = body(exchange).getAsJsonObject();
            String cookie = string(body, "cookie");
            Account account = sessionAccount(cookie != null ? cookie : exchange.getRequestHeaders().getFirst("Cookie"));
            if (account == null) {
                throw new Refusal(401, "LOGIN_FAILED", "The session is not valid.");
            }
            sendJson(exchange, 200, accountJson(account));
        } else if (path.equals("/SSO/login")) {
            ssoLogin(exchange, method);
        } else if (path.equals("/SSO/done")) {
            send(exchange, 200, "text/html; charset=UTF-8", html("<p>You are signed in.</p>"));
        } else if (path.equals("/User/register")) {
            register(exchange, body(exchange).getAsJsonObject());
        } else if (path.equals("/User/register/anonymous")) {
            anonymousCount++;
            String username = "anonymous-" + anonymousCount + "@anonymous.meltavex.example";
            String password = UUID.randomUUID().toString();
            addAccount(username, password, true);
            JsonObject answer = new JsonObject();
            answer.addProperty("username", username);
            answer.addProperty("password", password);
            sendJson(exchange, 200, answer);
        } else if (path.equals("/User/passwordRecovery")) {
            passwordRecoveries.add(string(body(exchange).getAsJsonObject(), "username"));
            sendJson(exchange, 200, new JsonObject());
        } else if (path.equals("/User/IAP/android/getUser")) {
            sendJson(exchange, 200, new JsonArray());
        } else if (path.equals("/ServerConfig")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("schoolName", "MeltaVex stand-in");
            entry.addProperty("url", getBaseUrl());
            JsonArray servers = new JsonArray();
            servers.add(entry);
            sendJson(exchange, 200, servers);
        } else if (path.equals("/Coupon/info")) {
            throw new Refusal(404, "INVALID_CODE", "This code is not valid.");
        } else if (path.equals("/Legal/version")) {
            JsonObject version = new JsonObject();
            version.addProperty("version", legalVersion);
            sendJson(exchange, 200, version);
        } else if (path.equals("/Legal/terms")) {
            send(exchange, 200, "text/html; charset=UTF-8", ServerCatalogue.TERMS_HTML.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/Legal/withdrawal")) {
            send(exchange, 200, "text/html; charset=UTF-8", ServerCatalogue.WITHDRAWAL_HTML.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/Shop/categories")) {
            sendJson(exchange, 200, ServerCatalogue.shopCategories());
        } else if (path.equals("/Shop/products")) {
            sendJson(exchange, 200, ServerCatalogue.shopProducts(query.get("category"), getBaseUrl()));
        } else if (path.startsWith("/Shop/image/")) {
            byte[] image = ServerCatalogue.SHOP_IMAGES.get(path.substring("/Shop/image/".length()));
            if (image == null) {
                throw new Refusal(404, "NOT_FOUND", "The shop has no such image.");
            }
            send(exchange, 200, "image/png", image);
        } else {
            routeAuthenticated(exchange, method, path, query, authenticate(exchange));
        }
    }

    private void routeAuthenticated(HttpExchange exchange, String method, String path, Map<String, String> query,
                                    Account account) throws IOException, Refusal {
        ServerCatalogue.Store store = account.store;
        if (path.equals("/User/cookie")) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, account.username);
            exchange.getResponseHeaders().add("Set-Cookie", "BYSSO=" + token + "; Path=/");
            JsonObject answer = new JsonObject();
            answer.addProperty("cookie", "BYSSO=" + token);
            sendJson(exchange, 200, answer);
        } else if (path.equals("/UserService/rename")) {
            JsonObject body = body(exchange).getAsJsonObject();
            String username = string(body, "username");
            if (accounts.containsKey(username)) {
                throw new Refusal(409, "ACCOUNT_EXISTS", "An account with this address exists already.");
            }
            accounts.remove(account.username);
            renameSessions(account.username, username);
            account.username = username;
            account.password = string(body, "password");
            account.anonymous = false;
            accounts.put(username, account);
            sendJson(exchange, 200, accountJson(account));
        } else if (path.equals("/UserService/LegalConfirmation")) {
            account.acceptedLegalVersion = legalVersion;
            JsonObject answer = new JsonObject();
            answer.addProperty("current_legal_version", legalVersion);
            sendJson(exchange, 200, answer);
        } else if (path.equals("/UserService/RedeemProductcoupon")) {
            throw new Refusal(400, "INVALID_CODE", "This code is not valid.");
        } else if (path.startsWith("/Sharing/createLessonSharingToken/")) {
            JsonObject lesson = store.kind("lessons").get(path.substring(path.lastIndexOf('/') + 1));
            if (lesson == null) {
                throw new Refusal(404, "NOT_SYNCHRONIZED", "The lesson is not on the server.");
            }
            if (lesson.get("deleted").getAsBoolean()) {
                throw new Refusal(410, "DELETED_LESSON", "The lesson has been deleted.");
            }
            send(exchange, 200, "text/plain; charset=UTF-8",
                    ("share-" + lesson.get("cloudId").getAsString() + "-" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/Sync/upload/learning")) {
            sendJson(exchange, 200, uploadLearning(store, body(exchange).getAsJsonObject()));
        } else if (path.equals("/Sync/upload/settings")) {
            for (JsonElement setting : body(exchange).getAsJsonObject().getAsJsonArray("items")) {
                store.kind("settings").put(string(setting.getAsJsonObject(), "key"), setting.getAsJsonObject());
            }
            sendJson(exchange, 200, new JsonObject());
        } else if (path.startsWith("/Sync/upload/")) {
            sendJson(exchange, 200, upload(store, path.substring("/Sync/upload/".length()), body(exchange).getAsJsonObject()));
        } else if (path.equals("/Sync/download/mediaFiles")) {
            Map<String, Long> present = listing(body(exchange).getAsJsonObject(), "cloudID", null);
            JsonArray missing = new JsonArray();
            for (JsonObject media : store.kind("media").values()) {
                String cloudId = media.get("cloudId").getAsString();
                if (!media.get("deleted").getAsBoolean() && !present.containsKey(cloudId)) {
                    missing.add(media.get("cloudId"));
                }
            }
            sendJson(exchange, 200, items(missing));
        } else if (path.startsWith("/Sync/download/")) {
            sendJson(exchange, 200, download(store, path.substring("/Sync/download/".length()), body(exchange).getAsJsonObject()));
        } else if (path.startsWith("/Sync/media/") && method.equals("POST")) {
            store.files.put(path.substring("/Sync/media/".length()), exchange.getRequestBody().readAllBytes());
            sendJson(exchange, 200, new JsonObject());
        } else if (path.startsWith("/Sync/media/")) {
            byte[] file = store.files.get(path.substring("/Sync/media/".length()));
            if (file == null) {
                throw new Refusal(404, "NOT_FOUND", "The server holds no file for this media.");
            }
            send(exchange, 200, "application/octet-stream", file);
        } else if (path.equals("/Sync/glossary")) {
            long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : 0;
            JsonArray glossary = new JsonArray();
            for (JsonElement entry : ServerCatalogue.glossary()) {
                JsonObject row = entry.getAsJsonObject();
                if (row.get("lastModified").getAsLong() > since && row.get("language").getAsString().equals(query.get("language"))) {
                    glossary.add(row);
                }
            }
            sendJson(exchange, 200, items(glossary));
        } else if (path.equals("/Sync/settings")) {
            JsonArray settings = new JsonArray();
            for (JsonObject setting : store.kind("settings").values()) {
                settings.add(setting);
            }
            sendJson(exchange, 200, items(settings));
        } else if (path.equals("/Sync/rights")) {
            // The real server grants feature rights to the accounts that have them; the stand-in to none.
            sendJson(exchange, 200, items(new JsonArray()));
        } else if (path.equals("/Sync/prediction")) {
            sendJson(exchange, 200, ServerCatalogue.predictionParameters());
        } else {
            throw new Refusal(404, "NOT_FOUND", method + " " + path + " is not served by the stand-in.");
        }
    }

    private void register(HttpExchange exchange, JsonObject body) throws IOException, Refusal {
        String username = string(body, "username");
        String password = string(body, "password");
        String licence = string(body, "licence");
        if (username == null || !username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(400, "INVALID_USERNAME", "Please enter a valid e-mail address.");
        }
        if (password == null || password.length() < 6) {
            throw new Refusal(400, "INVALID_PASSWORD", "The password needs at least 6 characters.");
        }
        if (licence != null && !licence.isEmpty()) {
            throw new Refusal(400, "INVALID_CODE", "The licence code is not valid.");
        }
        if (accounts.containsKey(username)) {
            throw new Refusal(409, "ACCOUNT_EXISTS", "An account with this address exists already.");
        }
        addAccount(username, password, false);
        JsonObject answer = new JsonObject();
        answer.addProperty("username", username);
        sendJson(exchange, 200, answer);
    }

    // ------------------------------------------------------------------------------------------
    // sync

    /**
     * Stores the uploaded rows of a kind; rows without a cloud id get one, deleted rows are
     * marked deleted. Lessons are stored parents first, so a new lesson under a new lesson finds
     * its parent's cloud id by the parent's local id.
     */
    private JsonObject upload(ServerCatalogue.Store store, String kind, JsonObject body) throws Refusal {
        Map<String, JsonObject> rows = storedKind(store, kind);
        JsonArray cloudIds = new JsonArray();
        Map<Long, Long> lessonCloudIdsByLocalId = new HashMap<>();
        List<JsonObject> pending = new ArrayList<>();
        for (JsonElement item : body.getAsJsonArray("items")) {
            pending.add(item.getAsJsonObject());
        }
        while (!pending.isEmpty()) {
            int before = pending.size();
            for (JsonObject item : new ArrayList<>(pending)) {
                if (kind.equals("lessons") && !resolveParent(item, lessonCloudIdsByLocalId)) {
                    continue;
                }
                pending.remove(item);
                long localId = item.get("localId").getAsLong();
                if (item.get("cloudId") == null || item.get("cloudId").isJsonNull()) {
                    item.addProperty("cloudId", nextCloudId++);
                }
                long cloudId = item.get("cloudId").getAsLong();
                lessonCloudIdsByLocalId.put(localId, cloudId);
                JsonObject pair = new JsonObject();
                pair.addProperty("localId", localId);
                pair.addProperty("cloudId", cloudId);
                cloudIds.add(pair);
                rows.put(String.valueOf(cloudId), stored(item));
            }
            if (pending.size() == before) {
                throw new Refusal(400, "UNKNOWN_PARENT", "A lesson's parent lesson is unknown.");
            }
        }
        for (JsonElement deleted : body.getAsJsonArray("deleted")) {
            JsonObject row = rows.get(deleted.getAsJsonObject().get("cloudID").getAsString());
            if (row != null) {
                row.addProperty("deleted", true);
                row.add("lastModified", deleted.getAsJsonObject().get("lastModified"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("cloudIds", cloudIds);
        return answer;
    }

    private static boolean resolveParent(JsonObject lesson, Map<Long, Long> lessonCloudIdsByLocalId) {
        JsonElement parentCloudId = lesson.get("superLessonCloudId");
        long parentLocalId = lesson.has("superLessonLocalId") ? lesson.get("superLessonLocalId").getAsLong() : 0;
        if ((parentCloudId == null || parentCloudId.isJsonNull()) && parentLocalId != 0) {
            Long resolved = lessonCloudIdsByLocalId.get(parentLocalId);
            if (resolved == null) {
                return false;
            }
            lesson.addProperty("superLessonCloudId", resolved);
        }
        return true;
    }

    private JsonObject uploadLearning(ServerCatalogue.Store store, JsonObject body) {
        for (JsonElement element : body.getAsJsonArray("learnMethods")) {
            JsonObject learnMethod = element.getAsJsonObject();
            store.kind("learnMethods").put(learnMethodKey(learnMethod.get("filecardCloudId").getAsLong(),
                    learnMethod.get("learnEngineId").getAsInt()), stored(learnMethod));
        }
        // Favourites are kept by their own cloud id; a card has at most one.
        JsonArray userDataCloudIds = new JsonArray();
        Map<String, JsonObject> favourites = store.kind("userData");
        for (JsonElement element : body.getAsJsonArray("userData")) {
            JsonObject userData = element.getAsJsonObject();
            long filecardCloudId = userData.get("filecardCloudId").getAsLong();
            Long cloudId = null;
            for (JsonObject known : favourites.values()) {
                if (known.get("filecardCloudId").getAsLong() == filecardCloudId) {
                    cloudId = known.get("cloudId").getAsLong();
                }
            }
            if (cloudId == null) {
                cloudId = nextCloudId++;
            }
            userData.addProperty("cloudId", cloudId);
            favourites.put(String.valueOf(cloudId), stored(userData));
            JsonObject pair = new JsonObject();
            pair.addProperty("filecardCloudId", filecardCloudId);
            pair.addProperty("cloudId", cloudId);
            userDataCloudIds.add(pair);
        }
        JsonObject answer = new JsonObject();
        answer.add("userDataCloudIds", userDataCloudIds);
        return answer;
    }

    /**
     * Answers the rows the app does not hold, or holds in an older version, after its listing.
     */
    private JsonObject download(ServerCatalogue.Store store, String kind, JsonObject listing) throws Refusal {
        boolean learnMethods = kind.equals("learnMethods");
        Map<String, Long> held = learnMethods ? listing(listing, "card_ref", "method_ref") : listing(listing, "cloudID", null);
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonObject> row : storedKind(store, kind).entrySet()) {
            Long heldTime = held.get(row.getKey());
            if (heldTime == null || time(row.getValue().get("lastModified")) > heldTime) {
                items.add(row.getValue());
            }
        }
        return items(items);
    }

    private static Map<String, JsonObject> storedKind(ServerCatalogue.Store store, String kind) throws Refusal {
        switch (kind) {
            case "categories":
            case "lessons":
            case "filecards":
            case "media":
            case "learnMethods":
            case "userData":
                return store.kind(kind);
            default:
                throw new Refusal(404, "NOT_FOUND", "Unknown kind " + kind);
        }
    }

    /**
     * Reads the app's listing, {"<name>":[{…}]}, into key -> last modified time.
     */
    private static Map<String, Long> listing(JsonObject listing, String keyField, String secondKeyField) {
        Map<String, Long> held = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : listing.entrySet()) {
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject();
                if (row.get(keyField).isJsonNull()) {
                    continue;
                }
                String key = secondKeyField == null ? row.get(keyField).getAsString()
                        : learnMethodKey(row.get(keyField).getAsLong(), row.get(secondKeyField).getAsInt());
                held.put(key, time(row.get("lastModified")));
            }
        }
        return held;
    }

    private static long time(JsonElement lastModified) {
        return lastModified == null || lastModified.isJsonNull() ? 0 : lastModified.getAsLong();
    }

    private static String learnMethodKey(long filecardCloudId, int learnMethod) {
        return filecardCloudId + "/" + learnMethod;
    }

    /** The row as kept: without the app's local ids, not changed. */
    private static JsonObject stored(JsonObject item) {
        JsonObject row = item.deepCopy();
        for (String field : LOCAL_FIELDS) {
            row.remove(field);
        }
        row.addProperty("changed", false);
        return row;
    }

    private static JsonObject items(JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    // ------------------------------------------------------------------------------------------
    // accounts

    private Account authenticate(HttpExchange exchange) throws Refusal {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            Account account = colon < 0 ? null : accounts.get(credentials.substring(0, colon));
            if (account != null && account.password.equals(credentials.substring(colon + 1))) {
                return account;
            }
        } else {
            Account account = sessionAccount(exchange.getRequestHeaders().getFirst("Cookie"));
            if (account != null) {
                return account;
            }
        }
        throw new Refusal(401, "LOGIN_FAILED", "Please log in again.");
    }

    /** The account of the BYSSO session named in a cookie string, or null. */
    private Account sessionAccount(String cookies) {
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("BYSSO") && sessions.containsKey(pair[1])) {
                return accounts.get(sessions.get(pair[1]));
            }
        }
        return null;
    }

    /**
     * The single sign-on page: a GET shows the form; a POST of the form with a right user name and
     * password starts a session, sets its cookie and sends the browser on to /SSO/done, a wrong
     * pair shows the form again with a note.
     */
    private void ssoLogin(HttpExchange exchange, String method) throws IOException {
        String note = "";
        if (method.equals("POST")) {
            Map<String, String> form = pairs(text(exchange));
            Account account = accounts.get(form.get("username"));
            if (account != null && account.password.equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, account.username);
                exchange.getResponseHeaders().add("Set-Cookie", "BYSSO=" + token + "; Path=/");
                exchange.getResponseHeaders().set("Location", "done");
                exchange.sendResponseHeaders(303, -1);
                return;
            }
            note = "<p>User name or password is wrong.</p>";
        }
        send(exchange, 200, "text/html; charset=UTF-8", html("<h1>Sign in</h1>" + note
                + "<form method=\"post\" action=\"login\">"
                + "<p><input type=\"email\" name=\"username\" placeholder=\"E-mail address\"></p>"
                + "<p><input type=\"password\" name=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>"));
    }

    private void renameSessions(String from, String to) {
        for (Map.Entry<String, String> session : sessions.entrySet()) {
            if (session.getValue().equals(from)) {
                session.setValue(to);
            }
        }
    }

    private JsonObject accountJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("username", account.username);
        json.addProperty("cloudId", account.cloudId);
        json.addProperty("acceptedLegalVersion", account.acceptedLegalVersion);
        json.addProperty("anonymous", account.anonymous);
        json.addProperty("currentLegalVersion", legalVersion);
        return json;
    }

    // ------------------------------------------------------------------------------------------
    // HTTP

    private static String text(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonElement body(HttpExchange exchange) throws IOException {
        String text = text(exchange).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        return pairs(raw != null ? raw : "");
    }

    /** The name=value pairs of a query or of a posted HTML form (application/x-www-form-urlencoded). */
    private static Map<String, String> pairs(String raw) {
        Map<String, String> pairs = new HashMap<>();
        for (String field : raw.split("&")) {
            String[] pair = field.split("=", 2);
            if (!pair[0].isEmpty()) {
                pairs.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return pairs;
    }

    private static byte[] html(String body) {
        return ("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value instanceof JsonNull ? null : value.getAsString();
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
