package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the news app's backend server, which cannot be had here: a small HTTP server on the
 * JDK's own com.sun.net.httpserver, reading and writing JSON with org.json (from android-all on the
 * test class path). It answers the app's API
 * ({base}/api?cmd=CMD&id=ID&type=TYPE&page=P&size=S&userid=U, GET or POST with url-encoded or
 * multipart bodies) in the JSON shapes helper/Parser and the models read, and serves images, media,
 * the upgrade APK and the users' uploads under /files/. State lives in memory, seeded at start
 * from the JSON files in the data folder (stubs/server/data); uploads are kept in memory too.
 *
 * Start: java newsserver.NewsServer, port from -Dnews.server.port (default 8080, loopback only),
 * data from -Dnews.server.data (default stubs/server/data). Tests: NewsServer.start(0), then
 * getBaseUrl(), lastCode(phone) for the SMS code printed on the console, and stop().
 */
public class NewsServer {

    public static final String KEY_PORT = "news.server.port";
    public static final String KEY_DATA = "news.server.data";
    public static final String DEFAULT_DATA = "stubs/server/data";

    /** Calls that act for the logged-in user: 420 when userid is no known session. */
    private static final Set<String> NEED_USER = new HashSet<String>(Arrays.asList(
            "getuserinfo", "getmypost", "getmycollection", "getmyattention", "getnoattention",
            "postcomment", "checkcollection", "addcollection", "delcollection", "checkattention",
            "addattention", "delattention", "delmypost", "share", "updateuserinfo",
            "changeportrait", "changeuserbgimg", "postnews"));

    private static final long CODE_LIFE = 10 * 60 * 1000L;

    static class User {
        String uid, username, password, phone, nickname, sex, desc, img, bgimg;
        int gold;
        Set<String> follows = new LinkedHashSet<String>();
        Set<String> favourites = new LinkedHashSet<String>();
    }

    static class Item {
        String id, title, desc, img, img2, img3, time, from, url, content, lrc, zc, zq, authorDesc,
                location, uid = "0";
        int type, visit, love, isAd;
        boolean home, focus;
        List<String> cids = new ArrayList<String>();
        List<JSONObject> photos = new ArrayList<JSONObject>();
        List<String> pics = new ArrayList<String>(); // every picture of a user's post
        JSONObject magma;
    }

    static class Comment {
        String id, resid, parentId, uid, text, time;
        int likes;
    }

    static class Category {
        String id, parent, title, desc, img;
        int type;
    }

    /** An SMS code and when it was made (ms). */
    record Sms(String code, long made) {
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    static class Req {
        Map<String, String> p = new HashMap<String, String>();
        Map<String, Part> files = new TreeMap<String, Part>();

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // state, guarded by this
    private final Map<String, Item> items = new LinkedHashMap<String, Item>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Category> categories = new ArrayList<Category>();
    private final Map<String, Sms> smsCodes = new HashMap<String, Sms>();
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
    private JSONObject channels, config;
    private String splashImg, splashType;
    private long nextItem = 1, nextComment = 1, nextUid = 1, nextUpload = 1;
    private String base;

    private NewsServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on loopback; port 0 picks a free port. Data from news.server.data. */
    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port, new File(System.getProperty(KEY_DATA, DEFAULT_DATA)));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the app's news.server setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this phone (also printed on the console), or null. */
    public synchronized String lastCode(String phone) {
        Sms c = smsCodes.get(phone);
        return c == null ? null : c.code();
    }

    /** Makes img (a path under /files/) of this type ("0" video, "1" or "4" picture) the splash. */
    public synchronized void setSplash(String img, String type) {
        splashImg = img;
        splashType = type;
    }

