/* Replacement backend (stubs/server): a small working stand-in for the app's backend, which can't be
 * had here. JDK HttpServer on 127.0.0.1, state in memory, seeded at start from stubs/server/seed.json,
 * then the areas' seed-*.json by name (their top-level lists joined). Each area's endpoints are in a
 * class of its own (AccountApi, HomeApi, MallApi, CartApi, OrderApi, LuckyApi, InfoApi, MessageApi)
 * that adds its routes.
 * Routes by path, host ignored: /api/<path> (token in the X-ACCESS-TOKEN header) and
 * /app/api.php?method=<name> (token in access_token); query string and form body are read alike.
 * Every reply is HTTP 200 with {"code","message","data"}: a 7-character code, ending in 00 on success. */
package com.dranoria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer implements AutoCloseable {

    static final String OK = "0000000", CITY_SET = "0000400", BAD_TOKEN = "0000101", BAD_PARAM = "0000102", NO_ROUTE = "0000104",
            NOT_LOGGED_IN = "0000103";
    static final int PAGE_SIZE = 5;
    static final String SEED_PICTURES = "http://img.partsmall.example/img/";
    /** Home ad slots the app reads as lists; every other slot is one ad (or {} when the city has none). */
    static final String[] LIST_SLOTS = {"app_u1", "app_u4", "app_c1", "app_c4"};
    static final String[] ONE_SLOTS = {"app_u2_1", "app_u2_2", "app_u5", "app_u6_1", "app_u6_2", "app_c2_1", "app_c2_2", "app_c5", "app_g1", "app_g2", "app_p1", "app_p2"};

    interface Route {
        Object answer(Req r) throws Exception;
    }

    /** A failed request: its code and message go back with HTTP 200. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One device, known by the token /api/init gave it; user: the one logged in on it, null when none. */
    static class Device {
        final String id;
        int cityId;
        JsonObject user;

        Device(String id, int cityId) {
            this.id = id;
            this.cityId = cityId;
        }
    }

    class Req {
        final String method, path, host, token;
        final Map<String, String> params;

        Req(String method, String path, String host, String token, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.host = host;
            this.token = token;
            this.params = params;
        }

        String param(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new Fail(BAD_PARAM, "缺少参数 " + name);
            }
            return v;
        }

        Device device() {
            Device d = token == null ? null : devices.get(token);
            if (d == null) {
                throw new Fail(BAD_TOKEN, "令牌无效，请重新打开应用");
            }
            return d;
        }

        /** The user that login or registration bound to the token; refused when none. */
        JsonObject user() {
            JsonObject u = device().user;
            if (u == null) {
                throw new Fail(NOT_LOGGED_IN, "请先登录");
            }
            return u;
        }

        /** Where the app fetches an image of the given colour from this server. */
        String image(String color) {
            return color == null || color.isEmpty() ? "" : "http://" + host + "/img/" + color + ".png";
        }
    }

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    /** What a WeChat trade does once paid, by out_trade_no. */
    private final Map<String, Runnable> onPaid = new HashMap<>();

    /** Starts the server on 127.0.0.1 and the given port (0: a free one). */
    public BackendServer(int port) throws IOException {
        seed = new JsonObject();
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> found = Files.newDirectoryStream(Paths.get("stubs/server"), "seed-*.json")) {
            found.forEach(files::add);
        }
        files.sort(null);
        files.add(0, Paths.get("stubs/server/seed.json"));
        for (Path file : files) {
            try (InputStreamReader in = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonArray() && seed.has(e.getKey())) {
                        seed.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    } else {
                        seed.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        routes.put("/api/init", this::init);
        routes.put("/api/area_data", this::areaData);
        routes.put("/api/homepage", this::homepage);
        routes.put("/api/article/latest", this::articles);
        routes.put("/api/city", this::city);
        routes.put("/api/lng_lat_city", this::nearestCity);
        routes.put("/img/", this::image);
        routes.put("/api/account/login", this::login);
        routes.put("/api/account/logout", this::logout);
        routes.put("/api/weixin", this::weixin);
        routes.put("/api/account/userinfo", this::userInfo);
        routes.put("/api/account/info", this::accountInfo);
        routes.put("/api/account/user_address_list", this::addresses);
        routes.put("/api/company/info", r -> company(r.param("userid")));
        routes.put("/api/company/my_info", r -> company(r.user().get("userid").getAsString()));
        new AccountApi(this);
        new HomeApi(this);
        new MallApi(this);
        new CartApi(this);
        new OrderApi(this);
        new LuckyApi(this);
        new InfoApi(this);
        new MessageApi(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds an endpoint: its path, or method=<name> for the old API. */
    void route(String key, Route route) {
        routes.put(key, route);
    }

    /** For a test's own call: a new device token, as /api/init gives one. */
    public String newToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        devices.put(token, new Device(token, seed.get("default_city").getAsInt()));
        return token;
    }

    /** For a test's own call: the trade is paid, as WeChat would report it; what it pays for is done. */
    public void markPaid(String outTradeNo) {
        JsonObject trade = row("weixin_trades", "out_trade_no", outTradeNo);
        if (!trade.get("paid").getAsBoolean()) {
            trade.addProperty("paid", true);
            onPaid.remove(outTradeNo).run();
        }
    }

    /** For a test's own call: the row of the table whose field holds the value (as text); null when none. */
    public JsonObject row(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A list of the state (seeded, or empty at first): users, money_log, weixin_trades, each area's own. */
    public JsonArray table(String name) {
        if (!seed.has(name)) {
            seed.add(name, new JsonArray());
        }
        return seed.getAsJsonArray(name);
    }

    /** One more than the largest number in that field of the table (from 1). */
    int nextId(String table, String field) {
        int max = 0;
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(field);
            max = v == null || v.isJsonNull() ? max : Math.max(max, v.getAsInt());
        }
        return max + 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** Changes the user's balance by amount (refused below zero) and writes the change to money_log. */
    void pay(JsonObject user, double amount, String reason) {
        double balance = user.get("money").getAsDouble() + amount;
        if (balance < -0.001) {
            throw new Fail("0000105", "余额不足，请先充值");
        }
        user.addProperty("money", money(balance));
        JsonObject log = new JsonObject();
        log.add("user_id", user.get("userid"));
        log.addProperty("reason", reason);
        log.addProperty("amount", (amount > 0 ? "+" : "") + money(amount));
        log.addProperty("add_datetime", now());
        table("money_log").add(log);
    }

    /**
     * A WeChat trade of the user for amount yuan: the prepay data that MyApp.weixinPay reads. It
     * stays unpaid until markPaid; then paid runs.
     */
    JsonObject weixinTrade(JsonObject user, double amount, Runnable paid) {
        String no = "WX" + System.nanoTime();
        JsonObject trade = new JsonObject();
        trade.addProperty("out_trade_no", no);
        trade.add("user_id", user.get("userid"));
        trade.addProperty("total_fee", Math.round(amount * 100));
        trade.addProperty("paid", false);
        table("weixin_trades").add(trade);
        onPaid.put(no, paid);
        JsonObject data = new JsonObject();
        data.addProperty("appid", "wx-stand-in");
        data.addProperty("partnerid", "1000000001");
        data.addProperty("prepayid", "prepay-" + no);
        data.addProperty("package", "Sign=WXPay");
        data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.addProperty("sign", Integer.toHexString(no.hashCode()));
        data.addProperty("out_trade_no", no);
        return data;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            params.putAll(form(new String(readAll(ex), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            String key = path.equals("/app/api.php") ? "method=" + params.get("method") : path.startsWith("/img/") ? "/img/" : path;
            String token = path.startsWith("/api/") ? ex.getRequestHeaders().getFirst("X-ACCESS-TOKEN") : params.get("access_token");
            Route route = routes.get(key);
            if (route == null) {
                throw new Fail(NO_ROUTE, "没有这个接口：" + key);
            }
            reply = route.answer(new Req(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Host"), token, params));
        } catch (Fail f) {
            reply = reply(f.code, f.getMessage(), null);
        } catch (NumberFormatException e) {
            reply = reply(BAD_PARAM, "参数不是数字：" + e.getMessage(), null);
        } catch (Exception e) {
            reply = reply("0000500", "服务器错误：" + e, null);
        }
        // The seed's pictures are served here, at the address the app asked: every image loader finds them.
        byte[] body = reply instanceof byte[] ? (byte[]) reply
                : reply.toString().replace(SEED_PICTURES, "http://" + ex.getRequestHeaders().getFirst("Host") + "/img/").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static JsonObject reply(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return reply(OK, "成功", data);
    }

    // ---- the endpoints ----

    /** GET /api/init: device_id, time, device_type, app_version, sign → a new token for the device. */
    private Object init(Req r) {
        String deviceId = r.param("device_id");
        Device known = null;
        for (Device d : devices.values()) {
            if (d.id.equals(deviceId)) {
                known = d;
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        devices.put(token, known != null ? known : new Device(deviceId, seed.get("default_city").getAsInt()));
        JsonObject data = new JsonObject();
        data.addProperty("api_version", "1.0");
        data.addProperty("api_format", "json");
        data.addProperty("access_token", token);
        return ok(data);
    }

    /** GET /api/area_data → every province, city and district: area_id, area_title, parent_id (integers). */
    private Object areaData(Req r) {
        r.device();
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("areas")) {
            out.add(pick(e.getAsJsonObject(), "area_id", "area_title", "parent_id"));
        }
        return ok(out);
    }

    /** GET /api/homepage → the ads of the token's city, in the slots the home reads. */
    private Object homepage(Req r) {
        int city = r.device().cityId;
        JsonObject out = new JsonObject();
        for (String slot : LIST_SLOTS) {
            out.add(slot, new JsonArray());
        }
        for (String slot : ONE_SLOTS) {
            out.add(slot, new JsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("city_id").getAsInt() != city) {
                continue;
            }
            JsonObject shown = pick(ad, "title", "type", "url");
            shown.addProperty("thumb", r.image(ad.get("color").getAsString()));
            JsonElement slot = out.get(ad.get("slot").getAsString());
            if (slot.isJsonArray()) {
                slot.getAsJsonArray().add(shown);
            } else {
                out.add(ad.get("slot").getAsString(), shown);
            }
        }
        return ok(out);
    }

    /** GET /api/article/latest: page (from 1) → the newest news first, PAGE_SIZE a page, and their total. */
    private Object articles(Req r) {
        r.device();
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            all.add(e.getAsJsonObject());
        }
        all.sort((a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
        JsonArray lists = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            JsonObject a = pick(all.get(i), "id", "title", "created_at", "article_id");
            a.addProperty("thumb", r.image(all.get(i).get("color").getAsString()));
            lists.add(a);
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", all.size());
        out.add("lists", lists);
        return ok(out);
    }

    /** GET /api/city → the cities (city_id, city_title, letter); POST /api/city: city_id → sets the token's city. */
    private Object city(Req r) {
        Device d = r.device();
        if ("POST".equals(r.method)) {
            String id = r.param("city_id");
            for (JsonObject c : cities()) {
                if (c.get("area_id").getAsString().equals(id)) {
                    d.cityId = c.get("area_id").getAsInt();
                    return reply(CITY_SET, "分站设置成功", null);
                }
            }
            throw new Fail(BAD_PARAM, "没有这个城市：" + id);
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : cities()) {
            out.add(cityOf(c));
        }
        return ok(out);
    }

    /** GET /api/lng_lat_city: longitude, latitude → the seeded city nearest to that point. */
    private Object nearestCity(Req r) {
        r.device();
        double lng = Double.parseDouble(r.param("longitude")), lat = Double.parseDouble(r.param("latitude"));
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject c : cities()) {
            double dx = (c.get("longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            double dy = c.get("latitude").getAsDouble() - lat;
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = c;
            }
        }
        return ok(cityOf(best));
    }

    /** GET /img/<rrggbb>.png → a picture in that colour (the ads' and news' thumbs). */
    private Object image(Req r) throws IOException {
        if (!r.path.matches("/img/[0-9a-fA-F]{6}\\.png")) {
            throw new Fail(BAD_PARAM, "没有这张图片");
        }
        int rgb = Integer.parseInt(r.path.substring(5, 11), 16);
        BufferedImage img = new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 90 * 30; i++) {
            img.setRGB(i % 90, i / 90, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** GET /api/account/login: account_name, password → binds the user to the token and answers its fields. */
    private Object login(Req r) {
        Device d = r.device();
        JsonObject user = row("users", "username", r.param("account_name"));
        if (user == null || !user.get("password").getAsString().equals(r.param("password"))) {
            throw new Fail("0010102", "用户名或密码错误");
        }
        d.user = user;
        return reply("0010100", "登录成功", userFields(user));
    }

    /** GET /api/account/logout → the token no longer has a user. */
    private Object logout(Req r) {
        r.user();
        r.device().user = null;
        return reply("0010300", "退出成功", null);
    }

    /** GET /api/account/userinfo: userid (the token's user when absent) → that user's fields. */
    private Object userInfo(Req r) {
        String id = r.params.get("userid");
        JsonObject user = id == null || id.isEmpty() ? r.user() : row("users", "userid", id);
        if (user == null) {
            throw new Fail("0010402", "用户不存在");
        }
        return ok(userFields(user));
    }

    /** GET /api/account/info → the token's user's balance, locked funds and cash coupon. */
    private Object accountInfo(Req r) {
        return ok(pick(r.user(), "money", "locking", "coupon"));
    }

    /** GET /api/account/user_address_list → the token's user's shipping addresses, is_default as the app reads it (1/0). */
    private Object addresses(Req r) {
        String me = r.user().get("userid").getAsString();
        JsonArray out = new JsonArray();
        for (JsonElement e : table("addresses")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                JsonObject a = pick(e.getAsJsonObject(), "id", "consignee", "mobile", "area_id", "area", "address", "zipcode");
                a.addProperty("is_default", "Y".equals(e.getAsJsonObject().get("is_default").getAsString()) ? "1" : "0");
                out.add(a);
            }
        }
        return ok(out);
    }

    /**
     * GET /api/company/info: userid, and GET /api/company/my_info for the token's user → the
     * company's fields, its user's id and group, and its pictures.
     */
    private Object company(String userid) {
        JsonObject company = row("companies", "userid", userid), user = row("users", "userid", userid);
        if (company == null || user == null) {
            throw new Fail("0030102", "商家不存在");
        }
        JsonObject out = new JsonObject();
        JsonObject fields = company.deepCopy();
        fields.remove("images");
        out.add("company", fields);
        JsonObject group = pick(user, "userid", "group_id", "group_title");
        group.add("area_desc", company.get("area_full"));
        out.add("user", group);
        out.add("images", company.get("images"));
        return ok(out);
    }

    /** The fields of a user that login and registration answer (the password stays out). */
    static JsonObject userFields(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        return out;
    }

    /** POST /api/weixin: out_trade_no → the trade's state (SUCCESS once paid, else NOTPAY) and total_fee in fen. */
    private Object weixin(Req r) {
        JsonObject trade = row("weixin_trades", "out_trade_no", r.param("out_trade_no"));
        if (trade == null || !trade.get("user_id").getAsString().equals(r.user().get("userid").getAsString())) {
            throw new Fail("0000106", "没有这笔交易");
        }
        JsonObject data = new JsonObject();
        data.addProperty("trade_state", trade.get("paid").getAsBoolean() ? "SUCCESS" : "NOTPAY");
        data.add("total_fee", trade.get("total_fee"));
        return reply(OK, trade.get("paid").getAsBoolean() ? "支付成功" : "未支付", data);
    }

    // ---- helpers ----

    /** The areas that are cities: children of a province (an area whose parent is 0; the seed lists it first). */
    List<JsonObject> cities() {
        Set<JsonElement> provinces = new HashSet<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("areas")) {
            if (e.getAsJsonObject().get("parent_id").getAsInt() == 0) {
                provinces.add(e.getAsJsonObject().get("area_id"));
            } else if (provinces.contains(e.getAsJsonObject().get("parent_id"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject cityOf(JsonObject area) {
        JsonObject c = new JsonObject();
        c.add("city_id", area.get("area_id"));
        c.add("city_title", area.get("area_title"));
        c.add("letter", area.get("letter"));
        return c;
    }

    static JsonObject pick(JsonObject from, String... names) {
        JsonObject o = new JsonObject();
        for (String n : names) {
            o.add(n, from.get(n));
        }
        return o;
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
