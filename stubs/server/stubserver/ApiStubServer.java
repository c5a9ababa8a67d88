/*
 * Stand-in for the app's REST server (API v2.3), for local runs and tests; not the real service.
 * Plain JDK HTTP server with gson. State lives in memory, seeded from stubs/server/seed.json (read
 * relative to the working directory). Every reply is HTTP 200 JSON {"status","response"|"error"},
 * except the generated images and the printable HTML pages.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ApiStubServer {

    static final String SEED = "stubs/server/seed.json";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US);

    enum Auth { NONE, APP, USER }

    /** An application error: answered as {"status":"ERROR","error":message}. */
    static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    /** A non-JSON reply (image or HTML page). */
    static class Raw {
        final String type; final byte[] bytes;
        Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    static class Req {
        String method, name, base;
        List<String> ids = new ArrayList<>();
        Map<String, String> q = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        User user;
        String id(int i) { return ids.get(i); }
        String opt(String k) { return q.get(k); }
        String need(String k) {
            String v = q.get(k);
            if (v == null || v.trim().isEmpty() || v.equals("null")) throw new Fail("Missing " + k + ".");
            return v.trim();
        }
    }

    static class User {
        String id, email, password, nickname, classType = "0", majorId = "0", gender = "0", birthday, referralCode, referredBy;
        LocalDateTime created = LocalDateTime.now(), lastLogin = created, modified = created;
        Set<String> keys = new HashSet<>(), favCoupons = new HashSet<>(), favStores = new HashSet<>(), eventCheckins = new HashSet<>();
        Map<String, String> prefs = new LinkedHashMap<>(), devices = new LinkedHashMap<>();
        Map<String, Integer> points = new HashMap<>(), visits = new HashMap<>();
        Map<String, LocalDateTime> lastVisit = new HashMap<>();
        Map<String, LocalDate> moodDay = new HashMap<>();
        Set<String> enrolled = new HashSet<>();
        List<JsonObject> redeemed = new ArrayList<>();
        int imageVersion;
        int points(String storeId) { return points.getOrDefault(storeId, 0); }
    }

    static class Msg {
        final String text, fromId; final LocalDateTime time = LocalDateTime.now();
        Msg(String text, String fromId) { this.text = text; this.fromId = fromId; }
    }

    static class Chat {
        String id, userId, storeId; int mood; boolean byMood, userRead, storeRead;
        List<Msg> msgs = new ArrayList<>();
    }

    private final HttpServer http;
    private final boolean verbose;
    private final JsonObject seed, app;
    private final Map<String, JsonObject> categories = new LinkedHashMap<>(), stores = new LinkedHashMap<>(),
            coupons = new LinkedHashMap<>(), events = new LinkedHashMap<>(), ads = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> storeCheckins = new HashMap<>(), couponRedemptions = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>(), metrics = new ArrayList<>();
    private final List<Object[]> routes = new ArrayList<>();
    private final LocalDate seedDay = LocalDate.now();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 100001, nextChat = 7001, nextCoupon = 9001, nextUserReward = 8001;

    private ApiStubServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        try (Reader in = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, JsonObject.class);
        }
        app = seed.getAsJsonObject("affiliate");
        index(seed, "categories", "categoryId", categories);
        index(seed, "stores", "storeId", stores);
        index(seed, "coupons", "couponId", coupons);
        index(seed, "events", "eventId", events);
        index(seed, "advertisements", "adId", ads);
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "api-stub"); t.setDaemon(true); return t; }));
        http.start();
    }

    public static ApiStubServer start(int port) throws IOException { return new ApiStubServer(port, false); }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        ApiStubServer s = new ApiStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, true);
        System.out.println("API stand-in listening on http://127.0.0.1:" + s.getPort() + "/v2.3/");
    }

    private static void index(JsonObject seed, String list, String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(list)) into.put(s(e.getAsJsonObject(), key), e.getAsJsonObject());
    }

    // ---------------------------------------------------------------- router

    private void route(String method, String path, Auth auth, String name) {
        routes.add(new Object[]{method, path.split("/"), auth, name});
    }

    /** Literal paths come before the wildcard ones that would also match them. */
    private void routes() {
        route("POST", "user/authorize", Auth.APP, "authorize");
        route("POST", "user/create", Auth.APP, "create");
        route("POST", "user/reset/password", Auth.APP, "reset");
        route("GET", "applications/*", Auth.APP, "application");
        route("GET", "user/raldazo/classtype", Auth.APP, "classtype");
        route("GET", "user/raldazo/gender", Auth.APP, "gender");
        route("GET", "user/raldazo/majors", Auth.USER, "majors");
        route("POST", "user/profile/raldazo", Auth.USER, "raldazo");
        route("GET", "user/profile", Auth.USER, "profile");
        route("POST", "user/profile", Auth.USER, "profileUpdate");
        route("GET", "user/preferences", Auth.USER, "preferences");
        route("POST", "user/preferences", Auth.USER, "preferenceUpdate");
        route("POST", "user/feedback", Auth.USER, "feedback");
        route("POST", "user/suggestion", Auth.USER, "suggestion");
        route("POST", "user/record", Auth.APP, "record");
        route("POST", "user/region/*", Auth.APP, "region");
        route("POST", "user/register/notifications", Auth.USER, "device");

        route("GET", "coupons", Auth.USER, "coupons");
        route("POST", "coupons", Auth.USER, "couponCreate");
        route("GET", "coupons/filter/local", Auth.USER, "localCoupons");
        route("GET", "coupons/*/html", Auth.USER, "couponHtml");
        route("GET", "coupons/*", Auth.USER, "coupon");
        route("GET", "stores/*/coupons", Auth.USER, "storeCoupons");

        route("GET", "user/favorites", Auth.USER, "favorites");
        route("POST", "user/favorites/*/*", Auth.USER, "favoriteAdd");
        route("DELETE", "user/favorites/*/*", Auth.USER, "favoriteDelete");

        route("GET", "categories", Auth.USER, "categories");
        route("GET", "categories/*/stores", Auth.USER, "categoryStores");
        route("GET", "stores/filter/top", Auth.USER, "topStores");
        route("GET", "stores/*/locations", Auth.USER, "locations");
        route("GET", "stores/*", Auth.USER, "store");
        route("GET", "search", Auth.USER, "search");

        route("GET", "events", Auth.USER, "events");
        route("GET", "events/*/fill", Auth.USER, "event");
        route("GET", "events/*", Auth.USER, "event");
        route("POST", "events/*/checkin", Auth.USER, "eventCheckin");

        route("GET", "rewards", Auth.USER, "merchants");
        route("GET", "user/rewards", Auth.USER, "userRewards");
        route("GET", "user/rewards/filter/count", Auth.USER, "rewardCount");
        route("GET", "user/rewards/*/code", Auth.USER, "rewardCode");
        route("POST", "user/rewards/*/redeem", Auth.USER, "redeem");
        route("GET", "user/rewards/*/redeem", Auth.USER, "redeemHtml");
        route("DELETE", "stores/*/rewards", Auth.USER, "optOut");
        route("POST", "user/action/checkin/location", Auth.USER, "checkinLocation");
        route("POST", "user/action/checkin/code", Auth.USER, "checkinCode");
        route("POST", "user/scan/checkin", Auth.USER, "scan");

        route("GET", "user/messages", Auth.USER, "chats");
        route("GET", "user/messages/count/all", Auth.USER, "chatCount");
        route("POST", "user/messages/stores/*", Auth.USER, "chatStart");
        route("POST", "user/messages/mood", Auth.USER, "mood");
        route("GET", "user/messages/*", Auth.USER, "chat");
        route("POST", "user/messages/*", Auth.USER, "chatReply");

        route("GET", "generate/link/*", Auth.USER, "share");
        route("GET", "generate/link/*/*", Auth.USER, "share");
        route("POST", "user/referral", Auth.USER, "referral");
        route("POST", "user/link", Auth.USER, "link");
        route("GET", "user/generate/notification", Auth.USER, "notification");

        route("GET", "images/*", Auth.NONE, "image");
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Req r = parse(ex);
            synchronized (this) { reply = dispatch(r, ex); }
            reply = reply instanceof Raw ? reply : envelope("SUCCESS", "response", (JsonElement) reply);
        } catch (Fail f) {
            reply = envelope("ERROR", "error", new JsonPrimitive(f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope("ERROR", "error", new JsonPrimitive("Server error: " + e));
        }
        Raw raw = reply instanceof Raw ? (Raw) reply
                : new Raw("application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (raw.type.startsWith("application/json") ? reply : raw.type));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(200, raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(raw.bytes); }
    }

    private static JsonObject envelope(String status, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add(key, value);
        return o;
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/v2.3";
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) r.parts = multipart(body, type);
        // The password comes in the JSON body, never in the query.
        r.q.remove("password");
        if (type != null && type.startsWith("application/json") && body.length > 0)
            for (Map.Entry<String, JsonElement> e : new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).entrySet())
                if (e.getValue().isJsonPrimitive()) r.q.put(e.getKey(), e.getValue().getAsString());
        // Credentials: headers as the app sets them, or query parameters (WebView pages).
        for (String[] h : new String[][]{{"X-Api-Key", "apiKey"}, {"X-User-Id", "userId"}, {"X-User-Key", "userKey"}}) {
            String v = ex.getRequestHeaders().getFirst(h[0]);
            if (v != null) r.q.put("~" + h[1], v);
            else if (r.q.containsKey(h[1])) r.q.put("~" + h[1], r.q.get(h[1]));
        }
        return r;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private Object dispatch(Req r, HttpExchange ex) throws IOException {
        String[] seg = Arrays.stream(ex.getRequestURI().getRawPath().split("/")).filter(x -> !x.isEmpty())
                .map(ApiStubServer::decode).toArray(String[]::new);
        if (seg.length == 0 || !seg[0].equals("v2.3")) throw new Fail("Unknown API version.");
        for (Object[] route : routes) {
            String[] p = (String[]) route[1];
            if (!route[0].equals(r.method) || p.length != seg.length - 1) continue;
            List<String> ids = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < p.length && match; i++) {
                if (p[i].equals("*")) ids.add(seg[i + 1]);
                else match = p[i].equals(seg[i + 1]);
            }
            if (!match) continue;
            if (ids.contains("null")) throw new Fail("Not found.");
            r.ids = ids;
            r.name = (String) route[3];
            authorize(r, (Auth) route[2]);
            switch (r.name) {
                case "authorize": case "create": case "reset": case "application": case "classtype": case "gender":
                case "majors": case "raldazo": return account(r);
                case "profile": case "profileUpdate": case "preferences": case "preferenceUpdate": case "feedback":
                case "suggestion": case "record": case "region": case "device": return profile(r);
                case "coupons": case "couponCreate": case "localCoupons": case "couponHtml": case "coupon":
                case "storeCoupons": return coupons(r);
                case "favorites": case "favoriteAdd": case "favoriteDelete": return favorites(r);
                case "categories": case "categoryStores": case "topStores": case "locations": case "store":
                case "search": return stores(r);
                case "events": case "event": case "eventCheckin": return events(r);
                case "chats": case "chatCount": case "chatStart": case "mood": case "chat": case "chatReply": return messages(r);
                case "share": case "referral": case "link": case "notification": return share(r);
                case "image": return image(r);
                default: return rewards(r);
            }
        }
        throw new Fail("Unknown endpoint " + r.method + " " + ex.getRequestURI().getPath());
    }

    private void authorize(Req r, Auth auth) {
        if (auth == Auth.NONE) return;
        if (!s(app, "apiKey").equals(r.q.get("~apiKey"))) throw new Fail("Invalid application key.");
        User u = users.get(r.q.get("~userId"));
        if (u != null && u.keys.contains(r.q.get("~userKey"))) r.user = u;
        else if (auth == Auth.USER) throw new Fail("Your session has expired, please sign in again.");
    }

    // ---------------------------------------------------------------- accounts and the application

    private JsonElement account(Req r) {
        User u = r.user;
        switch (r.name) {
            case "authorize": {
                u = byEmail(r.need("email"));
                if (u == null || !u.password.equals(r.opt("password"))) throw new Fail("Incorrect email or password.");
                u.lastLogin = LocalDateTime.now();
                return userJson(u, session(u));
            }
            case "create": {
                String email = r.need("email").toLowerCase(Locale.US), password = r.need("password");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address.");
                if (password.length() < 5) throw new Fail("Passwords need at least 5 characters.");
                if (byEmail(email) != null) throw new Fail("An account with this email already exists.");
                String invite = r.opt("inviteCode"), userInvite = r.opt("userInviteCode");
                if (invite != null && !invite.isEmpty() && !invite.equalsIgnoreCase(s(app, "inviteCode"))) throw new Fail("Unknown invite code.");
                User owner = userInvite == null || userInvite.isEmpty() ? null : byCode(userInvite);
                if (userInvite != null && !userInvite.isEmpty() && owner == null) throw new Fail("Unknown referral code.");
                u = new User();
                u.id = String.valueOf(nextUser++);
                u.email = email;
                u.password = password;
                u.referralCode = referralCode(u.id);
                users.put(u.id, u);
                if (owner != null) creditReferral(u, owner);
                return userJson(u, session(u));
            }
            case "reset": {
                u = byEmail(r.need("email"));
                if (u == null) throw new Fail("We couldn't find an account with that email.");
                System.out.println("password reset requested for " + u.email);
                return new JsonPrimitive("An email has been sent to " + u.email);
            }
            case "application":
                if (!r.id(0).equals(s(app, "apiKey"))) throw new Fail("Unknown application.");
                JsonObject a = app.deepCopy();
                a.remove("referralStoreId");
                a.remove("referralPoints");
                a.addProperty("applicationLogo", img(r, "logo", 256));
                return a;
            case "classtype": case "gender": case "majors":
                return seed.getAsJsonArray(r.name);
            default: { // raldazo
                String classType = r.need("classType"), major = r.need("majorId"), gender = r.need("gender");
                if (!validKey("classtype", classType)) throw new Fail("Invalid Class Type");
                if (!validKey("gender", gender)) throw new Fail("Invalid Gender");
                if (!validKey("majors", major)) throw new Fail("Invalid School Major");
                u.classType = classType; u.majorId = major; u.gender = gender; u.birthday = r.opt("birthday");
                u.modified = LocalDateTime.now();
                return userJson(u, r.q.get("~userKey"));
            }
        }
    }

    private boolean validKey(String list, String key) {
        if (key.equals("0")) return true;
        for (JsonElement e : seed.getAsJsonArray(list)) if (s(e.getAsJsonObject(), "key").equals(key)) return true;
        return false;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User byCode(String code) {
        for (User u : users.values()) if (u.referralCode.equalsIgnoreCase(code.trim())) return u;
        return null;
    }

    private String session(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) key.append(String.format("%02x", x));
        u.keys.add(key.toString());
        return key.toString();
    }

    /** A stable 5-character code per user. */
    private static String referralCode(String userId) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        long n = Long.parseLong(userId) * 7919 + 104729;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++, n /= alphabet.length()) code.append(alphabet.charAt((int) (n % alphabet.length())));
        return code.toString();
    }

    private JsonObject userJson(User u, String key) {
        return obj("userId", u.id, "userAPIKey", key, "email", u.email, "creationDate", STAMP.format(u.created),
                "lastLoginDate", STAMP.format(u.lastLogin), "lastModifiedDate", STAMP.format(u.modified));
    }

    // ---------------------------------------------------------------- profile, preferences, feedback, metrics, devices

    private JsonElement profile(Req r) {
        User u = r.user;
        switch (r.name) {
            case "profile":
                return obj("userId", u.id, "nickname", u.nickname, "dateOfBirth", u.birthday, "gender", keyValue("gender", u.gender),
                        "imageUrl", u.imageVersion == 0 ? null : img(r, "profile-" + u.id, 300) + "&v=" + u.imageVersion,
                        "creationDate", STAMP.format(u.created), "lastModifiedDate", STAMP.format(u.modified));
            case "profileUpdate":
                if (r.opt("nickname") != null) u.nickname = r.opt("nickname");
                if (r.parts.containsKey("profileImage")) {
                    uploads.put("profile-" + u.id, r.parts.get("profileImage"));
                    u.imageVersion++;
                }
                u.modified = LocalDateTime.now();
                return new JsonPrimitive("true");
            case "preferences": {
                JsonArray list = new JsonArray();
                u.prefs.forEach((k, v) -> list.add(obj("preferenceName", k, "preferenceValue", v)));
                return list;
            }
            case "preferenceUpdate":
                u.prefs.put(r.need("preferenceName"), r.need("preferenceValue"));
                return new JsonPrimitive(u.prefs.get(r.need("preferenceName")));
            case "feedback": case "suggestion":
                feedback.add(new String[]{u.id, r.name, r.need(r.name.equals("feedback") ? "userFeedback" : "userSuggestion")});
                return new JsonPrimitive("Thank you!");
            case "device":
                u.devices.put(r.need("deviceToken"), r.opt("deviceType") + " " + r.opt("pushType") + " " + r.opt("localeIdentifier") + " " + r.opt("timezone"));
                return new JsonPrimitive("true");
            default: { // record, region: always accepted
                String name = r.name.equals("record") ? r.opt("metricName") : "region-" + r.id(0) + ":" + r.opt("regionId");
                metrics.add(new String[]{u == null ? "" : u.id, name, r.opt("metricValue")});
                if ("couponRedeemed".equals(name) && r.opt("metricValue") != null) couponRedemptions.merge(r.opt("metricValue"), 1, Integer::sum);
                return new JsonPrimitive("true");
            }
        }
    }

    private String keyValue(String list, String key) {
        for (JsonElement e : seed.getAsJsonArray(list)) if (s(e.getAsJsonObject(), "key").equals(key)) return s(e.getAsJsonObject(), "value");
        return null;
    }

    // ---------------------------------------------------------------- coupons

    private Object coupons(Req r) {
        User u = r.user;
        switch (r.name) {
            case "coupons": {
                JsonArray list = new JsonArray();
                for (JsonObject c : coupons.values()) {
                    JsonObject st = stores.get(s(c, "storeId"));
                    if (u.id.equals(s(c, "userId")) || (s(c, "userId") == null && st != null && !b(st, "storeIsLocal"))) list.add(couponJson(r, c));
                }
                JsonObject view = withAds(r, obj("coupons", list), list.size());
                if ("true".equals(r.opt("highlightEnabled"))) {
                    JsonArray trending = new JsonArray();
                    for (JsonObject c : coupons.values()) if (b(c, "isTrending")) trending.add(highlight(r, 0, c));
                    highlightView(r, view, "Trending deals", trending);
                }
                return view;
            }
            case "localCoupons": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : coupons.values()) {
                    JsonObject st = stores.get(s(c, "storeId"));
                    if (s(c, "userId") == null && b(st, "storeIsLocal")) list.add(couponJson(r, c));
                }
                list.sort(Comparator.comparing((JsonObject c) -> s(c, "storeCategoryName")).thenComparing(c -> s(c, "couponTitle")));
                return withAds(r, obj("coupons", array(list)), list.size());
            }
            case "coupon":
                return couponJson(r, coupon(r.id(0), u));
            case "storeCoupons": {
                JsonObject st = store(r.id(0));
                JsonArray list = new JsonArray();
                for (JsonObject c : couponsOf(s(st, "storeId"))) list.add(couponJson(r, c));
                return withAds(r, obj("coupons", list, "stores", array(List.of(storeJson(r, st)))), list.size() + 1);
            }
            case "couponHtml": {
                JsonObject c = couponJson(r, coupon(r.id(0), u));
                String code = s(c, "couponCode");
                String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(s(c, "couponTitle")) + "</title></head>"
                        + "<body style=\"font-family:sans-serif;text-align:center\"><h2>" + esc(s(c, "storeName")) + "</h2><h1>" + esc(s(c, "couponTitle")) + "</h1>"
                        + (code == null || code.isEmpty() ? "" : "<p>Code: <b>" + esc(code) + "</b></p><img src=\"" + s(c, "couponBarcodeImageURL") + "\">")
                        + "<p>" + esc(s(c, "couponLimitation")) + "</p><p>" + esc(s(c, "couponExpirationDate")) + "</p>"
                        + "<p><small>Printed for " + esc(u.email) + "</small></p></body></html>";
                return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            default: { // couponCreate (multipart)
                LocalDate expires;
                try {
                    expires = LocalDate.parse(r.need("couponExpiration"), DateTimeFormatter.ofPattern("MM-dd-yyyy"));
                } catch (java.time.format.DateTimeParseException e) {
                    throw new Fail("Invalid expiration date.");
                }
                String id = String.valueOf(nextCoupon++), storeName = r.need("storeName"), storeId = "0";
                for (JsonObject st : stores.values()) if (s(st, "storeName").equalsIgnoreCase(storeName)) storeId = s(st, "storeId");
                JsonObject c = obj("couponId", id, "userId", u.id, "storeId", storeId, "storeName", storeName, "couponTitle", r.need("couponName"),
                        "couponLimitation", "", "couponCode", "", "expiresInDays", Duration.between(seedDay.atStartOfDay(), expires.atStartOfDay()).toDays());
                if (r.parts.containsKey("couponImage")) uploads.put("coupon-" + id, r.parts.get("couponImage"));
                if (r.parts.containsKey("barcodeImage")) uploads.put("barcode-" + id, r.parts.get("barcodeImage"));
                coupons.put(id, c);
                return new JsonPrimitive(id);
            }
        }
    }

    private JsonObject coupon(String id, User u) {
        JsonObject c = coupons.get(id);
        if (c == null || (s(c, "userId") != null && !s(c, "userId").equals(u.id))) throw new Fail("Coupon not found.");
        return c;
    }

    private List<JsonObject> couponsOf(String storeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : coupons.values()) if (storeId.equals(s(c, "storeId")) && s(c, "userId") == null) list.add(c);
        return list;
    }

    private JsonObject couponJson(Req r, JsonObject c) {
        String id = s(c, "couponId"), code = s(c, "couponCode"), online = s(c, "couponCodeOnline");
        JsonObject st = stores.get(s(c, "storeId"));
        LocalDateTime expires = seedDay.plusDays(c.get("expiresInDays").getAsLong()).atTime(23, 59, 59);
        boolean local = st != null && b(st, "storeIsLocal");
        JsonObject o = obj("couponId", id, "couponTitle", s(c, "couponTitle"), "couponLimitation", s(c, "couponLimitation"),
                "couponCode", code, "couponCodeOnline", online,
                "couponExpirationDate", "Expires " + DateTimeFormatter.ofPattern("MM/dd/yyyy").format(expires),
                "couponCreationDate", DateTimeFormatter.ofPattern("MM/dd/yyyy").format(seedDay), "couponExpirationDateRaw", STAMP.format(expires),
                "couponImageURL", img(r, "coupon-" + id, 400), "couponOriginalImageURL", img(r, "coupon-" + id, 800),
                "couponBarcodeImageURL", code == null || code.isEmpty() ? null : img(r, "barcode-" + id, 600),
                "couponRedemption", couponRedemptions.getOrDefault(id, 0), "couponFormat", code == null || code.isEmpty() ? 0 : 1,
                "storeCoupons", st == null ? 1 : couponsOf(s(st, "storeId")).size(),
                "storeName", st == null ? s(c, "storeName") : s(st, "storeName"), "storeId", s(c, "storeId"),
                "storeImageURL", img(r, "store-" + s(c, "storeId"), 200), "storeCategoryName", st == null ? "Other" : categoryName(st),
                "storeOnlineURL", st == null ? null : s(st, "storeOnlineURL"),
                "couponOnlineURL", st == null || s(st, "storeOnlineURL") == null ? null : s(st, "storeOnlineURL") + "/deals/" + id,
                "shopOnlineTitle", st == null || s(st, "storeOnlineURL") == null ? null : "Shop online",
                "isStoreFavorite", r.user.favStores.contains(s(c, "storeId")), "isAdvertisement", false,
                "isFavorite", r.user.favCoupons.contains(id), "isOneTimeUse", b(c, "isOneTimeUse"), "isStoreLocal", local,
                "isUserCoupon", s(c, "userId") != null, "isStoreRewardProgram", st != null && st.getAsJsonArray("rewards").size() > 0,
                "canShopOnline", st != null && s(st, "storeOnlineURL") != null, "isTrending", b(c, "isTrending"));
        Double d = st == null ? null : distance(r, st);
        if (d != null) o.addProperty("distance", String.valueOf(Math.round(d)));
        return o;
    }

    // ---------------------------------------------------------------- favourites

    private JsonElement favorites(Req r) {
        User u = r.user;
        if (r.name.equals("favorites")) {
            JsonArray st = new JsonArray(), cp = new JsonArray();
            for (JsonObject s : stores.values()) if (u.favStores.contains(s(s, "storeId"))) st.add(storeJson(r, s));
            for (JsonObject c : coupons.values()) if (u.favCoupons.contains(s(c, "couponId"))) cp.add(couponJson(r, c));
            return obj("stores", st, "coupons", cp, "advertisingOrder", new JsonArray());
        }
        Set<String> set;
        if (r.id(0).equals("coupons")) { coupon(r.id(1), u); set = u.favCoupons; }
        else if (r.id(0).equals("stores")) { store(r.id(1)); set = u.favStores; }
        else throw new Fail("Unknown favorite type.");
        if (r.name.equals("favoriteAdd")) set.add(r.id(1));
        else set.remove(r.id(1));
        return new JsonPrimitive(r.id(1));
    }

    // ---------------------------------------------------------------- categories, stores, search

    private JsonElement stores(Req r) {
        switch (r.name) {
            case "categories": {
                JsonArray list = new JsonArray();
                for (JsonObject cat : categories.values()) {
                    int nStores = 0, nCoupons = 0;
                    for (JsonObject st : stores.values()) if (s(st, "categoryId").equals(s(cat, "categoryId"))) {
                        nStores++;
                        nCoupons += couponsOf(s(st, "storeId")).size();
                    }
                    list.add(obj("categoryId", s(cat, "categoryId"), "categoryName", s(cat, "categoryName"), "categoryNameClean", clean(s(cat, "categoryName")),
                            "numberOfStores", String.valueOf(nStores), "numberOfCoupons", String.valueOf(nCoupons)));
                }
                return list;
            }
            case "categoryStores": {
                if (!categories.containsKey(r.id(0))) throw new Fail("Category not found.");
                JsonArray list = new JsonArray();
                for (JsonObject st : stores.values()) if (s(st, "categoryId").equals(r.id(0))) list.add(storeJson(r, st));
                return list;
            }
            case "topStores": {
                List<JsonObject> list = new ArrayList<>(stores.values());
                list.sort(Comparator.comparingInt((JsonObject st) -> -(int) users.values().stream().filter(x -> x.favStores.contains(s(st, "storeId"))).count()));
                JsonArray out = new JsonArray();
                for (JsonObject st : list) out.add(storeJson(r, st));
                return out;
            }
            case "locations": {
                JsonObject st = store(r.id(0));
                JsonArray list = new JsonArray();
                for (JsonElement l : arr(st, "locations")) list.add(locationJson(r, l.getAsJsonObject()));
                return list;
            }
            case "store":
                return storeExpanded(r, store(r.id(0)));
            default: { // search
                String q = r.opt("query") == null ? "" : r.opt("query").trim().toLowerCase(Locale.ROOT);
                JsonArray st = new JsonArray(), cp = new JsonArray();
                if (!q.isEmpty()) {
                    for (JsonObject s : stores.values()) if (matches(q, s(s, "storeName"), arr(s, "keywords"))) st.add(storeJson(r, s));
                    for (JsonObject c : coupons.values())
                        if (s(c, "userId") == null && matches(q, s(c, "couponTitle"), arr(c, "keywords"))) cp.add(couponJson(r, c));
                }
                return withAds(r, obj("stores", st, "coupons", cp), st.size() + cp.size());
            }
        }
    }

    private static boolean matches(String q, String name, JsonArray keywords) {
        if (name.toLowerCase(Locale.ROOT).contains(q)) return true;
        for (JsonElement k : keywords) if (k.getAsString().toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    private JsonObject store(String id) {
        JsonObject st = stores.get(id);
        if (st == null) throw new Fail("Store not found.");
        return st;
    }

    private String categoryName(JsonObject st) { return s(categories.get(s(st, "categoryId")), "categoryName"); }

    private JsonObject storeJson(Req r, JsonObject st) {
        String id = s(st, "storeId");
        JsonObject o = obj("storeId", id, "storeName", s(st, "storeName"), "storeNameClean", clean(s(st, "storeName")),
                "numberOfCoupons", String.valueOf(couponsOf(id).size()), "numberOfRewards", String.valueOf(arr(st, "rewards").size()),
                "numberOfUserRewards", String.valueOf(redeemable(r.user, st)), "storeCategoryName", categoryName(st),
                "storeSubCategoryName", s(st, "storeSubCategoryName"), "storeDescription", s(st, "storeDescription"),
                "storeThumbImageURL", img(r, "store-" + id, 200), "storeBannerURL", img(r, "banner-" + id, 800),
                "storeFavorite", r.user.favStores.contains(id), "storeIsLocal", b(st, "storeIsLocal"),
                "storeHasRewards", arr(st, "rewards").size() > 0, "hasDistance", false);
        Double d = distance(r, st);
        if (d != null) {
            o.addProperty("hasDistance", true);
            o.addProperty("distanceHumanReadable", miles(d));
            o.addProperty("durationHumanReadable", walk(d));
        }
        return o;
    }

    /** The store page: the base store fields plus everything the expanded parser reads. */
    private JsonObject storeExpanded(Req r, JsonObject st) {
        User u = r.user;
        String id = s(st, "storeId");
        JsonObject o = storeJson(r, st);
        JsonArray cps = new JsonArray(), rws = new JsonArray(), locs = new JsonArray(), evs = new JsonArray(), photos = new JsonArray(), hours = new JsonArray();
        for (JsonObject c : couponsOf(id)) cps.add(couponJson(r, c));
        for (JsonElement rw : arr(st, "rewards")) rws.add(rewardJson(u, st, rw.getAsJsonObject()));
        for (JsonElement l : arr(st, "locations")) locs.add(locationJson(r, l.getAsJsonObject()));
        for (JsonObject e : events.values()) if (id.equals(s(e, "storeId"))) evs.add(eventJson(r, e));
        int i = 0;
        for (JsonElement p : arr(st, "photos")) {
            JsonObject ph = p.getAsJsonObject();
            photos.add(obj("photoTypeId", s(ph, "photoTypeId"), "photoType", ph.get("photoType").getAsInt(), "index", i++,
                    "width", ph.get("width").getAsInt(), "height", ph.get("height").getAsInt(),
                    "aspectRatio", String.format(Locale.US, "%.2f", ph.get("width").getAsDouble() / ph.get("height").getAsDouble())));
        }
        if (b(st, "storeIsLocal")) {
            int today = LocalDate.now().getDayOfWeek().getValue() % 7 + 1; // Calendar numbering, Sunday = 1
            for (int day = 1; day <= 7; day++) {
                JsonObject h = null;
                for (JsonElement x : arr(st, "hours")) if (x.getAsJsonObject().get("openDay").getAsInt() == day) h = x.getAsJsonObject();
                String name = java.time.DayOfWeek.of((day + 5) % 7 + 1).getDisplayName(java.time.format.TextStyle.FULL, Locale.US);
                LocalTime open = h == null ? null : LocalTime.parse(s(h, "openTime")), close = h == null ? null : LocalTime.parse(s(h, "closeTime"));
                LocalTime now = LocalTime.now();
                hours.add(obj("openDay", day, "closeDay", day, "isToday", day == today, "isOpenToday", h != null,
                        "isOpenNow", h != null && day == today && !now.isBefore(open) && now.isBefore(close),
                        "openTime", h == null ? "null" : CLOCK.format(open), "closeTime", h == null ? "null" : CLOCK.format(close),
                        "humanReadableTime", name + ": " + (h == null ? "Closed" : CLOCK.format(open) + " - " + CLOCK.format(close))));
            }
        }
        JsonArray reviews = new JsonArray();
        for (JsonElement rv : arr(st, "reviews")) reviews.add(rv);
        o.add("coupons", cps); o.add("rewards", rws); o.add("locations", locs); o.add("events", evs); o.add("photos", photos);
        o.add("hours", hours); o.add("reviews", reviews); o.add("keywords", arr(st, "keywords"));
        JsonArray links = new JsonArray();
        for (JsonElement l : arr(st, "links")) links.add(obj("storeLinkURL", s(l.getAsJsonObject(), "storeLinkURL"),
                "storeLinkType", String.valueOf(l.getAsJsonObject().get("storeLinkType").getAsInt())));
        o.add("links", links);
        JsonObject near = nearest(r, st);
        if (near != null) o.add("nearbyLocation", locationJson(r, near));
        Chat chat = chatWith(u, id);
        if (chat != null) o.add("chat", chatJson(r, chat));
        int points = u.points(id);
        int till = 0;
        for (JsonElement rw : arr(st, "rewards")) {
            int need = rw.getAsJsonObject().get("rewardPoints").getAsInt() - points;
            if (need > 0 && (till == 0 || need < till)) till = need;
        }
        add(o, "about", s(st, "about") == null ? s(st, "storeDescription") : s(st, "about"), "rating", s(st, "rating"),
                "numberOfPoints", points, "numberOfVisits", u.visits.getOrDefault(id, 0),
                "numberOfUserCheckins", storeCheckins.getOrDefault(id, 0), "numberOfPointsTillNexReward", till,
                "lastStoreVisit", u.lastVisit.containsKey(id) ? DAY.format(u.lastVisit.get(id)) + ", " + CLOCK.format(u.lastVisit.get(id)) : "Never",
                "usesBeacons", false, "messagesEnabled", b(st, "messagesEnabled"), "canCheckin", b(st, "storeIsLocal") && arr(st, "rewards").size() > 0,
                "hasCheckedInToday", LocalDate.now().equals(checkinDay(u, id)),
                "hasRecordedSentimentToday", LocalDate.now().equals(u.moodDay.get(id)),
                "storeMenuTitle", s(st, "storeMenuTitle"), "storeMenuLink", s(st, "storeMenuLink"), "storeImageCoverURL", img(r, "cover-" + id, 800));
        return o;
    }

    private JsonObject locationJson(Req r, JsonObject l) {
        JsonObject o = obj("locationId", s(l, "locationId"), "locationName", s(l, "locationName"), "locationAddress", s(l, "locationAddress"),
                "locationCity", s(l, "locationCity"), "locationState", s(l, "locationState"), "locationZip", s(l, "locationZip"),
                "locationPhone", s(l, "locationPhone"), "latitiude", l.get("latitude").getAsDouble(), "longitude", l.get("longitude").getAsDouble(),
                "hasDistance", false, "hasDuration", false);
        double[] me = where(r);
        if (me != null) {
            double d = meters(me[0], me[1], l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble());
            long secs = Math.round(d / 1.4);
            // Longs the app reads from their text: digit strings (a JSON number would read "1.2E7" or "12.0").
            add(o, "distanceInMeters", String.valueOf(Math.round(d)), "durationInSeconds", String.valueOf(secs),
                    "distanceHumanReadable", miles(d), "durationHumanReadable", walk(d), "hasDistance", true, "hasDuration", true);
        }
        return o;
    }

    /** The device location from the query, or null when none is known. */
    private static double[] where(Req r) {
        try {
            String la = r.opt("latitude") != null ? r.opt("latitude") : r.opt("lat"), lo = r.opt("longitude") != null ? r.opt("longitude") : r.opt("lng");
            double[] p = {Double.parseDouble(la), Double.parseDouble(lo)};
            return p[0] == 0 && p[1] == 0 ? null : p;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject nearest(Req r, JsonObject st) {
        double[] me = where(r);
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonElement e : arr(st, "locations")) {
            JsonObject l = e.getAsJsonObject();
            double d = me == null ? 0 : meters(me[0], me[1], l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble());
            if (best == null || d < bestD) { best = l; bestD = d; }
        }
        return best;
    }

    private Double distance(Req r, JsonObject st) {
        JsonObject l = nearest(r, st);
        double[] me = where(r);
        return l == null || me == null ? null : meters(me[0], me[1], l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble());
    }

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String miles(double m) { return String.format(Locale.US, "%.1f mi", m / 1609.344); }

    private static String walk(double m) { return Math.max(1, Math.round(m / 1.4 / 60)) + " min walk"; }

    // ---------------------------------------------------------------- events

    private JsonElement events(Req r) {
        switch (r.name) {
            case "events": {
                List<JsonObject> list = new ArrayList<>(events.values());
                list.sort(Comparator.comparing(this::eventStart));
                JsonArray out = new JsonArray(), hl = new JsonArray();
                for (JsonObject e : list) {
                    out.add(eventJson(r, e));
                    if (b(e, "eventSupportsCheckin")) hl.add(highlight(r, 3, e));
                }
                JsonObject view = withAds(r, obj("events", out), out.size());
                if ("true".equals(r.opt("highlightEnabled"))) highlightView(r, view, "Check in and earn points", hl);
                return view;
            }
            case "event": {
                JsonObject e = event(r.id(0));
                if (r.opt("eventSource") != null && !r.opt("eventSource").equals(s(e, "eventSource"))) throw new Fail("Event not found.");
                return eventJson(r, e);
            }
            default: { // eventCheckin
                JsonObject e = event(r.id(0));
                if (!b(e, "eventSupportsCheckin")) throw new Fail("This event has no check-in.");
                if (!r.need("checkinCode").equals(s(e, "checkinCode"))) throw new Fail("That code doesn't belong to " + s(e, "eventTitle") + ".");
                return eventCheckin(r.user, e);
            }
        }
    }

    private JsonObject eventCheckin(User u, JsonObject e) {
        JsonObject st = s(e, "storeId") == null ? null : stores.get(s(e, "storeId"));
        if (!u.eventCheckins.add(s(e, "eventId")))
            return checkinJson("Already checked in", "You already checked in to " + s(e, "eventTitle") + ".", st != null && redeemable(u, st) > 0, true, false, false);
        int pts = e.has("checkinPoints") ? e.get("checkinPoints").getAsInt() : 0;
        String msg = "Thanks for coming to " + s(e, "eventTitle") + "!";
        if (st != null && pts > 0) {
            u.points.merge(s(st, "storeId"), pts, Integer::sum);
            u.enrolled.add(s(st, "storeId"));
            msg += " You earned " + pts + " points at " + s(st, "storeName") + ".";
        }
        return checkinJson("Checked in", msg, st != null && redeemable(u, st) > 0, true, true, false);
    }

    private JsonObject event(String id) {
        JsonObject e = events.get(id);
        if (e == null) throw new Fail("Event not found.");
        return e;
    }

    private LocalDateTime eventStart(JsonObject e) {
        return seedDay.plusDays(e.get("startInDays").getAsLong()).atTime(LocalTime.parse(s(e, "startTime")));
    }

    private JsonObject eventJson(Req r, JsonObject e) {
        LocalDateTime start = eventStart(e), end = start.plusHours(e.get("durationHours").getAsLong());
        long days = Math.max(0, Duration.between(LocalDate.now().atStartOfDay(), start.toLocalDate().atStartOfDay()).toDays());
        String id = s(e, "eventId"), storeId = s(e, "storeId");
        int pts = e.has("checkinPoints") ? e.get("checkinPoints").getAsInt() : 0;
        return obj("eventId", id, "eventTitle", s(e, "eventTitle"), "eventDescription", s(e, "eventDescription"),
                "eventStartTime", CLOCK.format(start), "eventEndTime", CLOCK.format(end), "eventTiming", (int) days,
                "eventTimingString", days == 0 ? "Today" : days == 1 ? "Tomorrow" : days < 7 ? "This Week" : "Coming Up",
                "eventImageURL", img(r, "event-" + id, 600), "eventTime", DAY.format(start) + ", " + CLOCK.format(start) + " - " + CLOCK.format(end),
                "eventExternalLink", s(e, "eventExternalLink"), "eventStartDate", STAMP.format(start), "eventEndDate", STAMP.format(end),
                "eventLocation", s(e, "eventLocation"), "eventLocationHTML", "<b>" + esc(s(e, "eventLocationTitle")) + "</b><br>" + esc(s(e, "eventLocation")),
                "eventLocationTitle", s(e, "eventLocationTitle"), "eventLocationLatitude", String.valueOf(e.get("latitude").getAsDouble()),
                "eventLocationLongitude", String.valueOf(e.get("longitude").getAsDouble()),
                "eventStoreImageURL", storeId == null ? null : img(r, "store-" + storeId, 200), "eventBy", s(e, "eventBy"),
                "eventSource", s(e, "eventSource"),
                "eventCheckinMessage", b(e, "eventSupportsCheckin") ? "Scan the event's QR code to check in" + (pts > 0 ? " and earn " + pts + " points." : ".") : null,
                "eventIsFree", b(e, "eventIsFree"), "eventSupportsCheckin", b(e, "eventSupportsCheckin"),
                "eventCheckinByUser", r.user.eventCheckins.contains(id));
    }

    // ---------------------------------------------------------------- highlights

    private void highlightView(Req r, JsonObject view, String title, JsonArray objects) {
        JsonArray favs = new JsonArray();
        for (JsonObject st : stores.values()) if (r.user.favStores.contains(s(st, "storeId"))) favs.add(storeJson(r, st));
        view.add("topFavorites", favs);
        JsonArray containers = new JsonArray();
        if (objects.size() > 0) containers.add(obj("containerTitle", title, "containerIndex", 0, "highlightObjects", objects));
        view.add("highlights", containers);
    }

    private JsonObject highlight(Req r, int type, JsonObject item) {
        switch (type) {
            case 0: {
                JsonObject st = stores.get(s(item, "storeId"));
                return obj("highlightType", 0, "highlightTypeId", s(item, "couponId"), "highlightTitle", s(item, "couponTitle"),
                        "highlightDescription", s(item, "couponLimitation"), "highlightSource", s(st, "storeName"),
                        "highlightSourceImageURL", img(r, "store-" + s(st, "storeId"), 200), "backgroundImageURL", img(r, "coupon-" + s(item, "couponId"), 800),
                        "backgroundPreBlurred", false);
            }
            case 3:
                return obj("highlightType", 3, "highlightTypeId", s(item, "eventId"), "highlightTitle", s(item, "eventTitle"),
                        "highlightDescription", s(item, "eventDescription"), "highlightSource", s(item, "eventBy"),
                        "highlightSourceImageURL", img(r, "store-" + s(item, "storeId"), 200), "backgroundImageURL", img(r, "event-" + s(item, "eventId"), 800),
                        "backgroundPreBlurred", false);
            default: // 1 local store, 2 national store
                return obj("highlightType", type, "highlightTypeId", s(item, "storeId"), "highlightTitle", s(item, "storeName"),
                        "highlightDescription", s(item, "storeDescription"), "highlightSource", s(item, "storeName"),
                        "highlightSourceImageURL", img(r, "store-" + s(item, "storeId"), 200), "backgroundImageURL", img(r, "banner-" + s(item, "storeId"), 800),
                        "backgroundPreBlurred", false);
        }
    }

    // ---------------------------------------------------------------- rewards and check-ins

    private Object rewards(Req r) {
        User u = r.user;
        switch (r.name) {
            case "merchants": {
                JsonArray list = new JsonArray(), hl = new JsonArray();
                for (JsonObject st : stores.values()) if (b(st, "storeIsLocal") && arr(st, "rewards").size() > 0) {
                    list.add(storeJson(r, st));
                    hl.add(highlight(r, 1, st));
                }
                JsonObject view = withAds(r, obj("stores", list), list.size());
                if ("true".equals(r.opt("highlightEnabled"))) highlightView(r, view, "Earn rewards", hl);
                return view;
            }
            case "userRewards": {
                JsonArray st = new JsonArray(), rw = new JsonArray();
                for (JsonObject s : stores.values()) if (u.enrolled.contains(s(s, "storeId"))) {
                    st.add(storeJson(r, s));
                    for (JsonElement x : arr(s, "rewards")) {
                        JsonObject j = rewardJson(u, s, x.getAsJsonObject());
                        if (j.get("rewardCanBeRedeemed").getAsBoolean()) rw.add(j);
                    }
                }
                for (JsonObject x : u.redeemed) rw.add(x);
                return obj("stores", st, "rewards", rw);
            }
            case "rewardCount": {
                int n = 0;
                for (JsonObject st : stores.values()) n += redeemable(u, st);
                return new JsonPrimitive(n);
            }
            case "rewardCode": {
                JsonObject st = store(r.need("storeId")), rw = reward(st, r.id(0));
                return obj("rewardCode", "RW-" + s(rw, "rewardId") + "-" + u.id, "rewardCanBeRedeemed", u.points(s(st, "storeId")) >= rw.get("rewardPoints").getAsInt());
            }
            case "redeem": {
                JsonObject st = store(r.need("storeId")), rw = reward(st, r.id(0));
                String storeId = s(st, "storeId");
                int cost = rw.get("rewardPoints").getAsInt();
                if (!u.redeemed.isEmpty()) { // a retried POST must not redeem twice
                    JsonObject last = u.redeemed.get(u.redeemed.size() - 1);
                    if (s(last, "rewardId").equals(r.id(0)) && Duration.between(LocalDateTime.parse(s(last, "at"), STAMP), LocalDateTime.now()).getSeconds() < 10)
                        return new JsonPrimitive("true");
                }
                if (u.points(storeId) < cost) throw new Fail("You need " + (cost - u.points(storeId)) + " more points for " + s(rw, "rewardTitle") + ".");
                u.points.put(storeId, u.points(storeId) - cost);
                JsonObject done = rewardJson(u, st, rw);
                add(done, "userRewardId", String.valueOf(nextUserReward++), "userRewardRedeemed", true, "rewardCanBeRedeemed", false,
                        "userRewardExpiration", "Redeemed " + DAY.format(LocalDateTime.now()), "at", STAMP.format(LocalDateTime.now()));
                u.redeemed.add(done);
                return new JsonPrimitive("true");
            }
            case "redeemHtml": {
                JsonObject st = store(r.id(0));
                StringBuilder html = new StringBuilder("<html><body style=\"font-family:sans-serif\"><h2>" + esc(s(st, "storeName")) + "</h2><p>You have "
                        + u.points(s(st, "storeId")) + " points.</p><ul>");
                for (JsonElement x : arr(st, "rewards")) {
                    JsonObject rw = x.getAsJsonObject();
                    int need = rw.get("rewardPoints").getAsInt() - u.points(s(st, "storeId"));
                    html.append("<li>").append(esc(s(rw, "rewardTitle"))).append(": ")
                            .append(need <= 0 ? "ready, code RW-" + s(rw, "rewardId") + "-" + u.id : need + " more points").append("</li>");
                }
                return new Raw("text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
            case "optOut": {
                String id = s(store(r.id(0)), "storeId");
                if (!u.enrolled.remove(id)) throw new Fail("You are not in this store's rewards program.");
                u.points.remove(id);
                u.favStores.remove(id);
                return new JsonPrimitive("true");
            }
            case "checkinLocation": {
                JsonObject st = store(r.need("storeId"));
                if (!b(st, "storeIsLocal") || arr(st, "rewards").size() == 0) throw new Fail(s(st, "storeName") + " has no check-in.");
                Double d = distance(r, st);
                return checkin(u, st, (d != null && d <= 300) || !b(st, "useQRCodeOnly"));
            }
            case "checkinCode": {
                JsonObject st = store(r.need("storeId"));
                if (!r.need("qrcodeDecoded").equals(s(st, "qrCode"))) throw new Fail("That QR code doesn't belong to " + s(st, "storeName") + ".");
                return checkin(u, st, true);
            }
            default: { // scan
                String code = r.need("checkinCode");
                for (JsonObject st : stores.values()) if (code.equals(s(st, "qrCode")))
                    return obj("stores", array(List.of(storeJson(r, st))), "checkin", checkin(u, st, true));
                for (JsonObject e : events.values()) if (code.equals(s(e, "checkinCode")))
                    return obj("events", array(List.of(eventJson(r, e))), "checkin", eventCheckin(u, e));
                if (code.contains("/link/")) return linked(r, code, false);
                if (code.startsWith("http://") || code.startsWith("https://")) return obj("externalLink", code);
                throw new Fail("We don't recognise this code.");
            }
        }
    }

    private static JsonObject reward(JsonObject st, String rewardId) {
        for (JsonElement x : arr(st, "rewards")) if (s(x.getAsJsonObject(), "rewardId").equals(rewardId)) return x.getAsJsonObject();
        throw new Fail("Reward not found.");
    }

    /** How many of the store's rewards the user's points cover now. */
    private static int redeemable(User u, JsonObject st) {
        int n = 0;
        for (JsonElement x : arr(st, "rewards")) if (u.points(s(st, "storeId")) >= x.getAsJsonObject().get("rewardPoints").getAsInt()) n++;
        return n;
    }

    private static JsonObject rewardJson(User u, JsonObject st, JsonObject rw) {
        return obj("rewardId", s(rw, "rewardId"), "rewardTitle", s(rw, "rewardTitle"), "rewardLimitations", s(rw, "rewardLimitations"),
                "rewardProvidedBy", s(st, "storeName"), "rewardAction", "Redeem", "rewardExpiration", "Does not expire",
                "rewardPoints", rw.get("rewardPoints").getAsInt(), "userRewardRedeemed", false,
                "rewardCanBeRedeemed", u.points(s(st, "storeId")) >= rw.get("rewardPoints").getAsInt());
    }

    private LocalDate checkinDay(User u, String storeId) {
        LocalDateTime last = u.lastVisit.get(storeId);
        return last == null ? null : last.toLocalDate();
    }

    /** At most one check-in per user, store and day; points, visits and the reward flags follow from it. */
    private JsonObject checkin(User u, JsonObject st, boolean verified) {
        String id = s(st, "storeId"), name = s(st, "storeName");
        boolean qrOnly = b(st, "useQRCodeOnly");
        if (LocalDate.now().equals(checkinDay(u, id)))
            return checkinJson("Already checked in", "You already checked in at " + name + " today. Come back tomorrow!", redeemable(u, st) > 0, true, false, qrOnly);
        if (!verified)
            return checkinJson("Scan to check in", "We couldn't confirm you are at " + name + ". Scan the QR code at the counter to check in.", false, false, false, qrOnly);
        int before = u.points(id), after = before + st.get("pointsPerCheckin").getAsInt();
        u.points.put(id, after);
        u.visits.merge(id, 1, Integer::sum);
        u.lastVisit.put(id, LocalDateTime.now());
        u.enrolled.add(id);
        storeCheckins.merge(id, 1, Integer::sum);
        boolean unlocked = false;
        int next = 0;
        for (JsonElement x : arr(st, "rewards")) {
            int need = x.getAsJsonObject().get("rewardPoints").getAsInt();
            unlocked |= before < need && need <= after;
            if (need > after && (next == 0 || need < next)) next = need;
        }
        String msg = "You earned " + (after - before) + " points at " + name + " and now have " + after + "."
                + (unlocked ? " You unlocked a reward!" : next > 0 ? " " + (next - after) + " more to your next reward." : "");
        return checkinJson("Checked in at " + name, msg, redeemable(u, st) > 0, true, unlocked, qrOnly);
    }

    private static JsonObject checkinJson(String title, String message, boolean canRedeem, boolean checkedIn, boolean newReward, boolean qrOnly) {
        return obj("answerTitle", title, "answerMessage", message, "canRedeem", canRedeem, "hasCheckedInToday", checkedIn,
                "hasNewReward", newReward, "useQRCodeOnly", qrOnly);
    }

    // ---------------------------------------------------------------- messages

    private JsonElement messages(Req r) {
        User u = r.user;
        switch (r.name) {
            case "chats": {
                List<Chat> list = new ArrayList<>();
                for (Chat c : chats.values()) if (c.userId.equals(u.id)) list.add(c);
                list.sort(Comparator.comparing((Chat c) -> c.msgs.get(c.msgs.size() - 1).time).reversed());
                JsonArray out = new JsonArray();
                for (Chat c : list) out.add(chatJson(r, c));
                return out;
            }
            case "chatCount": {
                int all = 0, unread = 0;
                for (Chat c : chats.values()) if (c.userId.equals(u.id)) { all++; if (!c.userRead) unread++; }
                return obj("messages", all, "messagesUnread", unread);
            }
            case "chat": {
                Chat c = chats.get(r.id(0));
                if (c == null || !c.userId.equals(u.id)) throw new Fail("Conversation not found.");
                c.userRead = true;
                JsonObject o = chatJson(r, c);
                JsonArray list = new JsonArray();
                int i = 0;
                for (Msg m : c.msgs) list.add(obj("message", m.text, "fromId", m.fromId, "chatMessageIndex", i++,
                        "timeIndex", (int) m.time.toLocalDate().toEpochDay(), "creationDateFormatted", DAY.format(m.time)));
                o.add("chatMessages", list);
                return o;
            }
            case "chatReply": {
                Chat c = chats.get(r.id(0));
                if (c == null || !c.userId.equals(u.id)) throw new Fail("Conversation not found.");
                post(c, r.need("message"), store(c.storeId));
                return new JsonPrimitive("true");
            }
            case "chatStart": {
                JsonObject st = store(r.id(0));
                if (!b(st, "messagesEnabled")) throw new Fail(s(st, "storeName") + " doesn't take messages.");
                post(chat(u, s(st, "storeId")), r.need("message"), st);
                return new JsonPrimitive("true");
            }
            default: { // mood
                JsonObject st = store(r.need("storeId"));
                String mood = r.need("mood");
                if (!mood.matches("[123]")) throw new Fail("Unknown mood.");
                Chat c = chat(u, s(st, "storeId"));
                c.byMood = true;
                c.mood = Integer.parseInt(mood);
                u.moodDay.put(s(st, "storeId"), LocalDate.now());
                String text = r.opt("message");
                if (text != null && !text.isEmpty()) c.msgs.add(new Msg(text, u.id));
                String[] answer = {"", "We're sorry your visit wasn't great. Tell us what went wrong and we'll make it right.",
                        "Thanks for the feedback! We're glad you had a good time.", "Wonderful, thank you! We can't wait to see you again."};
                storeSays(c, st, answer[c.mood]);
                return new JsonPrimitive("true");
            }
        }
    }

    private Chat chatWith(User u, String storeId) {
        for (Chat c : chats.values()) if (c.userId.equals(u.id) && c.storeId.equals(storeId)) return c;
        return null;
    }

    private Chat chat(User u, String storeId) {
        Chat c = chatWith(u, storeId);
        if (c == null) {
            c = new Chat();
            c.id = String.valueOf(nextChat++);
            c.userId = u.id;
            c.storeId = storeId;
            chats.put(c.id, c);
        }
        return c;
    }

    /** Keeps the user's text as sent, then the store answers in the app's message form. */
    private void post(Chat c, String text, JsonObject st) {
        for (int i = c.msgs.size() - 1; i >= 0; i--) { // a retried POST must not post twice
            Msg m = c.msgs.get(i);
            if (!m.fromId.equals(c.userId)) continue;
            if (m.text.equals(text) && Duration.between(m.time, LocalDateTime.now()).getSeconds() < 10) return;
            break;
        }
        c.msgs.add(new Msg(text, c.userId));
        c.storeRead = false;
        String said = decrypt(text);
        storeSays(c, st, "Thanks for your message" + (said == null ? "" : " \"" + (said.length() > 60 ? said.substring(0, 57) + "..." : said) + "\"")
                + ". Someone from " + s(st, "storeName") + " will get back to you soon.");
    }

    private void storeSays(Chat c, JsonObject st, String text) {
        c.msgs.add(new Msg(encrypt(text), s(st, "storeId")));
        c.userRead = false;
    }

    private JsonObject chatJson(Req r, Chat c) {
        User u = users.get(c.userId);
        JsonObject st = stores.get(c.storeId);
        Msg last = c.msgs.get(c.msgs.size() - 1);
        boolean mine = last.fromId.equals(u.id);
        String userName = u.nickname != null && !u.nickname.isEmpty() ? u.nickname : u.email.substring(0, u.email.indexOf('@'));
        String userImage = img(r, "profile-" + u.id, 100) + "&v=" + u.imageVersion, storeImage = img(r, "store-" + c.storeId, 100);
        long mins = Duration.between(last.time, LocalDateTime.now()).toMinutes();
        return obj("chatId", c.id, "fromId", u.id, "fromName", userName, "fromImage", userImage, "toId", c.storeId,
                "toName", s(st, "storeName"), "toImage", storeImage, "lastMessage", last.text, "lastMessageBy", last.fromId,
                "lastMessageByName", mine ? userName : s(st, "storeName"), "lastMessageByImage", mine ? userImage : storeImage,
                "timeSinceLastMessage", mins < 1 ? "just now" : mins < 60 ? mins + " min ago" : mins < 1440 ? mins / 60 + " h ago" : mins / 1440 + " d ago",
                "initialMood", c.byMood ? c.mood : null, "initatedByMood", c.byMood, "fromViewedSinceModified", c.userRead,
                "toViewedSinceModified", c.storeRead);
    }

    private Cipher cipher(int mode) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(s(app, "apiKey").getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c;
    }

    String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of a message in the app's form, or null when it isn't one. */
    String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- share, referral, links, notifications

    private JsonElement share(Req r) {
        User u = r.user;
        switch (r.name) {
            case "share": {
                String kind = r.id(0), title = s(app, "applicationTitle");
                if (kind.equals("app") && r.ids.size() == 1)
                    return obj("shareURL", r.base + "/link/app/" + u.referralCode, "shareReferralCode", u.referralCode, "shareThirdPartyLinkId", u.referralCode,
                            "shareMessage", "Join me on " + title + " and use my code " + u.referralCode + " to earn points.",
                            "shareQRCode", img(r, "qr-" + u.referralCode, 300));
                String name;
                if (kind.equals("store") && r.ids.size() == 2) name = s(store(r.id(1)), "storeName");
                else if (kind.equals("coupon") && r.ids.size() == 2) name = s(coupon(r.id(1), u), "couponTitle");
                else throw new Fail("Unknown share type.");
                String url = r.base + "/link/" + kind + "/" + r.id(1) + "?ref=" + u.referralCode;
                return obj("shareURL", url, "shareReferralCode", u.referralCode, "shareThirdPartyLinkId", kind + "-" + r.id(1),
                        "shareMessage", "Check out " + name + " on " + title + "!", "shareQRCode", img(r, "qr-" + kind + "-" + r.id(1), 300));
            }
            case "referral":
                return referral(r, r.need("shareKey"));
            case "link":
                return linked(r, r.need("link"), true);
            default: { // notification
                String type = r.need("notificationType"), id = r.need("notificationTypeId");
                switch (type) {
                    case "100": case "700": return obj("stores", array(List.of(storeJson(r, store(id)))));
                    case "200": return obj("coupons", array(List.of(couponJson(r, coupon(id, u)))));
                    case "300": return obj("events", array(List.of(eventJson(r, event(id)))));
                    case "400": {
                        JsonObject ad = ads.get(id);
                        if (ad == null) throw new Fail("Advertisement not found.");
                        return obj("advertisements", array(List.of(adJson(r, ad))), "advertisingOrder", array(List.of(new JsonPrimitive("0"))));
                    }
                    case "500": {
                        Chat c = chats.get(id);
                        if (c == null || !c.userId.equals(u.id)) throw new Fail("Conversation not found.");
                        return obj("message", chatJson(r, c));
                    }
                    case "600":
                        if (!id.startsWith("http://") && !id.startsWith("https://")) throw new Fail("Invalid link.");
                        return obj("externalLink", id);
                    case "800": {
                        JsonObject st = store(id);
                        return obj("checkin", checkinJson(s(st, "storeName"), "You have " + u.points(id) + " points at " + s(st, "storeName") + ".",
                                redeemable(u, st) > 0, LocalDate.now().equals(checkinDay(u, id)), redeemable(u, st) > 0, b(st, "useQRCodeOnly")));
                    }
                    default: throw new Fail("Unknown notification.");
                }
            }
        }
    }

    /** Opens a link made by generate/link: an app link applies its referral code, others show their item. */
    private JsonObject linked(Req r, String link, boolean referralView) {
        String[] p = link.substring(link.indexOf("/link/") + 6).split("[?#]")[0].split("/");
        if (p.length == 2 && p[0].equals("app") && referralView) return referral(r, p[1]);
        if (p.length == 2 && p[0].equals("store")) return obj("stores", array(List.of(storeJson(r, store(p[1])))));
        if (p.length == 2 && p[0].equals("coupon")) return obj("coupons", array(List.of(couponJson(r, coupon(p[1], r.user)))));
        if (p.length == 2 && p[0].equals("event") && !referralView) return obj("events", array(List.of(eventJson(r, event(p[1])))));
        throw new Fail("This link can't be opened.");
    }

    private JsonObject referral(Req r, String code) {
        User u = r.user, owner = byCode(code);
        if (owner == null) throw new Fail("That referral code doesn't exist.");
        if (owner == u) throw new Fail("You can't use your own referral code.");
        // The same code sent again (the app can submit one entry twice) answers as the first time did.
        if (u.referredBy != null && !u.referredBy.equals(owner.id)) throw new Fail("You have already used a referral code.");
        JsonObject st = u.referredBy != null ? stores.get(s(app, "referralStoreId")) : creditReferral(u, owner);
        return obj("redeemMessageTitle", "Referral accepted", "redeemUserMessage", "You and " + owner.email.substring(0, owner.email.indexOf('@'))
                + " each earned " + app.get("referralPoints").getAsInt() + " points at " + s(st, "storeName") + ".",
                "stores", array(List.of(storeJson(r, st))), "coupons", new JsonArray(), "rewards", new JsonArray(), "advertisingOrder", new JsonArray());
    }

    private JsonObject creditReferral(User u, User owner) {
        JsonObject st = stores.get(s(app, "referralStoreId"));
        u.referredBy = owner.id;
        for (User x : new User[]{u, owner}) {
            x.points.merge(s(st, "storeId"), app.get("referralPoints").getAsInt(), Integer::sum);
            x.enrolled.add(s(st, "storeId"));
        }
        return st;
    }

    /**
     * Puts the seeded advertisements into a browse list reply (not the user's favourites) of the
     * given number of rows, each at its seeded listPosition but inside the list as it grows; an
     * empty list gets none.
     */
    private JsonObject withAds(Req r, JsonObject view, int rows) {
        JsonArray list = new JsonArray(), order = new JsonArray();
        if (rows > 0) for (JsonObject ad : ads.values()) {
            list.add(adJson(r, ad));
            order.add(String.valueOf(Math.min(ad.get("listPosition").getAsInt(), rows + order.size())));
        }
        view.add("advertisements", list);
        view.add("advertisingOrder", order);
        return view;
    }

    private JsonObject adJson(Req r, JsonObject ad) {
        return obj("adId", s(ad, "adId"), "adTitle", s(ad, "adTitle"), "adDescription", s(ad, "adDescription"), "adRecordLink", s(ad, "adRecordLink"),
                "adImageURL", img(r, "ad-" + s(ad, "adId"), 600), "isPromotion", b(ad, "isPromotion"),
                "adExpirationDate", STAMP.format(seedDay.plusDays(ad.get("expiresInDays").getAsLong()).atTime(23, 59, 59)));
    }

    // ---------------------------------------------------------------- images

    private Raw image(Req r) {
        String id = r.id(0);
        byte[] upload = uploads.get(id);
        if (upload != null)
            return new Raw(upload.length > 1 && (upload[0] & 0xff) == 0xff && (upload[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png", upload);
        int w;
        try {
            w = Math.max(8, Math.min(1024, Integer.parseInt(r.opt("width"))));
        } catch (RuntimeException e) {
            w = 300;
        }
        int h = w * 3 / 4;
        boolean code = id.startsWith("qr-") || id.startsWith("barcode-");
        if (id.startsWith("qr-") || id.startsWith("store-") || id.startsWith("profile-") || id.equals("logo")) h = w;
        if (id.startsWith("barcode-") || id.startsWith("banner-")) h = Math.max(8, w / 3);
        for (JsonObject st : stores.values()) for (JsonElement p : arr(st, "photos"))
            if (s(p.getAsJsonObject(), "photoTypeId").equals(id)) h = w * p.getAsJsonObject().get("height").getAsInt() / p.getAsJsonObject().get("width").getAsInt();
        int hash = id.hashCode(), colour = 0xff000000 | (hash & 0xffffff) | 0x404040;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int cell = id.startsWith("barcode-") ? x * 24 / w : (y * 12 / h) * 12 + x * 12 / w;
            image.setRGB(x, y, !code ? colour : Integer.rotateLeft(hash * 31 + cell * 0x9E3779B9, cell % 32) % 2 == 0 ? 0xff000000 : 0xffffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Raw("image/png", out.toByteArray());
    }

    private static String img(Req r, String id, int width) { return r.base + "/images/" + id + "?photoType=0&width=" + width; }

    /** The parts of a multipart/form-data body by field name (file contents as bytes). */
    static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = find(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = find(body, delim, start);
            if (next < 0) break;
            int headEnd = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                int n = head.indexOf("name=\"");
                if (n >= 0) parts.put(head.substring(n + 6, head.indexOf('"', n + 6)), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static int find(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A JSON object from key/value pairs; null values are left out, since the app's models choke on JSON null. */
    static JsonObject obj(Object... kv) {
        return add(new JsonObject(), kv);
    }

    static JsonObject add(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof String) o.addProperty(k, (String) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static boolean b(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).getAsBoolean(); }

    static JsonArray arr(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }

    static String clean(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", ""); }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
