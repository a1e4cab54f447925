package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/** In-memory records: tables of JSON objects keyed by an id field, stored files, tokens and SMS codes. */
final class Store {
    /** The id field of each table. */
    static final Map<String, String> ID = Map.ofEntries(Map.entry("users", "userId"), Map.entry("areas", "areaCode"),
            Map.entry("dicts", "dictcode"), Map.entry("files", "imgId"), Map.entry("articles", "id"), Map.entry("spcj", "recordId"),
            Map.entry("permits", "id"), Map.entry("sanctions", "id"), Map.entry("enterprises", "enterpriseId"),
            Map.entry("caterings", "cateringEnterpriseId"), Map.entry("comments", "id"), Map.entry("foodSources", "usernamw"),
            Map.entry("parts", "partId"), Map.entry("flowcooks", "cookId"), Map.entry("checks", "checkId"), Map.entry("posts", "postId"),
            Map.entry("messages", "messId"));
    static final Pattern CODE = Pattern.compile("\\d{1,2}_\\d{6}"), AREA = Pattern.compile("\\d{12}");

    final JSONObject seed;
    final Map<String, List<JSONObject>> t = new HashMap<>();
    final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, Integer> counters = new HashMap<>();

    Store(JSONObject seed) {
        this.seed = seed;
        for (String k : ID.keySet()) {
            List<JSONObject> l = new ArrayList<>();
            JSONArray a = seed.getJSONArray(k);
            if (a != null) for (Object o : a) l.add((JSONObject) o);
            t.put(k, l);
        }
        for (JSONObject f : all("files"))
            blobs.put(f.getString("imageurl"), f.containsKey("text") ? f.getString("text").getBytes(UTF_8)
                    : png(f.getIntValue("w"), f.getIntValue("h"), f.getString("color")));
        for (JSONObject e : all("enterprises"))
            if (e.getString("qrcodeAddress") != null) blobs.put(e.getString("qrcodeAddress"), code("enterpriseId=" + e.get("enterpriseId")));
        for (JSONObject c : all("caterings"))
            if (c.getString("qrcodeAddress") != null) blobs.put("qrcode/" + c.getString("qrcodeAddress"), code("cateringEnterpriseId=" + c.get("cateringEnterpriseId")));
    }

    List<JSONObject> all(String table) { return t.get(table); }

    JSONObject get(String table, Object id) {
        if (id == null) return null;
        String s = String.valueOf(id), key = ID.get(table);
        for (JSONObject o : all(table)) if (s.equals(String.valueOf(o.get(key)))) return o;
        return null;
    }

    int nextId(String table) {
        int max = 0;
        for (JSONObject o : all(table)) {
            try { max = Math.max(max, Integer.parseInt(String.valueOf(o.get(ID.get(table))))); } catch (NumberFormatException ignored) { }
        }
        return max + 1;
    }

    /** Stores a new record, giving it the next id (a String for users, an int elsewhere). */
    JSONObject add(String table, JSONObject o) {
        String key = ID.get(table);
        if (o.get(key) == null) {
            int id = nextId(table);
            o.put(key, table.equals("users") ? (Object) String.valueOf(id) : id);
        }
        all(table).add(o);
        return o;
    }

    boolean remove(String table, Object id) {
        JSONObject o = get(table, id);
        return o != null && all(table).removeIf(x -> x == o);
    }

    int count(String name) { return counters.merge(name, 1, Integer::sum); }

    // ---- users, tokens and SMS codes

    /** The user with this phone/username who has not cancelled the account. */
    JSONObject liveUser(String phone) {
        for (JSONObject u : all("users")) if (phone != null && phone.equals(u.getString("username")) && !u.getBooleanValue("cancelled")) return u;
        return null;
    }

    JSONObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        JSONObject u = get("users", id);
        return u == null || u.getBooleanValue("cancelled") ? null : u;
    }

    String issueToken(JSONObject u) {
        String tok = UUID.randomUUID().toString().replace("-", "");
        tokens.put(tok, u.getString("userId"));
        return tok;
    }

    void dropTokens(JSONObject u) { tokens.values().removeIf(id -> id.equals(u.getString("userId"))); }

    static String outbox() {
        String f = System.getProperty("SMS_OUTBOX", System.getenv("SMS_OUTBOX"));
        return f == null || f.isEmpty() ? "/tmp/syj-sms-outbox.txt" : f;
    }

    // ---- names of codes, areas and files; derived *Str fields

    String areaName(String code) { JSONObject a = get("areas", code); return a == null ? null : a.getString("areaName"); }

    String dictName(String code) { JSONObject d = get("dicts", code); return d == null ? null : d.getString("dictname"); }

    String fileName(Object imgId) { JSONObject f = get("files", imgId); return f == null ? null : f.getString("imageurl"); }

    /** Stores an uploaded file under a new name (u<id>.<ext>) and returns its record {imgId, imageurl}. */
    JSONObject addFile(String original, byte[] bytes) {
        String ext = original == null ? "" : original.toLowerCase().replaceAll(".*(\\.[a-z0-9]{1,5})$", "$1");
        if (!ext.startsWith(".")) ext = ".jpg";
        int id = nextId("files");
        JSONObject f = new JSONObject(new LinkedHashMap<>());
        f.put("imgId", id);
        f.put("imageurl", "u" + id + ext);
        f.put("originalName", original);
        blobs.put(f.getString("imageurl"), bytes);
        return add("files", f);
    }

    /**
     * A copy for answering: each code value (24_000001, 32_000002…) gets a "<key>Str" with its dictionary
     * name, each 12-digit area code its area name, each *Time/createdAt a "yyyy-MM-dd HH:mm" and each *Date
     * a "yyyy-MM-dd" *Str. Secret fields are left out.
     */
    JSONObject deco(JSONObject o) {
        JSONObject v = new JSONObject(new LinkedHashMap<>(o));
        v.remove("password");
        v.remove("cancelled");
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (!(e.getValue() instanceof String)) continue;
            String k = e.getKey(), s = (String) e.getValue(), n = null;
            if (CODE.matcher(s).matches()) n = dictName(s);
            else if (AREA.matcher(s).matches()) n = areaName(s);
            else if (k.endsWith("Time") || k.equals("createdAt")) n = s.length() >= 16 ? s.substring(0, 16) : s;
            else if (k.endsWith("Date")) n = s.length() >= 10 ? s.substring(0, 10) : s;
            if (n != null) v.put(k + "Str", n);
        }
        return v;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray copy(Object json) { return JSON.parseArray(JSON.toJSONString(json)); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String today() { return now().substring(0, 10); }

    // ---- pictures

    /** A plain picture: one colour with a darker frame. */
    static byte[] png(int w, int h, String hex) {
        BufferedImage im = new BufferedImage(Math.max(w, 8), Math.max(h, 8), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        Color c = new Color(Integer.parseInt(hex == null ? "999999" : hex, 16));
        g.setColor(c);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        g.setColor(c.darker());
        int sw = Math.max(2, im.getWidth() / 40);
        g.setStroke(new BasicStroke(sw));
        g.drawRect(sw / 2, sw / 2, im.getWidth() - sw, im.getHeight() - sw);
        g.dispose();
        return encode(im);
    }

    /** A code-like picture for a text: 21x21 cells drawn from its hash, with three corner squares (not a scannable QR code). */
    static byte[] code(String text) {
        int n = 21, s = 8;
        BufferedImage im = new BufferedImage((n + 4) * s, (n + 4) * s, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        g.setColor(Color.BLACK);
        Random rnd = new Random(text.hashCode());
        for (int y = 0; y < n; y++)
            for (int x = 0; x < n; x++) {
                int fx = x < 7 ? x : x >= n - 7 ? x - (n - 7) : -1, fy = y < 7 ? y : y >= n - 7 ? y - (n - 7) : -1;
                boolean corner = fx >= 0 && fy >= 0 && !(x >= n - 7 && y >= n - 7);
                boolean on = corner ? (fx == 0 || fx == 6 || fy == 0 || fy == 6 || (fx >= 2 && fx <= 4 && fy >= 2 && fy <= 4)) : rnd.nextBoolean();
                if (on) g.fillRect((x + 2) * s, (y + 2) * s, s, s);
            }
        g.dispose();
        return encode(im);
    }

    static byte[] encode(BufferedImage im) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
