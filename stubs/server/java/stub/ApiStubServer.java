/*
 * Stand-in for the app's API servers: the main API (ApiConfig's host) and the shop API (ShopApiClient's host)
 * are both served here, on one port of 127.0.0.1, from the data in stub-data.json. Every answer is computed
 * from the request and the stored data; what a request changes is kept in memory until reset() or stop().
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class ApiStubServer {
    /** Main API paths answered without a KM-Token. */
    static final Set<String> OPEN_PATHS = new HashSet<>(Arrays.asList("api/user/login", "api/user/sns_login/app",
            "api/user/sms_code/send", "api/user/public/password_reset", "api/home/index/get_version"));
    /** UserInfo keys a profile update may not set: they are the server's, or have their own request. */
    static final Set<String> READ_ONLY = new HashSet<>(Arrays.asList("id", "mobile", "password", "token", "level",
            "level_name", "buy_level", "is_bank_check", "is_delete_account", "web_domain", "wmp_domain",
            "province_name", "city_name"));
    static final int PAGE_SIZE = 10;

    final HttpServer server;
    final SecureRandom random = new SecureRandom();
    JsonObject data;
    /** token -> user id */
    final Map<String, String> tokens = new HashMap<>();
    /** phone -> last code sent */
    final Map<String, String> smsCodes = new HashMap<>();
    /** path -> bytes */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** user id -> Auth record */
    final Map<String, JsonObject> verifications = new HashMap<>();

    ApiStubServer(HttpServer server) {
        this.server = server;
    }

    public static ApiStubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ApiStubServer stub = new ApiStubServer(http);
        stub.reset();
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer stub = start(Integer.getInteger("api.stub.port", 8099));
        System.out.println("API stand-in listening on " + stub.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads the data file and forgets tokens, sms codes, uploads and verifications. */
    public synchronized void reset() {
        String file = System.getProperty("api.stub.data");
        String text;
        try (InputStream in = file != null ? Files.newInputStream(Paths.get(file))
                : ApiStubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) throw new IOException("stub-data.json is not on the class path");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in data", e);
        }
        data = JsonParser.parseString(text.replace("${host}", url())).getAsJsonObject();
        tokens.clear();
        smsCodes.clear();
        uploads.clear();
        verifications.clear();
    }

    /** The code last sent to that phone (the real server would text it), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The stored user record, with its password, or null. */
    public synchronized JsonObject user(String mobile) {
        JsonObject user = find(data.getAsJsonArray("users"), "mobile", mobile);
        return user == null ? null : user.deepCopy();
    }

    // ------------------------------------------------------------------ HTTP

    /** A request's path, query, form or JSON body, and the user its token names (null without one). */
    static class Request {
        String path;
        Map<String, String> params = new HashMap<>();
        JsonObject json;
        JsonObject user;
        String token;

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String jsonString(String name) {
            JsonElement e = json == null ? null : json.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }
    }

    /** A failed request: answered with this code and msg. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("img/")) {
                send(exchange, 200, "image/png", solidPng(path));
                return;
            }
            if (path.startsWith("uploads/")) {
                byte[] bytes = uploads.get(path);
                if (bytes == null) send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, isPng(bytes) ? "image/png" : "image/jpeg", bytes);
                return;
            }
            Request req = new Request();
            req.path = path;
            parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ((type != null && type.contains("json")) || body.trim().startsWith("{")) {
                req.json = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            } else {
                parseForm(body, req.params);
            }
            req.token = exchange.getRequestHeaders().getFirst("KM-Token");
            String userId = req.token == null ? null : tokens.get(req.token);
            req.user = userId == null ? null : find(data.getAsJsonArray("users"), "id", userId);

            JsonObject reply;
            try {
                if (!path.startsWith("api/index/") && !OPEN_PATHS.contains(path) && req.user == null) {
                    throw new Fail(10001, "登录已过期，请重新登录");
                }
                reply = route(req);
            } catch (Fail f) {
                reply = envelope(f.code, f.getMessage(), null);
            }
            if (reply == null) {
                send(exchange, 404, "application/json; charset=utf-8",
                        envelope(0, "接口不存在", null).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json; charset=utf-8",
                    envelope(0, "服务器错误：" + e, null).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject route(Request req) throws Fail {
        if (req.path.startsWith("api/region/region_id/")) {
            return regions(req.path.substring("api/region/region_id/".length()));
        }
        switch (req.path) {
            case "api/user/login": return login(req);
            case "api/user/sns_login/app": throw new Fail(0, "暂不支持微信登录，请使用手机号和密码登录");
            case "api/user/sms_code/send": return sendSmsCode(req.param("phone"));
            case "api/user/public/password_reset": return resetPassword(req);
            case "api/profile/get": return ok(profile(req.user, req.token), "");
            case "api/profile/update": return req.json != null ? updateProfile(req) : bindMobile(req);
            case "api/user/veriface/verifyv2": return verify(req);
            case "api/user/veriface/id_card": return idCard(req);
            case "api/user/public/upload_image": return uploadImage(req.param("image"));
            case "api/user/public/work_list": return ok(data.get("work_list"), "");
            case "api/home/marquee/main": return marquee(req.params.get("type"));
            case "api/home/index/income_tip": return ok(data.get("income_tips"), "");
            case "api/home/index/ad_conf_list": return ok(data.get("home_config"), "");
            case "api/home/index/get_version": return ok(data.get("version"), "");
            case "api/home/web_domain": return ok(object("domain", data.get("web_domain")), "");
            case "api/owner/owner/userList": return ok(new JsonObject(), "");
            case "api/article/index/index": return ok(data.get("article_categories"), "");
            case "api/article/index/article_list": return articles(req.intParam("cate_id", -1), req.intParam("page", 1));
            case "api/index/index": return mallHome();
            case "api/index/goods_detail": return goodsDetail(req.param("gid"));
            case "api/index/search_goods": return searchGoods(req);
            case "api/index/category": return ok(data.get("goods_categories"), "");
            default: return null;
        }
    }

    // ------------------------------------------------------------------ account

    JsonObject login(Request req) throws Fail {
        JsonObject user = find(data.getAsJsonArray("users"), "mobile", req.param("username"));
        if (user == null || !string(user, "password").equals(req.params.get("password"))) {
            throw new Fail(0, "手机号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, string(user, "id"));
        return ok(profile(user, token), "登录成功");
    }

    /** The user as UserInfo: the stored record without its password, with the request's token. */
    static JsonObject profile(JsonObject user, String token) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.addProperty("token", token);
        return info;
    }

    JsonObject sendSmsCode(String phone) throws Fail {
        checkPhone(phone);
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok(null, "验证码已发送");
    }

    JsonObject resetPassword(Request req) throws Fail {
        String mobile = req.param("mobile");
        checkPhone(mobile);
        JsonObject user = find(data.getAsJsonArray("users"), "mobile", mobile);
        if (user == null) throw new Fail(0, "该手机号未注册");
        checkSmsCode(mobile, req.param("verification_code"));
        String password = req.params.getOrDefault("password", "");
        if (password.isEmpty()) throw new Fail(0, "请输入新密码");
        if (!password.equals(req.params.get("password_confirm"))) throw new Fail(0, "两次输入的密码不一致");
        user.addProperty("password", password);
        return ok(null, "密码修改成功");
    }

    /** JSON body: stores the given non-null UserInfo fields; a new mobile needs its sms code. */
    JsonObject updateProfile(Request req) throws Fail {
        JsonObject user = req.user;
        String mobile = req.jsonString("mobile");
        if (!mobile.isEmpty() && !mobile.equals(string(user, "mobile"))) {
            changeMobile(user, mobile, req.jsonString("verification_code"), false);
        }
        for (Map.Entry<String, JsonElement> e : req.json.entrySet()) {
            if (!e.getValue().isJsonNull() && user.has(e.getKey()) && !READ_ONLY.contains(e.getKey())) {
                user.add(e.getKey(), e.getValue());
            }
        }
        JsonObject province = find(data.getAsJsonArray("regions"), "id", string(user, "province"));
        JsonObject city = find(data.getAsJsonArray("regions"), "id", string(user, "city"));
        user.addProperty("province_name", province == null ? "" : string(province, "name"));
        user.addProperty("city_name", city == null ? "" : string(city, "name"));
        return ok(new JsonPrimitive("保存成功"), "保存成功");
    }

    /** Form body: binds a new mobile to the token's user. */
    JsonObject bindMobile(Request req) throws Fail {
        changeMobile(req.user, req.param("mobile"), req.param("verification_code"), req.intParam("is_delete_account", 0) == 1);
        return ok(new JsonPrimitive("绑定成功"), "绑定成功");
    }

    /** Code -1 when the number is another account's and deleteOther is false; with true, that account goes. */
    void changeMobile(JsonObject user, String mobile, String code, boolean deleteOther) throws Fail {
        checkPhone(mobile);
        checkSmsCode(mobile, code);
        JsonArray users = data.getAsJsonArray("users");
        JsonObject other = find(users, "mobile", mobile);
        if (other != null && other != user) {
            if (!deleteOther) throw new Fail(-1, "该手机号已被其他帐号使用，继续操作将删除原帐号");
            String otherId = string(other, "id");
            users.remove(other);
            tokens.values().removeIf(otherId::equals);
            verifications.remove(otherId);
        }
        user.addProperty("mobile", mobile);
    }

    static void checkPhone(String phone) throws Fail {
        if (!phone.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号");
    }

    void checkSmsCode(String phone, String code) throws Fail {
        if (code.isEmpty()) throw new Fail(0, "请输入验证码");
        if (!code.equals(smsCodes.get(phone))) throw new Fail(0, "验证码错误");
    }

    // ------------------------------------------------------------------ real-name verification

    JsonObject verify(Request req) throws Fail {
        String name = req.jsonString("real_name");
        String idCard = req.jsonString("id_card").toUpperCase();
        if (name.isEmpty()) throw new Fail(0, "请输入真实姓名");
        if (!validIdCard(idCard)) throw new Fail(0, "身份证号码有误");
        String phone = req.jsonString("phone");
        // The three-step flow sends no code and its end date in phone; a code sent is checked.
        boolean threeStep = req.jsonString("code").isEmpty();
        if (!threeStep) {
            checkPhone(phone);
            checkSmsCode(phone, req.jsonString("code"));
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("realname", name);
        auth.addProperty("idcard", idCard);
        auth.addProperty("office", req.jsonString("org"));
        auth.addProperty("startDate", req.jsonString("date"));
        auth.addProperty("endDate", threeStep ? phone : req.jsonString("date2"));
        verifications.put(string(req.user, "id"), auth);
        return ok(null, "提交成功");
    }

    JsonObject idCard(Request req) throws Fail {
        JsonObject auth = verifications.get(string(req.user, "id"));
        if (auth == null) throw new Fail(0, "尚未实名认证");
        return ok(auth.deepCopy(), "已实名认证");
    }

    /** 18 characters: 17 digits and a check character (GB 11643). */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    // ------------------------------------------------------------------ uploads

    JsonObject uploadImage(String image) throws Fail {
        String text = image.replaceFirst("^data:[^,]*,", "").replaceAll("\\s", "");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new Fail(0, "图片格式错误");
        }
        if (bytes.length == 0) throw new Fail(0, "请选择图片");
        String path = "uploads/" + (uploads.size() + 1) + (isPng(bytes) ? ".png" : ".jpg");
        uploads.put(path, bytes);
        return ok(object("url", new JsonPrimitive(url() + path)), "上传成功");
    }

    static boolean isPng(byte[] bytes) {
        return bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }

    /** A 64x64 PNG of one colour, chosen by the path, for any image the data names. */
    static byte[] solidPng(String path) throws IOException {
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater())) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[] {8, 2, 0, 0, 0});
        pngChunk(out, "IHDR", header.toByteArray());
        pngChunk(out, "IDAT", raw.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void pngChunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ home, articles, regions

    JsonObject marquee(String type) throws Fail {
        JsonObject all = data.getAsJsonObject("marquee");
        JsonElement record = all.get(type == null || type.isEmpty() ? "DEFAULT" : type.toUpperCase());
        if (record == null) throw new Fail(0, "暂无公告");
        return ok(record, "");
    }

    /** Pages of ten from 1 (lower pages count as 1); past the end, an empty page. */
    JsonObject articles(int cateId, int page) {
        page = Math.max(page, 1);
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject article = e.getAsJsonObject();
            if (article.get("cate_id").getAsInt() != cateId) continue;
            if (index++ / PAGE_SIZE + 1 == page) {
                JsonObject item = article.deepCopy();
                item.remove("cate_id");
                list.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("current_page", page);
        result.add("data", list);
        return ok(result, "");
    }

    JsonObject regions(String id) throws Fail {
        int parent;
        try {
            parent = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new Fail(0, "地区编号有误");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("regions")) {
            if (e.getAsJsonObject().get("parent_id").getAsInt() == parent) list.add(e.deepCopy());
        }
        return ok(list, "");
    }

    // ------------------------------------------------------------------ shop

    JsonObject mallHome() {
        JsonObject home = data.getAsJsonObject("mall_home");
        JsonArray banner = new JsonArray();
        for (JsonElement e : home.getAsJsonArray("banner")) {
            JsonObject goods = find(data.getAsJsonArray("goods"), "gid", string(e.getAsJsonObject(), "gid"));
            if (goods == null) continue;
            JsonObject item = saleGoods(goods);
            item.add("img_url", e.getAsJsonObject().get("img_url"));
            banner.add(item);
        }
        JsonArray channel = new JsonArray();
        for (JsonElement e : home.getAsJsonArray("channel")) {
            JsonObject cate = findCategory(data.getAsJsonArray("goods_categories"), e.getAsString());
            if (cate != null) {
                JsonObject item = cate.deepCopy();
                item.remove("cate");
                channel.add(item);
            }
        }
        JsonObject groups = new JsonObject();
        groups.add("new_goods", goodsList(home.getAsJsonArray("new_goods")));
        groups.add("hot_goods", goodsList(home.getAsJsonArray("hot_goods")));
        JsonObject result = new JsonObject();
        result.add("goods", groups);
        result.add("banner", banner);
        result.add("channel", channel);
        return ok(result, "");
    }

    JsonArray goodsList(JsonArray gids) {
        JsonArray list = new JsonArray();
        for (JsonElement gid : gids) {
            JsonObject goods = find(data.getAsJsonArray("goods"), "gid", gid.getAsString());
            if (goods != null) list.add(saleGoods(goods));
        }
        return list;
    }

    /** SaleGoods: the list form, with the short description as introduce. */
    static JsonObject saleGoods(JsonObject goods) {
        JsonObject extend = goods.getAsJsonObject("extend");
        JsonObject item = new JsonObject();
        for (String key : new String[] {"id", "gid", "name", "img_url"}) item.add(key, goods.get(key));
        item.add("sale_price", extend.get("sale_price"));
        item.add("market_price", extend.get("market_price"));
        item.add("introduce", goods.get("brief"));
        return item;
    }

    JsonObject goodsDetail(String gid) throws Fail {
        JsonObject goods = find(data.getAsJsonArray("goods"), "gid", gid);
        if (goods == null) throw new Fail(0, "商品不存在或已下架");
        JsonObject detail = new JsonObject();
        for (String key : new String[] {"id", "gid", "name", "img_url", "introduce", "extend"}) {
            detail.add(key, goods.get(key).deepCopy());
        }
        detail.add("price", goods.getAsJsonObject("extend").get("sale_price"));
        JsonArray thumbs = goods.getAsJsonArray("thumbs");
        for (int i = 0; i < thumbs.size() && i < 5; i++) detail.addProperty("thumb" + (i + 1), url() + thumbs.get(i).getAsString());
        return ok(detail, "");
    }

    /** Filters by a keyword in the name and by the category of each level; absent ones don't filter. */
    JsonObject searchGoods(Request req) {
        String keyword = req.param("keyword").toLowerCase();
        JsonArray list = new JsonArray();
        next:
        for (JsonElement e : data.getAsJsonArray("goods")) {
            JsonObject goods = e.getAsJsonObject();
            if (!string(goods, "name").toLowerCase().contains(keyword)) continue;
            JsonArray cate = goods.getAsJsonArray("cate");
            for (int level = 1; level <= 3; level++) {
                String wanted = req.param("cate" + level);
                if (!wanted.isEmpty() && (cate.size() < level || !cate.get(level - 1).getAsString().equals(wanted))) {
                    continue next;
                }
            }
            list.add(saleGoods(goods));
        }
        return ok(list, "");
    }

    static JsonObject findCategory(JsonArray tree, String id) {
        if (tree == null) return null;
        for (JsonElement e : tree) {
            JsonObject node = e.getAsJsonObject();
            if (string(node, "id").equals(id)) return node;
            JsonObject found = findCategory(node.getAsJsonArray("cate"), id);
            if (found != null) return found;
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    static JsonObject ok(JsonElement data, String msg) {
        return envelope(1, msg, data == null ? null : data.deepCopy());
    }

    static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject find(JsonArray list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(string(o, key))) return o;
        }
        return null;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