    public static void main(String[] args) throws Exception {
        NewsServer server = start(Integer.getInteger(KEY_PORT, 8080));
        System.out.println("Stand-in news server on " + server.getBaseUrl() + "/api (data "
                + server.dataDir.getAbsolutePath() + "); run the app with -Dnews.server="
                + server.getBaseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- seed data

    private Object readJson(String name) throws IOException {
        byte[] b = Files.readAllBytes(new File(dataDir, name).toPath());
        try {
            return new JSONTokener(new String(b, StandardCharsets.UTF_8)).nextValue();
        } catch (JSONException e) {
            throw new IOException(name + ": " + e.getMessage(), e);
        }
    }

    /** The members of a JSON array; none when it is missing. */
    private static List<Object> list(Object array) {
        List<Object> out = new ArrayList<Object>();
        JSONArray a = array instanceof JSONArray ? (JSONArray) array : new JSONArray();
        for (int i = 0; i < a.length(); i++) out.add(a.opt(i));
        return out;
    }

    /** An object from name, value pairs in turn. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    /**
     * The answer as JSON text with every non-ASCII character escaped as \\uXXXX, so the client reads
     * the same text whatever its platform charset is.
     */
    private static String json(Map<String, Object> answer) {
        StringBuilder sb = new StringBuilder();
        for (char c : new JSONObject(answer).toString().toCharArray()) {
            if (c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    private static long idNum(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void load() throws IOException {
        channels = (JSONObject) readJson("channels.json");
        config = (JSONObject) readJson("config.json");
        splashImg = config.optJSONObject("splash").optString("img");
        splashType = config.optJSONObject("splash").optString("type");
        for (Object o : list(readJson("users.json"))) {
            JSONObject m = (JSONObject) o;
            User u = new User();
            u.uid = m.optString("uid");
            u.username = m.optString("username");
            u.password = m.optString("password");
            u.phone = m.optString("phone");
            u.nickname = m.optString("nickname");
            u.sex = m.optString("sex");
            u.desc = m.optString("desc");
            u.img = m.optString("img");
            u.bgimg = m.optString("bgimg");
            u.gold = m.optInt("gold");
            for (Object f : list(m.opt("follows"))) u.follows.add(f.toString());
            for (Object f : list(m.opt("favourites"))) u.favourites.add(f.toString());
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, idNum(u.uid) + 1);
        }
        for (Object o : list(readJson("news.json"))) {
            JSONObject m = (JSONObject) o;
            Item it = new Item();
            it.id = m.optString("id");
            it.type = m.optInt("type");
            it.title = m.optString("title");
            it.desc = m.optString("desc");
            it.img = m.optString("img");
            it.img2 = m.optString("img2");
            it.img3 = m.optString("img3");
            it.time = m.optString("time");
            it.from = m.optString("from");
            it.url = m.optString("url");
            it.content = m.optString("content");
            it.lrc = m.optString("lrc");
            it.zc = m.optString("zc");
            it.zq = m.optString("zq");
            it.authorDesc = m.optString("authorDesc");
            it.location = m.optString("location");
            if (m.has("uid")) it.uid = m.optString("uid");
            it.visit = m.optInt("visitNum");
            it.love = m.optInt("loveNum");
            it.isAd = m.optInt("isAd");
            it.home = m.optBoolean("home");
            it.focus = m.optBoolean("focus");
            for (Object c : list(m.opt("cids"))) it.cids.add(c.toString());
            for (Object ph : list(m.opt("photos"))) it.photos.add((JSONObject) ph);
            it.magma = m.optJSONObject("magma");
            items.put(it.id, it);
            nextItem = Math.max(nextItem, idNum(it.id) + 1);
        }
        for (Object o : list(readJson("comments.json"))) {
            JSONObject m = (JSONObject) o;
            Comment c = new Comment();
            c.id = m.optString("id");
            c.resid = m.optString("resid");
            c.parentId = m.optString("parent_id", "0");
            c.uid = m.optString("uid");
            c.text = m.optString("comment");
            c.time = m.optString("createtime");
            c.likes = m.optInt("likenum");
            comments.add(c);
            nextComment = Math.max(nextComment, idNum(c.id) + 1);
        }
        for (Object o : list(readJson("categories.json"))) {
            JSONObject m = (JSONObject) o;
            Category c = new Category();
            c.id = m.optString("id");
            c.parent = m.optString("parent");
            c.title = m.optString("title");
            c.desc = m.optString("desc");
            c.img = m.optString("img");
            c.type = m.optInt("type");
            categories.add(c);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Map<String, Object> answer;
            int status = 200;
            if (path.equals("/api") || path.equals("/api/")) {
                Req r = read(ex);
                String host = ex.getRequestHeaders().getFirst("Host");
                synchronized (this) {
                    base = host == null || host.isEmpty() ? getBaseUrl() : "http://" + host;
                    try {
                        answer = answer(r);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        answer = obj("code", 500, "msg", String.valueOf(e));
                    }
                }
            } else {
                answer = obj("code", 404, "msg", "no such path: " + path);
                status = 404;
            }
            send(ex, status, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ex.close();
            throw e;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        rel = decode(rel);
        byte[] data = uploads.get(rel);
        if (data == null && !rel.contains("..")) {
            File f = new File(new File(dataDir, "files"), rel);
            if (f.isFile()) data = Files.readAllBytes(f.toPath());
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + rel).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(rel), data);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        InputStream in = ex.getRequestBody(); // chunked bodies arrive decoded
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        byte[] body = bo.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String lct = ct == null ? "" : ct.toLowerCase();
        if (lct.startsWith("multipart/")) {
            Matcher m = Pattern.compile("(?i)boundary\\s*=\\s*\"?([^\";,\\s]+)").matcher(ct);
            if (m.find()) parseMultipart(body, m.group(1), r);
        } else if (body.length > 0 && (lct.isEmpty() || lct.contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), r.p);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty() && !into.containsKey(k)) into.put(k, v);
        }
    }

    /** Lax URL decoding (UTF-8); a broken escape is kept as it is. */
    private static String decode(String s) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                bo.write(' ');
            } else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                bo.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                bo.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bo.write(b, 0, b.length);
            }
        }
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Lax multipart reader: both the Apache httpmime form and FlashHttp's hand-built one
     * ("Content-Disposition:form-data;name=..", CRLF or bare LF line ends).
     */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            while (pos < body.length && body[pos] != '\n') pos++; // rest of the boundary line
            pos++;
            if (pos >= body.length) break;
            int crlf = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int lf = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int headEnd, dataStart;
            if (crlf >= 0 && (lf < 0 || crlf <= lf)) {
                headEnd = crlf;
                dataStart = crlf + 4;
            } else if (lf >= 0) {
                headEnd = lf;
                dataStart = lf + 2;
            } else {
                break;
            }
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, dataStart);
            int dataEnd = next < 0 ? body.length : next;
            if (dataEnd > dataStart && body[dataEnd - 1] == '\n') dataEnd--;
            if (dataEnd > dataStart && body[dataEnd - 1] == '\r') dataEnd--;
            Matcher nm = Pattern.compile("(?i)(?:^|[;\\s:])name\\s*=\\s*\"([^\"]*)\"").matcher(head);
            Matcher fm = Pattern.compile("(?i)filename\\s*=\\s*\"([^\"]*)\"").matcher(head);
            if (nm.find()) {
                Part part = new Part();
                part.name = nm.group(1);
                part.data = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                if (fm.find()) {
                    part.filename = fm.group(1);
                    r.files.put(part.name, part);
                } else if (!r.p.containsKey(part.name)) {
                    r.p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    private String abs(String path) {
        if (path == null) return "";
        return path.startsWith("/files/") ? base + path : path;
    }

    private String html(String s) {
        return s == null ? "" : s.replace("{base}", base);
    }

    private static int uidNum(String uid) {
        return (int) idNum(uid);
    }

    private static Map<String, Object> code(int code) {
        return obj("code", code, "msg", "");
    }

    private Map<String, Object> news(Item it) {
        User a = users.get(it.uid);
        String from = it.from.isEmpty() && a != null ? a.nickname : it.from;
        return obj("id", it.id, "title", it.title, "desc", html(it.desc), "img", abs(it.img),
                "img2", abs(it.img2), "img3", abs(it.img3), "type", it.type, "time", it.time,
                "from", from, "url", abs(it.url), "visitNum", it.visit, "loveNum", it.love,
                "authorName", a == null ? "" : a.nickname, "authorLogo", a == null ? "" : abs(a.img),
                "authorId", a == null ? "" : a.uid, "uid", a == null ? 0 : uidNum(a.uid),
                "isAd", it.isAd, "uploader", a == null ? "" : a.nickname);
    }

    private List<Object> newsList(List<Item> list) {
        List<Object> out = new ArrayList<Object>();
        for (Item it : list) out.add(news(it));
        return out;
    }

    private Map<String, Object> diary(Item it) {
        User a = users.get(it.uid);
        List<Object> imgs = new ArrayList<Object>();
        for (String img : it.pics.isEmpty() ? Arrays.asList(it.img, it.img2, it.img3) : it.pics) {
            if (img != null && !img.isEmpty()) imgs.add(obj("img", abs(img)));
        }
        Map<String, Object> d = obj("id", it.id, "uid", uidNum(it.uid),
                "date", it.time.length() >= 16 ? it.time.substring(0, 16) : it.time,
                "title", it.title, "desc", it.desc, "name", a == null ? "" : a.nickname,
                "userlogo", a == null ? "" : abs(a.img), "love", String.valueOf(it.love),
                "view", String.valueOf(it.visit), "location", it.location, "type", it.type);
        if (!imgs.isEmpty()) d.put("imgs", imgs);
        return d;
    }

    private Map<String, Object> profile(User u) {
        return obj("uid", u.uid, "nickname", u.nickname, "img", abs(u.img), "desc", u.desc,
                "bgimg", abs(u.bgimg));
    }

    /** The profile with the author's latest post, if any. */
    private Map<String, Object> author(User u) {
        Map<String, Object> m = profile(u);
        List<Item> posts = posts(u.uid);
        if (!posts.isEmpty()) m.put("diary", diary(posts.get(0)));
        return m;
    }

    private Map<String, Object> user(User u, String session) {
        return obj("userid", session, "uid", u.uid, "username", u.username, "nickname", u.nickname,
                "desc", u.desc, "img", abs(u.img), "bgimg", abs(u.bgimg), "sex", u.sex, "ispass", "Y",
                "unreadnum", 0, "gold", u.gold, "winrate", 0, "rank", "", "rankid", 0, "goldlogin", 0);
    }

    private Map<String, Object> comment(Comment c, boolean withReplies) {
        User u = users.get(c.uid);
        List<Object> replies = new ArrayList<Object>();
        if (withReplies) {
            // every reply below this comment, oldest first, flat: the reply screens show this list
            Set<String> thread = new HashSet<String>(Collections.singleton(c.id));
            for (Comment r : commentsOf(c.resid, true)) {
                if (thread.contains(r.parentId)) {
                    thread.add(r.id);
                    replies.add(comment(r, false));
                }
            }
        }
        return obj("id", c.id, "parent_id", c.parentId, "resid", c.resid, "createtime", c.time,
                "comment", c.text, "uid", c.uid, "uname", u == null ? "" : u.nickname,
                "ulogo", u == null ? "" : abs(u.img), "likenum", c.likes, "chiledList", replies);
    }

    // ---------------------------------------------------------------- queries

    private static final Comparator<Item> NEWEST = (a, b) -> {
        int c = b.time.compareTo(a.time);
        return c != 0 ? c : Long.compare(idNum(b.id), idNum(a.id));
    };

    private List<Item> select(Predicate<Item> test) {
        List<Item> out = new ArrayList<Item>();
        for (Item it : items.values()) if (test.test(it)) out.add(it);
        out.sort(NEWEST);
        return out;
    }

    /** Items of channel or category id; without an id the items that fit whenNoId. */
    private List<Item> inList(String id, Predicate<Item> whenNoId) {
        return select(id.isEmpty() ? whenNoId : it -> it.cids.contains(id));
    }

    private List<Item> posts(String uid) {
        return select(it -> it.uid.equals(uid));
    }

    /** Users with at least one post, the latest poster first. */
    private List<User> authors() {
        List<User> out = new ArrayList<User>();
        for (User u : users.values()) if (!posts(u.uid).isEmpty()) out.add(u);
        out.sort((a, b) -> NEWEST.compare(posts(a.uid).get(0), posts(b.uid).get(0)));
        return out;
    }

    /** Comments on an item in time order (ascending) or newest first. */
    private List<Comment> commentsOf(String resid, boolean oldestFirst) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : comments) if (c.resid.equals(resid)) out.add(c);
        out.sort((a, b) -> {
            int c = a.time.compareTo(b.time);
            if (c == 0) c = Long.compare(idNum(a.id), idNum(b.id));
            return oldestFirst ? c : -c;
        });
        return out;
    }

