/*
 * Part of the back-end stand-in (see BackendServer): the "me" tab's calls — the app version, the
 * push messages, the favourites and the rules page — and the helpers (paging, HTML pages, field
 * reading) that the self, tool, exam and evidence routes share.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SelfRoutes {

    /** The favourite kinds by the type the app sends to favorite/favorite, and their collections. */
    static final Map<String, String> KINDS = new LinkedHashMap<>();
    static final Map<String, String> TARGETS = new LinkedHashMap<>();

    static {
        KINDS.put("0", "law");
        KINDS.put("1", "lawCase");
        KINDS.put("2", "video");
        KINDS.put("3", "officialCase");
        TARGETS.put("law", "laws");
        TARGETS.put("lawCase", "lawCases");
        TARGETS.put("video", "videos");
        TARGETS.put("officialCase", "officialCases");
    }

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("appVersion/get-current-version", call -> {
            String devType = call.param("devType");
            JsonObject latest = null;
            for (JsonObject version : store.where("appVersions", v -> str(v, "devType").equalsIgnoreCase(devType))) {
                if (latest == null || num(version, "versionCode") > num(latest, "versionCode")) {
                    latest = version;
                }
            }
            if (latest == null) {
                throw new Reply.Failure("暂无版本信息");
            }
            JsonObject data = latest.deepCopy();
            data.addProperty("url", absolute(call, str(latest, "url")));
            return data;
        });

        server.route("pushRecord/list", call -> {
            String userId = str(call.user(), "id");
            List<JsonObject> mine = store.where("pushRecords", r -> str(r, "userId").equals(userId));
            mine.sort((a, b) -> Long.compare(lng(b, "pushTime"), lng(a, "pushTime")));
            JsonArray list = new JsonArray();
            int unread = 0;
            for (JsonObject record : mine) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(record, "id"));
                row.addProperty("title", str(record, "title"));
                row.addProperty("isRead", num(record, "isRead"));
                row.addProperty("pushTime", lng(record, "pushTime"));
                list.add(row);
                unread += num(record, "isRead") == 0 ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("noReadCount", unread);
            data.add("list", list);
            return data;
        });

        server.route("pushRecord/detail", call -> {
            JsonObject record = own(store, "pushRecords", "id", call.param("id"), call.user(), "消息不存在");
            record.addProperty("isRead", 1);
            JsonObject data = new JsonObject();
            for (String field : new String[]{"id", "title", "content", "pushUser"}) {
                data.addProperty(field, str(record, field));
            }
            data.addProperty("pushTime", lng(record, "pushTime"));
            return data;
        });

        server.route("favorite/favorite", call -> {
            String userId = str(call.user(), "id");
            String kind = KINDS.get(call.param("type"));
            if (kind == null) {
                throw new Reply.Failure("收藏类型错误");
            }
            String targetId = call.param("objId");
            store.require(TARGETS.get(kind), "id", targetId, "收藏的内容不存在");
            if (!store.where("favorites", f -> str(f, "userId").equals(userId) && str(f, "kind").equals(kind)
                    && str(f, "targetId").equals(targetId)).isEmpty()) {
                return Reply.envelope(200, "已收藏", null);
            }
            JsonObject favorite = new JsonObject();
            favorite.addProperty("id", String.valueOf(store.nextId("favorites", "id")));
            favorite.addProperty("userId", userId);
            favorite.addProperty("kind", kind);
            favorite.addProperty("targetId", targetId);
            store.list("favorites").add(favorite);
            return Reply.envelope(200, "收藏成功", null);
        });

        // The app sends only the target's id (no kind): every favourite of the user on that id goes.
        server.route("favorite/cancleFavorite", call -> {
            String userId = str(call.user(), "id");
            String targetId = call.param("id");
            if (!removeWhere(store, "favorites", f -> str(f, "userId").equals(userId) && str(f, "targetId").equals(targetId))) {
                throw new Reply.Failure("尚未收藏");
            }
            return Reply.envelope(200, "已取消收藏", null);
        });

        server.route("favorite/lawCaseList", call -> favorites(store, call, "lawCase"));
        server.route("favorite/lawList", call -> favorites(store, call, "law"));
        server.route("favorite/officialCaseList", call -> favorites(store, call, "officialCase"));
        server.route("favorite/videoList", call -> favorites(store, call, "video"));

        // 岗位制度设置: the posts of the user's company and the rules of each.
        server.route("htmlInstitution/index", call -> {
            JsonObject user = call.userOrNull();
            if (user == null) {
                return page("岗位制度", "<p>请先登录</p>");
            }
            String companyId = str(user.getAsJsonObject("company"), "id");
            Map<String, StringBuilder> posts = new LinkedHashMap<>();
            for (JsonObject rule : store.where("workRules", r -> str(r, "companyId").equals(companyId))) {
                posts.computeIfAbsent(str(rule, "work"), w -> new StringBuilder())
                        .append("<li>").append(esc(str(rule, "rules"))).append("</li>");
            }
            StringBuilder body = new StringBuilder("<p>" + esc(str(user.getAsJsonObject("company"), "name")) + "</p>");
            for (Map.Entry<String, StringBuilder> post : posts.entrySet()) {
                body.append("<h3>").append(esc(post.getKey())).append("</h3><ol>").append(post.getValue()).append("</ol>");
            }
            return page("岗位制度", posts.isEmpty() ? body + "<p>暂无岗位制度</p>" : body.toString());
        });
    }

    /** The user's favourites of one kind, newest first, joined with their targets. */
    private static JsonArray favorites(Store store, Call call, String kind) {
        String userId = str(call.user(), "id");
        List<JsonObject> mine = store.where("favorites", f -> str(f, "userId").equals(userId) && str(f, "kind").equals(kind));
        Collections.reverse(mine);
        JsonArray rows = new JsonArray();
        for (JsonObject favorite : mine) {
            JsonObject target = store.find(TARGETS.get(kind), "id", str(favorite, "targetId"));
            if (target == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            String id = str(target, "id");
            String title = str(target, "title");
            String date = date(str(target, "addDate", "addTime"));
            int reads = num(target, "readCount");
            int comments = store.where("comments", c -> str(c, "objId").equals(id) && str(c, "replyComment").isEmpty()).size();
            switch (kind) {
                case "lawCase":
                    row.addProperty("lawCaseId", id);
                    row.addProperty("lawCaseTitle", title);
                    row.addProperty("lawCaseAddDate", date);
                    row.addProperty("lawCaseCoverPic", str(target, "coverPic"));
                    row.addProperty("lawCaseCommentCount", comments);
                    row.addProperty("reviewCount", comments);
                    break;
                case "law":
                    row.addProperty("lawId", id);
                    row.addProperty("lawTitle", title);
                    row.addProperty("lawAddTime", date);
                    row.addProperty("lawReadCounts", reads);
                    break;
                case "officialCase":
                    row.addProperty("officialCaseId", id);
                    row.addProperty("officialCaseTitle", title);
                    row.addProperty("officialCaseAddDate", date);
                    row.addProperty("offCaseReadCount", reads);
                    break;
                default:
                    row.addProperty("id", id);
                    row.addProperty("videoTitle", title);
                    row.addProperty("videoAddDate", date);
                    row.addProperty("videoCoverPic", str(target, "coverPic"));
                    row.addProperty("videoDescription", str(target, "description", "subTitle"));
                    row.addProperty("video", str(target, "video"));
                    row.addProperty("videoCommentCount", comments);
                    row.addProperty("reviewCount", comments);
            }
            rows.add(row);
        }
        return rows;
    }

    // ---- helpers shared by SelfRoutes, ToolRoutes, ExamRoutes and EvidenceRoutes ----

    /** The first present field of the object as text, or "". */
    static String str(JsonObject object, String... fields) {
        for (String field : fields) {
            if (object != null && object.has(field) && !object.get(field).isJsonNull()) {
                JsonElement value = object.get(field);
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
        }
        return "";
    }

    static int num(JsonObject object, String... fields) {
        return (int) lng(object, fields);
    }

    static long lng(JsonObject object, String... fields) {
        try {
            return Long.parseLong(str(object, fields).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An object of the collection that belongs to the user, or the call is refused. */
    static JsonObject own(Store store, String name, String field, String value, JsonObject user, String message) {
        String userId = str(user, "id");
        for (JsonObject object : store.where(name, o -> str(o, field).equals(value) && str(o, "userId").equals(userId))) {
            return object;
        }
        throw new Reply.Failure(message);
    }

    static boolean removeWhere(Store store, String name, java.util.function.Predicate<JsonObject> test) {
        JsonArray list = store.list(name);
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (test.test(list.get(i).getAsJsonObject())) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** One page (pageIndex from 1) of the items. */
    static <T> List<T> page(List<T> items, Call call) {
        int size = Math.max(1, call.intParam("pageSize", 15));
        int from = (Math.max(1, call.intParam("pageIndex", 1)) - 1) * size;
        return from >= items.size() ? new ArrayList<T>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    static boolean contains(String text, String part) {
        return part.isEmpty() || text.contains(part);
    }

    /** A seconds (or milliseconds) timestamp as a date; other text as it is. */
    static String date(String time) {
        if (!time.matches("\\d{9,13}")) {
            return time;
        }
        long value = Long.parseLong(time);
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(value < 100000000000L ? value * 1000 : value));
    }

    /** The address of a path on this server, as the client reached it. */
    static String absolute(Call call, String path) {
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String host = call.header("host").isEmpty() ? "localhost:" + BackendServer.DEFAULT_PORT : call.header("host");
        return "http://" + host + (path.startsWith("/") ? "" : "/") + path;
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }
}
