/* Replacement backend (stubs/server), part of BackendServer: the endpoints of orders and money: service orders, xun-pay orders, cash coupons, red packages. */
package com.dranoria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class OrderApi {

    /** Rows a page of the service order list (the app's own page size). */
    private static final int ORDER_PAGE = 10;
    /** The part of an order's amount that the cash coupon may pay. */
    private static final double COUPON_RATE = 0.1;

    private final BackendServer server;

    OrderApi(BackendServer server) {
        this.server = server;
        server.route("/api/order/my", r -> orderList(r, "seller_id"));
        server.route("/api/order/my_create", r -> orderList(r, "user_id"));
        server.route("/api/order/info", this::orderInfo);
        server.route("/api/order/pay_calc", this::payCalc);
        server.route("/api/order/pay", this::pay);
        server.route("/api/order/finish", this::finish);
        server.route("/api/order/cancel", this::cancel);
        server.route("/api/order/complaint", this::complaint);
        server.route("/api/order/weixin_xunpay", this::weixinXunpay);
        server.route("/api/account/coupon_log", this::couponLog);
        server.route("/api/account/red_package", this::redPackages);
        server.route("/api/xun_pay/create", this::xunCreate);
        server.route("/api/xun_pay/my_create", r -> xunList(r, "from_userid"));
        server.route("/api/xun_pay/my_get", r -> xunList(r, "to_userid"));
        server.route("/api/xun_pay/info", this::xunInfo);
        server.route("/api/xun_pay/finish", this::xunFinish);
        server.route("/api/xun_pay/complaint", this::xunComplaint);
        server.route("/api/xun_pay/cancel_complaint", this::xunCancelComplaint);
    }

    // ---- service orders ----

    /** GET /api/order/my (the company's received orders) and /api/order/my_create (the user's own): page, status, pay_status ("" = any) → data.lists, newest first. */
    private Object orderList(BackendServer.Req r, String owner) {
        String me = id(r.user());
        String status = r.params.getOrDefault("status", ""), payStatus = r.params.getOrDefault("pay_status", "");
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(owner).getAsString().equals(me) && (status.isEmpty() || status.equals(str(o, "order_status")))
                    && (payStatus.isEmpty() || payStatus.equals(str(o, "pay_status")))) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> str(b, "add_datetime").compareTo(str(a, "add_datetime")));
        JsonArray lists = new JsonArray();
        for (int i = (page - 1) * ORDER_PAGE; i < Math.min(mine.size(), page * ORDER_PAGE); i++) {
            lists.add(BackendServer.pick(mine.get(i), "order_no", "info_title", "order_amount", "complaint_id", "from_username"));
        }
        JsonObject data = new JsonObject();
        data.add("lists", lists);
        return BackendServer.ok(data);
    }

    /** GET /api/order/info: order_no → the order for its buyer or seller: states and words, amounts, what paying took, the user's balances, red packages usable or not, and state "00000" (the red package picker reads it). */
    private Object orderInfo(BackendServer.Req r) {
        JsonObject user = r.user(), order = order(r, user, false);
        JsonObject data = BackendServer.pick(order, "order_no", "order_status", "pay_status", "order_amount", "add_datetime",
                "order_note", "from_truename", "from_mobile", "info_title", "to_address", "to_company", "complaint_status");
        data.addProperty("order_status_desc", orderStatusWord(order));
        data.addProperty("pay_status_desc", payStatusWord(order));
        data.add("order_status_format", data.get("order_status_desc"));
        data.add("pay_status_format", data.get("pay_status_desc"));
        data.add("add_time", order.get("add_datetime"));
        if (!"none".equals(str(order, "pay_status"))) {
            data.add("money_amount", order.get("money_amount"));
            data.add("coupon_amount", order.get("coupon_amount"));
        }
        double coupon = couponDeduct(user, order);
        data.add("money_balance", user.get("money"));
        data.add("coupon_balance", user.get("coupon"));
        data.addProperty("coupon_deduct", BackendServer.money(coupon));
        data.addProperty("money_deduct", BackendServer.money(amount(order) - coupon));
        JsonObject used = server.row("red_packages", "red_package_id", str(order, "red_package_id"));
        if (used == null) {
            data.addProperty("red_package", "false");
        } else {
            data.add("red_package", BackendServer.pick(used, "money"));
        }
        JsonArray can = new JsonArray(), cannot = new JsonArray();
        for (JsonObject p : packagesOf(id(user))) {
            JsonObject shown = BackendServer.pick(p, "red_package_id", "money", "min_money", "begin_time");
            shown.add("name", p.get("package_title"));
            shown.add("expire_time", p.get("expired_datetime"));
            shown.addProperty("min_number", "1");
            (usableFor(p, order) ? can : cannot).add(shown);
        }
        data.add("can_use_package", can);
        data.add("cannot_use_package", cannot);
        JsonObject out = BackendServer.ok(data);
        out.addProperty("state", "00000");
        return out;
    }

    /** GET /api/order/pay_calc: order_no, red_package_id, use_coupon → data.coupon: what the cash coupon may pay of this order. */
    private Object payCalc(BackendServer.Req r) {
        JsonObject user = r.user(), order = order(r, user, true);
        JsonObject data = new JsonObject();
        data.addProperty("coupon", BackendServer.money(r.params.getOrDefault("use_coupon", "").isEmpty() ? 0 : couponDeduct(user, order)));
        return BackendServer.ok(data);
    }

    /** POST /api/order/pay: order_no, red_package_id, use_coupon ("rate") → the package and the cash coupon pay their parts, the balance the rest (refused when short); the order is paid (lock). */
    private Object pay(BackendServer.Req r) {
        JsonObject user = r.user(), order = order(r, user, true);
        if (!"active".equals(str(order, "order_status")) || !"none".equals(str(order, "pay_status"))) {
            throw new BackendServer.Fail("0040202", "该订单不是待付款订单");
        }
        String packageId = r.params.getOrDefault("red_package_id", "");
        JsonObject red = null;
        if (!packageId.isEmpty() && !"0".equals(packageId)) {
            red = server.row("red_packages", "red_package_id", packageId);
            if (red == null || !id(user).equals(str(red, "user_id")) || !usableFor(red, order)) {
                throw new BackendServer.Fail("0040203", "该红包不能用于此订单");
            }
        }
        double coupon = "rate".equals(r.params.get("use_coupon")) ? couponDeduct(user, order) : 0;
        double redMoney = red == null ? 0 : red.get("money").getAsDouble();
        double rest = Math.max(0, amount(order) - coupon - redMoney);
        server.pay(user, -rest, "支付服务订单 " + str(order, "order_no"));
        if (coupon > 0) {
            user.addProperty("coupon", BackendServer.money(user.get("coupon").getAsDouble() - coupon));
            JsonObject log = new JsonObject();
            log.add("user_id", user.get("userid"));
            log.addProperty("reason", "服务订单 " + str(order, "order_no") + " 抵用");
            log.addProperty("amount", "-" + BackendServer.money(coupon));
            log.addProperty("add_datetime", BackendServer.now());
            server.table("coupon_log").add(log);
        }
        if (red != null) {
            red.addProperty("status", "used");
            red.add("order_no", order.get("order_no"));
            order.add("red_package_id", red.get("red_package_id"));
        }
        order.addProperty("pay_status", "lock");
        order.addProperty("money_amount", BackendServer.money(rest));
        order.addProperty("coupon_amount", BackendServer.money(coupon));
        return BackendServer.reply("0040200", "支付成功", null);
    }

    /** POST /api/order/finish: order_no → the buyer ends a paid order without a standing complaint; the seller is paid the order's amount. */
    private Object finish(BackendServer.Req r) {
        JsonObject order = order(r, r.user(), true);
        if (!"active".equals(str(order, "order_status")) || !"lock".equals(str(order, "pay_status"))) {
            throw new BackendServer.Fail("0040302", "只有已支付的订单可以完成交易");
        }
        if ("active".equals(str(order, "complaint_status"))) {
            throw new BackendServer.Fail("0040303", "订单投诉处理中，不能完成交易");
        }
        server.pay(server.row("users", "userid", str(order, "seller_id")), amount(order), "服务订单收款 " + str(order, "order_no"));
        order.addProperty("order_status", "finish");
        order.addProperty("pay_status", "finish");
        return BackendServer.reply("0040300", "交易完成", null);
    }

    /** POST /api/order/cancel: order_no → the buyer cancels an unpaid order. */
    private Object cancel(BackendServer.Req r) {
        JsonObject order = order(r, r.user(), true);
        if (!"active".equals(str(order, "order_status")) || !"none".equals(str(order, "pay_status"))) {
            throw new BackendServer.Fail("0040402", "只能取消待付款的订单");
        }
        order.addProperty("order_status", "cancel");
        return BackendServer.reply("0040400", "订单已取消", null);
    }

    /** POST /api/order/complaint: order_no, content → the buyer's complaint about a paid order stands (message "投诉成功"). */
    private Object complaint(BackendServer.Req r) {
        JsonObject order = order(r, r.user(), true);
        String content = r.params.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            throw new BackendServer.Fail("0040502", "请输入投诉内容");
        }
        if (!"active".equals(str(order, "order_status")) || !"lock".equals(str(order, "pay_status"))
                || !"0".equals(str(order, "complaint_id"))) {
            throw new BackendServer.Fail("0040503", "该订单不能投诉");
        }
        order.addProperty("complaint_id", String.valueOf(server.nextId("orders", "complaint_id")));
        order.addProperty("complaint_status", "active");
        order.addProperty("complaint_content", content);
        return BackendServer.reply("0040500", "投诉成功", null);
    }

    // ---- cash coupons, red packages ----

    /** GET /api/account/coupon_log: page → the user's cash coupon changes, newest first (code "0000000"). */
    private Object couponLog(BackendServer.Req r) {
        String me = id(r.user());
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("coupon_log")) {
            if (str(e.getAsJsonObject(), "user_id").equals(me)) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> str(b, "add_datetime").compareTo(str(a, "add_datetime")));
        JsonArray lists = new JsonArray();
        for (int i = (page - 1) * ORDER_PAGE; i < Math.min(mine.size(), page * ORDER_PAGE); i++) {
            lists.add(BackendServer.pick(mine.get(i), "reason", "add_datetime", "amount"));
        }
        JsonObject data = new JsonObject();
        data.add("lists", lists);
        return BackendServer.ok(data);
    }

    /** GET /api/account/red_package → the user's red packages, usable (unused, unexpired) and not, with counts; the lists also at the top (the register gift's list reads them there). */
    private Object redPackages(BackendServer.Req r) {
        JsonArray avaliable = new JsonArray(), expired = new JsonArray();
        for (JsonObject p : packagesOf(id(r.user()))) {
            boolean usable = usable(p);
            JsonObject shown = BackendServer.pick(p, "package_title", "money", "min_money", "expired_datetime", "from");
            shown.addProperty("expires", usable ? "N" : "Y");
            (usable ? avaliable : expired).add(shown);
        }
        JsonObject data = new JsonObject();
        data.addProperty("avaliable_num", avaliable.size());
        data.addProperty("expired_num", expired.size());
        data.add("avaliable_list", avaliable);
        data.add("expired_list", expired);
        JsonObject out = BackendServer.ok(data);
        out.add("avaliable_list", avaliable);
        out.add("expired_list", expired);
        return out;
    }

    // ---- xun-pay orders ----

    /** POST /api/xun_pay/create: to_userid, user_type, order_amount, order_note, pay_method (money: from the balance at once, refused when short; weixin: waits) → data.order_no. */
    private Object xunCreate(BackendServer.Req r) {
        JsonObject user = r.user();
        JsonObject company = server.row("companies", "userid", r.param("to_userid"));
        if (company == null) {
            throw new BackendServer.Fail("0020102", "商家不存在");
        }
        double amount = Double.parseDouble(r.param("order_amount"));
        if (amount <= 0) {
            throw new BackendServer.Fail("0020103", "请输入正确的支付金额");
        }
        String method = r.param("pay_method");
        JsonObject order = new JsonObject();
        int id = server.nextId("xun_pay_orders", "order_id");
        order.addProperty("order_id", String.valueOf(id));
        order.addProperty("order_no", "X" + BackendServer.now().replaceAll("\\D", "") + id);
        order.add("from_userid", user.get("userid"));
        order.add("to_userid", company.get("userid"));
        order.addProperty("order_amount", BackendServer.money(amount));
        order.addProperty("order_note", r.params.getOrDefault("order_note", ""));
        order.addProperty("trade_type", "向商家付款");
        order.addProperty("order_status", "active");
        order.addProperty("complaint_status", "none");
        order.addProperty("money_amount", "0.00");
        order.addProperty("coupon_deduct", "0.00");
        order.addProperty("charge_amount", "0.00");
        order.addProperty("add_datetime", BackendServer.now());
        order.addProperty("pay_datetime", "");
        if ("money".equals(method)) {
            server.pay(user, -amount, "寻付：" + str(company, "company"));
            paid(order, "余额支付");
            order.addProperty("money_amount", BackendServer.money(amount));
        } else {
            order.addProperty("pay_status", "create");
            order.addProperty("pay_method", "微信支付");
        }
        server.table("xun_pay_orders").add(order);
        JsonObject data = new JsonObject();
        data.add("order_no", order.get("order_no"));
        return BackendServer.reply("0020100", "money".equals(method) ? "支付成功" : "订单已生成", data);
    }

    /** POST /api/order/weixin_xunpay: order_no → the WeChat prepay data of the payer's unpaid xun-pay order; once paid, the order is paid. */
    private Object weixinXunpay(BackendServer.Req r) {
        JsonObject user = r.user(), order = xunOrder(r, user);
        if (!"create".equals(str(order, "pay_status"))) {
            throw new BackendServer.Fail("0020104", "该订单已支付");
        }
        return BackendServer.ok(server.weixinTrade(user, amount(order), () -> {
            if ("create".equals(str(order, "pay_status"))) {
                paid(order, "微信支付");
                order.addProperty("charge_amount", order.get("order_amount").getAsString());
            }
        }));
    }

    /** GET /api/xun_pay/my_create (as payer) and /api/xun_pay/my_get (as the company paid): status, pay_status ("0" = any), page → data.lists, newest first. */
    private Object xunList(BackendServer.Req r, String owner) {
        String me = id(r.user());
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("xun_pay_orders")) {
            if (str(e.getAsJsonObject(), owner).equals(me)) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> str(b, "add_datetime").compareTo(str(a, "add_datetime")));
        JsonArray lists = new JsonArray();
        for (JsonObject o : mine) {
            JsonObject shown = BackendServer.pick(o, "order_id", "order_no", "order_status", "order_amount", "pay_datetime",
                    "pay_status", "trade_type", "pay_method");
            shown.add("to_username", server.row("companies", "userid", str(o, "to_userid")).get("company"));
            shown.add("from_username", server.row("users", "userid", str(o, "from_userid")).get("contact"));
            lists.add(shown);
        }
        JsonObject data = new JsonObject();
        data.add("lists", lists);
        return BackendServer.ok(data);
    }

    /** GET /api/xun_pay/info: order_no → the order for its payer or company: its state and the words for each state, amounts, the company, the complaint. */
    private Object xunInfo(BackendServer.Req r) {
        JsonObject order = xunOrder(r, r.user());
        JsonObject company = server.row("companies", "userid", str(order, "to_userid"));
        JsonObject data = BackendServer.pick(order, "order_amount", "order_note", "trade_type", "money_amount", "coupon_deduct",
                "add_datetime", "charge_amount", "complaint_status", "to_userid");
        data.addProperty("order_status", "cancle".equals(str(order, "order_status")) ? "cancel" : str(order, "pay_status"));
        JsonObject words = new JsonObject();
        words.addProperty("create", "待付款");
        words.addProperty("lock", "已付款，等待商家确认");
        words.addProperty("finish", "交易完成");
        words.addProperty("cancel", "交易取消");
        data.add("order_status_desc", words);
        data.addProperty("complaint_status_desc", "active".equals(str(order, "complaint_status")) ? "投诉处理中" : "none");
        data.add("company", company.get("company"));
        data.add("address", company.get("address"));
        data.add("logo", company.get("logo"));
        return BackendServer.ok(data);
    }

    /** POST /api/xun_pay/finish: order_no → the payer pays a waiting order from the balance; the company confirms a paid order without a standing complaint and is paid. */
    private Object xunFinish(BackendServer.Req r) {
        JsonObject user = r.user(), order = xunOrder(r, user);
        boolean payer = id(user).equals(str(order, "from_userid"));
        if (payer && "create".equals(str(order, "pay_status"))) {
            server.pay(user, -amount(order), "寻付：" + server.row("companies", "userid", str(order, "to_userid")).get("company").getAsString());
            paid(order, "余额支付");
            order.add("money_amount", order.get("order_amount"));
            return BackendServer.reply("0020300", "付款成功", null);
        }
        if (payer || !"active".equals(str(order, "order_status")) || !"lock".equals(str(order, "pay_status"))) {
            throw new BackendServer.Fail("0020302", "该订单不能确认");
        }
        if ("active".equals(str(order, "complaint_status"))) {
            throw new BackendServer.Fail("0020303", "订单投诉处理中，不能确认");
        }
        server.pay(user, amount(order), "寻付收款 " + str(order, "order_no"));
        order.addProperty("pay_status", "finish");
        order.addProperty("order_status", "finish");
        return BackendServer.reply("0020300", "确认成功，款项已入账", null);
    }

    /** POST /api/xun_pay/complaint: order_no, content → the payer's complaint about a paid, unfinished order stands. */
    private Object xunComplaint(BackendServer.Req r) {
        JsonObject user = r.user(), order = xunOrder(r, user);
        String content = r.params.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            throw new BackendServer.Fail("0020502", "请输入投诉内容");
        }
        if (!id(user).equals(str(order, "from_userid")) || !"lock".equals(str(order, "pay_status"))
                || "active".equals(str(order, "complaint_status"))) {
            throw new BackendServer.Fail("0020503", "该订单不能投诉");
        }
        order.addProperty("complaint_status", "active");
        order.addProperty("complaint_content", content);
        return BackendServer.reply("0020500", "投诉成功", null);
    }

    /** POST /api/xun_pay/cancel_complaint: order_no → the payer withdraws a standing complaint ("0020402"); none standing → refused. */
    private Object xunCancelComplaint(BackendServer.Req r) {
        JsonObject user = r.user(), order = xunOrder(r, user);
        if (!id(user).equals(str(order, "from_userid")) || !"active".equals(str(order, "complaint_status"))) {
            throw new BackendServer.Fail("0020403", "该订单没有待处理的投诉");
        }
        order.addProperty("complaint_status", "cancel");
        return BackendServer.reply("0020402", "投诉已取消", null);
    }

    // ---- helpers ----

    /** The service order of order_no that the user bought (or, unless buyerOnly, sold); refused otherwise. */
    private JsonObject order(BackendServer.Req r, JsonObject user, boolean buyerOnly) {
        JsonObject order = server.row("orders", "order_no", r.param("order_no"));
        if (order == null || !(id(user).equals(str(order, "user_id")) || !buyerOnly && id(user).equals(str(order, "seller_id")))) {
            throw new BackendServer.Fail("0040102", "订单不存在");
        }
        return order;
    }

    /** The xun-pay order of order_no whose payer or company the user is; refused otherwise. */
    private JsonObject xunOrder(BackendServer.Req r, JsonObject user) {
        JsonObject order = server.row("xun_pay_orders", "order_no", r.param("order_no"));
        if (order == null || !id(user).equals(str(order, "from_userid")) && !id(user).equals(str(order, "to_userid"))) {
            throw new BackendServer.Fail("0020202", "订单不存在");
        }
        return order;
    }

    private static void paid(JsonObject order, String method) {
        order.addProperty("pay_status", "lock");
        order.addProperty("pay_method", method);
        order.addProperty("pay_datetime", BackendServer.now());
    }

    /** What the user's cash coupon may pay of the order: its rate of the amount, at most the coupon held. */
    private static double couponDeduct(JsonObject user, JsonObject order) {
        return Math.min(user.get("coupon").getAsDouble(), Math.floor(amount(order) * COUPON_RATE * 100) / 100);
    }

    private List<JsonObject> packagesOf(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.table("red_packages")) {
            if (str(e.getAsJsonObject(), "user_id").equals(userId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Unused and not past its expiry. */
    private static boolean usable(JsonObject p) {
        return "avaliable".equals(str(p, "status")) && str(p, "expired_datetime").compareTo(BackendServer.now()) > 0;
    }

    private static boolean usableFor(JsonObject p, JsonObject order) {
        return usable(p) && amount(order) >= p.get("min_money").getAsDouble();
    }

    private static String orderStatusWord(JsonObject order) {
        switch (str(order, "order_status")) {
            case "finish":
                return "已完成";
            case "cancel":
                return "已取消";
            default:
                return "进行中";
        }
    }

    private static String payStatusWord(JsonObject order) {
        switch (str(order, "pay_status")) {
            case "lock":
                return "已支付";
            case "finish":
                return "已付款给商家";
            default:
                return "待付款";
        }
    }

    private static double amount(JsonObject order) {
        return order.get("order_amount").getAsDouble();
    }

    private static String id(JsonObject user) {
        return user.get("userid").getAsString();
    }

    private static String str(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
