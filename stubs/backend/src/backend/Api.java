/*
 * Serves the app's endpoints from the in-memory Store: the constructor registers one handler per
 * path in h, and call looks up the request's path, failing with 404 for an unknown one. Each
 * handler reads its parameters from Req, checks the caller through r.me() and type-based rules
 * such as need and inScope, and reads or changes rows in db, so handlers share state only through
 * that Store. Handlers also post messages to users as filings move between statuses.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.obj;
import static java.nio.charset.StandardCharsets.UTF_8;

/** The endpoints under /syjapp/, by path (without a leading '/'). */
final class Api {
    interface H { Object run(Req r); }

    static final String NORMAL = "1_000001", CITY = "1_000003", COUNTY = "1_000004", OFFICE = "1_000005", HELPER = "1_000006";
    static final String[] SUPERVISORS = {CITY, COUNTY, OFFICE};
    static final List<String> STAFF = List.of(CITY, COUNTY, OFFICE, HELPER);
    /** The on-site guidance points every guidance detail carries (0 when not answered). */
    static final List<String> POINTS = List.of("isPollutant", "isSanitary", "isHealth", "isAmpleDisinfect", "isCooked",
            "isSecuritySanitary", "isStorageFreezer", "isSeparateStorage");
    static final List<String> IMG_LISTS = List.of("storeImgList", "licenceImgList", "permitImgList", "securityImgList",
            "healthImgList", "rubbishImgList", "disinfectImgList");

    final Store db;
    final Map<String, H> h = new HashMap<>();
    final SecureRandom rnd = new SecureRandom();

    Api(Store db) {
        this.db = db;
        account();
        home();
        mingchu();
        qunyan();
        my();
        stores();
    }

    Object call(Req r) {
        H x = h.get(r.path);
        if (x == null) throw new Fail(404, "接口不存在：" + r.path);
        return x.run(r);
    }

    void on(String path, H x) { h.put(path, x); }

    // ---- helpers

    /** One page of a list: pageNum from 1, pageSize as sent or the seed's default; totalPages counts them. */
    Reply page(Req r, List<JSONObject> l) {
        int size = r.i("pageSize", 0);
        if (size <= 0) size = db.seed.getJSONObject("settings").getIntValue("pageSize");
        int num = Math.max(1, r.i("pageNum", 1));
        Reply rep = Reply.ok(new JSONArray(new ArrayList<>(l.subList(Math.min(l.size(), (num - 1) * size), Math.min(l.size(), num * size)))));
        rep.pageNum = num;
        rep.pageSize = size;
        rep.totalPages = (l.size() + size - 1) / size;
        return rep;
    }

    List<JSONObject> find(String table, Predicate<JSONObject> p) {
        return db.all(table).stream().filter(p).collect(Collectors.toList());
    }

