// A stand-in for the app's backend server, which can't be had here. It answers every path the app
// requests (see the API notes the tests were written against) from state it keeps in memory,
// loaded fresh from the class-path resource "/seed.json" on each start, and serves the seeded
// song ("/song.mp3", "/song.cdg") and zips built from it.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStub {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String DEFAULT_IMAGE = "avatars/default.png";
    /** A 1x1 PNG shown for singers who never uploaded an avatar or cover. */
    private static final byte[] DEFAULT_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** Download-token packs by SKU, and the membership subscription. */
    private static final Map<String, Integer> PACKS = Map.of("karaoke.pack.5", 5, "karaoke.pack.10", 10);
    private static final String PLUS = "karaoke.plus.monthly";
    private static final Map<String, String> PRODUCT_NAMES = Map.of(
            "karaoke.pack.5", "5 download tokens", "karaoke.pack.10", "10 download tokens",
            PLUS, "Plus membership (monthly)");
    private static final Pattern FILE_PART = Pattern.compile("(?i)(^|[;\\s])name=\"file\"");

    // ---- state ----

    static final class Account {
        int id;
        String email, password, token, username, bio = "";
        String avatar, cover;               // keys into images, or null
        int downloads, flags, afp;
        String tier = "free";
        final Set<String> favorites = new LinkedHashSet<>();
        final Set<String> owned = new LinkedHashSet<>();
        final Set<Integer> follows = new LinkedHashSet<>();
        final Map<String, String> locker = new HashMap<>();   // track id -> idle|processing|ready
    }

    static final class Song {
        String id, artist, title, type;
        boolean free, preview;
        boolean streaming() { return "track.stream".equals(type); }
    }

    static final class Rec {
        int id, singer, views;
        String track, title;
        long created;
        final Set<Integer> likers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    record Comment(int user, String text) {}

    record Order(int account, String sku) {}

    record Reply(int status, String type, byte[] body) {}

    static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private final Map<Integer, Account> accounts = new TreeMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Integer> facebook = new HashMap<>();   // Facebook token -> account id
    private final Set<String> artists = new LinkedHashSet<>();
    private final Map<String, Song> tracks = new LinkedHashMap<>();
    private final Map<Integer, Rec> recordings = new TreeMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();      // path under files/ -> PNG
    private byte[] mp3, cdg;
    private int imageCount;
    private final List<String> requests = new ArrayList<>();      // "METHOD /path?query", in order

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    // ---- lifecycle ----

    /** Binds 127.0.0.1:port (0 picks a free port) and serves a fresh copy of the seed. */
    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub();
        try {
            stub.load();
        } catch (JSONException e) {
            throw new IOException("bad /seed.json", e);
        }
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        stub.baseUrl = "http://127.0.0.1:" + stub.server.getAddress().getPort() + "/";
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** e.g. "http://127.0.0.1:18642/" */
    public String baseUrl() {
        return baseUrl;
    }

    // ---- for tests ----

    /** The account's own UserProfile JSON (as users/account answers it), or null if no such e-mail. */
    public synchronized JSONObject account(String email) {
        Account a = byEmail(email);
        return a == null ? null : profile(a);
    }

    /** The account's current token, or null if no such e-mail. */
    public synchronized String tokenFor(String email) {
        Account a = byEmail(email);
        return a == null ? null : a.token;
    }

    /** Each request line received so far, as "GET /users/account?...". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** A recording's JSON as an anonymous visitor sees it, or null if unknown. */
    public synchronized JSONObject recording(int id) {
        Rec r = recordings.get(id);
        return r == null ? null : recording(r, null);
    }

    // ---- seed ----

    private void load() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(resource("/seed.json"), StandardCharsets.UTF_8));
        mp3 = resource("/song.mp3");
        cdg = resource("/song.cdg");
        images.put(DEFAULT_IMAGE, DEFAULT_PNG);
        JSONArray list = seed.getJSONArray("artists");
        for (int i = 0; i < list.length(); i++) artists.add(list.getString(i));
        list = seed.getJSONArray("tracks");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Song t = new Song();
            t.id = o.getString("id");
            t.artist = o.getString("artist");
            t.title = o.getString("title");
            t.type = o.getString("type");
            t.free = o.optBoolean("free");
            t.preview = o.optBoolean("preview");
            tracks.put(t.id, t);
            artists.add(t.artist);
        }
        list = seed.getJSONArray("singers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Account a = newAccount(o.getInt("id"), o.getString("email"), o.getString("password"),
                    o.getString("username"));
            a.bio = o.optString("bio", "");
            a.flags = o.optInt("flags", 0);
            a.afp = o.optInt("afp", 0);
            JSONArray f = o.optJSONArray("follows");
            for (int k = 0; f != null && k < f.length(); k++) a.follows.add(f.getInt(k));
            f = o.optJSONArray("favorites");
            for (int k = 0; f != null && k < f.length(); k++) a.favorites.add(f.getString(k));
        }
        long now = System.currentTimeMillis();
        list = seed.getJSONArray("recordings");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Rec r = new Rec();
            r.id = o.getInt("id");
            r.singer = o.getInt("singer");
            r.track = o.has("track") ? o.getString("track") : null;
            r.title = o.optString("title", r.track == null ? "" : tracks.get(r.track).title);
            r.views = o.optInt("views", 0);
            r.created = now - o.optLong("hours_ago", 0) * 3_600_000L;
            JSONArray likes = o.optJSONArray("likes");
            for (int k = 0; likes != null && k < likes.length(); k++) r.likers.add(likes.getInt(k));
            recordings.put(r.id, r);
        }
        list = seed.getJSONArray("comments");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            recordings.get(o.getInt("recording")).comments.add(new Comment(o.getInt("user"), o.getString("comment")));
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing class-path resource " + name);
            return in.readAllBytes();
        }
    }

    private Account newAccount(int id, String email, String password, String username) {
        Account a = new Account();
        a.id = id > 0 ? id : accounts.keySet().stream().max(Integer::compare).orElse(0) + 1;
        a.email = email;
        a.password = password;
        a.username = username;
        a.token = UUID.randomUUID().toString();
        accounts.put(a.id, a);
        byToken.put(a.token, a);
        return a;
    }

    private Account byEmail(String email) {
        if (email == null || email.isBlank()) return null;
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    // ---- HTTP plumbing ----

    /** One request: decoded path segments, query parameters and the caller (null if no valid token). */
    final class Req {
        final HttpExchange ex;
        final String[] seg;
        final Map<String, String> params = new HashMap<>();
        final Account user;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            // "//store/front/" (base URL + "/store/front/") parses with "store" as the authority.
            URI uri = ex.getRequestURI();
            String path = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? uri.getRawAuthority() + "/" + uri.getRawPath() : uri.getRawPath();
            seg = Arrays.stream(path.split("/"))
                    .filter(s -> !s.isEmpty()).map(BackendStub::decode).toArray(String[]::new);
            String query = ex.getRequestURI().getRawQuery();
            // A form post's fields count as parameters too.
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                query = (query == null ? "" : query + "&") + new String(body, StandardCharsets.ISO_8859_1);
            }
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) auth = auth.substring(7);
            user = auth == null ? null : byToken.get(auth.trim());
        }

        String seg(int i) { return i < seg.length ? seg[i] : ""; }
        int segmentCount() { return seg.length; }
        String param(String name) { return params.get(name); }
        String text(String name) { String v = params.get(name); return v == null ? "" : v.trim(); }

        Account needUser() throws HttpError {
            if (user == null) throw new HttpError(401, "Sign in first: missing or unknown token.");
            return user;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                reply = route(new Req(ex, body), body);
            }
        } catch (HttpError e) {
            reply = error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "Internal error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Reply error(int status, String message) {
        return new Reply(status, JSON, obj("error", message).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JSONObject o) {
        return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String page) {
        return new Reply(200, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    /** Builds a JSON object from name/value pairs; a null value leaves the name out. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** {"boolean_op": {"success", "error"?, "metadata"}}; metadata is {} when none is given. */
    private static Reply op(boolean success, String error, JSONObject metadata) {
        return ok(obj("boolean_op", obj("success", success, "error", error,
                "metadata", metadata == null ? new JSONObject() : metadata)));
    }

    private static HttpError notFound(String what) {
        return new HttpError(404, "Not found: " + what);
    }

    private String url(String pathUnderFiles) {
        return baseUrl + "files/" + pathUnderFiles;
    }

    private Reply route(Req r, byte[] body) throws Exception {
        String path = String.join("/", r.seg);
        switch (r.seg(0)) {
            case "users": return users(r, body);
            case "connect": if (path.equals("connect/facebook")) return facebookConnect(r); break;
            case "records": return records(r);
            case "lists": if (path.equals("lists/home")) return home(); break;
            case "artists": return artists(r);
            case "tracks": return tracks(r);
            case "feed": if (path.equals("feed/public")) return feed(recordings.values(), r.user, true); break;
            case "locker": return locker(r);
            case "files": return files(r);
            case "store": return store(r);
            case "help": if (r.segmentCount() == 1) return html(helpPage()); break;
            default: break;
        }
        throw notFound("/" + path);
    }

    // ---- JSON views of the state ----

    private int followers(Account a) {
        return (int) accounts.values().stream().filter(o -> o.follows.contains(a.id)).count();
    }

    private int recordCount(Account a) {
        return (int) recordings.values().stream().filter(rec -> rec.singer == a.id).count();
    }

    /** Singer: the public profile, "followed" as seen by viewer. */
    private JSONObject singer(Account a, Account viewer) {
        return obj("id", a.id, "username", a.username, "bio", a.bio,
                "avatar", url(a.avatar != null ? a.avatar : DEFAULT_IMAGE),
                "default_cover", url(a.cover != null ? a.cover : DEFAULT_IMAGE),
                "followers", followers(a), "following", a.follows.size(),
                "followed", viewer != null && viewer.follows.contains(a.id),
                "record_count", recordCount(a));
    }

    /** UserProfile: the account as its owner sees it. */
    private JSONObject profile(Account a) {
        return obj("id", a.id, "username", a.username, "bio", a.bio, "email", a.email,
                "avatar", a.avatar != null ? url(a.avatar) : JSONObject.NULL,
                "default_cover", a.cover != null ? url(a.cover) : JSONObject.NULL,
                "downloads", a.downloads, "flags", a.flags, "afp", a.afp,
                "subscription", obj("tier", a.tier), "favorites", new JSONArray(a.favorites));
    }

    private static boolean owns(Account viewer, Song t) {
        return viewer != null && viewer.owned.contains(t.id);
    }

    /** Streaming: free, or the viewer is a member. Downloadable: owned. */
    private static boolean playable(Account viewer, Song t) {
        return t.streaming() ? t.free || (viewer != null && "plus".equals(viewer.tier)) : owns(viewer, t);
    }

    private JSONObject track(Song t, Account viewer) {
        return obj("id", t.id, "artist", t.artist, "title", t.title, "type", t.type,
                "playable", playable(viewer, t), "owned", owns(viewer, t),
                "preview_url", t.preview ? url("preview.mp3") : null);
    }

    private JSONObject recording(Rec rec, Account viewer) {
        return obj("id", rec.id, "singer", singer(accounts.get(rec.singer), viewer),
                "track", rec.track == null ? null : track(tracks.get(rec.track), viewer),
                "play_link", url("records/" + rec.id + ".mp3"), "account_id", rec.singer,
                "comments", rec.comments.size(), "likes", rec.likers.size(), "views", rec.views,
                "liked", viewer != null && rec.likers.contains(viewer.id),
                "title", rec.title, "rel_time", relTime(rec.created));
    }

    private static String relTime(long created) {
        long s = Math.max(0, (System.currentTimeMillis() - created) / 1000);
        long[] size = {86_400, 3_600, 60};
        String[] unit = {"day", "hour", "minute"};
        for (int i = 0; i < size.length; i++) {
            if (s >= size[i]) {
                long n = s / size[i];
                return n + " " + unit[i] + (n == 1 ? "" : "s") + " ago";
            }
        }
        return "just now";
    }

    // ---- accounts and social ----

    private Reply users(Req r, byte[] body) throws Exception {
        String b = r.seg(1);
        if (r.segmentCount() == 2) {
            switch (b) {
                case "authenticate": {
                    Account a = byEmail(r.param("username"));
                    if (a == null || a.password == null || !a.password.equals(r.param("password"))) {
                        return op(false, "Wrong e-mail or password.", null);
                    }
                    return op(true, null, obj("token", a.token));
                }
                case "forgot":
                    return byEmail(r.param("email")) != null ? op(true, null, null)
                            : op(false, "No account with that e-mail address.", null);
                case "signup": return signup(r);
                case "validate": return ok(obj("success", byToken.containsKey(r.text("token"))));
                case "account": return ok(profile(r.needUser()));
                default: throw notFound("users/" + b);
            }
        }
        if (r.segmentCount() == 3 && b.equals("account")) {
            switch (r.seg(2)) {
                case "update": return updateAccount(r);
                case "set_avatar": return upload(r, body, true);
                case "set_default_cover": return upload(r, body, false);
                default: throw notFound("users/account/" + r.seg(2));
            }
        }
        Account who = r.segmentCount() == 3 ? accounts.get(intId(b)) : null;
        if (who == null) throw notFound("user " + b);
        switch (r.seg(2)) {
            case "profile": return ok(singer(who, r.user));
            case "records":
                return feed(recordings.values().stream().filter(rec -> rec.singer == who.id).toList(), r.user, false);
            case "follow":
            case "unfollow": {
                Account me = r.needUser();
                boolean follow = r.seg(2).equals("follow");
                if (me == who) return op(false, "You can't follow yourself.", null);
                boolean changed = follow ? me.follows.add(who.id) : me.follows.remove(who.id);
                return changed ? op(true, null, obj("followers", followers(who)))
                        : op(false, follow ? "You already follow this singer." : "You don't follow this singer.", null);
            }
            default: throw notFound("users/" + b + "/" + r.seg(2));
        }
    }

    private static int intId(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Reply signup(Req r) {
        String email = r.text("email"), password = r.param("password");
        if (email.isEmpty() || password == null || password.isEmpty()) {
            return op(false, null, obj("error", "An e-mail address and a password are required."));
        }
        if (byEmail(email) != null) return op(false, null, obj("error", "That e-mail address is already registered."));
        String name = !r.text("stage_name").isEmpty() ? r.text("stage_name")
                : !r.text("full_name").isEmpty() ? r.text("full_name") : email.substring(0, Math.max(1, email.indexOf('@')));
        Account a = newAccount(0, email, password, name);
        return op(true, null, obj("token", a.token));
    }

    private Reply updateAccount(Req r) throws HttpError {
        Account me = r.needUser();
        String email = r.text("email"), username = r.text("username");
        Account other = byEmail(email);
        if (other != null && other != me) {
            return op(false, null, obj("msg", "That e-mail address is used by another account."));
        }
        if (!email.isEmpty()) me.email = email;
        if (!username.isEmpty()) me.username = username;
        if (r.param("bio") != null) me.bio = r.param("bio");
        return op(true, null, obj("msg", "Your profile has been updated."));
    }

    /** users/account/set_avatar and set_default_cover: keeps the "file" part and points the account at it. */
    private Reply upload(Req r, byte[] body, boolean avatar) throws HttpError {
        Account me = r.needUser();
        byte[] png = filePart(r.ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (png == null || png.length == 0) throw new HttpError(400, "Expected a multipart body with a part named \"file\".");
        String key = (avatar ? "avatars/" : "covers/") + me.id + "-" + (++imageCount) + ".png";
        images.put(key, png);
        if (avatar) me.avatar = key; else me.cover = key;
        return op(true, null, null);
    }

    /** The bytes of the multipart part named "file", or null. */
    static byte[] filePart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] start = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, start, 0);
        while (pos >= 0) {
            int headersAt = pos + start.length;
            int headersEnd = indexOf(body, blank, headersAt);
            if (headersEnd < 0) return null;
            int end = indexOf(body, next, headersEnd + 4);
            if (end < 0) return null;
            String headers = new String(body, headersAt, headersEnd - headersAt, StandardCharsets.ISO_8859_1);
            if (FILE_PART.matcher(headers).find()) return Arrays.copyOfRange(body, headersEnd + 4, end);
            pos = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int k = 0; k < needle.length; k++) {
                if (hay[i + k] != needle[k]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** connect/facebook: one account per Facebook token, made on first sight. */
    private Reply facebookConnect(Req r) throws HttpError {
        String fb = r.text("token");
        if (fb.isEmpty()) throw new HttpError(400, "Missing Facebook token.");
        Integer id = facebook.get(fb);
        Account a;
        if (id == null) {
            int n = facebook.size() + 1;
            a = newAccount(0, "fb" + n + "@facebook.example", null, "Facebook user " + n);
            facebook.put(fb, a.id);
        } else {
            a = accounts.get(id);
        }
        return ok(obj("token", a.token));
    }

    private Reply records(Req r) throws HttpError {
        Rec rec = recordings.get(intId(r.seg(1)));
        if (rec == null || r.segmentCount() < 3) throw notFound("recording " + r.seg(1));
        String action = r.seg(2) + (r.segmentCount() == 4 ? "/" + r.seg(3) : "");
        switch (action) {
            case "play":
                rec.views++;
                return op(true, null, obj("link", url("records/" + rec.id + ".mp3"), "views", rec.views));
            case "like":
            case "unlike": {
                Account me = r.needUser();
                boolean like = action.equals("like");
                boolean changed = like ? rec.likers.add(me.id) : rec.likers.remove(me.id);
                return changed ? op(true, null, obj("likes", rec.likers.size()))
                        : op(false, like ? "You already like this recording." : "You haven't liked this recording.", null);
            }
            case "comments": {
                Account owner = accounts.get(rec.singer);
                JSONArray list = new JSONArray();
                for (Comment c : rec.comments) {
                    list.put(obj("comment", c.text(), "user", singer(accounts.get(c.user()), r.user),
                            "target_data", obj("singer", singer(owner, r.user), "track",
                                    rec.track == null ? JSONObject.NULL : track(tracks.get(rec.track), r.user))));
                }
                return ok(obj("comments", list));
            }
            case "comments/add": {
                Account me = r.needUser();
                String text = r.text("comment");
                if (text.isEmpty()) throw new HttpError(400, "The comment is empty.");
                rec.comments.add(new Comment(me.id, text));
                return op(true, null, obj("comments", rec.comments.size()));
            }
            default: throw notFound("records/" + rec.id + "/" + action);
        }
    }

    /** {"items": [feed_item...]} for feed/public, or {"feed_items": [...]} for users/<id>/records; newest first. */
    private Reply feed(Collection<Rec> recs, Account viewer, boolean asItems) throws JSONException {
        JSONArray list = new JSONArray();
        for (Rec rec : recs.stream().sorted(Comparator.comparingLong((Rec x) -> x.created).reversed()).toList()) {
            JSONObject o = recording(rec, viewer);
            if (asItems) o.put("kind", "feed_item");
            list.put(o);
        }
        return ok(obj(asItems ? "items" : "feed_items", list));
    }

    // ---- catalogue ----

    private static Reply home() {
        String[][] entries = {
                {"Catalogue", "li-harwen-new.png", "tracks", "catalog"},
                {"Artists", "li-harwen-account.png", "artists", "list"},
                {"Favorites", "li-harwen-favorites.png", "tracks/favorites", "catalog"},
                {"My Library", "li-harwen-library.png", "library", "library"},
                {"Import songs", "li-harwen-import.png", "library", "library"},
                {"Store", "li-harwen-shop.png", "credits", "store"},
                {"Help & Support", "li-harwen-support.png", "help", "help"},
        };
        JSONArray items = new JSONArray();
        for (String[] e : entries) {
            items.put(obj("kind", "generic", "title", e[0], "icon", e[1], "target", e[2], "action", e[3]));
        }
        return ok(obj("items", items));
    }

    private Reply artists(Req r) throws Exception {
        if (r.segmentCount() == 1) {
            JSONArray items = new JSONArray();
            for (String name : artists.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList()) {
                long count = tracks.values().stream().filter(t -> t.artist.equals(name)).count();
                items.put(obj("kind", "artist", "name", name, "count", (int) count));
            }
            return ok(obj("items", items));
        }
        String name = r.seg(1);
        if (r.segmentCount() != 3 || !r.seg(2).equals("tracks") || !artists.contains(name)) throw notFound("artist " + name);
        return trackItems(r, t -> t.artist.equals(name));
    }

    /** {"items": [track...]} of the kind in ?type= (all kinds when absent), matching ?query= if given. */
    private Reply trackItems(Req r, Predicate<Song> filter) throws Exception {
        String type = r.text("type");
        String wanted = switch (type) {
            case "streaming" -> "track.stream";
            case "downloadable" -> "track";
            case "" -> null;
            default -> throw new HttpError(400, "Unknown type: " + type);
        };
        String query = r.text("query").toLowerCase(Locale.ROOT);
        JSONArray items = new JSONArray();
        for (Song t : tracks.values()) {
            if (!filter.test(t) || (wanted != null && !wanted.equals(t.type))) continue;
            if (!query.isEmpty() && !t.title.toLowerCase(Locale.ROOT).contains(query)
                    && !t.artist.toLowerCase(Locale.ROOT).contains(query)) continue;
            items.put(track(t, r.user).put("kind", "track"));
        }
        return ok(obj("items", items));
    }

    private Reply tracks(Req r) throws Exception {
        if (r.segmentCount() == 1) return trackItems(r, t -> true);
        if (r.segmentCount() == 2 && r.seg(1).equals("favorites")) {
            Account me = r.needUser();
            return trackItems(r, t -> me.favorites.contains(t.id));
        }
        if (r.segmentCount() == 3 && r.seg(1).equals("play") && r.seg(2).endsWith(".cdg")) {
            String id = r.seg(2).substring(0, r.seg(2).length() - 4);
            Song t = tracks.get(id);
            if (t == null) throw notFound("track " + id);
            if (!t.streaming()) throw new HttpError(403, "This track is not a streaming track.");
            if (!playable(r.user, t)) throw new HttpError(403, "This track requires a membership.");
            return ok(obj("mp3", url("song.mp3"), "cdg", url("song.cdg")));
        }
        Song t = tracks.get(r.seg(1));
        if (r.segmentCount() != 3 || t == null) throw notFound("tracks/" + String.join("/", Arrays.copyOfRange(r.seg, 1, r.segmentCount())));
        Account me = r.needUser();
        switch (r.seg(2)) {
            case "like": me.favorites.add(t.id); return op(true, null, null);
            case "unlike": me.favorites.remove(t.id); return op(true, null, null);
            case "purchase":
                if (t.streaming()) return op(false, "Streaming tracks can't be bought; they play with a membership.", null);
                if (me.owned.contains(t.id)) return op(false, "You already own this track.", null);
                if (me.downloads <= 0) return op(false, "You have no download tokens left.", null);
                me.downloads--;
                me.owned.add(t.id);
                return op(true, null, obj("downloads", me.downloads));
            default: throw notFound("tracks/" + t.id + "/" + r.seg(2));
        }
    }

    // ---- playback ----

    private Reply locker(Req r) throws HttpError {
        boolean zip = r.segmentCount() == 2 && r.seg(1).endsWith(".zip");
        String id = zip ? r.seg(1).substring(0, r.seg(1).length() - 4) : r.seg(2);
        if (!zip && (r.segmentCount() != 3 || !(r.seg(1).equals("status") || r.seg(1).equals("prepare")))) {
            throw notFound("/" + String.join("/", r.seg));
        }
        Account me = r.needUser();
        Song t = tracks.get(id);
        if (t == null) throw notFound("track " + id);
        if (!me.owned.contains(t.id)) throw new HttpError(403, "You don't own this track.");
        if (zip) return ok(obj("download_url", url(t.id + ".zip"), "filename", t.id + ".zip", "track", track(t, me)));
        String state = me.locker.getOrDefault(t.id, "idle");
        if (r.seg(1).equals("prepare")) {
            return ok(state.equals("ready") ? obj("status", "ready", "mp3_url", url("song.mp3"), "cdg_url", url("song.cdg"))
                    : obj("status", "processing"));
        }
        if ("true".equals(r.param("process"))) state = "processing";     // starts (or restarts) processing
        else if (state.equals("processing")) state = "ready";        // done by the next status call
        me.locker.put(t.id, state);
        return ok(obj("status", state));
    }

    private Reply files(Req r) throws IOException, HttpError {
        String path = String.join("/", Arrays.copyOfRange(r.seg, Math.min(1, r.segmentCount()), r.segmentCount()));
        switch (path) {
            case "song.mp3", "preview.mp3": return new Reply(200, "audio/mpeg", mp3);
            case "song.cdg": return new Reply(200, "application/octet-stream", cdg);
            default: break;
        }
        if (r.segmentCount() == 2 && path.endsWith(".zip")) {
            Song t = tracks.get(path.substring(0, path.length() - 4));
            if (t != null && !t.streaming()) return new Reply(200, "application/zip", zip(t.id));
        }
        if (r.segmentCount() == 3 && r.seg(1).equals("records") && path.endsWith(".mp3")
                && recordings.containsKey(intId(r.seg(2).replace(".mp3", "")))) {
            return new Reply(200, "audio/mpeg", mp3);
        }
        byte[] png = images.get(path);
        if (png != null) return new Reply(200, "image/png", png);
        throw notFound("files/" + path);
    }

    /** A zip holding "<id>.mp3" and "<id>.cdg", the seeded song. */
    private byte[] zip(String id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(id + ".mp3"));
            out.write(mp3);
            out.closeEntry();
            out.putNextEntry(new ZipEntry(id + ".cdg"));
            out.write(cdg);
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- store and billing ----

    private Reply store(Req r) throws HttpError {
        switch (r.segmentCount() == 2 ? r.seg(1) : "") {
            case "items":
                return ok(obj("products", new JSONArray(List.of("karaoke.pack.5", "karaoke.pack.10")),
                        "subscriptions", new JSONArray(List.of(PLUS))));
            case "front": return html(storeFront(r));
            case "purchase": return purchase(r, false);
            case "repurchase": return purchase(r, true);
            default: throw notFound("/" + String.join("/", r.seg));
        }
    }

    /**
     * store/purchase grants an unseen order and refuses a seen one as a duplicate; store/repurchase
     * grants an unseen order and answers a seen one as restored without granting again.
     */
    private Reply purchase(Req r, boolean restore) throws HttpError {
        Account me = r.needUser();
        String sku = r.text("sku"), order = r.text("order_id");
        if (!PACKS.containsKey(sku) && !PLUS.equals(sku)) return op(false, "Unknown product: " + sku, null);
        if (order.isEmpty()) return op(false, "The purchase has no order id.", null);
        if (orders.containsKey(order)) {
            return restore ? op(true, null, obj("restored", true))
                    : op(false, "This order has already been recorded.", obj("duplicate", true));
        }
        orders.put(order, new Order(me.id, sku));
        if (PLUS.equals(sku)) me.tier = "plus"; else me.downloads += PACKS.get(sku);
        return op(true, null, null);
    }

    private String storeFront(Req r) {
        Song t = tracks.get(r.text("trackId"));
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Store</title>"
                + "</head><body><h1>Karaoke Anywhere Store</h1>\n");
        h.append("<p id=\"context\">Context: ").append(esc(r.text("context"))).append("</p>\n");
        if (t != null) h.append("<p id=\"track\">Track: ").append(esc(t.title)).append(" by ").append(esc(t.artist)).append("</p>\n");
        if (r.user != null) h.append("<p id=\"account\">Signed in as ").append(esc(r.user.email)).append("</p>\n");
        h.append("<ul>\n");
        for (String sku : List.of("karaoke.pack.5", "karaoke.pack.10", PLUS)) {
            String price = r.text(sku);
            h.append("<li>").append(esc(PRODUCT_NAMES.get(sku))).append(" (").append(sku).append("): ")
                    .append(price.isEmpty() ? "price unavailable" : esc(price))
                    .append(" <a href=\"jsapi://internal/in-app-purchase/").append(sku).append("\">Buy</a></li>\n");
        }
        return h.append("</ul></body></html>\n").toString();
    }

    private static String helpPage() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Help &amp; Support</title></head><body>\n"
                + "<h1>Help &amp; Support</h1>\n"
                + "<p>Bought songs or tokens on another device? Restore them here.</p>\n"
                + "<p><a href=\"jsapi://help/contact\">Contact support</a></p>\n"
                + "<p><a href=\"jsapi://help/restore\">Restore purchases</a></p>\n"
                + "</body></html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
