/* Replacement backend (stubs/server), part of BackendServer: the endpoints of classified infos: modules, my infos, publishing, grabs, owner-life posts. */
package com.dranoria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class InfoApi {

    /** Info states as the app's tabs name them. */
    static final String REFUSED = "1", REVIEW = "2", PUBLISHED = "3";
    static final String[] PROP_TYPES = {"auto", "accessory", "thing", "equipment"};
    /** What publishing an info in one more city costs, in yuan. */
    static final double MULTI_CITY_PRICE = 5;

    private final BackendServer server;

    InfoApi(BackendServer server) {
        this.server = server;
        server.route("/api/mod/publish_list", this::publishList);
        server.route("/api/mod/category", this::category);
        server.route("/api/mod/property", this::property);
        server.route("/api/mod/category_property", this::categoryProperty);
        server.route("/api/mod/my_list", this::myList);
        server.route("/api/mod/refresh", this::refresh);
        server.route("/api/mod/delete", this::delete);
        server.route("/api/mod/multi_city_check", this::multiCityCheck);
        server.route("/api/city_province", this::cityProvince);
        server.route("/api/mod/multi_city_calc", r -> multiCity(r, false));
        server.route("/api/mod/multi_city_publish", r -> multiCity(r, true));
        server.route("/api/mod/info", this::info);
        server.route("/api/mod/share", this::share);
        server.route("/api/mod/view_contact", this::viewContact);
        server.route("/api/mod/publish", this::publish);
        server.route("method=grab.check", this::grabCheck);
        server.route("/api/mod/grab", this::grab);
        server.route("/api/account/grab_my", this::grabMy);
        server.route("/api/account/grab_my_read", this::grabMyRead);
        server.route("/api/account/my_grab", this::myGrab);
        server.route("/api/order/create", this::orderCreate);
        server.route("/api/notice/auto_life", this::autoLife);
    }

    /** GET /api/mod/publish_list → the modules a logged-in user publishes in, each with its top categories. */
    private Object publishList(BackendServer.Req r) {
        r.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("modules")) {
            JsonObject m = e.getAsJsonObject();
            if (!"Y".equals(m.get("publish").getAsString())) {
                continue;
            }
            JsonObject o = BackendServer.pick(m, "module_id", "module_name", "module_title");
            o.addProperty("image_url", r.image(m.get("color").getAsString()));
            JsonArray cats = new JsonArray();
            for (JsonObject c : categories(m.get("module_id").getAsString())) {
                cats.add(BackendServer.pick(c, "cat_id", "cat_title"));
            }
            o.add("category", cats);
            out.add(o);
        }
        return BackendServer.ok(out);
    }

    /** GET /api/mod/category: module_id → the module's categories (cat_id, cat_title, parent_id). */
    private Object category(BackendServer.Req r) {
        r.device();
        JsonArray out = new JsonArray();
        for (JsonObject c : categories(r.param("module_id"))) {
            out.add(BackendServer.pick(c, "cat_id", "cat_title", "parent_id"));
        }
        return BackendServer.ok(out);
    }

    /** GET /api/mod/property: type (auto|accessory|thing|equipment), parent_id → the properties under that parent. */
    private Object property(BackendServer.Req r) {
        r.device();
        String type = r.param("type"), parent = r.params.getOrDefault("parent_id", "0");
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("mod_properties")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("type").getAsString().equals(type) && p.get("parent_id").getAsString().equals(parent)) {
                out.add(BackendServer.pick(p, "prop_id", "prop_title", "parent_id"));
            }
        }
        return BackendServer.ok(out);
    }

    /** GET /api/mod/category_property: module_id, cat_id → per property type, Y/N and the top properties the category uses. */
    private Object categoryProperty(BackendServer.Req r) {
        r.device();
        JsonObject cat = category(r.param("module_id"), r.param("cat_id"));
        JsonObject out = new JsonObject();
        for (String type : PROP_TYPES) {
            boolean uses = cat.has("props") && cat.getAsJsonArray("props").contains(new JsonPrimitive(type));
            out.addProperty(type, uses ? "Y" : "N");
            JsonArray list = new JsonArray();
            for (JsonElement e : server.table("mod_properties")) {
                JsonObject p = e.getAsJsonObject();
                if (uses && p.get("type").getAsString().equals(type) && "0".equals(p.get("parent_id").getAsString())) {
                    list.add(BackendServer.pick(p, "prop_id", "prop_title"));
                }
            }
            out.add(type + "_cp", list);
        }
        return BackendServer.ok(out);
    }

    /** GET /api/mod/my_list: module_id, status → the user's infos of that module in that state, last edited first. */
    private Object myList(BackendServer.Req r) {
        String me = r.user().get("userid").getAsString(), module = r.param("module_id"), status = r.param("status");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("infos")) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("userid").getAsString().equals(me) && i.get("module_id").getAsString().equals(module)
                    && i.get("status").getAsString().equals(status)) {
                mine.add(i);
            }
        }
        mine.sort((a, b) -> b.get("edit_datetime").getAsString().compareTo(a.get("edit_datetime").getAsString()));
        JsonArray lists = new JsonArray();
        for (JsonObject i : mine) {
            JsonObject o = BackendServer.pick(i, "item_id", "title", "edit_datetime", "allow_multi_city", "is_multi_city");
            o.addProperty("thumb", r.image(firstImage(i)));
            lists.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.ok(out);
    }

    /** POST /api/mod/refresh: module_id, item_id → the user's published info is edited now (first in the lists). */
    private Object refresh(BackendServer.Req r) {
        JsonObject info = mine(r);
        if (!PUBLISHED.equals(info.get("status").getAsString())) {
            throw new BackendServer.Fail("0060202", "只有已发布的信息可以刷新");
        }
        info.addProperty("edit_datetime", BackendServer.now());
        return BackendServer.reply("0060200", "刷新成功", null);
    }

    /** POST /api/mod/delete: module_id, item_id → the user's info is gone, and the grabs on it. */
    private Object delete(BackendServer.Req r) {
        JsonObject info = mine(r);
        server.table("infos").remove(info);
        for (JsonElement grab : server.table("grabs").deepCopy()) {
            if (grab.getAsJsonObject().get("item_id").equals(info.get("item_id"))
                    && grab.getAsJsonObject().get("module_id").equals(info.get("module_id"))) {
                server.table("grabs").remove(grab);
            }
        }
        return BackendServer.reply("0060300", "删除成功", null);
    }

    /** GET /api/mod/multi_city_check: module_id, item_id → ok when the user's published info may go to other cities. */
    private Object multiCityCheck(BackendServer.Req r) {
        JsonObject info = mine(r);
        if (!PUBLISHED.equals(info.get("status").getAsString()) || !"Y".equals(info.get("allow_multi_city").getAsString())) {
            throw new BackendServer.Fail("0060402", "该信息不能多地发布");
        }
        return BackendServer.ok(null);
    }

    /** GET /api/city_province → each province with its cities (city_id, city_title, letter). */
    private Object cityProvince(BackendServer.Req r) {
        r.device();
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("parent_id").getAsInt() != 0) {
                continue;
            }
            JsonObject p = BackendServer.pick(a, "area_id", "area_title");
            JsonArray citys = new JsonArray();
            for (JsonObject c : server.cities()) {
                if (c.get("parent_id").equals(a.get("area_id"))) {
                    citys.add(BackendServer.cityOf(c));
                }
            }
            p.add("citys", citys);
            out.add(p);
        }
        return BackendServer.ok(out);
    }

    /** POST /api/mod/multi_city_calc, multi_city_publish: module_id, item_id, city_id (comma-joined) → the price of the new cities and is_enough; publish pays it and adds them. */
    private Object multiCity(BackendServer.Req r, boolean publish) {
        JsonObject user = r.user(), info = mine(r);
        Set<String> cities = new LinkedHashSet<>();
        for (String id : r.param("city_id").split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals(info.get("area_id").getAsString())
                    && !info.getAsJsonArray("cities").contains(new JsonPrimitive(id.trim()))) {
                cities.add(id.trim());
            }
        }
        if (cities.isEmpty()) {
            throw new BackendServer.Fail("0060502", "请选择要发布的分站");
        }
        double amount = cities.size() * MULTI_CITY_PRICE;
        if (publish) {
            server.pay(user, -amount, "多地发布：" + info.get("title").getAsString());
            for (String c : cities) {
                info.getAsJsonArray("cities").add(c);
            }
            info.addProperty("is_multi_city", "Y");
            return BackendServer.reply("0060600", "多地发布成功", null);
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("amount", BackendServer.money(amount));
        JsonObject out = new JsonObject();
        out.addProperty("is_enough", user.get("money").getAsDouble() >= amount ? "Y" : "N");
        out.add("payment", payment);
        return BackendServer.ok(out);
    }

    /** GET /api/mod/info: module_id, item_id → the info as the viewer sees it (contact in full once grabbed or own, can_grab); counts a hit. */
    private Object info(BackendServer.Req r) {
        JsonObject info = find(r.param("module_id"), r.param("item_id"));
        JsonObject viewer = r.device().user;
        boolean own = viewer != null && viewer.get("userid").equals(info.get("userid"));
        if (!own) {
            info.addProperty("hits", info.get("hits").getAsInt() + 1);
        }
        String why = cantGrab(viewer, info);
        boolean show = own || viewer != null && grabOf(info, viewer.get("userid").getAsString()) != null;
        JsonObject out = BackendServer.pick(info, "userid", "title", "hits", "truename", "over_time", "address", "content", "brand_name");
        if (!info.get("type").getAsString().isEmpty()) {
            out.add("type", info.get("type"));
        }
        JsonObject owner = server.row("users", "userid", info.get("userid").getAsString());
        out.add("username", owner.get("username"));
        out.add("group_id", owner.get("group_id"));
        out.add("company", owner.get("company"));
        out.addProperty("add_time", info.get("add_datetime").getAsString());
        out.addProperty("cat_id_desc", category(info.get("module_id").getAsString(), info.get("cat_id").getAsString()).get("cat_title").getAsString());
        JsonObject area = server.row("areas", "area_id", info.get("area_id").getAsString());
        out.addProperty("area_id_desc", area == null ? "" : area.get("area_title").getAsString());
        for (String type : PROP_TYPES) {
            JsonObject p = server.row("mod_properties", "prop_id", info.get(type + "_id").getAsString());
            out.addProperty(type + "_id_desc", p == null ? "" : p.get("prop_title").getAsString());
        }
        if ("113".equals(info.get("module_id").getAsString())) {
            out.add("price", info.get("price"));
        }
        String mobile = info.get("mobile").getAsString();
        out.addProperty("mobile", show || mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
        out.addProperty("phone", show ? mobile : "");
        out.addProperty("is_show_contact", show ? "Y" : "N");
        out.addProperty("can_grab", why == null ? "Y" : "N");
        out.addProperty("cant_grab_desc", why == null ? "" : why);
        JsonArray images = new JsonArray();
        for (JsonElement c : info.getAsJsonArray("images")) {
            JsonObject img = new JsonObject();
            img.addProperty("url", r.image(c.getAsString()));
            images.add(img);
        }
        out.add("images", images);
        return BackendServer.ok(out);
    }

    /** GET /api/mod/share: module_id, item_id → the title and the web address of the info. */
    private Object share(BackendServer.Req r) {
        r.device();
        JsonObject info = find(r.param("module_id"), r.param("item_id"));
        JsonObject out = new JsonObject();
        out.add("title", info.get("title"));
        out.addProperty("url", "http://" + r.host + "/m/mod/" + info.get("module_id").getAsString() + "/" + info.get("item_id").getAsString());
        return BackendServer.ok(out);
    }

    /** GET /api/mod/view_contact: module_id, item_id → the publisher's mobile, for its owner or a company that grabbed it. */
    private Object viewContact(BackendServer.Req r) {
        JsonObject user = r.user(), info = find(r.param("module_id"), r.param("item_id"));
        if (!user.get("userid").equals(info.get("userid")) && grabOf(info, user.get("userid").getAsString()) == null) {
            throw new BackendServer.Fail("0060702", "抢单后才能查看联系方式");
        }
        JsonObject out = new JsonObject();
        out.add("mobile", info.get("mobile"));
        return BackendServer.ok(out);
    }

    /** POST /api/mod/publish: module_id, cat_id, title, content, price, *_id, area_id, address, truename, mobile → a new published info of the user. */
    private Object publish(BackendServer.Req r) {
        JsonObject user = r.user();
        String module = r.param("module_id");
        if (server.row("modules", "module_id", module) == null) {
            throw new BackendServer.Fail("0060802", "没有这个模块");
        }
        String cat = r.param("cat_id");
        category(module, cat);
        String title = r.params.getOrDefault("title", "").trim();
        if (title.isEmpty()) {
            throw new BackendServer.Fail("0060803", "标题不能为空");
        }
        JsonObject info = new JsonObject();
        info.addProperty("item_id", String.valueOf(server.nextId("infos", "item_id")));
        info.addProperty("module_id", module);
        info.addProperty("cat_id", cat);
        info.add("userid", user.get("userid"));
        info.addProperty("title", title);
        for (String f : new String[]{"content", "price", "address", "truename", "mobile", "brand_name"}) {
            info.addProperty(f, r.params.getOrDefault(f, "").trim());
        }
        info.addProperty("type", "");
        for (String type : PROP_TYPES) {
            String v = r.params.getOrDefault(type + "_id", "0");
            info.addProperty(type + "_id", v.isEmpty() ? "0" : v);
        }
        String area = r.params.getOrDefault("area_id", "");
        info.addProperty("area_id", area.isEmpty() ? String.valueOf(r.device().cityId) : area);
        info.addProperty("status", PUBLISHED);
        info.addProperty("add_datetime", BackendServer.now());
        info.addProperty("edit_datetime", BackendServer.now());
        info.addProperty("over_time", "");
        info.addProperty("hits", 0);
        info.addProperty("allow_multi_city", "Y");
        info.addProperty("is_multi_city", "N");
        info.add("cities", new JsonArray());
        info.add("images", new JsonArray());
        server.table("infos").add(info);
        return BackendServer.reply("0060800", "发布成功", null);
    }

    /** Old API method=grab.check: access_token, module_id, item_id → state 00000 when the user may grab the info, else why not. */
    private Object grabCheck(BackendServer.Req r) {
        try {
            String why = cantGrab(r.user(), find(r.param("module_id"), r.param("item_id")));
            return old(why == null ? "00000" : "10001", why == null ? "可以抢单" : why);
        } catch (BackendServer.Fail f) {
            return old("10000", f.getMessage());
        }
    }

    /** POST /api/mod/grab: module_id, item_id, price, message → the company's grab of the info at that price. */
    private Object grab(BackendServer.Req r) {
        JsonObject user = r.user(), info = find(r.param("module_id"), r.param("item_id"));
        String why = cantGrab(user, info);
        if (why != null) {
            throw new BackendServer.Fail("0060902", why);
        }
        double price;
        try {
            price = Double.parseDouble(r.params.getOrDefault("price", "").trim());
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (!(price > 0)) {
            throw new BackendServer.Fail("0060903", "请填写正确的报价");
        }
        JsonObject g = new JsonObject();
        g.addProperty("grab_id", String.valueOf(server.nextId("grabs", "grab_id")));
        g.add("item_id", info.get("item_id"));
        g.add("module_id", info.get("module_id"));
        g.add("grab_userid", user.get("userid"));
        g.addProperty("price", BackendServer.money(price));
        g.addProperty("grab_message", r.params.getOrDefault("message", "").trim());
        g.addProperty("add_datetime", BackendServer.now());
        g.addProperty("is_read", "N");
        server.table("grabs").add(g);
        return BackendServer.reply("0060900", "抢单成功", null);
    }

    /** GET /api/account/grab_my: page → the grabs on the user's infos, newest first. */
    private Object grabMy(BackendServer.Req r) {
        String me = r.user().get("userid").getAsString();
        JsonArray lists = new JsonArray();
        for (JsonObject g : grabsNewestFirst()) {
            JsonObject info = find(g.get("module_id").getAsString(), g.get("item_id").getAsString());
            if (info.get("userid").getAsString().equals(me)) {
                JsonObject o = BackendServer.pick(g, "item_id", "grab_message", "add_datetime", "is_read", "grab_userid", "grab_id", "price");
                o.add("grab_username", server.row("users", "userid", g.get("grab_userid").getAsString()).get("username"));
                lists.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.ok(out);
    }

    /** GET /api/account/grab_my_read: grab_id → a grab on the user's info is read. */
    private Object grabMyRead(BackendServer.Req r) {
        JsonObject g = ownGrab(r.user(), r.param("grab_id"));
        g.addProperty("is_read", "Y");
        return BackendServer.ok(null);
    }

    /** GET /api/account/my_grab → the company's own grabs, newest first, with the infos' publishers. */
    private Object myGrab(BackendServer.Req r) {
        JsonObject user = r.user();
        JsonArray lists = new JsonArray();
        for (JsonObject g : grabsNewestFirst()) {
            if (g.get("grab_userid").equals(user.get("userid"))) {
                JsonObject info = find(g.get("module_id").getAsString(), g.get("item_id").getAsString());
                JsonObject o = BackendServer.pick(g, "item_id", "add_datetime", "grab_message", "grab_userid", "grab_id", "price");
                o.add("item_username", server.row("users", "userid", info.get("userid").getAsString()).get("username"));
                o.add("grab_username", user.get("username"));
                lists.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.ok(out);
    }

    /** POST /api/order/create: grab_id (on the user's info), amount (at least 1), truename, mobile, telephone, note → a service order with the grabber; its order_no. */
    private Object orderCreate(BackendServer.Req r) {
        JsonObject user = r.user(), g = ownGrab(user, r.param("grab_id"));
        double amount;
        try {
            amount = Double.parseDouble(r.params.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount < 1) {
            throw new BackendServer.Fail("0021002", "交易金额不能小于1元");
        }
        JsonObject info = find(g.get("module_id").getAsString(), g.get("item_id").getAsString());
        JsonObject seller = server.row("companies", "userid", g.get("grab_userid").getAsString());
        String day = BackendServer.now().substring(0, 10).replace("-", "");
        int seq = 1;
        for (JsonElement e : server.table("orders")) {
            if (e.getAsJsonObject().get("order_no").getAsString().startsWith("S" + day)) {
                seq++;
            }
        }
        String truename = r.params.getOrDefault("truename", "").trim(), mobile = r.params.getOrDefault("mobile", "").trim();
        JsonObject o = new JsonObject();
        o.addProperty("order_no", String.format("S%s%04d", day, seq));
        o.add("user_id", user.get("userid"));
        o.add("seller_id", g.get("grab_userid"));
        o.add("grab_id", g.get("grab_id"));
        o.add("info_title", info.get("title"));
        o.add("from_username", user.get("username"));
        o.addProperty("from_truename", truename.isEmpty() ? user.get("contact").getAsString() : truename);
        o.addProperty("from_mobile", mobile.isEmpty() ? r.params.getOrDefault("telephone", "").trim() : mobile);
        o.add("to_company", seller.get("company"));
        o.add("to_address", seller.get("address"));
        o.addProperty("order_amount", BackendServer.money(amount));
        o.addProperty("order_note", r.params.getOrDefault("note", "").trim());
        o.addProperty("order_status", "active");
        o.addProperty("pay_status", "none");
        o.addProperty("complaint_id", "0");
        o.addProperty("complaint_status", "none");
        o.addProperty("money_amount", "0.00");
        o.addProperty("coupon_amount", "0.00");
        o.addProperty("red_package_id", "0");
        o.addProperty("add_datetime", BackendServer.now());
        server.table("orders").add(o);
        JsonObject out = new JsonObject();
        out.add("order_no", o.get("order_no"));
        return BackendServer.reply("0021000", "下单成功", out);
    }

    /** GET /api/notice/auto_life: cat_id (all when absent) → the owner-life posts, newest first, and whether the user collected each. */
    private Object autoLife(BackendServer.Req r) {
        JsonObject user = r.device().user;
        String cat = r.params.get("cat_id");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : server.table("auto_life")) {
            JsonObject p = e.getAsJsonObject();
            if (cat == null || cat.isEmpty() || "0".equals(cat) || p.get("cat_id").getAsString().equals(cat)) {
                posts.add(p);
            }
        }
        posts.sort((a, b) -> b.get("add_datetime").getAsString().compareTo(a.get("add_datetime").getAsString()));
        JsonArray lists = new JsonArray();
        for (JsonObject p : posts) {
            JsonObject o = BackendServer.pick(p, "item_id", "add_datetime", "title", "link_url");
            o.addProperty("thumb_url", r.image(p.get("color").getAsString()));
            o.addProperty("is_collect", user != null && collected(user, p.get("item_id").getAsString()) ? "Y" : "N");
            lists.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.reply("0050400", "成功", out);
    }

    // ---- helpers ----

    /** Whether the user's collection (the account area's table collections) holds the owner-life post. */
    private boolean collected(JsonObject user, String itemId) {
        for (JsonElement e : server.table("collections")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("user_id").equals(user.get("userid")) && "117".equals(c.get("module_id").getAsString())
                    && c.get("item_id").getAsString().equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    /** Why the user may not grab the info; null when it may. */
    private String cantGrab(JsonObject user, JsonObject info) {
        if (user == null) {
            return "请先登录";
        }
        if (!"Y".equals(user.get("is_company").getAsString())) {
            return "您是个人用户无法参与抢单";
        }
        if (user.get("userid").equals(info.get("userid"))) {
            return "不能抢自己发布的信息";
        }
        if (!PUBLISHED.equals(info.get("status").getAsString())) {
            return "该信息不能抢单";
        }
        if (grabOf(info, user.get("userid").getAsString()) != null) {
            return "您已经抢过这条信息了";
        }
        return null;
    }

    private JsonObject grabOf(JsonObject info, String userid) {
        for (JsonElement e : server.table("grabs")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("item_id").equals(info.get("item_id")) && g.get("module_id").equals(info.get("module_id"))
                    && g.get("grab_userid").getAsString().equals(userid)) {
                return g;
            }
        }
        return null;
    }

    /** A grab on one of the user's infos; refused when none. */
    private JsonObject ownGrab(JsonObject user, String grabId) {
        JsonObject g = server.row("grabs", "grab_id", grabId);
        if (g == null || !find(g.get("module_id").getAsString(), g.get("item_id").getAsString()).get("userid").equals(user.get("userid"))) {
            throw new BackendServer.Fail("0061002", "没有这条抢单");
        }
        return g;
    }

    private List<JsonObject> grabsNewestFirst() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.table("grabs")) {
            out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> b.get("add_datetime").getAsString().compareTo(a.get("add_datetime").getAsString()));
        return out;
    }

    /** The info of that module and id; refused when none. */
    private JsonObject find(String module, String item) {
        for (JsonElement e : server.table("infos")) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("item_id").getAsString().equals(item) && i.get("module_id").getAsString().equals(module)) {
                return i;
            }
        }
        throw new BackendServer.Fail("0060102", "信息不存在");
    }

    /** The request's info (module_id, item_id), which must be the user's. */
    private JsonObject mine(BackendServer.Req r) {
        JsonObject user = r.user(), info = find(r.param("module_id"), r.param("item_id"));
        if (!info.get("userid").equals(user.get("userid"))) {
            throw new BackendServer.Fail("0060103", "这不是您发布的信息");
        }
        return info;
    }

    private List<JsonObject> categories(String module) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.table("mod_categories")) {
            if (e.getAsJsonObject().get("module_id").getAsString().equals(module)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The category of the module; refused when none. */
    private JsonObject category(String module, String cat) {
        for (JsonObject c : categories(module)) {
            if (c.get("cat_id").getAsString().equals(cat)) {
                return c;
            }
        }
        if ("156".equals(module) || "157".equals(module) || "158".equals(module)) {
            JsonObject p = server.row("mod_properties", "prop_id", cat);
            if (p != null) {
                JsonObject c = new JsonObject();
                c.add("cat_title", p.get("prop_title"));
                return c;
            }
        }
        throw new BackendServer.Fail("0060104", "没有这个分类");
    }

    private static String firstImage(JsonObject info) {
        JsonArray images = info.getAsJsonArray("images");
        return images.size() == 0 ? "" : images.get(0).getAsString();
    }

    /** A reply of the old API: state (00000 = success) and message. */
    private static JsonObject old(String state, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("message", message);
        return o;
    }
}