    /** Newest first by the given id field. */
    static List<JSONObject> newest(List<JSONObject> l, String key) {
        l.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.get(key) == null ? "" : o.get(key)),
                Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder())).reversed());
        return l;
    }

    static boolean like(JSONObject o, String kw, String... keys) {
        if (kw == null) return true;
        for (String k : keys) if (o.getString(k) != null && o.getString(k).contains(kw)) return true;
        return false;
    }

    static boolean in(Set<String> codes, Object v) { return codes == null || codes.contains(String.valueOf(v)); }

    static boolean eq(Object a, Object b) { return a != null && b != null && String.valueOf(a).equals(String.valueOf(b)); }

    static String type(JSONObject u) { return u.getString("userType"); }

    static boolean isStaff(JSONObject u) { return STAFF.contains(type(u)); }

    static void need(JSONObject u, String... types) {
        if (!Arrays.asList(types).contains(type(u))) throw new Fail("无操作权限");
    }

    /** City staff see every county; county staff their own county; other users nothing beyond their own records. */
    static boolean inScope(JSONObject u, Object county) {
        if (CITY.equals(type(u))) return true;
        if (!isStaff(u)) return false;
        return u.getString("countyCode") == null || eq(u.getString("countyCode"), county);
    }

    static String req(Req r, String k, String msg) {
        String v = r.s(k);
        if (v == null) throw new Fail(msg);
        return v;
    }

    JSONObject must(String table, Object id, String msg) {
        JSONObject o = db.get(table, id);
        if (o == null) throw new Fail(msg);
        return o;
    }

    static JSONArray strings(JSONArray a) {
        JSONArray out = new JSONArray();
        if (a != null) for (Object o : a) if (o != null && !String.valueOf(o).isEmpty()) out.add(String.valueOf(o));
        return out;
    }

    static JSONArray ints(JSONArray a) {
        JSONArray out = new JSONArray();
        if (a != null) for (Object o : a) try { out.add((int) Double.parseDouble(String.valueOf(o))); } catch (NumberFormatException ignored) { }
        return out;
    }

    void notify(Object userId, String type, String content, Object objectId) {
        db.add("messages", obj("userId", String.valueOf(userId), "messType", type, "messContent", content, "sendTime", Store.now(),
                "isRead", 0, "objectId", objectId));
    }

    /** Messages every user of a staff type in that county (or all of that type when none is there). */
    void notifyStaff(String userType, Object county, String type, String content, Object objectId) {
        List<JSONObject> to = find("users", u -> userType.equals(type(u)) && !u.getBooleanValue("cancelled"));
        List<JSONObject> local = to.stream().filter(u -> u.get("countyCode") == null || eq(u.get("countyCode"), county)).collect(Collectors.toList());
        for (JSONObject u : local.isEmpty() ? to : local) notify(u.get("userId"), type, content, objectId);
    }

    // ---- account: log-in, register, SMS codes, profile, app version, upload

    void account() {
        on("auth/form", r -> {
            String name = req(r, "username", "请输入用户名"), pw = req(r, "password", "请输入密码");
            JSONObject u = db.liveUser(name);
            if (u == null && db.all("users").stream().anyMatch(x -> name.equals(x.getString("username")))) throw new Fail("该账号已注销");
            if (u == null || !pw.equals(u.getString("password"))) throw new Fail("用户名或密码错误");
            JSONObject drs = obj("userId", u.get("userId"), "userType", type(u), "departmentId", u.get("departmentId"),
                    "departmentName", u.get("departmentName"), "roleId", u.get("roleId"), "roleName", u.get("roleName"));
            JSONObject user = obj("userId", u.get("userId"), "username", u.get("username"),
                    "fullName", u.get("custName") != null ? u.get("custName") : u.get("nickName"), "nickName", u.get("nickName"),
                    "phone", u.get("phone"), "userDrs", new JSONArray(List.of(drs)));
            JSONObject token = obj("access_token", db.issueToken(u), "refresh_token", db.issueToken(u), "expires_in", 43199,
                    "token_type", "bearer", "scope", "app");
            return Reply.ok(obj("token", token, "user", user)).msg("登录成功");
        });
        on("hasOne", r -> obj("hasone", db.liveUser(req(r, "phone", "请输入手机号码")) != null ? 1 : 0));
        // The code is not sent by text message; it is appended, with the phone number, to the
        // Store's outbox file, and kept in db.sms for checkCode.
        on("code/sms", r -> {
            String phone = req(r, "mobile", "请输入手机号码");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式有误");
            String code = String.format("%06d", rnd.nextInt(1_000_000));
            db.sms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            try {
                Files.write(Paths.get(Store.outbox()), (phone + " " + code + "\n").getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Reply.ok(null).msg("验证码已发送");
        });
        on("auth/regist", r -> {
            String phone = req(r, "phone", "请输入手机号码"), pw = password(r);
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式有误");
            if (db.liveUser(phone) != null) throw new Fail("该手机号已注册");
            checkCode(phone, r.s("smsCode"));
            db.add("users", obj("username", phone, "password", pw, "userType", NORMAL, "phone", phone,
                    "nickName", "用户" + phone.substring(7), "isAuth", 0, "deviceId", r.header("DeviceId"), "createdAt", Store.now()));
            return Reply.ok(null).msg("注册成功");
        });
        on("auth/rePassword", r -> {
            String phone = req(r, "phone", "请输入手机号码"), pw = password(r);
            JSONObject u = db.liveUser(phone);
            if (u == null) throw new Fail("该手机号尚未注册");
            checkCode(phone, r.s("smsCode"));
            u.put("password", pw);
            db.dropTokens(u);
            return Reply.ok(null).msg("密码修改成功");
        });
        on("customer/detail", r -> userView(r.me()));
        on("customer/updateFromApp", r -> {
            JSONObject u = r.me();
            List<String> fixed = List.of("userId", "username", "password", "userType", "cancelled", "departmentId", "departmentName",
                    "roleId", "roleName", "access_token", "isAuth");
            for (String k : r.p.keySet()) {
                if (fixed.contains(k) || k.endsWith("Str") || k.equals("headPortraitName")) continue;
                if (k.equals("headPortrait")) {
                    Integer id = r.i(k);
                    if (id == null || db.fileName(id) == null) throw new Fail("头像图片不存在，请重新上传");
                    u.put(k, id);
                } else if (r.s(k) == null) u.remove(k);
                else u.put(k, r.s(k));
            }
            return Reply.ok(userView(u)).msg("修改成功");
        });
        on("customer/cancel", r -> {
            JSONObject u = r.me();
            u.put("cancelled", true);
            db.dropTokens(u);
            return Reply.ok(null).msg("账号已注销");
        });
        // The version reply is a copy of the seed's fixed appVersion object, whatever the caller
        // sends.
        on("AppUpgradePlan/getNewAppVersion", r -> db.seed.getJSONObject("appVersion").clone());
        on("file/upload", r -> {
            if (r.fileBytes == null || r.fileBytes.length == 0) throw new Fail("请选择要上传的文件");
            JSONObject f = db.addFile(r.fileName, r.fileBytes);
            return Reply.ok(obj("imgId", f.get("imgId"), "imageurl", f.get("imageurl"))).msg("上传成功");
        });
    }

    static String password(Req r) {
        String pw = req(r, "password", "请输入密码");
        if (pw.length() < 6 || pw.length() > 16) throw new Fail("请输入6-16位密码");
        return pw;
    }

    /** The code last sent to this phone, valid for 10 minutes and used once. */
    void checkCode(String phone, String code) {
        String[] sent = db.sms.get(phone);
        if (sent == null) throw new Fail("请先获取验证码");
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > 10 * 60_000) throw new Fail("验证码已过期，请重新获取");
        if (!sent[0].equals(code)) throw new Fail("验证码错误");
        db.sms.remove(phone);
    }

    JSONObject userView(JSONObject u) {
        JSONObject v = db.deco(u);
        v.remove("deviceId");
        if (u.get("headPortrait") != null) v.put("headPortraitName", db.fileName(u.get("headPortrait")));
        return v;
    }

    // ---- home: news, banners, searches; areas and dictionaries

    void home() {
        on("homepage/bannerList", r -> db.seed.getJSONArray("banners").clone());
        on("homepage/articleList", r -> {
            Integer type = r.i("type");
            return page(r, articles(find("articles", a -> type == null || eq(a.get("type"), type))));
        });
        on("homepage/searchArticle", r -> page(r, articles(find("articles", a -> like(a, r.s("title"), "title")))));
        on("homepage/spcjList", r -> page(r, find("spcj", o -> like(o, r.s("title"), "foodName", "markedProductName"))));
        on("homepage/permitList", r -> page(r, deco(find("permits", o -> like(o, r.s("title"), "enterpriseName", "permitFileName")))));
        on("homepage/sanctionList", r -> page(r, deco(find("sanctions", o -> like(o, r.s("title"), "enterpriseName", "sanctionFileName")))));
        on("homepage/clickStatistacs", r -> {
            JSONObject a = must("articles", r.s("id"), "文章不存在");
            a.put("clicktimes", a.getIntValue("clicktimes") + 1);
            return a.get("clicktimes");
        });
        on("area/list", r -> {
            String parent = r.s("parentCode") == null ? "510500000000" : r.s("parentCode");
            List<JSONObject> l = find("areas", a -> parent.equals(a.getString("parentCode")));
            l.sort(Comparator.comparing(a -> a.getString("areaCode")));
            return new JSONArray(new ArrayList<>(l));
        });
        on("dictionaryBase/list", r -> {
            String t = r.s("tYPECODE") != null ? r.s("tYPECODE") : r.s("typeCode");
            return new JSONArray(new ArrayList<>(find("dicts", d -> d.getString("typeCode").equals(t))));
        });
    }

    List<JSONObject> deco(List<JSONObject> l) { return l.stream().map(db::deco).collect(Collectors.toList()); }

    List<JSONObject> articles(List<JSONObject> l) {
        l.sort(Comparator.comparing((JSONObject a) -> a.getString("publishDate")).thenComparing(a -> a.getIntValue("id")).reversed());
        return deco(l);
    }

    // ---- 明厨亮灶: approved restaurants on the map and list, details, cameras, comments

    List<JSONObject> shops() { return find("caterings", c -> "34_000003".equals(c.getString("chkStatus"))); }

    /** A restaurant as the app's EnterpriseInfo: its enterprise's type, a safety level and a map point always set. */
    JSONObject shopView(JSONObject c) {
        JSONObject e = db.get("enterprises", c.get("enterpriseId"));
        JSONObject v = new JSONObject(new java.util.LinkedHashMap<>(c));
        v.put("enterpriseName", c.get("storeName") != null ? c.get("storeName") : c.get("cateringEnterpriseName"));
        v.put("phone", c.get("telphone"));
        JSONArray imgs = c.getJSONArray("storeImgList");
        v.put("storeImg", imgs == null || imgs.isEmpty() ? null : imgs.get(0));
        v.put("enterpriseSummary", c.get("summary"));
        v.put("safetyLevel", c.get("safetyLevel") != null ? c.get("safetyLevel") : "32_000002");
        v.put("isBks", c.get("isBks") != null ? c.get("isBks") : 0);
        v.put("lat", c.get("lat") != null ? c.get("lat") : 0.0);
        v.put("lng", c.get("lng") != null ? c.get("lng") : 0.0);
        if (e != null) {
            v.put("restType", e.get("enterpriseType"));
            v.put("regAddress", e.get("regAddress"));
        }
        for (String k : IMG_LISTS) if (v.get(k) == null) v.put(k, new JSONArray());
        for (String k : List.of("cameraList", "userId", "legalPersonIdcard", "legalPersonPhone")) v.remove(k);
        return db.deco(v);
    }

    void mingchu() {
        on("enterpriseInfo/queryByName", r -> {
            double a = r.d("minLat") == null ? 0 : r.d("minLat"), b = r.d("minLng") == null ? 0 : r.d("minLng");
            double c = r.d("maxLat") == null ? 0 : r.d("maxLat"), d = r.d("maxLng") == null ? 0 : r.d("maxLng");
            JSONArray out = new JSONArray();
            for (JSONObject s : shops()) {
                JSONObject v = shopView(s);
                double lat = v.getDoubleValue("lat"), lng = v.getDoubleValue("lng");
                if (lat >= Math.min(a, c) && lat <= Math.max(a, c) && lng >= Math.min(b, d) && lng <= Math.max(b, d)) out.add(v);
            }
            return out;
        });
        on("enterpriseInfo/queryList", r -> page(r, shops().stream().map(this::shopView)
                .filter(v -> like(v, r.s("name"), "enterpriseName", "cateringEnterpriseName")).collect(Collectors.toList())));
        on("enterpriseInfo/query", r -> page(r, shops().stream().map(this::shopView)
                .filter(v -> r.s("countyCode") == null || eq(v.get("countyCode"), r.s("countyCode")))
                .filter(v -> r.s("restType") == null || eq(v.get("restType"), r.s("restType")))
                .filter(v -> r.s("safetyLevel") == null || eq(v.get("safetyLevel"), r.s("safetyLevel")))
                .filter(v -> like(v, r.s("enterpriseName"), "enterpriseName", "cateringEnterpriseName")).collect(Collectors.toList())));
        on("enterpriseInfo/queryDetail", r -> shopView(shopOf(r)));
        on("superviseEnterprise/findDetail", r -> {
            JSONObject e = must("enterprises", r.s("enterpriseId"), "企业不存在");
            JSONObject v = db.deco(e);
            JSONObject c = r.s("cateringEnterpriseId") == null ? null : db.get("caterings", r.s("cateringEnterpriseId"));
            List<JSONObject> mine = find("caterings", x -> eq(x.get("enterpriseId"), e.get("enterpriseId")));
            JSONObject any = c != null ? c : mine.isEmpty() ? null : mine.get(0);
            if (c != null) { v.put("storeName", c.get("storeName")); v.put("cateringEnterpriseId", c.get("cateringEnterpriseId")); }
            v.put("address", c != null ? c.get("address") : e.get("regAddress"));
            if (v.get("safetyLevel") == null) v.put("safetyLevel", "32_000002");
            if (v.get("lat") == null) { v.put("lat", any == null ? 0.0 : any.get("lat")); v.put("lng", any == null ? 0.0 : any.get("lng")); }
            return v;
        });
        on("superviseEnterprise/searchList", r -> page(r, find("enterprises", e -> like(e, r.s("name"), "enterpriseName")).stream()
                .map(e -> { JSONObject v = db.deco(e); v.put("address", e.get("regAddress")); return v; }).collect(Collectors.toList())));
        on("superviseEnterprise/generateCode", r -> {
            JSONObject e = must("enterprises", r.s("enterpriseId"), "企业不存在");
            String addr = e.getString("qrcodeAddress") != null ? e.getString("qrcodeAddress") : "qrcode/e" + e.get("enterpriseId") + ".png";
            db.blobs.put(addr, Store.code("enterpriseId=" + e.get("enterpriseId")));
            e.put("qrcodeAddress", addr);
            return addr;
        });
        on("cameraEquip/list", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : camerasOf(r)) for (Object o : c.getJSONArray("cameraList")) {
                JSONObject cam = (JSONObject) o;
                out.add(obj("cameraCode", cam.get("cameraCode"), "name", cam.get("cameraName")));
            }
            return out;
        });
        // The returned stream address is built only from the camera code under one fixed host and
        // port, so it is the same for every camera except for the code.
        on("cameraEquip/findOneUrl", r -> {
            String code = req(r, "cameraCode", "请选择摄像头");
            for (JSONObject c : db.all("caterings")) if (c.getJSONArray("cameraList") != null) for (Object o : c.getJSONArray("cameraList")) {
                JSONObject cam = (JSONObject) o;
                if (code.equals(cam.getString("cameraCode")))
                    return obj("cameraCode", code, "name", cam.get("cameraName"), "vedioUrl", "rtsp://backend.example:8554/live/" + code);
            }
            throw new Fail("未找到该摄像头");
        });
        on("enterEvaluateInfo/appList", r -> {
            JSONObject me = r.user;
            String ce = r.s("cateringEnterpriseId"), en = r.s("enterpriseId");
            List<JSONObject> l = find("comments", c -> (ce != null ? eq(c.get("cateringEnterpriseId"), ce) : eq(c.get("enterpriseId"), en))
                    && (c.getIntValue("status") == 1 || me != null && eq(c.get("userId"), me.get("userId"))));
            return new JSONArray(new ArrayList<>(deco(newest(l, "evaluateTime"))));
        });
        on("enterEvaluateInfo/getStatus", r -> obj("status", db.seed.getJSONObject("settings").getIntValue("evaluateStatus")));
        on("enterEvaluateInfo/addFromApp", r -> {
            JSONObject me = r.me();
            String text = req(r, "evaluateContent", "请输入评价内容");
            Double level = r.d("evaluateLevel");
            if (level == null || level < 0 || level > 5) throw new Fail("请选择评分");
            if (r.s("cateringEnterpriseId") == null && r.s("enterpriseId") == null) throw new Fail("请选择评价对象");
            db.add("comments", obj("cateringEnterpriseId", r.i("cateringEnterpriseId"), "enterpriseId", r.i("enterpriseId"), "userId", me.get("userId"),
                    "evaluateLevel", level, "evaluateContent", text, "evaluateTime", Store.now(), "status", 0));
            return Reply.ok(null).msg("评价已提交，待审核");
        });
    }

    JSONObject shopOf(Req r) {
        if (r.s("cateringEnterpriseId") != null) return must("caterings", r.s("cateringEnterpriseId"), "餐厅不存在");
        return shops().stream().filter(c -> eq(c.get("enterpriseId"), r.s("enterpriseId"))).findFirst().orElseThrow(() -> new Fail("餐厅不存在"));
    }

    List<JSONObject> camerasOf(Req r) {
        Predicate<JSONObject> p = r.s("cateringEnterpriseId") != null ? c -> eq(c.get("cateringEnterpriseId"), r.s("cateringEnterpriseId"))
                : c -> eq(c.get("enterpriseId"), r.s("enterpriseId")) && "34_000003".equals(c.getString("chkStatus"));
        return find("caterings", c -> p.test(c) && c.getJSONArray("cameraList") != null);
    }

    // ---- 群宴: filings, assignment, on-site guidance

    /** 24_000001 (待指定) whose meal day has passed reads as 24_000004 (已过期). */
    static String partStatus(JSONObject p) {
        String s = p.getString("status"), eat = p.getString("eatTimeStr");
        return "24_000001".equals(s) && eat != null && eat.length() >= 10 && eat.substring(0, 10).compareTo(Store.today()) < 0 ? "24_000004" : s;
    }

    JSONObject partView(JSONObject p) {
        JSONObject v = new JSONObject(new java.util.LinkedHashMap<>(p));
        JSONObject guide = (JSONObject) v.remove("guide");
        if (guide != null) v.put("chkTimeStr", guide.get("chkTimeStr"));
        v.put("status", partStatus(p));
        if (v.get("foodResourceList") == null) v.put("foodResourceList", Store.copy(db.all("foodSources")));
        JSONArray menu = new JSONArray();
        for (Object id : ints(p.getJSONArray("menuImgList"))) menu.add(obj("imgId", id, "imageurl", db.fileName(id)));
        v.put("menuList", menu);
        v.remove("menuImgList");
        return db.deco(v);
    }

    List<JSONObject> parts(Req r, Predicate<JSONObject> scope, String statusKey) {
        Set<String> codes = r.codes(statusKey);
        List<JSONObject> l = find("parts", p -> scope.test(p) && like(p, r.s("name"), "organizerName", "address")
                && (codes == null || codes.contains(partStatus(p)) || codes.contains(String.valueOf(p.get("guideStatus")))));
        return newest(l, "partId").stream().map(this::partView).collect(Collectors.toList());
    }

    JSONObject ownPart(Req r) {
        JSONObject p = must("parts", r.s("partId"), "群宴备案不存在");
        if (!eq(p.get("userId"), r.me().get("userId"))) throw new Fail("只能操作本人的群宴备案");
        String s = partStatus(p);
        if (!s.equals("24_000001") && !s.equals("24_000004")) throw new Fail("该群宴已指定指导人员，不能操作");
        return p;
    }

    void partFields(Req r, JSONObject p) {
        for (String k : List.of("organizerName", "organizerPhone", "countyCode", "streetCode", "address", "eatType", "eatTimeStr",
                "undertakeType", "undertakeName", "undertakePhone", "sourceWater", "disinfectMethod", "description"))
            if (r.has(k)) p.put(k, r.s(k));
        if (r.has("eatNum")) {
            Integer n = r.i("eatNum");
            if (n == null || n <= 0) throw new Fail("就餐人数格式有误");
            p.put("eatNum", n);
        }
        if (r.has("isToxicHarmful")) p.put("isToxicHarmful", r.i("isToxicHarmful", 0));
        if (r.has("foodResourceList")) p.put("foodResourceList", r.list("foodResourceList"));
        if (r.has("menuImgList")) p.put("menuImgList", ints(r.list("menuImgList")));
        String[][] need = {{"organizerName", "请填写举办者姓名"}, {"organizerPhone", "请填写举办者电话"}, {"countyCode", "请选择区县"},
                {"eatTimeStr", "请选择就餐时间"}};
        for (String[] n : need) if (p.get(n[0]) == null) throw new Fail(n[1]);
    }

    void qunyan() {
        on("partmgrPartInfo/list", r -> {
            JSONObject me = r.me();
            return page(r, parts(r, p -> eq(p.get("userId"), me.get("userId")) || inScope(me, p.get("countyCode")), "statusList"));
        });
        on("partmgrPartCheck/list", r -> {
            JSONObject me = r.me();
            need(me, SUPERVISORS);
            return page(r, parts(r, p -> inScope(me, p.get("countyCode")), "statusList"));
        });
        on("partmgrPartCheck/guideList", r -> {
            JSONObject me = r.me();
            return page(r, parts(r, p -> p.get("guideStatus") != null && (HELPER.equals(type(me)) ? eq(p.get("guideUserId"), me.get("userId"))
                    : inScope(me, p.get("countyCode"))), "guideStatusList"));
        });
        on("partmgrPartInfo/detail", r -> { r.me(); return partView(must("parts", r.s("partId"), "群宴备案不存在")); });
        on("partmgrPartInfo/foodSourceList", r -> { r.me(); return Store.copy(db.all("foodSources")); });
        on("partmgrPartInfo/save", r -> {
            JSONObject me = r.me(), p = obj("userId", me.get("userId"), "status", "24_000001", "createdAt", Store.now());
            partFields(r, p);
            db.add("parts", p);
            notifyStaff(OFFICE, p.get("countyCode"), "31_000001", "有新的群宴备案待分配：" + p.get("organizerName") + " " + p.get("eatTimeStr"), p.get("partId"));
            return Reply.ok(obj("partId", p.get("partId"))).msg("添加成功");
        });
        on("partmgrPartInfo/update", r -> {
            JSONObject p = ownPart(r), copy = (JSONObject) p.clone();
            partFields(r, copy);
            p.putAll(copy);
            return Reply.ok(obj("partId", p.get("partId"))).msg("修改成功");
        });
        on("partmgrPartInfo/delete", r -> {
            db.remove("parts", ownPart(r).get("partId"));
            return Reply.ok(null).msg("删除成功");
        });
        on("partmgrPartCheck/guidePersonList", r -> {
            r.me();
            JSONObject p = must("parts", r.s("partId"), "群宴备案不存在");
            List<JSONObject> all = find("users", u -> HELPER.equals(type(u)) && !u.getBooleanValue("cancelled"));
            List<JSONObject> local = all.stream().filter(u -> eq(u.get("countyCode"), p.get("countyCode"))).collect(Collectors.toList());
            JSONArray out = new JSONArray();
            for (JSONObject u : local.isEmpty() ? all : local) out.add(obj("userId", u.get("userId"), "custName", u.get("custName")));
            return out;
        });
        on("partmgrPartCheck/assignInstructor", r -> {
            need(r.me(), SUPERVISORS);
            JSONObject p = must("parts", r.s("partId"), "群宴备案不存在");
            JSONObject g = db.get("users", r.s("userId"));
            if (g == null || !HELPER.equals(type(g))) throw new Fail("请选择指导人员");
            String s = partStatus(p);
            if (!s.equals("24_000001") && !s.equals("24_000002")) throw new Fail("该群宴当前不能分配");
            p.put("status", "24_000002");
            p.put("guideStatus", "25_000001");
            p.put("guideUserId", g.get("userId"));
            p.put("custName", g.get("custName"));
            p.put("guidanceTimeStr", req(r, "guidanceTimeStr", "请选择指导时间"));
            notify(g.get("userId"), "31_000002", "您有新的群宴指导任务：" + p.get("organizerName") + " " + p.get("eatTimeStr"), p.get("partId"));
            return Reply.ok(null).msg("分配成功");
        });
        on("partmgrPartCheck/detail", r -> {
            r.me();
            JSONObject p = must("parts", r.s("partId"), "群宴备案不存在");
            JSONObject g = p.getJSONObject("guide") == null ? new JSONObject() : p.getJSONObject("guide");
            JSONObject v = obj("partId", p.get("partId"), "custName", p.get("custName"), "guideStatus", p.get("guideStatus"),
                    "eatTimeStr", p.get("eatTimeStr"), "guidanceTimeStr", p.get("guidanceTimeStr"), "isToxicHarmful", p.getIntValue("isToxicHarmful"));
            for (String k : POINTS) v.put(k, 0);
            v.putAll(g);
            JSONArray names = new JSONArray();
            for (Object id : ints(g.getJSONArray("imageIds"))) if (db.fileName(id) != null) names.add(db.fileName(id));
            v.put("imageNames", names);
            v.remove("imageIds");
            return db.deco(v);
        });
        on("partmgrPartCheck/fieldGuidance", r -> {
            JSONObject me = r.me();
            need(me, OFFICE, HELPER);
            JSONObject p = must("parts", r.s("partId"), "群宴备案不存在");
            if (!"25_000001".equals(p.getString("guideStatus"))) throw new Fail("该群宴不在待指导状态");
            String eat = p.getString("eatTimeStr");
            if (eat == null || eat.substring(0, Math.min(10, eat.length())).compareTo(Store.today()) > 0) throw new Fail("未到群宴指导时间");
            JSONObject g = obj("chkUserId", me.get("userId"));
            for (String k : r.p.keySet()) if (k.startsWith("is") && r.i(k) != null) g.put(k, r.i(k));
            for (String k : List.of("custName", "chkTimeStr", "chkAddress", "description")) g.put(k, r.s(k));
            if (g.get("chkTimeStr") == null) g.put("chkTimeStr", Store.now().substring(0, 16));
            g.put("imageIds", ints(r.list("imageIds")));
            p.put("guide", g);
            p.put("guideStatus", "25_000002");
            p.put("status", "24_000003");
            notify(p.get("userId"), "31_000005", "您的群宴备案（" + p.get("eatTimeStr") + "）已完成现场指导。", p.get("partId"));
            return Reply.ok(null).msg("指导成功");
        });
    }

    // ---- 我的: messages, flow-cook applications and approvals, restaurant approvals

    void my() {
        on("messegeTipsReceive/list", r -> {
            JSONObject me = r.me();
            return page(r, deco(newest(find("messages", m -> eq(m.get("userId"), me.get("userId"))), "messId")));
        });
        on("messegeTipsReceive/unread", r -> {
            JSONObject me = r.me();
            return (int) db.all("messages").stream().filter(m -> eq(m.get("userId"), me.get("userId")) && m.getIntValue("isRead") == 0).count();
        });
        on("messegeTipsReceive/read", r -> { myMessage(r).put("isRead", 1); return Reply.ok(null); });
        on("messegeTipsReceive/delete", r -> { db.remove("messages", myMessage(r).get("messId")); return Reply.ok(null).msg("删除成功"); });

        on("myFlowCookInfo/detail", r -> {
            JSONObject me = r.me();
            String uid = r.s("userId") != null ? r.s("userId") : me.getString("userId");
            JSONObject c = find("flowcooks", f -> eq(f.get("userId"), uid)).stream().findFirst().orElseThrow(() -> new Fail("暂无认证信息"));
            return cookView(c);
        });
        on("myFlowCookInfo/commitAuth", r -> {
            JSONObject me = r.me();
            JSONObject c = find("flowcooks", f -> eq(f.get("userId"), me.get("userId"))).stream().findFirst().orElse(null);
            if (c != null && "26_000001".equals(c.getString("status"))) throw new Fail("认证审核中，请勿重复提交");
            JSONObject n = obj("userId", me.get("userId"));
            for (String k : List.of("nickName", "phone", "custName", "idNumber", "countyCode", "streetCode", "qq", "email")) n.put(k, r.s(k));
            for (String k : List.of("headPortrait", "licenceImg01", "licenceImg02")) if (r.i(k) != null && db.fileName(r.i(k)) != null) n.put(k, r.i(k));
            String[][] need = {{"custName", "请输入真实姓名"}, {"idNumber", "请输入身份证号码"}, {"countyCode", "请选择地区"}, {"licenceImg01", "请上传证件"}};
            for (String[] x : need) if (n.get(x[0]) == null) throw new Fail(x[1]);
            n.put("status", "26_000001");
            n.put("applyTime", Store.now());
            if (c == null) db.add("flowcooks", n);
            else { n.put("cookId", c.get("cookId")); c.clear(); c.putAll(n); }
            for (String k : List.of("nickName", "phone", "custName", "idNumber", "countyCode", "streetCode", "qq", "email", "headPortrait"))
                if (n.get(k) != null) me.put(k, n.get(k));
            return Reply.ok(null).msg("提交成功");
        });
        on("myFlowCookCheck/list", r -> {
            JSONObject me = r.me();
            need(me, SUPERVISORS);
            Set<String> codes = r.codes("statusList");
            return page(r, newest(find("flowcooks", f -> inScope(me, f.get("countyCode")) && in(codes, f.get("status"))
                    && like(f, r.s("name"), "custName", "phone", "nickName")), "applyTime").stream().map(this::cookView).collect(Collectors.toList()));
        });
        on("myFlowCookCheck/save", r -> {
            need(r.me(), SUPERVISORS);
            JSONObject c = must("flowcooks", r.s("cookId"), "认证申请不存在");
            if (!"26_000001".equals(c.getString("status"))) throw new Fail("该申请已审核");
            String st = r.s("chkStatus"), op = r.s("chkOpinion");
            if (!"26_000002".equals(st) && !"26_000003".equals(st)) throw new Fail("审核结果有误");
            if (st.equals("26_000003") && op == null) throw new Fail("请填写拒绝理由");
            c.put("status", st);
            c.put("chkOpinion", op == null ? "" : op);
            c.put("chkTime", Store.now());
            JSONObject u = db.get("users", c.get("userId"));
            if (u != null) u.put("isAuth", st.equals("26_000002") ? 1 : 0);
            notify(c.get("userId"), "31_000003", st.equals("26_000002") ? "您的流动厨师认证已通过。" : "您的流动厨师认证未通过：" + op, c.get("cookId"));
            return Reply.ok(null).msg("审核成功");
        });

        on("myCateringEnterpriseCheck/list", r -> {
            JSONObject me = r.me();
            need(me, SUPERVISORS);
            Set<String> codes = r.codes("chkStatusList");
            return page(r, newest(find("caterings", c -> !"34_000001".equals(c.getString("chkStatus")) && inScope(me, c.get("countyCode"))
                    && in(codes, c.get("chkStatus")) && like(c, r.s("name"), "storeName", "cateringEnterpriseName")), "applyTime")
                    .stream().map(this::eateryView).collect(Collectors.toList()));
        });
        on("myCateringEnterpriseCheck/save", r -> {
            need(r.me(), SUPERVISORS);
            JSONObject c = must("caterings", r.s("cateringEnterpriseId"), "餐饮企业不存在");
            if (!"34_000002".equals(c.getString("chkStatus"))) throw new Fail("该申请不在审核中");
            String st = r.s("chkStatus");
            if (!"34_000003".equals(st) && !"34_000004".equals(st)) throw new Fail("审核结果有误");
            c.put("chkStatus", st);
            c.put("chkOpinion", r.s("chkOpinion") == null ? "" : r.s("chkOpinion"));
            c.put("chkTime", Store.now());
            if (st.equals("34_000003")) {
                String addr = "c" + c.get("cateringEnterpriseId") + ".png";
                db.blobs.put("qrcode/" + addr, Store.code("cateringEnterpriseId=" + c.get("cateringEnterpriseId")));
                c.put("qrcodeAddress", addr);
                c.putIfAbsent("safetyLevel", "32_000002");
                c.putIfAbsent("isBks", 0);
            }
            notify(c.get("userId"), "31_000007", "您的餐饮企业入驻申请（" + c.get("storeName") + "）" + (st.equals("34_000003") ? "已通过审核。"
                    : "未通过审核：" + c.get("chkOpinion")), c.get("cateringEnterpriseId"));
            return Reply.ok(null).msg("审核成功");
        });
        on("myCateringEnterpriseMessage/save", r -> {
            JSONObject me = r.me(), c = must("caterings", r.s("cateringEnterpriseId"), "餐饮企业不存在");
            if (!eq(c.get("userId"), me.get("userId")) && !isStaff(me)) throw new Fail("无操作权限");
            c.put("content", req(r, "content", "请输入内容"));
            return Reply.ok(null).msg("发布成功");
        });
    }

    JSONObject myMessage(Req r) {
        JSONObject m = must("messages", r.s("messId"), "消息不存在");
        if (!eq(m.get("userId"), r.me().get("userId"))) throw new Fail("消息不存在");
        return m;
    }

    JSONObject cookView(JSONObject c) {
        JSONObject v = db.deco(c);
        for (String k : List.of("headPortrait", "licenceImg01", "licenceImg02")) if (c.get(k) != null) v.put(k + "Name", db.fileName(c.get(k)));
        return v;
    }

    // ---- my restaurants (the add-store steps), enterprises, cameras, inspections, staff evaluations

    /** A restaurant as the app's Eatery: the seven picture lists and cameraList never null, status always set. */
    JSONObject eateryView(JSONObject c) {
        JSONObject v = new JSONObject(new java.util.LinkedHashMap<>(c));
        for (String k : IMG_LISTS) if (v.get(k) == null) v.put(k, new JSONArray());
        if (v.get("cameraList") == null) v.put("cameraList", new JSONArray());
        v.putIfAbsent("chkStatus", "34_000001");
        JSONObject e = db.get("enterprises", c.get("enterpriseId"));
        if (e != null) v.put("enterpriseName", e.get("enterpriseName"));
        return db.deco(v);
    }

    JSONObject ownShop(Req r, boolean editing) {
        JSONObject c = must("caterings", r.s("cateringEnterpriseId"), "餐饮企业不存在");
        if (!eq(c.get("userId"), r.me().get("userId"))) throw new Fail("只能操作本人的餐饮企业");
        if (editing && "34_000002".equals(c.getString("chkStatus"))) throw new Fail("审核中，不能修改或删除");
        return c;
    }

    /** One add-store step: checks, then writes the fields into the sent restaurant (or a new one) and marks the step done. */
    Reply step(Req r, boolean update, String finish, String[] fields, String[] lists, String[][] need) {
        JSONObject me = r.me();
        for (String[] n : need) if (r.s(n[0]) == null) throw new Fail(n[1]);
        JSONObject c;
        if (r.i("cateringEnterpriseId", 0) > 0) c = ownShop(r, true);
        else if (update) throw new Fail("缺少餐饮企业编号");
        else {
            c = obj("userId", me.get("userId"), "chkStatus", "34_000001", "finishStatus1", 0, "finishStatus2", 0, "finishStatus3", 0, "createdAt", Store.now());
            db.add("caterings", c);
        }
        for (String k : fields) if (r.has(k)) c.put(k, r.s(k));
        for (String k : lists) if (r.has(k)) c.put(k, strings(r.list(k)));
        c.put(finish, 1);
        return Reply.ok(obj("cateringEnterpriseId", c.get("cateringEnterpriseId"))).msg("保存成功");
    }

    Reply licence(Req r, boolean update) {
        JSONObject e = db.get("enterprises", r.s("enterpriseId"));
        if (e == null) throw new Fail("请选择企业");
        Reply rep = step(r, update, "finishStatus1", new String[]{"cateringEnterpriseName", "legalPersonName", "legalPersonPhone", "legalPersonIdcard"},
                new String[]{"licenceImgList", "permitImgList"}, new String[][]{{"legalPersonName", "请填写法人姓名"}, {"legalPersonPhone", "请填写法人电话"}});
        JSONObject c = db.get("caterings", ((JSONObject) rep.data).get("cateringEnterpriseId"));
        c.put("enterpriseId", e.get("enterpriseId"));
        c.putIfAbsent("cateringEnterpriseName", e.get("enterpriseName"));
        return rep;
    }

    Reply store(Req r, boolean update) {
        Reply rep = step(r, update, "finishStatus2", new String[]{"storeName", "contacts", "telphone", "bizTime1", "bizTime2", "countyCode",
                "streetCode", "address", "summary", "uniformCreditCode"}, new String[]{"storeImgList"},
                new String[][]{{"storeName", "请填写餐厅名称"}, {"telphone", "请填写餐厅电话"}, {"address", "请填写详细地址"}, {"countyCode", "请选择区县"}});
        JSONObject c = db.get("caterings", ((JSONObject) rep.data).get("cateringEnterpriseId"));
        for (String k : List.of("lat", "lng")) if (r.d(k) != null && r.d(k) != 0) c.put(k, r.d(k));
        return rep;
    }

    Reply security(Req r, boolean update) {
        return step(r, update, "finishStatus3", new String[0], new String[]{"securityImgList", "healthImgList", "rubbishImgList", "disinfectImgList"}, new String[0][]);
    }

    Reply devices(Req r) {
        JSONObject c = ownShop(r, false);
        String type = req(r, "deviceType", "请选择设备类型");
        JSONArray cams = new JSONArray();
        for (Object o : r.list("cameraList") == null ? new JSONArray() : r.list("cameraList")) {
            JSONObject cam = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
            if (cam.getString("cameraCode") == null || cam.getString("cameraCode").isEmpty() || cam.getString("cameraName") == null
                    || cam.getString("cameraName").isEmpty()) throw new Fail("摄像头信息未填写完成");
            cams.add(obj("cameraCode", cam.getString("cameraCode"), "cameraName", cam.getString("cameraName")));
        }
        if (cams.isEmpty()) throw new Fail("请添加摄像头");
        c.put("deviceType", type);
        c.put("deviceCode", r.s("deviceCode"));
        c.put("cameraList", cams);
        c.put("finishStatus4", "1");
        return Reply.ok(null).msg("保存成功");
    }

    void stores() {
        on("myCateringEnterprise/list", r -> {
            JSONObject me = r.me();
            return page(r, newest(find("caterings", c -> eq(c.get("userId"), me.get("userId"))), "cateringEnterpriseId")
                    .stream().map(this::eateryView).collect(Collectors.toList()));
        });
        on("myCateringEnterprise/detail", r -> { r.me(); return eateryView(must("caterings", r.s("cateringEnterpriseId"), "餐饮企业不存在")); });
        on("myCateringEnterprise/delete", r -> {
            db.remove("caterings", ownShop(r, true).get("cateringEnterpriseId"));
            return Reply.ok(null).msg("删除成功");
        });
        on("myCateringEnterprise/commitAuth", r -> {
            JSONObject c = ownShop(r, true);
            if ("34_000003".equals(c.getString("chkStatus"))) throw new Fail("该餐饮企业已通过审核");
            if (c.getIntValue("finishStatus1") != 1 || c.getIntValue("finishStatus2") != 1 || c.getIntValue("finishStatus3") != 1) throw new Fail("请先完善信息");
            c.put("chkStatus", "34_000002");
            c.put("applyTime", Store.now());
            c.remove("chkOpinion");
            notifyStaff(OFFICE, c.get("countyCode"), "31_000006", "有新的餐饮企业入驻申请：" + c.get("storeName"), c.get("cateringEnterpriseId"));
            return Reply.ok(null).msg("提交成功，请等待审核");
        });
        on("myCateringEnterprise/queryByName", r -> page(r, find("enterprises", e -> like(e, r.s("name"), "enterpriseName")).stream()
                .map(e -> obj("enterpriseId", e.get("enterpriseId"), "enterpriseName", e.get("enterpriseName"),
                        "cateringEnterpriseName", e.get("enterpriseName"), "address", e.get("regAddress"))).collect(Collectors.toList())));
        on("enterpriseInfo/food/saveSort", r -> {
            JSONObject me = r.me();
            String name = req(r, "enterpriseName", "请输入企业名称"), type = req(r, "enterpriseType", "请选择企业类型");
            if (!find("enterprises", e -> name.equals(e.getString("enterpriseName"))).isEmpty()) throw new Fail("该企业已存在");
            JSONObject e = db.add("enterprises", obj("enterpriseName", name, "enterpriseType", type, "creatorId", me.get("userId"), "createdAt", Store.now()));
            return Reply.ok(obj("enterpriseId", e.get("enterpriseId"), "enterpriseName", name)).msg("添加成功");
        });
        on("myCateringEnterprise/saveLicence", r -> licence(r, false));
        on("myCateringEnterprise/updateLicence", r -> licence(r, true));
        on("myCateringEnterprise/saveStore", r -> store(r, false));
        on("myCateringEnterprise/updateStore", r -> store(r, true));
        on("myCateringEnterprise/saveSecurity", r -> security(r, false));
        on("myCateringEnterprise/updateSecurity", r -> security(r, true));
        for (String kind : List.of("nvr", "other", "ipc"))
            on("generatorNo/" + kind, r -> {
                r.me();
                return kind.toUpperCase() + String.format("%04d%04d", r.i("cateringEnterpriseId", 0), db.count(kind));
            });
        on("myCateringEnterpriseDevice/save", this::devices);
        on("myCateringEnterpriseDevice/update", this::devices);

        on("myCheck/list", r -> {
            JSONObject me = r.me();
            Set<String> codes = r.codes("checkResultList");
            return page(r, newest(find("checks", c -> eq(c.get("userId"), me.get("userId")) && in(codes, c.get("checkResult"))
                    && like(c, r.s("storeName"), "storeName")), "checkId"));
        });
        on("myCheck/detail", r -> { r.me(); return must("checks", r.s("checkId"), "检查记录不存在").clone(); });
        on("myCheck/save", r -> {
            JSONObject me = r.me();
            JSONObject c = must("caterings", r.s("cateringEnterpriseId"), "请选择检查门店");
            String addr = req(r, "checkAddress", "请获取检查地点"), item = req(r, "checkItem", "请填写检查事项");
            JSONArray imgs = strings(r.list("imgList"));
            if (imgs.isEmpty()) throw new Fail("请上传现场检查照片");
            Integer res = r.i("checkResult");
            if (res == null || res < 0 || res > 1) throw new Fail("请选择检查结果");
            db.add("checks", obj("userId", me.get("userId"), "cateringEnterpriseId", c.get("cateringEnterpriseId"), "storeName", c.get("storeName"),
                    "checkUser", r.s("checkUser") != null ? r.s("checkUser") : me.get("custName"),
                    "checkTimeStr", r.s("checkTimeStr") != null ? r.s("checkTimeStr") : Store.now(), "checkAddress", addr, "checkItem", item,
                    "checkResult", res, "imgList", imgs));
            return Reply.ok(null).msg("添加成功");
        });
        on("myCheck/storeList", r -> { r.me(); return page(r, shops().stream().filter(c -> like(c, r.s("storeName"), "storeName"))
                .map(this::shopView).collect(Collectors.toList())); });

        on("evaluatePost/list", r -> {
            r.me();
            return page(r, newest(find("posts", p -> eq(p.get("cateringEnterpriseId"), r.s("cateringEnterpriseId"))
                    && like(p, r.s("postName"), "postName")), "postId").stream().map(p -> postView(p, false)).collect(Collectors.toList()));
        });
        on("evaluatePost/delete", r -> { r.me(); return db.remove("posts", r.s("postId")) ? Reply.ok(null).msg("删除成功") : Reply.fail("岗位测评不存在"); });
        on("evaluatePost/detail", r -> { r.me(); return postView(must("posts", r.s("postId"), "岗位测评不存在"), true); });
        on("evaluatePost/save", r -> {
            r.me();
            JSONObject c = must("caterings", r.s("cateringEnterpriseId"), "餐饮企业不存在");
            String name = req(r, "postName", "请输入岗位名称");
            JSONArray titles = r.list("titleList");
            if (titles == null || titles.isEmpty()) throw new Fail("请添加测评题目");
            String qualify = req(r, "qualify", "请选择合格标准");
            JSONArray list = new JSONArray();
            for (Object o : titles) {
                JSONObject t = (JSONObject) o;
                list.add(obj("titleNo", t.getIntValue("titleNo"), "titleContent", t.get("titleContent"), "optionA", t.get("optionA"),
                        "optionB", t.get("optionB"), "optionC", t.get("optionC"), "answerList", strings(t.getJSONArray("answerList"))));
            }
            db.add("posts", obj("cateringEnterpriseId", c.get("cateringEnterpriseId"), "postName", name, "qualify", qualify,
                    "createdAt", Store.now(), "titleList", list, "evaluateResult", new JSONArray()));
            return Reply.ok(null).msg("添加成功");
        });
        on("evaluatePost/listByUser", r -> {
            JSONObject me = r.me();
            return page(r, newest(find("posts", p -> eq(p.get("cateringEnterpriseId"), r.s("cateringEnterpriseId"))), "postId").stream().map(p -> {
                JSONObject v = postView(p, false);
                v.put("evaluateStatus", p.getJSONArray("evaluateResult").stream().anyMatch(x -> eq(((JSONObject) x).get("userId"), me.get("userId"))) ? 1 : 0);
                return v;
            }).collect(Collectors.toList()));
        });
    }

    /** A post; lists leave out the questions (and their answers), the detail has them. */
    JSONObject postView(JSONObject p, boolean full) {
        JSONObject v = db.deco(p);
        v.put("titleNum", p.getJSONArray("titleList") == null ? 0 : p.getJSONArray("titleList").size());
        if (!full) { v.remove("titleList"); v.remove("evaluateResult"); }
        return v;
    }
}
