/* Replacement backend (stubs/server), part of BackendServer: the endpoints of home and companies: cities, news, company lists and details, a company's goods, car brands. */
package com.dranoria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class HomeApi {

    /** The company list's success code, which the app compares exactly; and its "nothing (more) to show". */
    static final String COMPANY_LIST = "0030006", NO_COMPANY = "0030007";

    private final BackendServer server;

    HomeApi(BackendServer server) {
        this.server = server;
        server.route("/api/article/list", this::articleList);
        server.route("/api/article/info", this::articleInfo);
        server.route("/api/company", this::companies);
        server.route("/api/company/category", this::companyCategories);
    }

    /** GET /api/article/list: article_id, page (from 1) → the module's title and its news, newest first, PAGE_SIZE a page. */
    private Object articleList(BackendServer.Req r) {
        r.device();
        String module = r.param("article_id");
        JsonObject title = server.row("article_modules", "article_id", module);
        if (title == null) {
            throw new BackendServer.Fail(BackendServer.BAD_PARAM, "没有这个栏目");
        }
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : server.table("articles")) {
            if (e.getAsJsonObject().get("article_id").getAsString().equals(module)) {
                all.add(e.getAsJsonObject());
            }
        }
        all.sort(Comparator.comparing((JsonObject a) -> a.get("created_at").getAsString()).reversed());
        JsonArray lists = new JsonArray();
        for (int i = (page - 1) * BackendServer.PAGE_SIZE; i < Math.min(all.size(), page * BackendServer.PAGE_SIZE); i++) {
            JsonObject a = BackendServer.pick(all.get(i), "id", "title", "created_at");
            a.addProperty("thumb", r.image(all.get(i).get("color").getAsString()));
            lists.add(a);
        }
        JsonObject out = new JsonObject();
        out.addProperty("pages", (all.size() + BackendServer.PAGE_SIZE - 1) / BackendServer.PAGE_SIZE);
        out.addProperty("total", all.size());
        out.add("article", BackendServer.pick(title, "title"));
        out.add("lists", lists);
        return BackendServer.ok(out);
    }

    /** GET /api/article/info: id → the news item: its text, source, picture, address to share, date and module title. */
    private Object articleInfo(BackendServer.Req r) {
        r.device();
        JsonObject a = server.row("articles", "id", r.param("id"));
        if (a == null) {
            throw new BackendServer.Fail("0040102", "资讯不存在");
        }
        JsonObject text = server.row("article_texts", "id", a.get("id").getAsString());
        JsonObject out = BackendServer.pick(a, "id", "title", "created_at");
        for (String field : new String[]{"description", "content", "publish"}) {
            JsonElement v = a.has(field) ? a.get(field) : text != null ? text.get(field) : null;
            out.addProperty(field, v == null ? "" : v.getAsString());
        }
        out.addProperty("thumb", r.image(a.get("color").getAsString()));
        out.addProperty("url", "http://www.carnews.example/m/article/" + a.get("id").getAsString());
        out.add("module_title", server.row("article_modules", "article_id", a.get("article_id").getAsString()).get("title"));
        return BackendServer.ok(out);
    }

    /**
     * GET /api/company: longitude, latitude (the caller's place, may be empty), cat_id, area_id,
     * keyword, type=shop (mall shops only), page, pagesize → the companies in that area and category
     * whose name, address or category holds the keyword, nearest first, with their distance; pages.
     * None, or a page past the last → NO_COMPANY.
     */
    private Object companies(BackendServer.Req r) {
        r.device();
        String cat = r.params.getOrDefault("cat_id", ""), area = r.params.getOrDefault("area_id", "");
        String keyword = r.params.getOrDefault("keyword", "").trim();
        boolean shopsOnly = "shop".equals(r.params.get("type"));
        String lng = r.params.getOrDefault("longitude", ""), lat = r.params.getOrDefault("latitude", "");
        boolean located = !lng.isEmpty() && !lat.isEmpty();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.table("companies")) {
            JsonObject c = e.getAsJsonObject();
            if ((shopsOnly && !(c.has("is_shop") && "Y".equals(c.get("is_shop").getAsString())))
                    || (!cat.isEmpty() && !"0".equals(cat) && !inCategory(c, cat))
                    || (!area.isEmpty() && !"0".equals(area) && !inArea(c.get("area_id").getAsString(), area))
                    || (!keyword.isEmpty() && !(text(c, "company") + text(c, "address") + text(c, "catid_name")).contains(keyword))) {
                continue;
            }
            JsonObject row = BackendServer.pick(c, "userid", "company", "address", "mobile", "telephone", "logo", "longitude", "latitude");
            JsonObject user = server.row("users", "userid", c.get("userid").getAsString());
            row.add("group_id", user.get("group_id"));
            row.add("group_title", user.get("group_title"));
            row.add("is_validated", c.get("is_validate"));
            row.addProperty("far_from_km", located ? String.format(Locale.ROOT, "%.1f", km(Double.parseDouble(lat),
                    Double.parseDouble(lng), c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble())) : "");
            found.add(row);
        }
        if (located) {
            found.sort(Comparator.comparingDouble(o -> Double.parseDouble(o.get("far_from_km").getAsString())));
        }
        int size = Math.max(1, Integer.parseInt(r.params.getOrDefault("pagesize", "10")));
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        int pages = (found.size() + size - 1) / size;
        if (found.isEmpty()) {
            throw new BackendServer.Fail(NO_COMPANY, "没有找到相关车企店");
        }
        if (page > pages) {
            throw new BackendServer.Fail(NO_COMPANY, "数据已经加载完毕！");
        }
        JsonArray lists = new JsonArray();
        found.subList((page - 1) * size, Math.min(found.size(), page * size)).forEach(lists::add);
        JsonObject out = new JsonObject();
        out.addProperty("pages", String.valueOf(pages));
        out.add("lists", lists);
        return BackendServer.reply(COMPANY_LIST, "获取成功", out);
    }

    /** GET /api/company/category → the company categories: each first level with its children (cat_id, cat_title, level). */
    private Object companyCategories(BackendServer.Req r) {
        r.device();
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("company_categories")) {
            JsonObject top = e.getAsJsonObject();
            if (!"0".equals(top.get("parent_id").getAsString())) {
                continue;
            }
            JsonObject item = BackendServer.pick(top, "cat_id", "cat_title", "level");
            JsonArray children = new JsonArray();
            for (JsonElement c : server.table("company_categories")) {
                if (c.getAsJsonObject().get("parent_id").equals(top.get("cat_id"))) {
                    children.add(BackendServer.pick(c.getAsJsonObject(), "cat_id", "cat_title", "level"));
                }
            }
            item.add("children", children);
            out.add(item);
        }
        return BackendServer.ok(out);
    }

    /** Whether one of the company's categories is cat or a child of cat. */
    private boolean inCategory(JsonObject company, String cat) {
        for (String own : text(company, "cat_ids").split(",")) {
            JsonObject row = server.row("company_categories", "cat_id", own.trim());
            if (own.trim().equals(cat) || (row != null && row.get("parent_id").getAsString().equals(cat))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the area is the wanted one or lies within it (a district of a city, a city of a province). */
    private boolean inArea(String area, String wanted) {
        for (String a = area; a != null && !"0".equals(a); ) {
            if (a.equals(wanted)) {
                return true;
            }
            JsonObject row = server.row("areas", "area_id", a);
            a = row == null ? null : row.get("parent_id").getAsString();
        }
        return false;
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
