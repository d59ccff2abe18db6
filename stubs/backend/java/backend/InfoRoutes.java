/*
 * Part of the back-end stand-in (see BackendServer): the home feed, search, the law library,
 * cases, comments, lectures (videos) and the pages they open. Seeded from backend-data.json; likes,
 * comment likes, comments and read/play counts change with the calls. Favourite marks are read
 * from the shared favorites collection.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class InfoRoutes {

    static void register(BackendServer server) {
        Store store = server.store;
        makeAssets(store);

        // ---- home feed and its pages
        server.route("advertise/list", call -> {
            JsonObject data = new JsonObject();
            JsonArray top = new JsonArray();
            for (JsonObject ad : store.where("ads", ad -> str(ad, "position").equals("top"))) {
                top.add(adView(ad));
            }
            data.add("topList", top);
            List<JsonObject> bottom = store.where("ads", ad -> str(ad, "position").equals("bottom"));
            data.add("bottomList", bottom.isEmpty() ? null : adView(bottom.get(0)));
            List<JsonObject> videos = store.where("videos", v -> str(v, "recommended").equals("1"));
            videos.sort(VIDEO_ORDER);
            data.add("videoList", videoViews(store, call, page(videos, 1, 6)));
            JsonObject evidence = store.find("ads", "position", "evidence");
            data.addProperty("evidence", evidence == null ? "" : str(evidence, "pic"));
            return data;
        });

        server.route("advertise/detail", call -> {
            JsonObject ad = store.require("ads", "id", call.param("id"), "广告不存在");
            JsonObject data = new JsonObject();
            data.addProperty("description", html(str(ad, "name"),
                    "<img style=\"width:100%\" src=\"" + url(call, str(ad, "pic")) + "\"/>"
                            + "<h4>" + esc(str(ad, "description")) + "</h4>" + paragraphs(str(ad, "content"))));
            data.addProperty("content", str(ad, "content"));
            return data;
        });

        server.route("qcc/list", call -> {
            String keyword = call.param("keyword").trim();
            StringBuilder rows = new StringBuilder();
            List<JsonObject> found = store.where("companies", c -> contains(c, "name", keyword) || contains(c, "creditCode", keyword));
            for (JsonObject c : found) {
                rows.append("<tr><td>").append(esc(str(c, "name"))).append("</td><td>").append(esc(str(c, "creditCode")))
                        .append("</td><td>").append(esc(str(c, "legalPerson"))).append("</td><td>").append(esc(str(c, "regCapital")))
                        .append("</td><td>").append(esc(str(c, "foundDate"))).append("</td><td>").append(esc(str(c, "status")))
                        .append("</td></tr>");
            }
            return Reply.html(html("信用查询", "<form method=\"get\"><input name=\"keyword\" value=\"" + esc(keyword)
                    + "\" placeholder=\"企业名称或信用代码\"/><button type=\"submit\">查询</button></form>"
                    + "<p>共找到" + found.size() + "家企业</p><table border=\"1\" cellspacing=\"0\">"
                    + "<tr><th>企业名称</th><th>统一社会信用代码</th><th>法定代表人</th><th>注册资本</th><th>成立日期</th><th>状态</th></tr>"
                    + rows + "</table>"));
        });

        server.route("content/getOneByColumnId", call -> {
            JsonObject column = store.require("columnContents", "code", call.param("code"), "栏目内容不存在");
            JsonObject data = column.deepCopy();
            data.remove("code");
            data.addProperty("file_url", url(call, str(column, "file_url")));
            return data;
        });

        // ---- law library: laws and official cases, grouped in libraries
        server.route("law/getAllType", call -> {
            JsonArray groups = new JsonArray();
            groups.add(typeGroup("法律法规", libraryTypes(store, "law")));
            groups.add(typeGroup("官方案例", libraryTypes(store, "officialCase")));
            groups.add(typeGroup("以案说法", caseTypes(store)));
            return groups;
        });

        server.route("law/getType", call -> {
            String kind = call.param("type");
            if (!kind.equals("law") && !kind.equals("officialCase")) {
                throw new Reply.Failure("分类类型错误");
            }
            return libraryTypes(store, kind);
        });

        for (final String kind : new String[]{"law", "officialCase"}) {
            final String items = kind + "s";
            server.route(kind + "/libraryList", call -> {
                JsonArray groups = new JsonArray();
                for (JsonObject library : store.where("lawLibraries", l -> str(l, "kind").equals(kind))) {
                    List<JsonObject> found = searchItems(store, items, str(library, "id"), call);
                    if (!found.isEmpty()) {
                        groups.add(libraryGroup(store, call, kind, library, found, 1, 3));
                    }
                }
                return groups;
            });
            server.route(kind + "/list", call -> {
                String libraryId = call.param("library");
                JsonObject library = libraryId.isEmpty() ? null : store.require("lawLibraries", "id", libraryId, "文库不存在");
                JsonArray groups = new JsonArray();
                groups.add(libraryGroup(store, call, kind, library, searchItems(store, items, libraryId, call),
                        call.intParam("pageIndex", 1), call.intParam("pageSize", 15)));
                return groups;
            });
            server.route(kind + "/detail", call -> {
                JsonObject item = store.require(items, "id", call.param("id"), "内容不存在");
                item.addProperty("readCount", item.get("readCount").getAsInt() + 1);
                JsonObject view = itemView(store, call, kind, item);
                view.addProperty("content", html(str(item, "title"), paragraphs(str(item, "content"))));
                return view;
            });
        }

        server.route("law/list/isNew", call -> {
            List<JsonObject> laws = store.objects("laws");
            laws.sort(newestFirst("addTime"));
            JsonArray list = new JsonArray();
            for (JsonObject law : page(laws, 1, 10)) {
                list.add(itemView(store, call, "law", law));
            }
            return list;
        });

        server.route("library/list", call -> {
            String libraryId = call.param("library");
            List<JsonObject> found;
            if (libraryId.isEmpty()) {
                found = searchItems(store, "laws", "", call);
                found.addAll(searchItems(store, "officialCases", "", call));
            } else {
                JsonObject library = store.require("lawLibraries", "id", libraryId, "文库不存在");
                found = searchItems(store, str(library, "kind") + "s", libraryId, call);
            }
            JsonArray results = new JsonArray();
            for (JsonObject item : page(found, call.intParam("pageIndex", 1), call.intParam("pageSize", 15))) {
                results.add(idTitle(item));
            }
            JsonObject data = new JsonObject();
            data.add("resultList", results);
            data.addProperty("total", found.size());
            return data;
        });

        // ---- cases (以案说法) and their comments
        server.route("lawcase/getType", call -> caseTypes(store));

        server.route("lawcase/list", call -> {
            String type = call.param("type");
            String title = call.param("title").trim();
            List<JsonObject> found = store.where("lawCases", c -> (type.isEmpty() || type.equals("-1")
                    || str(c, "type").equals(type)) && contains(c, "title", title));
            found.sort(newestFirst("addDate"));
            JsonArray list = new JsonArray();
            JsonArray results = new JsonArray();
            for (JsonObject c : page(found, call.intParam("pageIndex", 1), call.intParam("pageSize", 15))) {
                JsonObject row = c.deepCopy();
                row.remove("content");
                row.addProperty("commentCount", commentCount(store, str(c, "id")));
                list.add(row);
                results.add(idTitle(c));
            }
            // one answer for both readers: the case list reads list, the search reads resultList
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("resultList", results);
            data.addProperty("total", found.size());
            return data;
        });

        server.route("lawcase/detail", call -> {
            JsonObject c = store.require("lawCases", "id", call.param("id"), "案例不存在");
            JsonObject view = c.deepCopy();
            view.addProperty("content", html(str(c, "title"), "<h4>" + esc(str(c, "subTitle")) + "</h4>" + str(c, "content")));
            view.addProperty("commentCount", commentCount(store, str(c, "id")));
            view.addProperty("isFavorite", isFavorite(store, call, "lawCase", str(c, "id")) ? 1 : 0);
            return view;
        });

        server.route("comment/list", call -> {
            List<JsonObject> found = store.where("comments", c -> str(c, "objId").equals(call.param("objId"))
                    && str(c, "replyComment").isEmpty());
            return commentViews(store, call, found);
        });

        server.route("comment/replyComments", call -> {
            store.require("comments", "commentId", call.param("commentId"), "评论不存在");
            return commentViews(store, call, store.where("comments", c -> str(c, "replyComment").equals(call.param("commentId"))));
        });

        server.route("comment/publish", call -> {
            JsonObject user = call.user();
            String content = call.param("content").trim();
            if (content.isEmpty()) {
                throw new Reply.Failure("评论内容不能为空");
            }
            String objType = call.param("objType");
            String objId = call.param("objId");
            String collection = objType.equals("0") ? "lawCases" : null;
            if (collection == null) {
                throw new Reply.Failure("评论对象类型错误");
            }
            store.require(collection, "id", objId, "评论对象不存在");
            String parent = call.param("replyComment");
            if (!parent.isEmpty() && !str(store.require("comments", "commentId", parent, "回复的评论不存在"), "objId").equals(objId)) {
                throw new Reply.Failure("回复的评论不属于该内容");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", String.valueOf(store.nextId("comments", "commentId")));
            comment.addProperty("objType", objType);
            comment.addProperty("objId", objId);
            comment.addProperty("content", content);
            comment.addProperty("userId", str(user, "id"));
            comment.addProperty("userName", str(user, "realname"));
            comment.addProperty("headPic", str(user, "portrait"));
            comment.addProperty("commentTime", System.currentTimeMillis());
            comment.addProperty("thumbCount", 0);
            comment.addProperty("replyComment", parent);
            store.list("comments").add(comment);
            return Reply.envelope(200, "评论成功", null);
        });

        server.route("comment/thumbUp", call -> {
            JsonObject user = call.user();
            JsonObject comment = store.require("comments", "commentId", call.param("commentId"), "评论不存在");
            if (hasRecord(store, "commentThumbs", str(user, "id"), str(comment, "commentId"))) {
                throw new Reply.Failure("已点赞");
            }
            store.list("commentThumbs").add(record(str(user, "id"), str(comment, "commentId")));
            comment.addProperty("thumbCount", comment.get("thumbCount").getAsInt() + 1);
            return Reply.envelope(200, "点赞成功", null);
        });

        // ---- lectures (videos)
        server.route("video/list", call -> {
            String sort = call.param("orderByCountOrComment");
            List<JsonObject> found = store.where("videos", v -> (!call.has("type") || str(v, "type").equals(call.param("type")))
                    && (!call.has("recommended") || str(v, "recommended").equals(call.param("recommended"))));
            if (sort.equals("playCount")) {
                found.sort(newestFirst("playCount"));
            } else if (sort.isEmpty()) {
                found.sort(VIDEO_ORDER);
            } else {
                throw new Reply.Failure("不支持的排序方式");
            }
            return videoViews(store, call, page(found, call.intParam("pageIndex", 1), call.intParam("pageSize", 15)));
        });

        server.route("video/detail", call -> {
            JsonObject video = store.require("videos", "id", call.param("id"), "视频不存在");
            video.addProperty("playCount", video.get("playCount").getAsInt() + 1);
            JsonObject view = videoView(store, call, video);
            view.addProperty("isFavorite", isFavorite(store, call, "video", str(video, "id")) ? 1 : 0);
            return view;
        });

        server.route("thumb_up/action", call -> {
            JsonObject user = call.user();
            if (!call.param("type").equals("1")) {
                throw new Reply.Failure("点赞类型错误");
            }
            JsonObject video = store.require("videos", "id", call.param("objId"), "视频不存在");
            if (hasRecord(store, "likes", str(user, "id"), str(video, "id"))) {
                throw new Reply.Failure("已点赞");
            }
            store.list("likes").add(record(str(user, "id"), str(video, "id")));
            video.addProperty("thumbUpCount", video.get("thumbUpCount").getAsInt() + 1);
            return Reply.envelope(200, "点赞成功", null);
        });

        // POST key=<the video's address>; raw bytes, resumable with "Range: bytes=N-"
        server.route("video/download", call -> {
            String key = call.param("key");
            JsonObject video = null;
            for (JsonObject v : store.objects("videos")) {
                if (!key.isEmpty() && (key.equals(str(v, "video")) || key.endsWith(str(v, "video")))) {
                    video = v;
                }
            }
            if (video == null) {
                throw new Reply.Failure("视频不存在");
            }
            byte[] bytes = store.files.computeIfAbsent(str(video, "video").substring("/files/".length()), InfoRoutes::video);
            Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(call.header("Range"));
            long from = range.find() ? Long.parseLong(range.group(1)) : 0;
            if (from == 0) {
                return Reply.raw(200, "video/mp4", bytes).header("Accept-Ranges", "bytes");
            }
            if (from >= bytes.length) {
                return Reply.raw(416, "video/mp4", new byte[0]).header("Content-Range", "bytes */" + bytes.length);
            }
            byte[] rest = java.util.Arrays.copyOfRange(bytes, (int) from, bytes.length);
            return Reply.raw(206, "video/mp4", rest).header("Accept-Ranges", "bytes")
                    .header("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        });
    }

    // ---- views

    /** Stuck videos first, then the newest. */
    static final Comparator<JsonObject> VIDEO_ORDER = Comparator.comparingInt((JsonObject v) -> v.get("isstick").getAsInt())
            .reversed().thenComparing(newestFirst("addTime"));

    static Comparator<JsonObject> newestFirst(String field) {
        return Comparator.comparingLong((JsonObject o) -> o.get(field).getAsLong()).reversed();
    }

    static JsonObject adView(JsonObject ad) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"id", "pic", "name", "description", "isImport"}) {
            view.add(field, ad.get(field));
        }
        return view;
    }

    static JsonArray videoViews(Store store, Call call, List<JsonObject> videos) {
        JsonArray list = new JsonArray();
        for (JsonObject video : videos) {
            list.add(videoView(store, call, video));
        }
        return list;
    }

    static JsonObject videoView(Store store, Call call, JsonObject video) {
        JsonObject view = video.deepCopy();
        String id = str(video, "id");
        JsonObject user = call.userOrNull();
        int comments = commentCount(store, id);
        view.addProperty("video", url(call, str(video, "video")));
        view.addProperty("commentCount", comments);
        view.addProperty("reviewCount", comments);
        view.addProperty("favoriteCount", video.get("favoriteCount").getAsInt()
                + store.where("favorites", f -> str(f, "kind").equals("video") && str(f, "targetId").equals(id)).size());
        view.addProperty("favorite", isFavorite(store, call, "video", id));
        view.addProperty("thumbUp", user != null && hasRecord(store, "likes", str(user, "id"), id));
        return view;
    }

    /** A law or official case as a list row (FaGuiEntity.DataContent). */
    static JsonObject itemView(Store store, Call call, String kind, JsonObject item) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"id", "title", "readCount", "addTime"}) {
            view.add(field, item.get(field));
        }
        view.addProperty("isFavorite", isFavorite(store, call, kind, str(item, "id")) ? 1 : 0);
        return view;
    }

    static JsonObject libraryGroup(Store store, Call call, String kind, JsonObject library, List<JsonObject> found,
                                   int pageIndex, int pageSize) {
        JsonObject group = new JsonObject();
        group.addProperty("id", library == null ? "" : str(library, "id"));
        group.addProperty("title", library == null ? "全部" : str(library, "name"));
        group.addProperty("total", found.size());
        JsonArray list = new JsonArray();
        for (JsonObject item : page(found, pageIndex, pageSize)) {
            list.add(itemView(store, call, kind, item));
        }
        group.add("list", list);
        return group;
    }

    /** Laws or official cases of a library ("" = all), matched on the title or content sent. */
    static List<JsonObject> searchItems(Store store, String items, String libraryId, Call call) {
        List<JsonObject> found = store.where(items, i -> (libraryId.isEmpty() || str(i, "library").equals(libraryId))
                && contains(i, "title", call.param("title").trim()) && contains(i, "content", call.param("content").trim()));
        found.sort(newestFirst("addTime"));
        return found;
    }

    static JsonArray libraryTypes(Store store, String kind) {
        JsonArray types = new JsonArray();
        for (JsonObject library : store.where("lawLibraries", l -> str(l, "kind").equals(kind))) {
            JsonObject type = new JsonObject();
            type.add("id", library.get("id"));
            type.add("name", library.get("name"));
            type.add("icon", library.get("icon"));
            type.add("value", library.get("id"));
            type.addProperty("type", kind);
            types.add(type);
        }
        return types;
    }

    static JsonArray caseTypes(Store store) {
        return store.list("caseTypes").deepCopy();
    }

    static JsonObject typeGroup(String name, JsonArray types) {
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.add("list", types);
        return group;
    }

    static JsonObject idTitle(JsonObject item) {
        JsonObject result = new JsonObject();
        result.add("id", item.get("id"));
        result.add("title", item.get("title"));
        return result;
    }

    static JsonArray commentViews(Store store, Call call, List<JsonObject> comments) {
        JsonObject user = call.userOrNull();
        comments.sort(newestFirst("commentTime"));
        JsonArray list = new JsonArray();
        for (JsonObject c : comments) {
            String id = str(c, "commentId");
            JsonObject view = new JsonObject();
            view.addProperty("commentId", id);
            view.add("content", c.get("content"));
            view.add("userName", c.get("userName"));
            view.add("headPic", c.get("headPic"));
            view.addProperty("commentTime", format("yyyy-MM-dd HH:mm", c.get("commentTime").getAsLong()));
            view.addProperty("thumbCount", c.get("thumbCount").getAsString());
            view.addProperty("isThumb", user != null && hasRecord(store, "commentThumbs", str(user, "id"), id) ? "1" : "0");
            view.addProperty("replyCount", String.valueOf(store.where("comments", r -> str(r, "replyComment").equals(id)).size()));
            list.add(view);
        }
        return list;
    }

    static int commentCount(Store store, String objId) {
        return store.where("comments", c -> str(c, "objId").equals(objId)).size(); // replies count too, as the app counts them
    }

    // ---- per-user marks

    static boolean isFavorite(Store store, Call call, String kind, String targetId) {
        JsonObject user = call.userOrNull();
        return user != null && !store.where("favorites", f -> str(f, "userId").equals(str(user, "id"))
                && str(f, "kind").equals(kind) && str(f, "targetId").equals(targetId)).isEmpty();
    }

    static boolean hasRecord(Store store, String collection, String userId, String targetId) {
        return !store.where(collection, r -> str(r, "userId").equals(userId) && str(r, "targetId").equals(targetId)).isEmpty();
    }

    static JsonObject record(String userId, String targetId) {
        JsonObject record = new JsonObject();
        record.addProperty("userId", userId);
        record.addProperty("targetId", targetId);
        return record;
    }

    // ---- small helpers shared with ConsultRoutes

    static String str(JsonObject o, String field) {
        JsonElement value = o.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static boolean contains(JsonObject o, String field, String keyword) {
        return keyword.isEmpty() || str(o, field).contains(keyword);
    }

    /** Page pageIndex (from 1) of pageSize rows. */
    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(pageIndex - 1, 0) * Math.max(pageSize, 0);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** A path of this server as an absolute address, for players and pages that get it as is. */
    static String url(Call call, String path) {
        return path.startsWith("/") ? "http://" + call.header("Host") + path : path;
    }

    static String format(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(millis));
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String paragraphs(String text) {
        StringBuilder html = new StringBuilder();
        for (String line : text.split("\n")) {
            html.append("<p>").append(esc(line)).append("</p>");
        }
        return html.toString();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<title>" + esc(title) + "</title></head><body style=\"color:#222;background:#fff\"><h3>" + esc(title)
                + "</h3>" + body + "</body></html>";
    }

    // ---- seeded pictures and videos, made at start under the names the seed uses

    static void makeAssets(Store store) {
        Pattern asset = Pattern.compile("\"/files/([\\w.-]+\\.(png|mp4))\"");
        for (String collection : new String[]{"caseTypes", "lawLibraries", "lawCases", "videos", "comments", "ads",
                "columnContents", "consults"}) {
            Matcher m = asset.matcher(store.list(collection).toString());
            while (m.find()) {
                String name = m.group(1);
                if (!store.files.containsKey(name)) {
                    store.files.put(name, name.endsWith(".png") ? png(name) : video(name));
                }
            }
        }
    }

    /** A 48x48 PNG of one colour picked from the name, dark enough for white or orange text on it. */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0x2f2f2f;
        int size = 48;
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int y = 0, at = 0; y < size; y++) {
            raw[at++] = 0;
            for (int x = 0; x < size; x++) {
                raw[at++] = (byte) (rgb >> 16);
                raw[at++] = (byte) (rgb >> 8);
                raw[at++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** A few hundred KB of bytes fixed by the name, starting with an MP4 file-type box. */
    static byte[] video(String name) {
        byte[] bytes = new byte[300 * 1024 + (name.hashCode() & 0x3f) * 1024];
        byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        System.arraycopy(head, 0, bytes, 0, head.length);
        long seed = name.hashCode();
        for (int i = head.length; i < bytes.length; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            bytes[i] = (byte) (seed >>> 56);
        }
        return bytes;
    }
}
