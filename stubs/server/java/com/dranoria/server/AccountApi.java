/* Replacement backend (stubs/server), part of BackendServer: the endpoints of account and the 我的 tab: registration, user info, funds, addresses, collections, push settings, upgrade. */
package com.dranoria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the account endpoints of the replacement backend: the constructor binds each path to a
 * handler on BackendServer, and each handler reads the request's params and user, reads and
 * changes the server's in-memory JSON tables (users, companies, addresses, collections,
 * attentions, charge orders, money and lock logs), and returns a reply or ok body. Refusals are
 * thrown as BackendServer.Fail with a code and message rather than returned. A top-up takes two
 * calls: charge records an unpaid order, and weixinCharge hands weixinTrade a callback that marks
 * the order paid and credits the balance. The upgrade endpoint spends the cash coupon first and
 * charges the rest to the balance through server.pay.
 */
final class AccountApi {

    /** Rows a page of the money and lock logs (the app's page size). */
    static final int LOG_PAGE = 10;
    /**
     * Cap on followed categories per company user; the check in attention refuses only when this
     * many are already held, so 12 are allowed and the 13th is refused.
     */
    static final int MAX_ATTENTION = 12;

    private final BackendServer server;

    /**
     * The routes exist only once this constructor has run, since registering them is its only work
     * besides keeping the server.
     */
    AccountApi(BackendServer server) {
        this.server = server;
        server.route("/api/account/register", this::register);
        server.route("/api/sub_area", this::subArea);
        server.route("/api/account/money_log", r -> log(r, "money_log"));
        server.route("/api/account/lock_log", r -> log(r, "lock_log"));
        server.route("/api/account/charge", this::charge);
        server.route("/api/order/weixin_charge", this::weixinCharge);
        server.route("/api/account/add_user_address", r -> saveAddress(r, null));
        // ownAddress runs before saveAddress, so an unknown id, or one owned by another user,
        // fails with 1020110 before any field is checked.
        server.route("/api/account/update_user_address", r -> saveAddress(r, ownAddress(r)));
        server.route("/api/account/user_address_detail", this::addressDetail);
        server.route("/api/account/delete_user_address", this::deleteAddress);
        server.route("/api/account/collection", this::collection);
        server.route("/api/company/my_attention", this::attention);
        server.route("/api/account/upgrade_groups", this::upgradeGroups);
        server.route("/api/company/upgrade", this::upgrade);
    }

    /** POST /api/account/register: username, password, password_confirmation, email, area_id [type=company, company, contact, address, telephone, mobile] → a new person (group 5) or company (group 6) user bound to the token; its fields. */
    private Object register(BackendServer.Req r) {
        BackendServer.Device d = r.device();
        String name = r.param("username"), password = r.param("password");
        // Usernames are unique: a name already in users is refused before anything else is checked
        // or written.
        if (server.row("users", "username", name) != null) {
            throw new BackendServer.Fail("0010201", "用户名已被注册");
        }
        // The confirmation is read with params.get, so a missing confirmation compares unequal and
        // gives 0010202.
        if (!password.equals(r.params.get("password_confirmation"))) {
            throw new BackendServer.Fail("0010202", "两次输入的密码不一致");
        }
        boolean company = "company".equals(r.params.get("type"));
        String mobile = r.params.getOrDefault("mobile", "");
        // Only company sign-ups check the mobile: it must be 1 followed by ten digits, so
        // 13800138000 passes and 12345 fails, while a person may give any mobile or none.
        if (company && !mobile.matches("1\\d{10}")) {
            throw new BackendServer.Fail("0010203", "手机号码格式不正确");
        }
        // Group 6 is the company group and group 5 the person group; the new user copies its id
        // and title.
        JsonObject group = server.row("upgrade_groups", "group_id", company ? "6" : "5");
        String id = String.valueOf(server.nextId("users", "userid"));
        JsonObject user = new JsonObject();
        user.addProperty("userid", id);
        user.addProperty("username", name);
        user.addProperty("password", password);
        user.add("group_id", group.get("group_id"));
        user.add("group_title", group.get("group_title"));
        user.addProperty("is_company", company ? "Y" : "N");
        user.addProperty("company", company ? r.param("company") : "");
        user.addProperty("contact", company ? r.param("contact") : "");
        user.addProperty("mobile", mobile);
        user.addProperty("email", r.param("email"));
        // A company's area_id is read with r.param, while a person's falls back to an empty
        // string.
        user.addProperty("area_id", company ? r.param("area_id") : r.params.getOrDefault("area_id", ""));
        for (String zero : new String[] {"money", "locking", "coupon"}) {
            user.addProperty(zero, "0.00");
        }
        user.addProperty("lucky", "0");
        user.addProperty("message", "0");
        user.addProperty("avatar", "");
        user.addProperty("rongyun_token", "rong-" + id);
        // The user row is added before the company row, which copies company, contact, mobile and
        // area_id from it.
        server.table("users").add(user);
        if (company) {
            JsonObject c = new JsonObject();
            c.addProperty("userid", id);
            for (String f : new String[] {"company", "contact", "mobile", "area_id"}) {
                c.add(f, user.get(f));
            }
            c.addProperty("address", r.param("address"));
            c.addProperty("telephone", r.params.getOrDefault("telephone", ""));
            c.addProperty("area_full", areaText(r.param("area_id")));
            // The membership term starts as now; upgrade later moves it a year forward from here
            // or from now.
            c.addProperty("to_datetime", BackendServer.now());
            c.addProperty("is_validate", "N");
            c.addProperty("is_wholesale", "N");
            c.add("images", new JsonArray());
            server.table("companies").add(c);
        }
        // Binding the new user to the device makes the same token count as logged in on later
        // calls.
        d.user = user;
        JsonObject data = BackendServer.pick(user, "username", "userid", "group_id", "money", "is_company", "group_title",
                "mobile", "coupon", "rongyun_token");
        data.add("message_num", user.get("message"));
        data.addProperty("contact_num", "0");
        return BackendServer.reply("0010200", company ? "企业注册成功" : "注册成功", data);
    }

