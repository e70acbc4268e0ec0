/* Replacement backend (stubs/server), part of BackendServer: the endpoints of messages: the message centre, letters. */
package com.dranoria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MessageApi {

    private final BackendServer server;

    MessageApi(BackendServer server) {
        this.server = server;
        server.route("/api/notice", this::centre);
        server.route("/api/notice/my_message", this::letters);
        server.route("/api/notice/my_message/info", this::letter);
        server.route("/api/notice/announce", this::announce);
    }

    /**
     * GET /api/notice → the centre's rows in list_order (icon_url, title, list_order, desc, unread_num):
     * 系统消息's desc is the newest announcement, 信箱's the user's unread letters; the last row (聊天)
     * is one this version of the app leaves out.
     */
    private Object centre(BackendServer.Req r) {
        JsonObject user = r.user();
        List<JsonObject> mine = letters(user);
        int unread = 0;
        for (JsonObject l : mine) {
            unread += "N".equals(l.get("is_read").getAsString()) ? 1 : 0;
        }
        List<JsonObject> announces = newestFirst(server.table("announces"));
        JsonArray out = new JsonArray();
        for (JsonElement e : server.table("notice_menu")) {
            JsonObject m = e.getAsJsonObject(), row = BackendServer.pick(m, "title", "list_order");
            String order = m.get("list_order").getAsString();
            row.addProperty("icon_url", r.image(m.get("color").getAsString()));
            String desc = m.get("desc").getAsString();
            if ("1".equals(order) && !announces.isEmpty()) {
                desc = announces.get(0).get("title").getAsString();
            } else if ("4".equals(order)) {
                desc = unread > 0 ? "您有" + unread + "封未读信件" : "没有未读信件";
            }
            row.addProperty("desc", desc);
            row.addProperty("unread_num", "4".equals(order) ? unread : 0);
            out.add(row);
        }
        return BackendServer.ok(out);
    }

    /** GET /api/notice/my_message → the user's letters, newest first, read and unread (item_id, title, from_user, to_user, add_datetime, is_read). */
    private Object letters(BackendServer.Req r) {
        JsonArray lists = new JsonArray();
        for (JsonObject l : letters(r.user())) {
            lists.add(BackendServer.pick(l, "item_id", "title", "from_user", "to_user", "add_datetime", "is_read"));
        }
        JsonObject data = new JsonObject();
        data.add("lists", lists);
        return BackendServer.ok(data);
    }

    /** GET /api/notice/my_message/info: item_id → that letter of the user's (content, HTML); it is read from then on. */
    private Object letter(BackendServer.Req r) {
        String id = r.param("item_id");
        for (JsonObject l : letters(r.user())) {
            if (l.get("item_id").getAsString().equals(id)) {
                l.addProperty("is_read", "Y");
                return BackendServer.ok(BackendServer.pick(l, "content"));
            }
        }
        throw new BackendServer.Fail("0060102", "信件不存在");
    }

    /** GET /api/notice/announce: item_id → that announcement's page (content, HTML). */
    private Object announce(BackendServer.Req r) {
        r.device();
        JsonObject a = server.row("announces", "item_id", r.param("item_id"));
        if (a == null) {
            throw new BackendServer.Fail("0060202", "公告不存在");
        }
        return BackendServer.ok(BackendServer.pick(a, "content"));
    }

    /** The user's letters (to_userid = the user), newest first. */
    private List<JsonObject> letters(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : newestFirst(server.table("letters"))) {
            if (l.get("to_userid").getAsString().equals(user.get("userid").getAsString())) {
                out.add(l);
            }
        }
        return out;
    }

    private static List<JsonObject> newestFirst(JsonArray rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) {
            out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> b.get("add_datetime").getAsString().compareTo(a.get("add_datetime").getAsString()));
        return out;
    }
}