    private Comment findComment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.username.equals(name) || (!name.isEmpty() && name.equals(u.phone))) return u;
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (!phone.isEmpty() && phone.equals(u.phone)) return u;
        return null;
    }

    /** A page of list with page, total (page count) and data. */
    private static Map<String, Object> page(Req r, List<?> list, int defSize) {
        int page = Math.max(1, r.num("page", 1));
        int size = r.num("size", defSize);
        if (size <= 0) size = defSize;
        int n = list.size();
        int from = Math.min(n, (page - 1) * size);
        return obj("code", 200, "page", page, "total", Math.max(1, (n + size - 1) / size),
                "data", new ArrayList<Object>(list.subList(from, Math.min(n, from + size))));
    }

    private Map<String, Object> newsPage(Req r, List<Item> list, boolean withFocus) {
        Map<String, Object> out = page(r, newsList(list), 15);
        if (withFocus && ((Integer) out.get("page")) == 1) {
            List<Item> focus = new ArrayList<Item>();
            for (Item it : list) if (it.focus) focus.add(it);
            if (!focus.isEmpty()) out.put("focus", newsList(focus));
        }
        return out;
    }

    private String now() {
        return ymdhms.format(new Date());
    }

    private String latest(List<Item> list, String fallback) {
        return list.isEmpty() || list.get(0).time.compareTo(fallback) < 0 ? fallback : list.get(0).time;
    }

    private static String sex(String s) {
        return "1".equals(s) ? "男" : "0".equals(s) ? "女" : s;
    }

    private String store(byte[] data, String filename) {
        String ext = "bin";
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) ext = "jpg";
        else if (data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') ext = "png";
        else if (filename != null && filename.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        }
        String rel = "upload/" + (nextUpload++) + "." + ext;
        uploads.put(rel, data);
        return "/files/" + rel;
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
    }

    // ---------------------------------------------------------------- the API

    private Map<String, Object> answer(Req r) {
        String cmd = r.get("cmd");
        String id = r.get("id").trim();
        String session = r.get("userid");
        User me = session.isEmpty() || !sessions.containsKey(session) ? null : users.get(sessions.get(session));
        if (NEED_USER.contains(cmd) && me == null) return code(420);
        Item item = items.get(id);

        switch (cmd) {
            // ---- start-up
            case "getsplash": {
                return obj("code", 200, "data", obj("img", abs(splashImg), "type", splashType));
            }
            case "getconfig": {
                List<Item> authored = select(it -> !"0".equals(it.uid));
                List<Item> reporters = inList("10116", it -> false);
                return obj("code", 200, "data", obj(
                        "date_author", latest(authored, config.optString("date_author")),
                        "date_reporter", latest(reporters, config.optString("date_reporter"))));
            }
            case "checkupgrade": {
                JSONObject u = config.optJSONObject("upgrade");
                return obj("code", 200, "data", obj("version", u.optString("version"),
                        "versionname", u.optString("versionname"), "versionbase", u.optString("versionbase"),
                        "url", abs(u.optString("file")), "changes", u.optString("changes")));
            }
            case "getnav":
                return obj("code", 200, "page", 1, "total", 1,
                        "default", channels.opt("default"), "other", channels.opt("other"));

            // ---- public lists
            case "gethomelist":
                return newsPage(r, select(it -> it.home), true);
            case "getnewslist":
                return newsPage(r, inList(id, it -> !it.cids.isEmpty() && it.isAd == 0), false);
            case "getvideolist":
                return newsPage(r, inList(id, it -> it.type == 0 && !it.cids.isEmpty()), true);
            case "getaudiolist":
                return newsPage(r, inList(id, it -> it.type == 3 && !it.cids.isEmpty()), false);
            case "getlivelist":
                return newsPage(r, select(it -> it.type == 33), false);
            case "getservicelist":
                return newsPage(r, inList(id, it -> (it.type == 4 || it.type == 8) && it.isAd == 0), false);
            case "getotherlist": // what the live, video and service lists leave out
                return newsPage(r, inList(id, it -> !Arrays.asList(0, 4, 8, 33).contains(it.type)
                        && it.isAd == 0 && !it.cids.isEmpty()), false);
            case "getadlink":
                return newsPage(r, select(it -> it.isAd == 1), false);
            case "getcate": {
                List<Object> list = new ArrayList<Object>();
                for (Category c : categories) {
                    if (!id.isEmpty() && !id.equals(c.parent)) continue;
                    int view = 0;
                    for (Item it : inList(c.id, x -> false)) view += it.visit;
                    list.add(obj("id", c.id, "title", c.title, "desc", c.desc, "img", abs(c.img),
                            "type", c.type, "hasfocus", 0, "view", view, "img2", "", "adUrl", "", "adUrl2", ""));
                }
                return page(r, list, 20);
            }
            case "getdiarylist": {
                User a = users.get(id);
                List<Object> list = new ArrayList<Object>();
                for (Item it : posts(id)) list.add(diary(it));
                Map<String, Object> out = page(r, list, 10);
                out.put("bgimg", a == null ? "" : abs(a.bgimg));
                out.put("uid", id);
                return out;
            }
            case "getauthorlist": {
                List<Object> list = new ArrayList<Object>();
                for (User u : authors()) list.add(author(u));
                return obj("code", 200, "data", list);
            }

            // ---- details (each opening counts a visit)
            case "getdetail": {
                if (item == null) return code(406);
                item.visit++;
                List<Comment> cs = commentsOf(item.id, true);
                int top = 0;
                for (Comment c : cs) if ("0".equals(c.parentId)) top++;
                String content = item.content.isEmpty() ? "<p>" + escapeHtml(item.desc) + "</p>" : item.content;
                return obj("code", 200, "data", obj("id", item.id, "content", html(content), "vid", "",
                        "title", item.title, "comments", cs.size(), "comment", top, "loveNum", item.love,
                        "visitNum", item.visit, "time", item.time));
            }
            case "getvod": {
                if (item == null) return code(406);
                item.visit++;
                return obj("code", 200, "data", obj("id", item.id, "title", item.title,
                        "url", abs(item.url), "img", abs(item.img), "desc", html(item.desc),
                        "comments", commentsOf(item.id, true).size(), "comment", 0,
                        "visitNum", item.visit, "loveNum", item.love, "uid", uidNum(item.uid), "time", item.time));
            }
            case "getaudio": {
                if (item == null) return code(406);
                item.visit++;
                User a = users.get(item.uid);
                return obj("code", 200, "data", obj("url", abs(item.url), "lrc", html(item.lrc),
                        "desc", html(item.desc), "authorName", a == null ? item.from : a.nickname,
                        "authorLogo", a == null ? "" : abs(a.img),
                        "authorDesc", item.authorDesc.isEmpty() && a != null ? a.desc : html(item.authorDesc),
                        "zc", item.zc, "zq", item.zq, "visitNum", item.visit, "loveNum", item.love,
                        "time", item.time));
            }
            case "getalbum": {
                if (item == null) return code(406);
                item.visit++;
                List<Object> photos = new ArrayList<Object>();
                int sort = 1;
                for (JSONObject ph : item.photos) {
                    photos.add(obj("title", ph.optString("title"), "img", abs(ph.optString("img")),
                            "thumb", abs(ph.optString("thumb").isEmpty() ? ph.optString("img") : ph.optString("thumb")), "sort", sort++));
                }
                if (photos.isEmpty()) { // a post of pictures opened as an album
                    for (String img : new String[]{item.img, item.img2, item.img3}) {
                        if (!img.isEmpty()) photos.add(obj("title", item.title, "img", abs(img), "thumb", abs(img), "sort", sort++));
                    }
                }
                return obj("code", 200, "page", 1, "total", 1, "data", obj("visitNum", item.visit,
                        "loveNum", item.love, "time", item.time, "photos", photos));
            }
            case "getmagma": {
                if (item == null || item.magma == null) return code(406);
                item.visit++;
                JSONObject g = item.magma;
                List<Object> album = new ArrayList<Object>();
                for (Object ref : list(g.opt("album"))) {
                    Item a = items.get(String.valueOf(ref));
                    if (a != null) album.add(obj("id", a.id, "title", a.title, "img", abs(a.img),
                            "type", a.type, "time", a.time, "from", a.from));
                }
                return obj("code", 200, "data", obj("country1", g.optString("country1"),
                        "img1", abs(g.optString("img1")), "goal1", g.optString("goal1"), "country2", g.optString("country2"),
                        "img2", abs(g.optString("img2")), "goal2", g.optString("goal2"), "album", album));
            }
            case "getotheruser": {
                User u = users.get(id);
                if (u == null) return code(418);
                return obj("code", 200, "data", profile(u));
            }

            // ---- the user's own lists
            case "getuserinfo":
                return obj("code", 200, "data", user(me, session));
            case "getcomment": {
                if (item == null) return code(406);
                List<Object> list = new ArrayList<Object>();
                for (Comment c : commentsOf(id, false)) if ("0".equals(c.parentId)) list.add(comment(c, true));
                return page(r, list, 10);
            }
            case "getmypost":
                return newsPage(r, posts(me.uid), false);
            case "getmycollection": {
                List<Item> list = new ArrayList<Item>();
                for (String fid : me.favourites) if (items.containsKey(fid)) list.add(0, items.get(fid));
                return newsPage(r, list, false);
            }
            case "getmyattention": {
                List<Object> list = new ArrayList<Object>();
                for (String uid : me.follows) if (users.containsKey(uid)) list.add(0, author(users.get(uid)));
                return page(r, list, 20);
            }
            case "getnoattention": {
                List<Object> list = new ArrayList<Object>();
                for (User u : authors()) {
                    if (!u.uid.equals(me.uid) && !me.follows.contains(u.uid)) list.add(author(u));
                }
                return obj("code", 200, "data", list);
            }

            // ---- likes and comments
            case "postlove":
                if (item == null) return code(406);
                item.love++;
                return obj("code", 200, "msg", "", "loveNum", item.love);
            case "postcomlove": {
                Comment c = findComment(id);
                if (c == null) return code(406);
                c.likes++;
                return obj("code", 200, "msg", "", "likenum", c.likes);
            }
            case "postcomment": {
                if (item == null) return code(406);
                String text = r.get("comment").trim();
                String parent = r.get("parent_id").trim();
                if (parent.isEmpty()) parent = "0";
                Comment to = "0".equals(parent) ? null : findComment(parent);
                if (text.isEmpty() || (!"0".equals(parent) && (to == null || !to.resid.equals(item.id)))) {
                    return code(451);
                }
                Comment c = new Comment();
                c.id = String.valueOf(nextComment++);
                c.resid = item.id;
                c.parentId = parent;
                c.uid = me.uid;
                c.text = text;
                c.time = now();
                comments.add(c);
                return obj("code", 200, "msg", "", "data", comment(c, true));
            }

            // ---- favourites and follows
            case "checkcollection":
                return code(me.favourites.contains(id) ? 827 : 828);
            case "addcollection":
                if (item == null) return code(826);
                return code(me.favourites.add(id) ? 200 : 827);
            case "delcollection":
                me.favourites.remove(id);
                return code(200);
            case "checkattention":
                return code(me.follows.contains(id) ? 824 : 825);
            case "addattention":
                if (!users.containsKey(id) || id.equals(me.uid)) return code(823);
                return code(me.follows.add(id) ? 200 : 824);
            case "delattention":
                me.follows.remove(id);
                return code(200);

            // ---- the user's posts and profile
            case "postnews":
                return postNews(r, me);
            case "delmypost": {
                if (item == null || !item.uid.equals(me.uid)) return code(406);
                items.remove(id);
                comments.removeIf(c -> c.resid.equals(id));
                for (User u : users.values()) u.favourites.remove(id);
                return code(200);
            }
            case "share": {
                int gold = config.optInt("sharegold");
                me.gold += gold;
                return obj("code", 200, "msg", "", "gold", gold);
            }
            case "updateuserinfo": {
                if (r.p.containsKey("truename")) {
                    String name = r.get("truename").trim();
                    if (name.isEmpty()) return code(424);
                    me.nickname = name;
                }
                if (r.p.containsKey("desc")) me.desc = r.get("desc").trim();
                if (r.p.containsKey("sex")) me.sex = sex(r.get("sex").trim());
                return code(200);
            }
            case "changeportrait":
            case "changeuserbgimg": {
                Part part = r.files.get("img1");
                if (part == null && !r.files.isEmpty()) part = r.files.values().iterator().next();
                if (part == null || part.data.length == 0) return code(406);
                String url = store(part.data, part.filename);
                if (cmd.equals("changeportrait")) me.img = url;
                else me.bgimg = url;
                return obj("code", 200, "msg", "", "img", abs(url));
            }

            // ---- accounts
            case "login": {
                User u = byName(r.get("name").replace(" ", ""));
                if (u == null) return code(418);
                if (!u.password.equals(r.get("pwd"))) return code(426);
                String sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, u.uid);
                Map<String, Object> out = obj("code", 200, "msg", "");
                out.putAll(user(u, sid));
                return out;
            }
            case "regcode": {
                String phone = r.get("phone").trim();
                if (!phone.matches("1\\d{10}")) return code(410);
                boolean lost = "getlost".equals(r.get("action"));
                if (lost && byPhone(phone) == null) return code(418);
                if (!lost && byPhone(phone) != null) return code(850);
                String c = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, new Sms(c, System.currentTimeMillis()));
                System.out.println("SMS code for " + phone + ": " + c);
                return code(200);
            }
            case "checkcode":
                return code(checkCode(r.get("phone").trim(), r.get("code").trim()));
            case "register": {
                String name = r.get("username").trim();
                String pwd = r.get("password");
                String phone = r.get("phone").trim();
                if (name.isEmpty()) return code(417);
                if (byName(name) != null) return code(416);
                if (!pwd.matches("\\w{6,20}")) return code(412);
                if (!phone.isEmpty() && byPhone(phone) != null) return code(850);
                User u = new User();
                u.uid = String.valueOf(nextUid++);
                u.username = name;
                u.password = pwd;
                u.phone = phone;
                u.nickname = r.get("truename").trim().isEmpty() ? name : r.get("truename").trim();
                u.sex = sex(r.get("sex").trim());
                u.desc = "";
                u.img = "";
                u.bgimg = "";
                users.put(u.uid, u); // approved at once
                Map<String, Object> out = obj("code", 200, "msg", "");
                out.putAll(user(u, ""));
                return out;
            }
            case "getlostpwd": {
                String phone = r.get("phone").trim();
                int check = checkCode(phone, r.get("code").trim());
                if (check != 200) return code(check);
                String pwd = r.get("newpwd");
                if (!pwd.matches("\\w{6,20}")) return code(412);
                User u = byPhone(phone);
                if (u == null) return code(419);
                u.password = pwd;
                smsCodes.remove(phone);
                return code(200);
            }
            default:
                return obj("code", 404, "msg", "unknown cmd: " + cmd);
        }
    }

    private int checkCode(String phone, String c) {
        if (!c.matches("\\d{6}")) return 413;
        Sms sent = smsCodes.get(phone);
        if (sent == null || System.currentTimeMillis() - sent.made() > CODE_LIFE) return 414;
        return sent.code().equals(c) ? 200 : 838; // the client has a message for 838, none for 415
    }

    /** postnews: title, content and img1..img8, video1 or audio1; the post is public at once. */
    private Map<String, Object> postNews(Req r, User me) {
        String title = r.get("title").trim();
        String text = r.get("content").trim();
        List<String> imgs = new ArrayList<String>();
        String video = null, audio = null;
        for (int i = 1; i <= 8; i++) {
            Part p = r.files.get("img" + i);
            if (p != null && p.data.length > 0) imgs.add(store(p.data, p.filename));
        }
        Part v = r.files.get("video1"), a = r.files.get("audio1");
        if (v != null && v.data.length > 0) video = store(v.data, v.filename);
        if (a != null && a.data.length > 0) audio = store(a.data, a.filename);
        if (title.isEmpty() && text.isEmpty() && imgs.isEmpty() && video == null && audio == null) return code(406);

        Item it = new Item();
        it.id = String.valueOf(nextItem++);
        it.uid = me.uid;
        it.title = title.isEmpty() ? (text.length() > 20 ? text.substring(0, 20) : text) : title;
        it.desc = text;
        it.time = now();
        it.from = me.nickname;
        it.location = "";
        it.lrc = it.zc = it.zq = it.authorDesc = "";
        it.img = imgs.size() > 0 ? imgs.get(0) : "";
        it.img2 = imgs.size() > 1 ? imgs.get(1) : "";
        it.img3 = imgs.size() > 2 ? imgs.get(2) : "";
        it.pics = imgs;
        StringBuilder content = new StringBuilder("<p>").append(escapeHtml(text)).append("</p>");
        for (String img : imgs) content.append("<p><img src=\"{base}").append(img).append("\"/></p>");
        it.type = 1;
        it.url = "";
        if (video != null) {
            it.type = 0;
            it.url = video;
        } else if (audio != null) {
            it.type = 3;
            it.url = audio;
            it.lrc = "<p>" + escapeHtml(text) + "</p>";
        }
        it.content = content.toString();
        items.put(it.id, it);
        return obj("code", 200, "msg", "", "id", it.id);
    }
}
