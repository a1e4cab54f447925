package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's server on 127.0.0.1:8440: the JSON API under /syjapp/ (answers are the
 * app's envelope {success,msg,data,totalPages,pageNum,pageSize}), stored files under /uploadfiles/
 * and a plain H5 page for /mobile/**. Records live in memory, loaded from seed.json at start.
 */
public final class Server {
    static final int PORT = 8440;
    static Store db;
    static Api api;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String seed = args.length > 0 ? args[0] : "stubs/backend/seed.json";
        db = new Store(JSON.parseObject(new String(Files.readAllBytes(Paths.get(seed)), UTF_8), Feature.OrderedField));
        api = new Api(db);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 64);
        s.createContext("/", Server::handle);
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.start();
        System.out.println("[backend] serving http://127.0.0.1:" + PORT + " from " + seed + ", SMS outbox " + Store.outbox());
    }

    static void handle(HttpExchange ex) {
        try {
            String raw = ex.getRequestURI().toString(), path; // not getPath(): "//a/b" would read as host "a"
            int q = raw.indexOf('?');
            path = URLDecoder.decode((q < 0 ? raw : raw.substring(0, q)).replace("+", "%2B"), UTF_8).replaceAll("/{2,}", "/");
            if (path.startsWith("/syjapp/")) apiCall(ex, path.substring(8));
            else if (path.startsWith("/uploadfiles/")) file(ex, path.substring(13));
            else if (path.startsWith("/mobile") || path.startsWith("/gwcp")) page(ex, path);
            else send(ex, 404, "text/plain", ("not found: " + path).getBytes(UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(t).getBytes(UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    static void apiCall(HttpExchange ex, String path) throws IOException {
        Req r = new Req(ex.getRequestMethod(), path.replaceAll("^/|/$", ""), ex.getRequestHeaders());
        String raw = ex.getRequestURI().toString();
        r.form(raw.contains("?") ? raw.substring(raw.indexOf('?') + 1) : null);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (ct.startsWith("multipart/")) multipart(r, body, ex.getRequestHeaders().getFirst("Content-Type"));
        else if (body.length > 0) {
            String b = new String(body, UTF_8).trim();
            if (b.startsWith("{")) r.p.putAll(JSON.parseObject(b));
            else r.form(b);
        }
        Reply rep;
        int code = 200;
        synchronized (db) {
            r.user = db.userByToken(r.token());
            try {
                Object o = api.call(r);
                rep = o instanceof Reply ? (Reply) o : Reply.ok(o);
            } catch (Fail f) {
                rep = Reply.fail(f.getMessage());
                code = f.status;
            }
        }
        String shown = r.p.toJSONString().replaceAll("(\"password\":\")[^\"]*", "$1***");
        System.out.println("[backend] " + r.method + " " + r.path + " " + (shown.length() > 300 ? shown.substring(0, 300) + "…" : shown)
                + (r.user != null ? " user=" + r.user.get("userId") : "") + " -> " + (rep.success ? "ok" : "fail: " + rep.msg));
        send(ex, code, "application/json;charset=UTF-8", JSON.toJSONString(rep.json(), SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8));
    }

    /** Splits a multipart/form-data body: file parts go to r.fileBytes/fileName ("file" preferred), others to params. */
    static void multipart(Req r, byte[] b, String ct) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        byte[] sep = ("--" + bm.group(1)).getBytes(ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
        int i = indexOf(b, sep, 0);
        while (i >= 0) {
            int start = i + sep.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int he = indexOf(b, crlf2, start);
            int next = he < 0 ? -1 : indexOf(b, sep, he + 4);
            if (next < 0) break;
            String heads = new String(b, start, he - start, UTF_8);
            byte[] content = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            String name = attr(heads, "name"), fn = attr(heads, "filename");
            if (fn != null) {
                if (r.fileBytes == null || "file".equals(name)) { r.fileBytes = content; r.fileName = fn; }
            } else if (name != null) r.p.put(name, new String(content, UTF_8));
            i = next;
        }
    }

    static String attr(String heads, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(heads);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void file(HttpExchange ex, String name) throws IOException {
        byte[] b = db.blobs.get(name);
        if (b == null) { send(ex, 404, "text/plain", ("no file " + name).getBytes(UTF_8)); return; }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp" : n.endsWith(".html") ? "text/html;charset=UTF-8"
                : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(ex, 200, type, b);
    }

    /** The H5 pages (the route is in the URL's #fragment, which never reaches the server). */
    static void page(HttpExchange ex, String path) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>智慧食药监</title></head><body><h3 id=\"t\">智慧食药监</h3><p id=\"r\">" + path.replace("<", "&lt;") + "</p>"
                + "<script>document.getElementById('r').textContent=location.pathname+location.search+location.hash</script></body></html>";
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : b.length);
        if (!head) ex.getResponseBody().write(b);
    }
}

/** One API request: its params (query, form, JSON body or multipart fields merged), headers and user. */
final class Req {
    final String method, path;
    final Headers headers;
    final JSONObject p = new JSONObject(new LinkedHashMap<>());
    JSONObject user;
    byte[] fileBytes;
    String fileName;

    Req(String method, String path, Headers headers) { this.method = method; this.path = path; this.headers = headers; }

    /** Adds a=b&c=d pairs; a repeated key (also key[] or key[0]) collects into an array. */
    void form(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), v = e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8);
            boolean arr = k.matches(".+\\[\\d*]$");
            k = k.replaceAll("\\[\\d*]$", "");
            Object old = p.get(k);
            if (old instanceof JSONArray) ((JSONArray) old).add(v);
            else if (old != null || arr) { JSONArray a = new JSONArray(); if (old != null) a.add(old); a.add(v); p.put(k, a); }
            else p.put(k, v);
        }
    }

    boolean has(String k) { return p.containsKey(k); }

    String s(String k) {
        Object v = p.get(k);
        if (v == null) return null;
        String x = String.valueOf(v).trim();
        return x.isEmpty() || x.equals("null") ? null : x;
    }

    Integer i(String k) {
        String x = s(k);
        if (x == null) return null;
        try { return (int) Double.parseDouble(x); } catch (NumberFormatException e) { return null; }
    }

    int i(String k, int def) { Integer v = i(k); return v == null ? def : v; }

    Double d(String k) {
        String x = s(k);
        if (x == null) return null;
        try { return Double.parseDouble(x); } catch (NumberFormatException e) { return null; }
    }

    /** A list param: a JSON array, "[..]" text, "a,b" text, or a single value. Null when absent. */
    JSONArray list(String k) {
        Object v = p.get(k);
        if (v == null) return null;
        if (v instanceof JSONArray) return (JSONArray) v;
        if (v instanceof Collection) return new JSONArray(new java.util.ArrayList<>((Collection<?>) v));
        String x = String.valueOf(v).trim();
        JSONArray a = new JSONArray();
        if (x.startsWith("[")) return JSON.parseArray(x);
        for (String part : x.split(",")) if (!part.trim().isEmpty()) a.add(part.trim());
        return a;
    }

    /** Comma-joined codes such as "34_000001,34_000002"; null when none are sent. */
    Set<String> codes(String k) {
        JSONArray a = list(k);
        if (a == null) return null;
        Set<String> s = new LinkedHashSet<>();
        for (Object o : a) if (o != null && !String.valueOf(o).trim().isEmpty()) s.add(String.valueOf(o).trim());
        return s.isEmpty() ? null : s;
    }

    String header(String k) { return headers.getFirst(k); }

    /** "Authorization: Bearer <token>" (also "bearer<token>"), or an access_token param. */
    String token() {
        String a = header("Authorization");
        if (a != null && a.toLowerCase().startsWith("bearer")) return a.substring(6).trim();
        return s("access_token");
    }

    JSONObject me() {
        if (user == null) throw new Fail("请先登录");
        return user;
    }
}

/** The app's envelope (ResultBean). */
final class Reply {
    boolean success = true;
    String msg = "操作成功";
    Object data;
    int totalPages, pageNum, pageSize;

    static Reply ok(Object data) { Reply r = new Reply(); r.data = data; return r; }

    static Reply fail(String msg) { Reply r = new Reply(); r.success = false; r.msg = msg; return r; }

    Reply msg(String m) { msg = m; return this; }

    Map<String, Object> json() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("msg", msg);
        m.put("data", data);
        m.put("totalPages", totalPages);
        m.put("pageNum", pageNum);
        m.put("pageSize", pageSize);
        return m;
    }
}

/** A refused request: answered as success=false with this message. */
final class Fail extends RuntimeException {
    final int status;

    Fail(String msg) { this(200, msg); }

    Fail(int status, String msg) { super(msg, null, false, false); this.status = status; }
}
