/* Replacement backend (stubs/server), part of BackendServer: the endpoints of the mall's goods: categories, lists, details, car types and brands, scan to buy. */
package com.dranoria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class MallApi {

    private final BackendServer server;

    MallApi(BackendServer server) {
        this.server = server;
        server.route("/api/goods/list", this::list);
        server.route("/api/goods/info", this::info);
        server.route("/api/goods/category", this::category);
        server.route("/api/goods/category_list", this::categoryList);
        server.route("/api/goods/car_category", this::carCategory);
        server.route("/api/goods/special", this::special);
        server.route("/api/goods/category_property", this::categoryProperty);
        server.route("/api/qrcode", this::qrcode);
    }

    /** GET /api/goods/list: page, pagesize|pagenum (10), store_wholesale (1 the wholesale mall, 2 a shop's whole store), userid, cat_id (and below), car_cat_id, model_id, prop_value, keyword → total and a page of the goods, newest first (enter_price for their seller only). */
    private Object list(BackendServer.Req r) {
        JsonObject me = r.device().user;
        Map<String, String> p = r.params;
        String userid = p.getOrDefault("userid", ""), keyword = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        Set<String> cats = isId(p.get("cat_id")) ? subtree(p.get("cat_id")) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.table("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (("1".equals(p.get("store_wholesale")) && !"1".equals(g.get("store_wholesale").getAsString()))
                    || (!userid.isEmpty() && !userid.equals(g.get("userid").getAsString()))
                    || (cats != null && !cats.contains(g.get("cat_id").getAsString()))
                    || (isId(p.get("car_cat_id")) && !idIn(g.get("car_cat_ids").getAsString().split(","), p.get("car_cat_id")))
                    || (isId(p.get("model_id")) && !g.getAsJsonArray("model_ids").contains(new JsonPrimitive(p.get("model_id"))))
                    || (!p.getOrDefault("prop_value", "").isEmpty() && !hasProp(g, p.get("prop_value")))
                    || !g.get("goods_title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            found.add(g);
        }
        found.sort((a, b) -> b.get("add_datetime").getAsString().compareTo(a.get("add_datetime").getAsString()));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int size = Integer.parseInt(p.getOrDefault("pagesize", p.getOrDefault("pagenum", "10")));
        JsonArray lists = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject g = found.get(i);
            JsonObject row = BackendServer.pick(g, "goods_id", "goods_title", "single_price", "market_price", "thumb");
            if (me != null && me.get("userid").getAsString().equals(g.get("userid").getAsString())) {
                row.add("enter_price", g.get("enter_price"));
            }
            lists.add(row);
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", found.size());
        out.add("lists", lists);
        return BackendServer.ok(out);
    }

    /** GET /api/goods/info: goods_id → the goods' detail: prices, seller, its address and number, properties, specs, pictures; refused when there is none. */
    private Object info(BackendServer.Req r) {
        r.device();
        JsonObject g = goods(r.param("goods_id"));
        JsonObject company = server.row("companies", "userid", g.get("userid").getAsString());
        JsonObject out = BackendServer.pick(g, "goods_id", "h5_url", "goods_title", "single_price", "range_price", "market_price",
                "thumb", "qrcode_url", "intro", "content", "mobile", "userid");
        out.add("company_address", company.get("address"));
        JsonArray props = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("props")) {
            props.add(BackendServer.pick(e.getAsJsonObject(), "prop_id", "prop_title", "prop_value"));
        }
        out.add("prop", props);
        JsonArray specs = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("specs")) {
            JsonObject s = e.getAsJsonObject(), spec = BackendServer.pick(s, "spec_id", "spec_title");
            spec.add("spec_price", s.get("price"));
            spec.add("spec_stock", s.get("stock"));
            spec.add("spec_thumb", s.get("thumb"));
            specs.add(spec);
        }
        out.add("spec", specs);
        JsonArray images = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            image.add("image_src", e);
            images.add(image);
        }
        out.add("images", images);
        return BackendServer.ok(out);
    }

    /** GET /api/goods/category: parent_id → the categories under it (cat_id, cat_title, thumb, parent_id). */
    private Object category(BackendServer.Req r) {
        r.device();
        JsonArray out = new JsonArray();
        for (JsonObject c : children(r.param("parent_id"))) {
            out.add(BackendServer.pick(c, "cat_id", "cat_title", "thumb", "parent_id"));
        }
        return BackendServer.ok(out);
    }

    /** GET /api/goods/category_list: userid? → the category tree in three levels (child "1"/"0", sub_category); with userid only the categories holding that shop's goods. */
    private Object categoryList(BackendServer.Req r) {
        r.device();
        String userid = r.params.getOrDefault("userid", "");
        Set<String> used = null;
        if (!userid.isEmpty()) {
            used = new HashSet<>();
            for (JsonElement e : server.table("goods")) {
                JsonObject g = e.getAsJsonObject();
                for (String c = g.get("cat_id").getAsString(); userid.equals(g.get("userid").getAsString()) && !"0".equals(c); c = cat(c).get("parent_id").getAsString()) {
                    used.add(c);
                }
            }
        }
        return BackendServer.ok(tree("0", 1, used));
    }

    private JsonArray tree(String parent, int level, Set<String> used) {
        JsonArray out = new JsonArray();
        for (JsonObject c : children(parent)) {
            if (used != null && !used.contains(c.get("cat_id").getAsString())) {
                continue;
            }
            JsonObject node = BackendServer.pick(c, "cat_id", "cat_title");
            if (level > 1) {
                node.add("thumb", c.get("thumb"));
            }
            if (level < 3) {
                JsonArray sub = tree(c.get("cat_id").getAsString(), level + 1, used);
                node.addProperty("child", sub.size() > 0 ? "1" : "0");
                if (sub.size() > 0) {
                    node.add("sub_category", sub);
                }
            }
            out.add(node);
        }
        return out;
    }

    /** GET /api/goods/car_category: special_cat_parent_id → the car types under it (special_cat_id, special_cat_title). */
    private Object carCategory(BackendServer.Req r) {
        r.device();
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("car_categories")) {
            if (e.getAsJsonObject().get("parent_id").getAsString().equals(r.param("special_cat_parent_id"))) {
                out.add(BackendServer.pick(e.getAsJsonObject(), "special_cat_id", "special_cat_title"));
            }
        }
        return BackendServer.ok(out);
    }

    /** GET /api/goods/special: nothing → the car brands (ac_id, ac_title, letter, thumb); brand_id → its series; car_id → that series' models (ac_id, ac_title). */
    private Object special(BackendServer.Req r) {
        r.device();
        String brand = r.params.getOrDefault("brand_id", ""), series = r.params.getOrDefault("car_id", "");
        String parent = !series.isEmpty() ? series : !brand.isEmpty() ? brand : "0";
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("car_specials")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("parent_id").getAsString().equals(parent)) {
                out.add("0".equals(parent) ? BackendServer.pick(s, "ac_id", "ac_title", "letter", "thumb") : BackendServer.pick(s, "ac_id", "ac_title"));
            }
        }
        return BackendServer.ok(out);
    }

    /** GET /api/goods/category_property: mall_cat_id → the properties of the goods in that category and below: prop_id, prop_title, their values joined by commas. */
    private Object categoryProperty(BackendServer.Req r) {
        r.device();
        Set<String> cats = subtree(r.param("mall_cat_id"));
        Map<String, JsonObject> props = new LinkedHashMap<>();
        for (JsonElement e : server.table("goods")) {
            if (!cats.contains(e.getAsJsonObject().get("cat_id").getAsString())) {
                continue;
            }
            for (JsonElement pe : e.getAsJsonObject().getAsJsonArray("props")) {
                JsonObject p = pe.getAsJsonObject();
                JsonObject prop = props.computeIfAbsent(p.get("prop_id").getAsString(), k -> BackendServer.pick(p, "prop_id", "prop_title"));
                String values = prop.has("prop_value") ? prop.get("prop_value").getAsString() : "";
                if (!idIn(values.split(","), p.get("prop_value").getAsString())) {
                    prop.addProperty("prop_value", values.isEmpty() ? p.get("prop_value").getAsString() : values + "," + p.get("prop_value").getAsString());
                }
            }
        }
        JsonArray out = new JsonArray();
        props.values().forEach(out::add);
        return BackendServer.ok(out);
    }

    /** GET /api/qrcode: qr_content → the goods with that QR code: title, picture, seller, prices, has_spec, specs; refused when none has it. */
    private Object qrcode(BackendServer.Req r) {
        r.device();
        JsonObject g = server.row("goods", "qr_content", r.param("qr_content"));
        if (g == null) {
            throw new BackendServer.Fail("0040101", "二维码无效，没有这件商品");
        }
        JsonObject out = BackendServer.pick(g, "goods_title", "userid", "goods_id", "market_price", "single_price", "range_price");
        out.add("image", g.get("thumb"));
        out.add("company", server.row("companies", "userid", g.get("userid").getAsString()).get("company"));
        out.addProperty("has_spec", g.getAsJsonArray("specs").size() > 0 ? "1" : "0");
        JsonArray specs = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("specs")) {
            JsonObject spec = BackendServer.pick(e.getAsJsonObject(), "spec_id", "spec_title");
            spec.add("spec_price", e.getAsJsonObject().get("price"));
            specs.add(spec);
        }
        out.add("specs", specs);
        return BackendServer.ok(out);
    }

    // ---- helpers ----

    private JsonObject goods(String id) {
        JsonObject g = server.row("goods", "goods_id", id);
        if (g == null) {
            throw new BackendServer.Fail("0040101", "商品不存在或已下架");
        }
        return g;
    }

    private JsonObject cat(String id) {
        return server.row("goods_categories", "cat_id", id);
    }

    private List<JsonObject> children(String parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.table("goods_categories")) {
            if (e.getAsJsonObject().get("parent_id").getAsString().equals(parent)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The category and every category below it. */
    private Set<String> subtree(String id) {
        Set<String> out = new HashSet<>();
        out.add(id);
        for (JsonObject c : children(id)) {
            out.addAll(subtree(c.get("cat_id").getAsString()));
        }
        return out;
    }

    private static boolean hasProp(JsonObject g, String value) {
        for (JsonElement e : g.getAsJsonArray("props")) {
            if (e.getAsJsonObject().get("prop_value").getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A real id: digits, not 0 (the app sends 0, "" or "null" for "all"). */
    private static boolean isId(String v) {
        return v != null && v.matches("[0-9]+") && !v.matches("0+");
    }

    private static boolean idIn(String[] ids, String id) {
        for (String s : ids) {
            if (s.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