    /** GET /api/sub_area: area_id → the areas within it (a city's districts, a district's business areas): area_id, area_title. */
    private Object subArea(BackendServer.Req r) {
        r.device();
        String parent = r.param("area_id");
        JsonArray out = new JsonArray();
        // Both tables are searched, areas first, so one parent id yields districts from areas and
        // business areas from sub_areas in a single list.
        for (String table : new String[] {"areas", "sub_areas"}) {
            for (JsonElement e : server.table(table)) {
                if (e.getAsJsonObject().get("parent_id").getAsString().equals(parent)) {
                    out.add(BackendServer.pick(e.getAsJsonObject(), "area_id", "area_title"));
                }
            }
        }
        return BackendServer.ok(out);
    }

    /** GET /api/account/money_log and /api/account/lock_log: page (from 1) → the user's rows newest first: lists[{reason, add_datetime, amount}]. */
    private Object log(BackendServer.Req r, String table) {
        String me = r.user().get("userid").getAsString();
        // Page is clamped to at least 1; a non-numeric page makes Integer.parseInt throw.
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table(table)) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                mine.add(e.getAsJsonObject());
            }
        }
        // Timestamps are compared as strings, newest first, which gives time order as long as all
        // rows share the layout now() writes.
        mine.sort((a, b) -> b.get("add_datetime").getAsString().compareTo(a.get("add_datetime").getAsString()));
        JsonArray lists = new JsonArray();
        // Page 2 covers indices 10 to 19, cut at the list size; a page past the end returns an
        // empty list.
        for (int i = (page - 1) * LOG_PAGE; i < Math.min(mine.size(), page * LOG_PAGE); i++) {
            lists.add(BackendServer.pick(mine.get(i), "reason", "add_datetime", "amount"));
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.ok(out);
    }

    /** POST /api/account/charge: amount (yuan, above 0) → a new unpaid charge order: order_no. */
    private Object charge(BackendServer.Req r) {
        JsonObject user = r.user();
        double amount = Double.parseDouble(r.param("amount"));
        if (amount <= 0) {
            throw new BackendServer.Fail("0020102", "充值金额必须大于0");
        }
        JsonObject order = new JsonObject();
        // The order number is CZ plus System.nanoTime(), so two orders get different numbers only
        // as far as nanoTime differs.
        order.addProperty("order_no", "CZ" + System.nanoTime());
        order.add("user_id", user.get("userid"));
        order.addProperty("amount", BackendServer.money(amount));
        order.addProperty("status", "unpaid");
        order.addProperty("add_datetime", BackendServer.now());
        server.table("charge_orders").add(order);
        JsonObject data = new JsonObject();
        data.add("order_no", order.get("order_no"));
        return BackendServer.ok(data);
    }

    /** POST /api/order/weixin_charge: order_no (the user's unpaid charge order) → WeChat prepay data; once paid the balance grows by its amount. */
    private Object weixinCharge(BackendServer.Req r) {
        JsonObject user = r.user();
        JsonObject order = server.row("charge_orders", "order_no", r.param("order_no"));
        // An order owned by another user is refused with the same code as a missing one.
        if (order == null || !order.get("user_id").getAsString().equals(user.get("userid").getAsString())) {
            throw new BackendServer.Fail("0020103", "充值单不存在");
        }
        // A paid order cannot be paid again, so a second call cannot credit the balance twice.
        if (!"unpaid".equals(order.get("status").getAsString())) {
            throw new BackendServer.Fail("0020104", "充值单已支付");
        }
        double amount = order.get("amount").getAsDouble();
        // The status change and the credit happen only inside the callback given to weixinTrade,
        // so the order stays unpaid and the balance unchanged until that callback runs.
        return BackendServer.ok(server.weixinTrade(user, amount, () -> {
            order.addProperty("status", "paid");
            server.pay(user, amount, "微信充值");
        }));
    }

    /** POST /api/account/add_user_address, update_user_address (with id): consignee, mobile, area_id, address, zipcode, email, is_default 1/0 → 1020103; a default makes the user's others not default. */
    private Object saveAddress(BackendServer.Req r, JsonObject existing) {
        String me = r.user().get("userid").getAsString();
        String[][] needed = {{"consignee", "收货人不能为空"}, {"mobile", "手机号码不能为空"}, {"area_id", "请选择所在地区"},
                {"address", "详细地址不能为空"}};
        for (String[] n : needed) {
            // Required fields are trimmed first, so a value of only spaces is refused with that
            // field's message.
            if (r.params.getOrDefault(n[0], "").trim().isEmpty()) {
                throw new BackendServer.Fail("1020104", n[1]);
            }
        }
        JsonObject a = existing;
        // A new address gets the next id and is put in the table at once; the checks above have
        // already passed, so no row is added for a refused request.
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", String.valueOf(server.nextId("addresses", "id")));
            a.addProperty("user_id", me);
            server.table("addresses").add(a);
        }
        for (String f : new String[] {"consignee", "mobile", "area_id", "address"}) {
            // These four params are non-null here because the loop above refused any that was
            // missing or blank.
            a.addProperty(f, r.params.get(f).trim());
        }
        a.addProperty("zipcode", r.params.getOrDefault("zipcode", ""));
        a.addProperty("email", r.params.getOrDefault("email", ""));
        a.addProperty("area", areaText(a.get("area_id").getAsString()));
        boolean isDefault = "1".equals(r.params.get("is_default"));
        // Every address of the user is set to N, this one included, and then this one alone is set
        // to Y; when is_default is not 1 the others are left alone and this one becomes N, even if
        // it was the default before.
        if (isDefault) {
            for (JsonElement e : server.table("addresses")) {
                if (e.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                    e.getAsJsonObject().addProperty("is_default", "N");
                }
            }
        }
        a.addProperty("is_default", isDefault ? "Y" : "N");
        return BackendServer.reply("1020103", existing == null ? "添加地址成功" : "修改地址成功", null);
    }

    /** GET /api/account/user_address_detail: id (the user's) → 1020109 and its fields, is_default 1/0. */
    private Object addressDetail(BackendServer.Req r) {
        JsonObject a = ownAddress(r);
        JsonObject data = BackendServer.pick(a, "consignee", "mobile", "area_id", "area", "address", "zipcode", "email");
        // Stored Y/N is sent back as 1/0, the form the save endpoints take.
        data.addProperty("is_default", "Y".equals(a.get("is_default").getAsString()) ? "1" : "0");
        return BackendServer.reply("1020109", "成功", data);
    }

    /** POST /api/account/delete_user_address: id (the user's) → 1020107, the address gone. */
    private Object deleteAddress(BackendServer.Req r) {
        server.table("addresses").remove(ownAddress(r));
        return BackendServer.reply("1020107", "删除地址成功", null);
    }

    private JsonObject ownAddress(BackendServer.Req r) {
        JsonObject a = server.row("addresses", "id", r.param("id"));
        // A missing id and another user's id both give 1020110.
        if (a == null || !a.get("user_id").getAsString().equals(r.user().get("userid").getAsString())) {
            throw new BackendServer.Fail("1020110", "地址不存在");
        }
        return a;
    }

    /** The names of the area and its parents, province first, as the address lists show them. */
    private String areaText(String areaId) {
        List<String> names = new ArrayList<>();
        JsonObject sub = server.row("sub_areas", "area_id", areaId);
        // A business area from sub_areas starts the walk at its parent district; any other id
        // starts at itself in areas.
        String from = sub == null ? areaId : sub.get("parent_id").getAsString();
        // Each parent found is put at the front, so a business area B in district D of city C in
        // province P gives "P C D B"; the walk ends at the first parent_id not found in areas, and
        // an id found in neither table gives an empty string.
        for (JsonObject a = server.row("areas", "area_id", from); a != null; a = server.row("areas", "area_id", a.get("parent_id").getAsString())) {
            names.add(0, a.get("area_title").getAsString());
        }
        if (sub != null) {
            names.add(sub.get("area_title").getAsString());
        }
        return String.join(" ", names);
    }

    /** GET /api/account/collection: page → the user's collected posts, newest first; POST: module_id, item_id → collects the owner-life post (0010700), or removes it when collected (0010600). */
    private Object collection(BackendServer.Req r) {
        String me = r.user().get("userid").getAsString();
        if ("POST".equals(r.method)) {
            String module = r.param("module_id"), item = r.param("item_id");
            // A POST toggles: if the user already collected this item in this module, the row is
            // removed and nothing is added.
            for (JsonElement e : server.table("collections")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("user_id").getAsString().equals(me) && c.get("item_id").getAsString().equals(item)
                        && c.get("module_id").getAsString().equals(module)) {
                    server.table("collections").remove(c);
                    return BackendServer.reply("0010600", "取消收藏成功", null);
                }
            }
            // The post is looked up in auto_life whatever module_id says; module_id is only stored
            // on the collection row.
            JsonObject post = server.row("auto_life", "item_id", item);
            if (post == null) {
                throw new BackendServer.Fail("0010601", "信息不存在");
            }
            JsonObject c = new JsonObject();
            c.addProperty("user_id", me);
            c.addProperty("module_id", module);
            c.addProperty("item_id", item);
            c.add("title", post.get("title"));
            c.addProperty("thumb_url", r.image(post.get("color").getAsString()));
            c.add("link_url", post.get("link_url"));
            c.addProperty("collect_datetime", BackendServer.now());
            server.table("collections").add(c);
            return BackendServer.reply("0010700", "收藏成功", null);
        }
        // The list shares the logs' page size, LOG_PAGE rows a page, newest collect_datetime
        // first.
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("collections")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> b.get("collect_datetime").getAsString().compareTo(a.get("collect_datetime").getAsString()));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * LOG_PAGE; i < Math.min(mine.size(), page * LOG_PAGE); i++) {
            out.add(BackendServer.pick(mine.get(i), "item_id", "module_id", "title", "thumb_url", "link_url", "collect_datetime"));
        }
        return BackendServer.ok(out);
    }

    /** GET /api/company/my_attention (a company) → the modules' categories with is_subscribe Y/N; POST: module_id, cat_id → follows it, or unfollows when followed; a 13th is refused. */
    private Object attention(BackendServer.Req r) {
        JsonObject user = r.user();
        // Non-company users are refused for both GET and POST.
        if (!"Y".equals(user.get("is_company").getAsString())) {
            throw new BackendServer.Fail("0030201", "只有企业用户可以定制推送");
        }
        String me = user.get("userid").getAsString();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("attentions")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                mine.add(e.getAsJsonObject());
            }
        }
        if ("POST".equals(r.method)) {
            String module = r.param("module_id"), cat = r.param("cat_id");
            // The category is checked before the toggle, so unfollowing a category that is no
            // longer listed is refused too.
            if (!hasCategory(module, cat)) {
                throw new BackendServer.Fail("0030202", "没有这个分类");
            }
            for (JsonObject a : mine) {
                if (a.get("module_id").getAsString().equals(module) && a.get("cat_id").getAsString().equals(cat)) {
                    server.table("attentions").remove(a);
                    return BackendServer.reply("0030300", "已取消关注", null);
                }
            }
            // The cap is checked only when adding, so an unfollow always passes.
            if (mine.size() >= MAX_ATTENTION) {
                throw new BackendServer.Fail("0030203", "关注的分类已达" + MAX_ATTENTION + "个，请先取消其他分类");
            }
            JsonObject a = new JsonObject();
            a.addProperty("user_id", me);
            a.addProperty("module_id", module);
            a.addProperty("cat_id", cat);
            server.table("attentions").add(a);
            return BackendServer.reply("0030300", "关注成功", null);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("attention_modules")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject shown = BackendServer.pick(m, "module_id", "module_title");
            JsonArray cats = new JsonArray();
            for (JsonElement ce : m.getAsJsonArray("cat_lists")) {
                JsonObject cat = BackendServer.pick(ce.getAsJsonObject(), "cat_id", "cat_title");
                boolean followed = false;
                for (JsonObject a : mine) {
                    // A category is marked Y if any of the user's attention rows matches both its
                    // module_id and cat_id.
                    followed |= a.get("module_id").equals(m.get("module_id")) && a.get("cat_id").equals(cat.get("cat_id"));
                }
                cat.addProperty("is_subscribe", followed ? "Y" : "N");
                cats.add(cat);
            }
            shown.add("cat_lists", cats);
            out.add(shown);
        }
        return BackendServer.ok(out);
    }

    private boolean hasCategory(String module, String cat) {
        JsonObject m = server.row("attention_modules", "module_id", module);
        // An unknown module loops over an empty array and so returns false.
        for (JsonElement ce : m == null ? new JsonArray() : m.getAsJsonArray("cat_lists")) {
            if (ce.getAsJsonObject().get("cat_id").getAsString().equals(cat)) {
                return true;
            }
        }
        return false;
    }

    /** GET /api/account/upgrade_groups → the company groups: group_id, group_title, price, limits, is_enable (Y above the user's group). */
    private Object upgradeGroups(BackendServer.Req r) {
        int rank = rank(r.user().get("group_id").getAsString());
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("upgrade_groups")) {
            JsonObject g = e.getAsJsonObject();
            // Only groups with company Y are listed.
            if (!"Y".equals(g.get("company").getAsString())) {
                continue;
            }
            JsonObject shown = BackendServer.pick(g, "group_id", "group_title", "price", "pub_mod_limit", "contact_limit");
            // Only groups of higher rank than the user's are enabled, so the user's own group
            // shows N; rank gives 0 for an unknown group, so then every group ranked above 0 is Y.
            shown.addProperty("is_enable", g.get("rank").getAsInt() > rank ? "Y" : "N");
            out.add(shown);
        }
        return BackendServer.ok(out);
    }

    /** POST /api/company/upgrade: group_id → the company moves up to that group, or renews its own, for a year; paid from the cash coupon, then the balance (refused when short). */
    private Object upgrade(BackendServer.Req r) {
        JsonObject user = r.user();
        JsonObject group = server.row("upgrade_groups", "group_id", r.param("group_id"));
        JsonObject company = server.row("companies", "userid", user.get("userid").getAsString());
        // Refused when the group is unknown, when it is not a company group, or when the user has
        // no company row.
        if (group == null || company == null || !"Y".equals(group.get("company").getAsString())) {
            throw new BackendServer.Fail("0030402", "没有这个会员组");
        }
        boolean renew = group.get("group_id").getAsString().equals(user.get("group_id").getAsString());
        // Only a lower rank is refused; another group of equal rank passes as an upgrade, not a
        // renewal.
        if (!renew && group.get("rank").getAsInt() < rank(user.get("group_id").getAsString())) {
            throw new BackendServer.Fail("0030403", "用户已经是" + user.get("group_title").getAsString());
        }
        double price = group.get("price").getAsDouble(), coupon = user.get("coupon").getAsDouble();
        // The coupon pays first: price 300 with coupon 100 takes 100 from the coupon and passes
        // -200 to pay; with coupon 400 the coupon pays it all, pay is not called and 100 is left.
        double fromCoupon = Math.min(price, coupon);
        if (price - fromCoupon > 0) {
            // pay runs before the coupon, group and term are changed, so if it refuses by
            // throwing, the user and company are left as they were.
            server.pay(user, -(price - fromCoupon), (renew ? "会员续费：" : "会员升级：") + group.get("group_title").getAsString());
        }
        user.addProperty("coupon", BackendServer.money(coupon - fromCoupon));
        user.add("group_id", group.get("group_id"));
        user.add("group_title", group.get("group_title"));
        // A renewal with time left extends from the current end; an expired renewal or any upgrade
        // starts from now, so an upgrade does not keep the old remaining time.
        String from = renew && company.get("to_datetime").getAsString().compareTo(BackendServer.now()) > 0
                ? company.get("to_datetime").getAsString() : BackendServer.now();
        // The first four characters are taken as the year and raised by one; the rest of the stamp
        // is kept unchanged.
        company.addProperty("to_datetime", (Integer.parseInt(from.substring(0, 4)) + 1) + from.substring(4));
        return BackendServer.reply("0030400", renew ? "续费成功" : "升级成功", null);
    }

    private int rank(String groupId) {
        JsonObject g = server.row("upgrade_groups", "group_id", groupId);
        // An unknown group ranks 0, below every listed group.
        return g == null ? 0 : g.get("rank").getAsInt();
    }
}
