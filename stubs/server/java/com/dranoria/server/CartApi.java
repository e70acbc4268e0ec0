/* Replacement backend (stubs/server), part of BackendServer: the endpoints of the cart and mall orders: cart, check-out, mall order pay and states, mall coupons. */
package com.dranoria.server;

import com.dranoria.server.BackendServer.Fail;
import com.dranoria.server.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CartApi {

    /** Order states (mall_orders.state) and the words the detail shows for them. */
    static final String UNPAID = "unpaid", PAID = "paid", SHIPPED = "shipped", FINISHED = "finished", CANCELLED = "cancelled";
    private static final Map<String, String> STATE_TEXT = new LinkedHashMap<>();

    static {
        STATE_TEXT.put(UNPAID, "待付款");
        STATE_TEXT.put(PAID, "待发货");
        STATE_TEXT.put(SHIPPED, "待收货");
        STATE_TEXT.put(FINISHED, "已完成");
        STATE_TEXT.put(CANCELLED, "已取消");
    }

    /** Mall orders a page. */
    static final int ORDERS_A_PAGE = 10;
    /** The share of an order's goods amount that its coupons may take off at most. */
    static final double COUPON_SHARE = 0.5;

    private final BackendServer server;

    CartApi(BackendServer server) {
        this.server = server;
        server.route("/api/cart/total_num", this::totalNum);
        server.route("/api/cart/add", this::add);
        server.route("/api/cart/index", this::index);
        server.route("/api/cart/update", this::update);
        server.route("/api/cart/delete", this::delete);
        server.route("/api/cart/clear", this::clear);
        server.route("/api/mall_order/create", this::create);
        server.route("/api/mall_order/pay", this::pay);
        server.route("/api/order/weixin_order", this::weixinOrder);
        server.route("/api/mall_order/index", this::orders);
        server.route("/api/mall_order/detail", this::detail);
        server.route("/api/mall_order/cancel", this::cancel);
        server.route("/api/mall_order/finish", this::finish);
        server.route("/api/mall_order/complaint", this::complaint);
        server.route("/api/mall_order/cancel_complaint", this::cancelComplaint);
        server.route("/api/mall_order/coupon", this::orderCoupons);
        server.route("/api/mall_coupon/my", this::myCoupons);
    }

    // ---- the cart ----

    /** GET /api/cart/total_num: channel → how many pieces the token's user has in the cart (code ending in 20). */
    private Object totalNum(Req r) {
        int total = 0;
        for (JsonObject line : cartOf(r.user())) {
            total += line.get("goods_num").getAsInt();
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_num", total);
        return BackendServer.reply("1010120", "购物车数量", data);
    }

    /**
     * POST /api/cart/add: goods_id, goods_num, goods_spec_id, goods_spec_val, channel,
     * goods_special_model_id, goods_special_val, seller_id → the goods joins the cart (the count
     * adds up on a line of the same goods and spec); 1010101.
     */
    private Object add(Req r) {
        JsonObject user = r.user();
        JsonObject goods = goods(r.param("goods_id"));
        int num = Integer.parseInt(r.param("goods_num"));
        String specId = r.params.getOrDefault("goods_spec_id", "");
        JsonObject spec = spec(goods, specId);
        if (num < 1) {
            throw new Fail("1010102", "购买数量不正确");
        }
        if (goods.getAsJsonArray("specs").size() > 0 && spec == null) {
            throw new Fail("1010102", "请选择商品规格");
        }
        JsonObject line = line(user, goods.get("goods_id").getAsString(), specId);
        if (line == null) {
            line = new JsonObject();
            line.add("user_id", user.get("userid"));
            line.add("goods_id", goods.get("goods_id"));
            line.addProperty("goods_num", 0);
            line.addProperty("goods_spec_id", spec == null ? "0" : spec.get("spec_id").getAsString());
            line.addProperty("goods_spec_val", spec == null ? "" : spec.get("spec_title").getAsString());
            line.addProperty("goods_special_model_id", r.params.getOrDefault("goods_special_model_id", ""));
            line.addProperty("goods_special_val", r.params.getOrDefault("goods_special_val", ""));
            server.table("cart").add(line);
        }
        line.addProperty("goods_num", line.get("goods_num").getAsInt() + num);
        line.addProperty("updated_at", BackendServer.now());
        return BackendServer.reply("1010101", "已加入购物车", null);
    }

    /**
     * GET /api/cart/index: channel, is_appoint → the token's user's cart lines grouped by shop:
     * company_id, company_title, company_address, list[] (goods fields, price of the spec); an
     * empty cart is refused with its message.
     */
    private Object index(Req r) {
        Map<String, JsonArray> byShop = new LinkedHashMap<>();
        for (JsonObject line : cartOf(r.user())) {
            JsonObject goods = goods(line.get("goods_id").getAsString());
            JsonObject item = BackendServer.pick(line, "goods_id", "goods_num", "updated_at", "goods_spec_id", "goods_spec_val",
                    "goods_special_model_id", "goods_special_val");
            item.add("goods_title", goods.get("goods_title"));
            item.add("thumb", goods.get("thumb"));
            item.add("market_price", goods.get("market_price"));
            item.addProperty("single_price", price(goods, line.get("goods_spec_id").getAsString()));
            byShop.computeIfAbsent(goods.get("userid").getAsString(), k -> new JsonArray()).add(item);
        }
        if (byShop.isEmpty()) {
            throw new Fail("1010202", "购物车还是空的");
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> shop : byShop.entrySet()) {
            JsonObject company = server.row("companies", "userid", shop.getKey());
            JsonObject group = new JsonObject();
            group.addProperty("company_id", shop.getKey());
            group.add("company_title", company.get("company"));
            group.add("company_address", company.get("address"));
            group.add("list", shop.getValue());
            out.add(group);
        }
        return BackendServer.ok(out);
    }

    /** POST /api/cart/update: goods_id, goods_spec_id, goods_num, channel → the line's new count. */
    private Object update(Req r) {
        JsonObject line = line(r.user(), r.param("goods_id"), r.params.get("goods_spec_id"));
        int num = Integer.parseInt(r.param("goods_num"));
        if (line == null) {
            throw new Fail("1010104", "购物车里没有这件商品");
        }
        if (num < 1) {
            throw new Fail("1010104", "购买数量不正确");
        }
        line.addProperty("goods_num", num);
        line.addProperty("updated_at", BackendServer.now());
        return BackendServer.reply("1010103", "购物车已更新", null);
    }

    /** POST /api/cart/delete: goods_id, channel, goods_spec_id → the line leaves the cart; 1010105. */
    private Object delete(Req r) {
        JsonObject line = line(r.user(), r.param("goods_id"), r.params.get("goods_spec_id"));
        if (line == null) {
            throw new Fail("1010106", "购物车里没有这件商品");
        }
        server.table("cart").remove(line);
        return BackendServer.reply("1010105", "已从购物车删除", null);
    }

    /** POST /api/cart/clear: channel → every line of the token's user leaves the cart; 1010107. */
    private Object clear(Req r) {
        for (JsonObject line : cartOf(r.user())) {
            server.table("cart").remove(line);
        }
        return BackendServer.reply("1010107", "购物车已清空", null);
    }

    // ---- check-out and pay ----

    /**
     * POST /api/mall_order/create: address_id, receive_type, channel, coupon_id (comma ids)?,
     * is_tax, tax_header?, goods_info (JSON [{goods_id, goods_num, spec_id, spec_val,
     * special_model_id?, special_val?, appoint_seller_id}]), message → an unpaid order of those
     * lines at the goods' prices less the coupons; the lines leave the cart; data.order_no.
     */
    private Object create(Req r) {
        JsonObject user = r.user();
        String me = user.get("userid").getAsString();
        JsonObject address = server.row("addresses", "id", r.params.getOrDefault("address_id", ""));
        if (address == null || !address.get("user_id").getAsString().equals(me)) {
            throw new Fail("1020102", "请先填写收货地址");
        }
        JsonArray lines = JsonParser.parseString(r.param("goods_info")).getAsJsonArray();
        JsonArray goodsRows = new JsonArray();
        String seller = null;
        double goodsAmount = 0;
        int count = 0;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject goods = goods(l.get("goods_id").getAsString());
            String specId = l.has("spec_id") ? l.get("spec_id").getAsString() : "0";
            JsonObject spec = spec(goods, specId);
            if (goods.getAsJsonArray("specs").size() > 0 && spec == null) {
                throw new Fail("1020103", "规格或价格为空，不允许购买");
            }
            int num = l.get("goods_num").getAsInt();
            seller = l.has("appoint_seller_id") ? l.get("appoint_seller_id").getAsString() : goods.get("userid").getAsString();
            JsonObject row = new JsonObject();
            row.add("goods_id", goods.get("goods_id"));
            row.add("goods_title", goods.get("goods_title"));
            row.add("goods_thumb", goods.get("thumb"));
            row.addProperty("single_price", price(goods, specId));
            row.add("market_price", goods.get("market_price"));
            row.addProperty("goods_spec_id", spec == null ? "0" : specId);
            row.addProperty("goods_spec_val", spec == null ? "" : spec.get("spec_title").getAsString());
            row.addProperty("goods_special_val", l.has("special_val") ? l.get("special_val").getAsString() : "");
            row.addProperty("number", String.valueOf(num));
            goodsRows.add(row);
            goodsAmount += Double.parseDouble(row.get("single_price").getAsString()) * num;
            count += num;
        }
        if (goodsRows.size() == 0) {
            throw new Fail("1020103", "请选择要购买的商品");
        }
        // The coupons: the buyer's, of this shop, unused, in date, reached by the amount, together within the share.
        double promotion = 0;
        List<JsonObject> coupons = new ArrayList<>();
        String couponIds = r.params.getOrDefault("coupon_id", "");
        for (String id : couponIds.isEmpty() ? new String[0] : couponIds.split(",")) {
            JsonObject c = server.row("mall_coupons", "id", id.trim());
            if (c == null || !usable(c, me, seller, goodsAmount)) {
                throw new Fail("1020104", "优惠券不可用");
            }
            coupons.add(c);
            promotion += c.get("amount").getAsDouble();
        }
        if (promotion > goodsAmount * COUPON_SHARE + 0.001) {
            throw new Fail("1020104", "本单最高可优惠" + BackendServer.money(goodsAmount * COUPON_SHARE) + "元");
        }
        JsonObject order = new JsonObject();
        int id = server.nextId("mall_orders", "order_id");
        String no = "M" + System.currentTimeMillis() + id;
        order.addProperty("order_id", String.valueOf(id));
        order.addProperty("order_no", no);
        order.addProperty("buyer_id", me);
        order.addProperty("seller_id", seller);
        order.addProperty("state", UNPAID);
        order.addProperty("pay_type", "");
        order.addProperty("goods_amount", BackendServer.money(goodsAmount));
        order.addProperty("freight", "0.00");
        order.addProperty("promotion_amount", BackendServer.money(promotion));
        order.addProperty("amount", BackendServer.money(goodsAmount - promotion));
        order.addProperty("goods_num", String.valueOf(count));
        order.addProperty("consignee", address.get("consignee").getAsString());
        order.addProperty("mobile", address.get("mobile").getAsString());
        order.addProperty("address_area", address.get("area").getAsString());
        order.addProperty("address", address.get("address").getAsString());
        order.addProperty("receive_type", r.params.getOrDefault("receive_type", "2"));
        order.addProperty("is_tax", r.params.getOrDefault("is_tax", "0"));
        order.addProperty("tax_header", r.params.getOrDefault("tax_header", ""));
        order.addProperty("message", r.params.getOrDefault("message", ""));
        order.addProperty("coupon_ids", couponIds);
        order.addProperty("shipping_type", "");
        order.addProperty("shipping_no", "");
        order.addProperty("updated_at", BackendServer.now());
        order.add("goods", goodsRows);
        server.table("mall_orders").add(order);
        for (JsonObject c : coupons) {
            c.addProperty("used", "Y");
            c.addProperty("order_no", no);
        }
        for (JsonElement e : goodsRows) {
            JsonObject g = e.getAsJsonObject();
            JsonObject line = line(user, g.get("goods_id").getAsString(), g.get("goods_spec_id").getAsString());
            if (line != null) {
                server.table("cart").remove(line);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_no", no);
        return BackendServer.reply("1020100", "订单已提交", data);
    }

    /** POST /api/mall_order/pay: order_no → the buyer's unpaid order is paid from the balance (refused when short). */
    private Object pay(Req r) {
        JsonObject user = r.user();
        JsonObject order = unpaidOrder(user, r.param("order_no"));
        server.pay(user, -order.get("amount").getAsDouble(), "商城订单支付 " + order.get("order_no").getAsString());
        paid(order, "余额支付");
        return BackendServer.reply("1020200", "支付成功", null);
    }

    /** POST /api/order/weixin_order: order_no → the WeChat prepay data of the buyer's unpaid order; paying it pays the order. */
    private Object weixinOrder(Req r) {
        JsonObject user = r.user();
        JsonObject order = unpaidOrder(user, r.param("order_no"));
        return BackendServer.ok(server.weixinTrade(user, order.get("amount").getAsDouble(), () -> {
            if (UNPAID.equals(order.get("state").getAsString())) {
                paid(order, "微信支付");
            }
        }));
    }

    private JsonObject unpaidOrder(JsonObject user, String no) {
        JsonObject order = server.row("mall_orders", "order_no", no);
        if (order == null || !order.get("buyer_id").getAsString().equals(user.get("userid").getAsString())) {
            throw new Fail("1020202", "订单不存在");
        }
        if (!UNPAID.equals(order.get("state").getAsString())) {
            throw new Fail("1020203", "订单" + STATE_TEXT.get(order.get("state").getAsString()) + "，不能支付");
        }
        return order;
    }

    private void paid(JsonObject order, String payType) {
        order.addProperty("state", PAID);
        order.addProperty("pay_type", payType);
        order.addProperty("updated_at", BackendServer.now());
    }

    // ---- mall orders ----

    /**
     * GET /api/mall_order/index: status (1 all but the cancelled, 2 unpaid, 3 paid, 4 shipped), type (1 bought by
     * the token's user, 2 sold by it), page → ORDERS_A_PAGE orders a page, the latest changed first; none on the
     * page is refused with its message.
     */
    private Object orders(Req r) {
        String me = r.user().get("userid").getAsString();
        String who = "2".equals(r.params.get("type")) ? "seller_id" : "buyer_id";
        String status = r.params.getOrDefault("status", "1");
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("mall_orders")) {
            JsonObject o = e.getAsJsonObject();
            String state = o.get("state").getAsString();
            if (o.get(who).getAsString().equals(me) && ("1".equals(status) && !CANCELLED.equals(state) || "2".equals(status) && UNPAID.equals(state)
                    || "3".equals(status) && PAID.equals(state) || "4".equals(status) && SHIPPED.equals(state))) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString()));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * ORDERS_A_PAGE; i < Math.min(mine.size(), page * ORDERS_A_PAGE); i++) {
            JsonObject o = mine.get(i), row = new JsonObject();
            JsonObject info = BackendServer.pick(o, "order_id", "order_no", "amount", "goods_num");
            info.addProperty("status", STATE_TEXT.get(o.get("state").getAsString()));
            info.add("seller_company", server.row("companies", "userid", o.get("seller_id").getAsString()).get("company"));
            info.add("seller_userid", o.get("seller_id"));
            info.add("shipping_amount", o.get("freight"));
            info.add("buyer_username", server.row("users", "userid", o.get("buyer_id").getAsString()).get("username"));
            row.add("order_info", info);
            row.add("payment_info", payment(o, me));
            row.add("address_info", BackendServer.pick(o, "consignee", "mobile", "address_area", "address"));
            row.add("goods_info", goodsInfo(o));
            out.add(row);
        }
        if (out.size() == 0) {
            throw new Fail("1020002", page == 1 ? "暂无此类订单" : "没有更多订单了");
        }
        return BackendServer.ok(out);
    }

    /**
     * GET /api/mall_order/detail: order_id → the order of the token's user (as buyer or seller):
     * order, address, payment (and whether it may be paid or cancelled), delivery, invoice,
     * shipping, goods with their complaints, and the checkout sums.
     */
    private Object detail(Req r) {
        String me = r.user().get("userid").getAsString();
        JsonObject o = order(r.param("order_id"), me, "buyer_id", "seller_id");
        String state = o.get("state").getAsString();
        boolean buyer = o.get("buyer_id").getAsString().equals(me);
        JsonObject data = new JsonObject();
        JsonObject info = BackendServer.pick(o, "order_no", "updated_at");
        info.addProperty("status", STATE_TEXT.get(state));
        info.addProperty("flag", CANCELLED.equals(state) ? "2" : "1");
        info.add("seller_company", server.row("companies", "userid", o.get("seller_id").getAsString()).get("company"));
        info.add("seller_userid", o.get("seller_id"));
        info.addProperty("over_button", buyer && SHIPPED.equals(state) ? 1 : 0);
        data.add("order_info", info);
        data.add("address_info", BackendServer.pick(o, "consignee", "mobile", "address_area", "address"));
        JsonObject payment = payment(o, me);
        payment.add("pay_type", o.get("pay_type"));
        data.add("payment_info", payment);
        data.add("delivery_info", BackendServer.pick(o, "receive_type"));
        data.add("invoice_info", BackendServer.pick(o, "is_tax", "tax_header"));
        data.add("shipping_info", BackendServer.pick(o, "shipping_type", "shipping_no"));
        data.add("goods_info", goodsInfo(o));
        JsonObject checkout = new JsonObject();
        checkout.add("freight", o.get("freight"));
        checkout.add("promotion_amount", o.get("promotion_amount"));
        checkout.add("amount", o.get("amount"));
        data.add("checkout", checkout);
        return BackendServer.ok(data);
    }

    /** POST /api/mall_order/cancel: order_id → the buyer's unpaid order is cancelled and its coupons come back; 1020302. */
    private Object cancel(Req r) {
        JsonObject o = order(r.param("order_id"), r.user().get("userid").getAsString(), "buyer_id");
        if (!UNPAID.equals(o.get("state").getAsString())) {
            throw new Fail("1020303", "订单" + STATE_TEXT.get(o.get("state").getAsString()) + "，不能取消");
        }
        o.addProperty("state", CANCELLED);
        o.addProperty("updated_at", BackendServer.now());
        for (JsonElement e : server.table("mall_coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("order_no") && c.get("order_no").getAsString().equals(o.get("order_no").getAsString())) {
                c.addProperty("used", "N");
                c.remove("order_no");
            }
        }
        return BackendServer.reply("1020302", "订单已取消", null);
    }

    /** POST /api/mall_order/finish: order_id → the buyer receives a shipped order; the seller gets its amount; 1020307. */
    private Object finish(Req r) {
        JsonObject o = order(r.param("order_id"), r.user().get("userid").getAsString(), "buyer_id");
        if (!SHIPPED.equals(o.get("state").getAsString())) {
            throw new Fail("1020308", "订单" + STATE_TEXT.get(o.get("state").getAsString()) + "，不能确认收货");
        }
        o.addProperty("state", FINISHED);
        o.addProperty("updated_at", BackendServer.now());
        server.pay(server.row("users", "userid", o.get("seller_id").getAsString()), o.get("amount").getAsDouble(),
                "商城订单收款 " + o.get("order_no").getAsString());
        return BackendServer.reply("1020307", "已确认收货", null);
    }

    /** POST /api/mall_order/complaint: order_id, goods_id, content → the buyer's complaint on a goods of a paid order; 1020310. */
    private Object complaint(Req r) {
        JsonObject o = order(r.param("order_id"), r.user().get("userid").getAsString(), "buyer_id");
        JsonObject g = goodsOf(o, r.param("goods_id"));
        String content = r.params.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            throw new Fail("1020311", "请填写投诉内容");
        }
        String state = o.get("state").getAsString();
        if (UNPAID.equals(state) || CANCELLED.equals(state)) {
            throw new Fail("1020311", "订单" + STATE_TEXT.get(state) + "，不能投诉");
        }
        if (g.has("complaint_info") && !"2".equals(g.getAsJsonObject("complaint_info").get("status").getAsString())) {
            throw new Fail("1020311", "该商品已有投诉");
        }
        JsonObject complaint = new JsonObject();
        complaint.addProperty("reason", content);
        complaint.addProperty("status", "0");
        complaint.addProperty("add_datetime", BackendServer.now());
        g.add("complaint_info", complaint);
        return BackendServer.reply("1020310", "投诉已提交", null);
    }

    /** POST /api/mall_order/cancel_complaint: order_id, goods_id → the buyer withdraws a complaint awaiting review; 1020314. */
    private Object cancelComplaint(Req r) {
        JsonObject o = order(r.param("order_id"), r.user().get("userid").getAsString(), "buyer_id");
        JsonObject g = goodsOf(o, r.param("goods_id"));
        if (!g.has("complaint_info") || !"0".equals(g.getAsJsonObject("complaint_info").get("status").getAsString())) {
            throw new Fail("1020315", "没有可以取消的投诉");
        }
        g.getAsJsonObject("complaint_info").addProperty("status", "2");
        return BackendServer.reply("1020314", "投诉已取消", null);
    }

    private JsonObject order(String id, String me, String... roles) {
        JsonObject o = server.row("mall_orders", "order_id", id);
        for (String role : roles) {
            if (o != null && o.get(role).getAsString().equals(me)) {
                return o;
            }
        }
        throw new Fail("1020202", "订单不存在");
    }

    private static JsonObject goodsOf(JsonObject order, String goodsId) {
        for (JsonElement e : order.getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("goods_id").getAsString().equals(goodsId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("1020202", "订单里没有这件商品");
    }

    /** payment_info: pay_status 0/1, pay_button (1: the buyer may pay and cancel), cancel_button. */
    private static JsonObject payment(JsonObject o, String me) {
        String state = o.get("state").getAsString();
        boolean open = UNPAID.equals(state) && o.get("buyer_id").getAsString().equals(me);
        JsonObject p = new JsonObject();
        p.addProperty("pay_status", UNPAID.equals(state) || CANCELLED.equals(state) ? "0" : "1");
        p.addProperty("pay_button", open ? 1 : 0);
        p.addProperty("cancel_button", open ? 1 : 0);
        return p;
    }

    private static JsonArray goodsInfo(JsonObject o) {
        JsonArray out = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject row = BackendServer.pick(g, "goods_id", "goods_title", "goods_thumb", "single_price", "goods_spec_val",
                    "goods_special_val", "market_price", "number");
            row.add("goods_spec_id", g.get("goods_spec_id"));
            if (g.has("complaint_info")) {
                row.add("complaint_info", BackendServer.pick(g.getAsJsonObject("complaint_info"), "reason", "status"));
            }
            out.add(row);
        }
        return out;
    }

    // ---- coupons ----

    /**
     * GET /api/mall_order/coupon: shop_id, amount → the token's user's unused, in-date coupons for
     * an order of that amount at that shop: available (its shop, amount reached) and not_available,
     * their counts and can_deduct (the most the order may take off).
     */
    private Object orderCoupons(Req r) {
        String me = r.user().get("userid").getAsString();
        String shop = r.param("shop_id");
        double amount = Double.parseDouble(r.param("amount"));
        JsonArray available = new JsonArray(), notAvailable = new JsonArray();
        for (JsonElement e : server.table("mall_coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("user_id").getAsString().equals(me) || "Y".equals(c.get("used").getAsString()) || outdated(c)) {
                continue;
            }
            boolean ok = usable(c, me, shop, amount);
            JsonObject row = coupon(c);
            row.add("deduction", c.get("amount"));
            row.addProperty("is_use", false);
            if (ok) {
                row.addProperty("valid", true);
                available.add(row);
            } else {
                notAvailable.add(row);
            }
        }
        JsonObject statics = new JsonObject();
        statics.addProperty("available", available.size());
        statics.addProperty("not_available", notAvailable.size());
        statics.addProperty("can_deduct", BackendServer.money(amount * COUPON_SHARE));
        JsonObject data = new JsonObject();
        data.add("statics", statics);
        data.add("available", available);
        data.add("not_available", notAvailable);
        return BackendServer.ok(data);
    }

    /**
     * GET /api/mall_coupon/my: status (1 unused, -1 outdated, 0 used) → the token's user's coupons
     * in that state, and the count of each state (statics avaliable, outdated, used).
     */
    private Object myCoupons(Req r) {
        String me = r.user().get("userid").getAsString();
        String status = r.params.getOrDefault("status", "1");
        int available = 0, outdated = 0, used = 0;
        JsonArray lists = new JsonArray();
        for (JsonElement e : server.table("mall_coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("user_id").getAsString().equals(me)) {
                continue;
            }
            String s = "Y".equals(c.get("used").getAsString()) ? "0" : outdated(c) ? "-1" : "1";
            available += "1".equals(s) ? 1 : 0;
            outdated += "-1".equals(s) ? 1 : 0;
            used += "0".equals(s) ? 1 : 0;
            if (s.equals(status)) {
                lists.add(coupon(c));
            }
        }
        JsonObject statics = new JsonObject();
        statics.addProperty("avaliable", available);
        statics.addProperty("outdated", outdated);
        statics.addProperty("used", used);
        JsonObject data = new JsonObject();
        data.add("statics", statics);
        data.add("lists", lists);
        return BackendServer.ok(data);
    }

    private JsonObject coupon(JsonObject c) {
        JsonObject row = BackendServer.pick(c, "id", "amount", "brim", "outdated_at");
        row.add("company", server.row("companies", "userid", c.get("shop_id").getAsString()).get("company"));
        return row;
    }

    private boolean usable(JsonObject c, String me, String shop, double amount) {
        return c.get("user_id").getAsString().equals(me) && c.get("shop_id").getAsString().equals(shop) && !"Y".equals(c.get("used").getAsString())
                && !outdated(c) && c.get("brim").getAsDouble() <= amount + 0.001;
    }

    private static boolean outdated(JsonObject c) {
        return c.get("outdated_at").getAsString().compareTo(BackendServer.now()) < 0;
    }

    // ---- helpers ----

    private List<JsonObject> cartOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.table("cart")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(user.get("userid").getAsString())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The user's cart line of the goods and spec (no spec: null, "" or "0"); null when none. */
    private JsonObject line(JsonObject user, String goodsId, String specId) {
        String spec = specId == null || specId.isEmpty() ? "0" : specId;
        for (JsonObject line : cartOf(user)) {
            if (line.get("goods_id").getAsString().equals(goodsId) && line.get("goods_spec_id").getAsString().equals(spec)) {
                return line;
            }
        }
        return null;
    }

    private JsonObject goods(String id) {
        JsonObject goods = server.row("goods", "goods_id", id);
        if (goods == null) {
            throw new Fail("1010102", "商品不存在或已下架");
        }
        return goods;
    }

    private static JsonObject spec(JsonObject goods, String specId) {
        for (JsonElement e : goods.getAsJsonArray("specs")) {
            if (e.getAsJsonObject().get("spec_id").getAsString().equals(specId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The price of the goods in that spec, else its single price. */
    private static String price(JsonObject goods, String specId) {
        JsonObject spec = spec(goods, specId);
        return BackendServer.money((spec != null ? spec.get("price") : goods.get("single_price")).getAsDouble());
    }
}
