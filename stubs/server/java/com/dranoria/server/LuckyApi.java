/* Replacement backend (stubs/server), part of BackendServer: the endpoints of the lucky draw: seasons, shares and codes, the draw's cart and orders, stars, prizes. */
package com.dranoria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Tables: duobao_categories {cat_id, cat_title}; duobao_goods {goods_id, cat_id, goods_title, color,
 * gallery (colours), content, prize, total_person, on_sale Y/N}; duobao_seasons {season_id,
 * goods_id, season_sn, start_datetime, then current_person, status 1 open / -1 announced, and once
 * drawn fill_record, prize_code, prize_userid, prize_datetime, claim}; duobao_records (one paid
 * purchase) {id, season_id, user_id, num, time yyyy-MM-dd HH:mm:ss.SSS, ip, ip_area};
 * duobao_codes {season_id, code, user_id, record_id}; duobao_cart {user_id, season_id, num};
 * duobao_orders {id, order_no, user_id, create_time, lines [{season_id, num}], amount, paid};
 * star_log {id, user_id, charge_title, charge_datetime, amount}. The seeded records are replayed
 * at start, so their codes, counts, draws and next seasons are computed as the live ones are.
 */
final class LuckyApi {

    /** How many purchase records, the last up to a season's filling, the draw sums. */
    static final int CALC_RECORDS = 20;
    static final long FIRST_CODE = 10000001L;

    private final BackendServer server;

    LuckyApi(BackendServer server) {
        this.server = server;
        server.route("/api/duobao/goods_category", this::categories);
        server.route("/api/duobao/season_lists", this::seasonLists);
        server.route("/api/duobao/season_detail", this::seasonDetail);
        server.route("/api/duobao/season_old", this::seasonOld);
        server.route("/api/duobao/season_calc", this::seasonCalc);
        server.route("/api/duobao/season_code", this::seasonCode);
        server.route("/api/duobao/prize_lists", this::prizeLists);
        server.route("/api/duobao/my_duobao_log", this::myDuobaoLog);
        server.route("/api/duobao/again_buy", this::againBuy);
        server.route("/api/duobao/my_prize_log", this::myPrizeLog);
        server.route("/api/duobao/my_prize_confirm", this::myPrizeConfirm);
        server.route("/api/duobao/my_star_log", this::myStarLog);
        server.route("/api/duobao_order/cart", this::cart);
        server.route("/api/duobao_order/update_cart_goods_num", this::updateCartNum);
        server.route("/api/duobao_order/del_a_goods", this::deleteCartLine);
        server.route("/api/duobao_order/post_empty_cart", this::emptyCart);
        server.route("/api/duobao_order/single_submit", this::singleSubmit);
        server.route("/api/duobao_order/cart_submit", this::cartSubmit);
        server.route("/api/duobao_order/order_pay", this::orderPay);
        server.route("/api/order/duobao_weixin_order", this::weixinOrder);
        server.route("/api/order/duobao_weixin_charge", this::weixinCharge);
        replaySeed();
    }

    // ---- browsing ----

    /** GET /api/duobao/goods_category → the draw's categories (cat_id, cat_title). */
    private Object categories(BackendServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("duobao_categories")) {
            out.add(BackendServer.pick(e.getAsJsonObject(), "cat_id", "cat_title"));
        }
        return BackendServer.reply("0120102", "成功", out);
    }

    /** GET /api/duobao/season_lists: cat_id (0 all), order (""/progress_desc/price_asc/price_desc), status, page, pagesize → that page of the seasons. */
    private Object seasonLists(BackendServer.Req r) {
        int cat = Integer.parseInt(r.params.getOrDefault("cat_id", "0"));
        String status = r.params.getOrDefault("status", "1");
        String order = r.params.getOrDefault("order", "");
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(r.params.getOrDefault("pagesize", "10")));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.table("duobao_seasons")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("status").getAsString().equals(status) && (cat == 0 || goods(s).get("cat_id").getAsInt() == cat)) {
                found.add(s);
            }
        }
        Comparator<JsonObject> byId = Comparator.comparingInt(s -> -s.get("season_id").getAsInt());
        Comparator<JsonObject> byPrice = Comparator.comparingInt(s -> s.get("total_person").getAsInt() * s.get("prize").getAsInt());
        if ("progress_desc".equals(order)) {
            found.sort(Comparator.comparingDouble((JsonObject s) -> -progress(s)).thenComparing(byId));
        } else if ("price_asc".equals(order)) {
            found.sort(byPrice.thenComparing(byId));
        } else if ("price_desc".equals(order)) {
            found.sort(byPrice.reversed().thenComparing(byId));
        } else {
            found.sort(byId);
        }
        JsonArray lists = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject s = found.get(i), g = goods(s);
            JsonObject o = BackendServer.pick(s, "goods_id", "season_id", "total_person", "current_person", "prize");
            o.addProperty("goods_thumb", r.image(g.get("color").getAsString()));
            o.add("goods_title", g.get("goods_title"));
            o.addProperty("progress", String.format(Locale.ROOT, "%.4f", progress(s)));
            lists.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.reply("0120200", "成功", out);
    }

    /** GET /api/duobao/season_detail: season_id → the season, its goods, who joined it (grouped by day) and, once drawn, its winner. */
    private Object seasonDetail(BackendServer.Req r) {
        JsonObject s = season(r.param("season_id")), g = goods(s);
        JsonObject out = BackendServer.pick(s, "season_sn", "total_person", "current_person", "prize", "start_datetime");
        out.add("goods_title", g.get("goods_title"));
        out.add("content", g.get("content"));
        JsonArray gallery = new JsonArray();
        for (JsonElement c : g.getAsJsonArray("gallery")) {
            JsonObject url = new JsonObject();
            url.addProperty("url", r.image(c.getAsString()));
            gallery.add(url);
        }
        out.add("gallery", gallery);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject rec : records(s)) {
            String day = rec.get("time").getAsString().substring(0, 10);
            JsonObject group = groups.get(day);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("group", day);
                group.addProperty("group_title", day);
                group.add("lists", new JsonArray());
                groups.put(day, group);
            }
            JsonObject u = user(rec.get("user_id").getAsString());
            JsonObject p = new JsonObject();
            p.add("avatar", u.get("avatar"));
            p.add("username", u.get("username"));
            p.add("get_in_num", rec.get("num"));
            p.addProperty("get_in_time", rec.get("time").getAsString().substring(0, 19));
            p.add("ip", rec.get("ip"));
            p.add("ip_area", rec.get("ip_area"));
            group.getAsJsonArray("lists").add(p);
        }
        JsonObject join = new JsonObject();
        groups.forEach(join::add);
        out.add("current_join", join);
        if (drawn(s)) {
            JsonObject winner = user(s.get("prize_userid").getAsString());
            JsonObject prize = BackendServer.pick(s, "prize_code", "season_sn");
            prize.add("prize_username", winner.get("username"));
            prize.addProperty("prize_userid", winner.get("userid").getAsInt());
            prize.addProperty("prize_in_num", shares(s, winner));
            prize.add("prize_datetime_desc", s.get("prize_datetime"));
            prize.add("prize_avatar", winner.get("avatar"));
            out.add("prize_content", prize);
        }
        return BackendServer.reply("0120304", "成功", out);
    }

    /** GET /api/duobao/season_old: season_id, page → the announced seasons of the same goods, newest first, each with its winner. */
    private Object seasonOld(BackendServer.Req r) {
        JsonObject s = season(r.param("season_id"));
        List<JsonObject> old = new ArrayList<>();
        for (JsonElement e : server.table("duobao_seasons")) {
            JsonObject o = e.getAsJsonObject();
            if (same(o.get("goods_id"), s.get("goods_id")) && drawn(o) && o != s) {
                old.add(o);
            }
        }
        JsonArray lists = new JsonArray();
        for (JsonObject o : page(newestDrawnFirst(old), r)) {
            JsonObject winner = user(o.get("prize_userid").getAsString()), rec = winnerRecord(o);
            JsonObject row = BackendServer.pick(o, "season_sn", "prize_datetime", "prize");
            row.add("username", winner.get("username"));
            row.add("userid", winner.get("userid"));
            row.add("thumb", winner.get("avatar"));
            row.add("login_ip", rec.get("ip"));
            row.add("area_id", rec.get("ip_area"));
            row.add("code", o.get("prize_code"));
            row.addProperty("buy_num", shares(o, winner));
            lists.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.reply("0120406", "成功", out);
    }

    /** GET /api/duobao/season_calc: season_id → the records the draw summed (the last ones up to the filling) and their sum. */
    private Object seasonCalc(BackendServer.Req r) {
        JsonObject s = season(r.param("season_id"));
        if (!drawn(s)) {
            throw new BackendServer.Fail("0121201", "本期尚未揭晓");
        }
        long sum = 0;
        JsonArray lists = new JsonArray();
        for (JsonObject rec : calcRecords(s.get("fill_record").getAsInt())) {
            JsonObject u = user(rec.get("user_id").getAsString()), row = new JsonObject();
            row.add("prize_get_in_format", rec.get("time"));
            row.addProperty("prize_get_in_time", String.valueOf(timeValue(rec)));
            row.add("username", u.get("username"));
            row.add("userid", u.get("userid"));
            lists.add(row);
            sum += timeValue(rec);
        }
        JsonObject out = new JsonObject();
        out.addProperty("all_num", String.valueOf(sum));
        out.add("lists", lists);
        return BackendServer.reply("0121200", "成功", out);
    }

    /** GET /api/duobao/season_code: season_id → the caller's codes in that season. */
    private Object seasonCode(BackendServer.Req r) {
        String me = r.user().get("userid").getAsString(), id = r.param("season_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("duobao_codes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("season_id").getAsString().equals(id) && c.get("user_id").getAsString().equals(me)) {
                out.add(BackendServer.pick(c, "code"));
            }
        }
        return BackendServer.reply("0124001", "成功", out);
    }

    /** GET /api/duobao/prize_lists: page → the announced seasons, newest first, with their winners. */
    private Object prizeLists(BackendServer.Req r) {
        List<JsonObject> drawn = new ArrayList<>();
        for (JsonElement e : server.table("duobao_seasons")) {
            if (drawn(e.getAsJsonObject())) {
                drawn.add(e.getAsJsonObject());
            }
        }
        JsonArray lists = new JsonArray();
        for (JsonObject s : page(newestDrawnFirst(drawn), r)) {
            JsonObject g = goods(s), winner = user(s.get("prize_userid").getAsString());
            JsonObject row = BackendServer.pick(s, "goods_id", "season_id", "prize_code", "prize_datetime", "season_sn", "prize");
            row.addProperty("goods_thumb", r.image(g.get("color").getAsString()));
            row.add("goods_title", g.get("goods_title"));
            row.addProperty("get_in_num", shares(s, winner));
            row.add("prize_datetime_desc", s.get("prize_datetime"));
            row.add("prize_username", winner.get("username"));
            lists.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.reply("0121100", "成功", out);
    }

    // ---- the user's records, prizes and stars ----

    /** GET /api/duobao/my_duobao_log → every season the caller bought into (last purchase first), with the caller's shares and, once drawn, the winner. */
    private Object myDuobaoLog(BackendServer.Req r) {
        JsonObject me = r.user();
        Map<String, JsonObject> last = new LinkedHashMap<>();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("duobao_records")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(me.get("userid").getAsString())) {
                mine.add(0, e.getAsJsonObject());
            }
        }
        for (JsonObject rec : mine) {
            last.putIfAbsent(rec.get("season_id").getAsString(), rec);
        }
        JsonArray lists = new JsonArray();
        for (JsonObject rec : last.values()) {
            JsonObject s = season(rec.get("season_id").getAsString()), g = goods(s);
            JsonObject row = BackendServer.pick(s, "season_id", "season_sn", "prize");
            row.add("goods_title", g.get("goods_title"));
            row.addProperty("goods_thumb", r.image(g.get("color").getAsString()));
            row.add("userid", me.get("userid"));
            row.addProperty("get_in_num", String.valueOf(shares(s, me)));
            row.addProperty("status", drawn(s) ? "-1" : "1");
            row.add("current_amount", s.get("current_person"));
            row.add("all_amount", s.get("total_person"));
            row.addProperty("date_time", rec.get("time").getAsString().substring(0, 19));
            if (drawn(s)) {
                JsonObject winner = user(s.get("prize_userid").getAsString()), w = winnerRecord(s);
                row.add("prize_datetime", s.get("prize_datetime"));
                row.add("prize_userid", winner.get("userid"));
                row.add("prize_username", winner.get("username"));
                row.addProperty("prize_in_num", String.valueOf(shares(s, winner)));
                row.add("prize_code", s.get("prize_code"));
                row.add("ip", w.get("ip"));
                row.add("area", w.get("ip_area"));
            }
            lists.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.reply("0120600", "成功", out);
    }

    /** GET /api/duobao/again_buy: current_season_id → the open season of the same goods; refused when it has none. */
    private Object againBuy(BackendServer.Req r) {
        JsonObject open = openSeason(season(r.param("current_season_id")).get("goods_id").getAsString());
        if (open == null) {
            throw new BackendServer.Fail("0123002", "该商品暂无进行中的一期");
        }
        return BackendServer.reply("0123001", "成功", BackendServer.pick(open, "season_id"));
    }

    /** GET /api/duobao/my_prize_log → the seasons the caller won (newest first) and how many are still unclaimed. */
    private Object myPrizeLog(BackendServer.Req r) {
        JsonObject me = r.user();
        List<JsonObject> won = new ArrayList<>();
        for (JsonElement e : server.table("duobao_seasons")) {
            JsonObject s = e.getAsJsonObject();
            if (drawn(s) && s.get("prize_userid").getAsString().equals(me.get("userid").getAsString())) {
                won.add(s);
            }
        }
        int unclaimed = 0;
        JsonArray lists = new JsonArray();
        for (JsonObject s : newestDrawnFirst(won)) {
            JsonObject w = winnerRecord(s);
            JsonObject row = BackendServer.pick(s, "season_id", "season_sn", "prize_datetime", "prize_code", "prize_userid", "prize");
            row.add("prize_datetime_desc", s.get("prize_datetime"));
            row.addProperty("get_in_num", String.valueOf(shares(s, me)));
            row.addProperty("is_prized", "1");
            row.add("prize_username", me.get("username"));
            row.add("ip", w.get("ip"));
            row.add("ip_area", w.get("ip_area"));
            row.addProperty("status", s.has("claim_address") ? "已确认" : "待领奖");
            row.addProperty("goods_thumb", r.image(goods(s).get("color").getAsString()));
            lists.add(row);
            unclaimed += s.has("claim_address") ? 0 : 1;
        }
        JsonObject out = new JsonObject();
        out.addProperty("current_num", unclaimed);
        out.add("lists", lists);
        return BackendServer.reply("0120800", "成功", out);
    }

    /** GET /api/duobao/my_prize_confirm: season_id → the caller's prize; POST: season_id, address_id (the caller's), note → claimed to that address. */
    private Object myPrizeConfirm(BackendServer.Req r) {
        JsonObject me = r.user(), s = season(r.param("season_id"));
        if (!drawn(s) || !s.get("prize_userid").getAsString().equals(me.get("userid").getAsString())) {
            throw new BackendServer.Fail("0120902", "这不是您的奖品");
        }
        if (!"POST".equals(r.method)) {
            JsonObject out = new JsonObject();
            out.add("goods_title", goods(s).get("goods_title"));
            out.add("season_code", s.get("season_sn"));
            out.addProperty("get_in_num", String.valueOf(shares(s, me)));
            out.add("prize_username", me.get("username"));
            out.add("total_person", s.get("total_person"));
            return BackendServer.reply("0120900", "成功", out);
        }
        if (s.has("claim_address")) {
            throw new BackendServer.Fail("0121003", "奖品已确认领取");
        }
        JsonObject address = server.row("addresses", "id", r.params.getOrDefault("address_id", ""));
        if (address == null || !address.get("user_id").getAsString().equals(me.get("userid").getAsString())) {
            throw new BackendServer.Fail("0121002", "请选择收货地址");
        }
        s.add("claim_address", address.get("id"));
        s.addProperty("claim_note", r.params.getOrDefault("note", ""));
        s.addProperty("claim_datetime", BackendServer.now());
        return BackendServer.reply("0121000", "确认成功，奖品将尽快发出", null);
    }

    /** GET /api/duobao/my_star_log: page → the caller's star top-ups, newest first. */
    private Object myStarLog(BackendServer.Req r) {
        String me = r.user().get("userid").getAsString();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("star_log")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                mine.add(0, e.getAsJsonObject());
            }
        }
        JsonArray lists = new JsonArray();
        for (JsonObject row : page(mine, r)) {
            lists.add(BackendServer.pick(row, "id", "charge_title", "charge_datetime", "amount"));
        }
        JsonObject out = new JsonObject();
        out.add("lists", lists);
        return BackendServer.reply("0120500", "成功", out);
    }

    // ---- the cart ----

    /** GET /api/duobao_order/cart → the caller's cart (lines, total shares, total stars); POST: season_id, num → adds num shares of that open season. */
    private Object cart(BackendServer.Req r) {
        JsonObject me = r.user();
        if ("POST".equals(r.method)) {
            JsonObject s = season(r.param("season_id"));
            int num = Integer.parseInt(r.param("num"));
            JsonObject line = cartLine(me, s.get("season_id").getAsString());
            int had = line == null ? 0 : line.get("num").getAsInt();
            if (!open(s)) {
                throw new BackendServer.Fail("0130202", "本期已满员，请参与最新一期");
            }
            if (num < 1 || had + num > remaining(s)) {
                throw new BackendServer.Fail("0130203", "本期仅剩" + remaining(s) + "人次");
            }
            if (line == null) {
                line = new JsonObject();
                line.add("user_id", me.get("userid"));
                line.add("season_id", s.get("season_id"));
                server.table("duobao_cart").add(line);
            }
            line.addProperty("num", had + num);
            return BackendServer.reply("0130200", "已加入夺宝清单", null);
        }
        int totalNum = 0, totalPrice = 0;
        JsonArray lists = new JsonArray();
        for (JsonObject line : cartOf(me)) {
            JsonObject s = season(line.get("season_id").getAsString()), g = goods(s);
            JsonObject row = BackendServer.pick(s, "goods_id", "season_id", "prize");
            row.add("goods_title", g.get("goods_title"));
            row.addProperty("goods_thumb", r.image(g.get("color").getAsString()));
            row.addProperty("num", line.get("num").getAsString());
            row.add("all_amount", s.get("total_person"));
            row.add("current_amount", s.get("current_person"));
            lists.add(row);
            totalNum += line.get("num").getAsInt();
            totalPrice += line.get("num").getAsInt() * s.get("prize").getAsInt();
        }
        JsonObject out = new JsonObject();
        out.addProperty("total_num", totalNum);
        out.addProperty("total_price", String.valueOf(totalPrice));
        out.add("lists", lists);
        return BackendServer.reply("0130100", "成功", out);
    }

    /** POST /api/duobao_order/update_cart_goods_num: season_id, num → the line now holds num shares (0 removes it). */
    private Object updateCartNum(BackendServer.Req r) {
        JsonObject me = r.user(), line = cartLine(me, r.param("season_id"));
        int num = Integer.parseInt(r.param("num"));
        if (line == null) {
            throw new BackendServer.Fail("0130302", "清单里没有这一期");
        }
        JsonObject s = season(line.get("season_id").getAsString());
        if (num > remaining(s)) {
            throw new BackendServer.Fail("0130303", "本期仅剩" + remaining(s) + "人次");
        }
        if (num <= 0) {
            server.table("duobao_cart").remove(line);
        } else {
            line.addProperty("num", num);
        }
        return BackendServer.reply("0130300", "修改成功", null);
    }

    /** GET /api/duobao_order/del_a_goods: season_id → that line leaves the caller's cart. */
    private Object deleteCartLine(BackendServer.Req r) {
        JsonObject line = cartLine(r.user(), r.param("season_id"));
        if (line == null) {
            throw new BackendServer.Fail("0131002", "清单里没有这一期");
        }
        server.table("duobao_cart").remove(line);
        return BackendServer.reply("0131004", "删除成功", null);
    }

    /** GET /api/duobao_order/post_empty_cart → the caller's cart is emptied. */
    private Object emptyCart(BackendServer.Req r) {
        for (JsonObject line : cartOf(r.user())) {
            server.table("duobao_cart").remove(line);
        }
        return BackendServer.reply("0131004", "清单已清空", null);
    }

    // ---- orders and pay ----

    /** POST /api/duobao_order/single_submit: season_id, num → an unpaid order of num shares of that season (id, order_no, create_time). */
    private Object singleSubmit(BackendServer.Req r) {
        JsonObject me = r.user(), s = season(r.param("season_id"));
        int num = Integer.parseInt(r.param("num"));
        JsonArray lines = new JsonArray();
        lines.add(orderLine(s, num));
        return BackendServer.reply(BackendServer.OK, "下单成功", newOrder(me, lines));
    }

    /** POST /api/duobao_order/cart_submit → the caller's whole cart becomes one unpaid order (id, order_no, create_time); the cart empties. */
    private Object cartSubmit(BackendServer.Req r) {
        JsonObject me = r.user();
        List<JsonObject> cart = cartOf(me);
        if (cart.isEmpty()) {
            throw new BackendServer.Fail("0130402", "清单是空的");
        }
        JsonArray lines = new JsonArray();
        for (JsonObject line : cart) {
            lines.add(orderLine(season(line.get("season_id").getAsString()), line.get("num").getAsInt()));
        }
        JsonObject out = newOrder(me, lines);
        for (JsonObject line : cart) {
            server.table("duobao_cart").remove(line);
        }
        return BackendServer.reply("0130400", "订单已生成", out);
    }

    /** POST /api/duobao_order/order_pay: id → the caller's order paid with stars: the shares and their codes are the caller's. */
    private Object orderPay(BackendServer.Req r) {
        JsonObject me = r.user(), order = unpaidOrder(me, r.param("id"));
        for (JsonElement e : order.getAsJsonArray("lines")) {
            JsonObject s = season(e.getAsJsonObject().get("season_id").getAsString());
            if (!open(s) || e.getAsJsonObject().get("num").getAsInt() > remaining(s)) {
                throw new BackendServer.Fail("0130503", goods(s).get("goods_title").getAsString() + "本期仅剩" + remaining(s) + "人次，请重新下单");
            }
        }
        int stars = me.get("lucky").getAsInt(), amount = order.get("amount").getAsInt();
        if (stars < amount) {
            throw new BackendServer.Fail("0130502", "幸运星不足，请先充值");
        }
        me.addProperty("lucky", String.valueOf(stars - amount));
        fulfil(me, order);
        return BackendServer.reply("0130500", "支付成功", null);
    }

    /** POST /api/order/duobao_weixin_order: id → a WeChat trade for the caller's order; once paid the shares are the caller's (any no longer left refunded as stars). */
    private Object weixinOrder(BackendServer.Req r) {
        JsonObject me = r.user(), order = unpaidOrder(me, r.param("id"));
        return BackendServer.reply("0130700", "成功", server.weixinTrade(me, order.get("amount").getAsInt(), () -> {
            if (!order.get("paid").getAsBoolean()) {
                fulfil(me, order);
            }
        }));
    }

    /** POST /api/order/duobao_weixin_charge: amount (whole stars) → a WeChat trade; once paid the caller's stars grow by it and star_log holds the row. */
    private Object weixinCharge(BackendServer.Req r) {
        JsonObject me = r.user();
        int amount = Integer.parseInt(r.param("amount"));
        if (amount <= 0) {
            throw new BackendServer.Fail("0130802", "请输入正确的充值数量");
        }
        return BackendServer.reply("0130800", "成功", server.weixinTrade(me, amount, () -> {
            me.addProperty("lucky", String.valueOf(me.get("lucky").getAsInt() + amount));
            JsonObject log = new JsonObject();
            log.addProperty("id", server.nextId("star_log", "id"));
            log.add("user_id", me.get("userid"));
            log.addProperty("charge_title", "微信充值" + amount + "个幸运星");
            log.addProperty("charge_datetime", BackendServer.now());
            log.addProperty("amount", String.valueOf(amount));
            server.table("star_log").add(log);
        }));
    }

    // ---- the draw ----

    /** The order's shares are the user's: each line gets its record and codes; lines no longer open are refunded in stars. */
    private void fulfil(JsonObject user, JsonObject order) {
        order.addProperty("paid", true);
        int refund = 0;
        for (JsonElement e : order.getAsJsonArray("lines")) {
            JsonObject s = season(e.getAsJsonObject().get("season_id").getAsString());
            int num = e.getAsJsonObject().get("num").getAsInt(), sold = open(s) ? Math.min(num, remaining(s)) : 0;
            refund += (num - sold) * s.get("prize").getAsInt();
            if (sold > 0) {
                JsonObject rec = new JsonObject();
                rec.add("season_id", s.get("season_id"));
                rec.add("user_id", user.get("userid"));
                rec.addProperty("num", sold);
                rec.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
                rec.addProperty("ip", "127.0.0.1");
                JsonObject area = server.row("areas", "area_id", user.get("area_id").getAsString());
                rec.addProperty("ip_area", area == null ? "" : area.get("area_title").getAsString());
                record(rec);
            }
        }
        if (refund > 0) {
            user.addProperty("lucky", String.valueOf(user.get("lucky").getAsInt() + refund));
        }
    }

    /** A paid purchase: its record, one code per share, the season's count; a season that fills is drawn. */
    private void record(JsonObject rec) {
        JsonObject s = season(rec.get("season_id").getAsString());
        rec.addProperty("id", server.nextId("duobao_records", "id"));
        server.table("duobao_records").add(rec);
        int current = s.get("current_person").getAsInt(), num = rec.get("num").getAsInt();
        for (int i = 0; i < num; i++) {
            JsonObject code = new JsonObject();
            code.add("season_id", s.get("season_id"));
            code.addProperty("code", String.valueOf(FIRST_CODE + current + i));
            code.add("user_id", rec.get("user_id"));
            code.add("record_id", rec.get("id"));
            server.table("duobao_codes").add(code);
        }
        s.addProperty("current_person", current + num);
        if (remaining(s) == 0) {
            draw(s, rec);
        }
    }

    /**
     * The filled season is drawn: A = the sum of the time values (HHmmssSSS) of the last
     * CALC_RECORDS purchases of the whole site up to the filling one; the code 10000001 + A mod
     * total_person wins. The season is announced and the goods' next season opens.
     */
    private void draw(JsonObject s, JsonObject filling) {
        long sum = 0;
        for (JsonObject rec : calcRecords(filling.get("id").getAsInt())) {
            sum += timeValue(rec);
        }
        s.addProperty("prize_code", String.valueOf(FIRST_CODE + sum % s.get("total_person").getAsLong()));
        s.add("prize_userid", winnerRecord(s).get("user_id"));
        s.add("fill_record", filling.get("id"));
        s.addProperty("prize_datetime", filling.get("time").getAsString().substring(0, 19));
        s.addProperty("status", -1);
        JsonObject g = goods(s);
        if ("Y".equals(g.get("on_sale").getAsString()) && openSeason(g.get("goods_id").getAsString()) == null) {
            JsonObject next = new JsonObject();
            next.addProperty("season_id", server.nextId("duobao_seasons", "season_id"));
            next.add("goods_id", g.get("goods_id"));
            next.addProperty("season_sn", String.valueOf(Long.parseLong(s.get("season_sn").getAsString()) + 1));
            next.addProperty("start_datetime", BackendServer.now());
            opened(next);
            server.table("duobao_seasons").add(next);
        }
    }

    /** The seeded purchase records are replayed in order, as if paid then. */
    private void replaySeed() {
        for (JsonElement e : server.table("duobao_seasons")) {
            opened(e.getAsJsonObject());
        }
        List<JsonObject> seeded = new ArrayList<>();
        for (JsonElement e : server.table("duobao_records")) {
            seeded.add(e.getAsJsonObject());
        }
        JsonArray table = server.table("duobao_records");
        while (table.size() > 0) {
            table.remove(0);
        }
        for (JsonObject rec : seeded) {
            rec.remove("id");
            record(rec);
        }
    }

    /** A season from its goods: prize and total_person, none sold, open. */
    private void opened(JsonObject s) {
        JsonObject g = goods(s);
        s.add("prize", g.get("prize"));
        s.add("total_person", g.get("total_person"));
        s.addProperty("current_person", 0);
        s.addProperty("status", 1);
    }

    /** The last CALC_RECORDS purchase records of the site up to the given one, newest first. */
    private List<JsonObject> calcRecords(int upTo) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.table("duobao_records")) {
            if (e.getAsJsonObject().get("id").getAsInt() <= upTo) {
                out.add(0, e.getAsJsonObject());
            }
        }
        return out.subList(0, Math.min(CALC_RECORDS, out.size()));
    }

    /** The purchase time as the number HHmmssSSS. */
    private static long timeValue(JsonObject rec) {
        return Long.parseLong(rec.get("time").getAsString().substring(11).replaceAll("[:.]", ""));
    }

    // ---- helpers ----

    private JsonObject newOrder(JsonObject me, JsonArray lines) {
        int amount = 0;
        for (JsonElement e : lines) {
            amount += e.getAsJsonObject().get("num").getAsInt() * e.getAsJsonObject().get("prize").getAsInt();
        }
        JsonObject order = new JsonObject();
        int id = server.nextId("duobao_orders", "id");
        order.addProperty("id", String.valueOf(id));
        order.addProperty("order_no", "DB" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format(Locale.ROOT, "%04d", id));
        order.add("user_id", me.get("userid"));
        order.addProperty("create_time", BackendServer.now());
        order.add("lines", lines);
        order.addProperty("amount", amount);
        order.addProperty("paid", false);
        server.table("duobao_orders").add(order);
        return BackendServer.pick(order, "id", "order_no", "create_time");
    }

    /** An order line of num shares of the open season: refused when fewer remain. */
    private JsonObject orderLine(JsonObject s, int num) {
        if (!open(s)) {
            throw new BackendServer.Fail("0130602", goods(s).get("goods_title").getAsString() + "本期已满员，请参与最新一期");
        }
        if (num < 1 || num > remaining(s)) {
            throw new BackendServer.Fail("0130603", goods(s).get("goods_title").getAsString() + "本期仅剩" + remaining(s) + "人次");
        }
        JsonObject line = BackendServer.pick(s, "season_id", "prize");
        line.addProperty("num", num);
        return line;
    }

    private JsonObject unpaidOrder(JsonObject me, String id) {
        JsonObject order = server.row("duobao_orders", "id", id);
        if (order == null || !same(order.get("user_id"), me.get("userid"))) {
            throw new BackendServer.Fail("0130504", "订单不存在");
        }
        if (order.get("paid").getAsBoolean()) {
            throw new BackendServer.Fail("0130505", "订单已支付");
        }
        return order;
    }

    private List<JsonObject> cartOf(JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.table("duobao_cart")) {
            if (same(e.getAsJsonObject().get("user_id"), me.get("userid"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject cartLine(JsonObject me, String seasonId) {
        for (JsonObject line : cartOf(me)) {
            if (line.get("season_id").getAsString().equals(seasonId)) {
                return line;
            }
        }
        return null;
    }

    private JsonObject season(String id) {
        JsonObject s = server.row("duobao_seasons", "season_id", id);
        if (s == null) {
            throw new BackendServer.Fail("0120301", "没有这一期");
        }
        return s;
    }

    private JsonObject goods(JsonObject season) {
        return server.row("duobao_goods", "goods_id", season.get("goods_id").getAsString());
    }

    private JsonObject user(String id) {
        return server.row("users", "userid", id);
    }

    private JsonObject openSeason(String goodsId) {
        for (JsonElement e : server.table("duobao_seasons")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("goods_id").getAsString().equals(goodsId) && open(s)) {
                return s;
            }
        }
        return null;
    }

    /** Two ids alike as text (seeded numbers and strings compare alike). */
    private static boolean same(JsonElement a, JsonElement b) {
        return a.getAsString().equals(b.getAsString());
    }

    private static boolean open(JsonObject s) {
        return s.get("status").getAsInt() == 1;
    }

    private static boolean drawn(JsonObject s) {
        return s.get("status").getAsInt() == -1;
    }

    private static int remaining(JsonObject s) {
        return s.get("total_person").getAsInt() - s.get("current_person").getAsInt();
    }

    private static double progress(JsonObject s) {
        return s.get("current_person").getAsDouble() / s.get("total_person").getAsDouble();
    }

    /** The season's purchase records, newest first. */
    private List<JsonObject> records(JsonObject s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.table("duobao_records")) {
            if (same(e.getAsJsonObject().get("season_id"), s.get("season_id"))) {
                out.add(0, e.getAsJsonObject());
            }
        }
        return out;
    }

    /** How many shares of the season the user holds. */
    private int shares(JsonObject s, JsonObject user) {
        int n = 0;
        for (JsonObject rec : records(s)) {
            n += same(rec.get("user_id"), user.get("userid")) ? rec.get("num").getAsInt() : 0;
        }
        return n;
    }

    /** The purchase record that holds the winning code. */
    private JsonObject winnerRecord(JsonObject s) {
        for (JsonElement e : server.table("duobao_codes")) {
            JsonObject c = e.getAsJsonObject();
            if (same(c.get("season_id"), s.get("season_id")) && same(c.get("code"), s.get("prize_code"))) {
                return server.row("duobao_records", "id", c.get("record_id").getAsString());
            }
        }
        throw new IllegalStateException("no record holds code " + s.get("prize_code"));
    }

    private static List<JsonObject> newestDrawnFirst(List<JsonObject> seasons) {
        seasons.sort(Comparator.comparingInt((JsonObject s) -> -s.get("fill_record").getAsInt()));
        return seasons;
    }

    /** The requested page (page, pagesize 10 unless given) of the rows. */
    private static List<JsonObject> page(List<JsonObject> rows, BackendServer.Req r) {
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(r.params.getOrDefault("pagesize", "10")));
        return rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
    }
}
