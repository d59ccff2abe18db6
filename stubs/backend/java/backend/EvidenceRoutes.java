/*
 * Part of the back-end stand-in (see BackendServer): the app's own evidence list
 * (userEvidences/*), the notices of the evidence kinds (content/info) and the review page
 * (saveEvidence/index). Evidence {id, evidence_id, userId, evidUserId, type 0 call recording /
 * 1 photo / 2 live recording / 3 live video / 4 web capture, name, remarkname, create_time and
 * upload_time in ms, apply_status 0 letter issued / 1 not kept / 2 waiting, fileUrl, webUrls}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static backend.SelfRoutes.esc;
import static backend.SelfRoutes.lng;
import static backend.SelfRoutes.num;
import static backend.SelfRoutes.str;

class EvidenceRoutes {

    private static final String[] TYPE_NAMES = {"通话录音", "拍照", "现场录音", "现场录像", "网页取证"};

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("content/info", call ->
                str(store.require("contentInfos", "code", call.param("code"), "内容不存在"), "content"));

        // id names the user whose evidence is listed ("" = the signed-in user); type and filename filter.
        server.route("userEvidences/evidencelist", call -> {
            String owner = call.param("id").isEmpty() ? str(call.user(), "id") : call.param("id");
            String type = call.param("type");
            String filename = call.param("filename").trim();
            List<JsonObject> found = store.where("evidences", e -> str(e, "userId").equals(owner)
                    && str(e, "type").equals(type)
                    && (SelfRoutes.contains(str(e, "name"), filename) || SelfRoutes.contains(str(e, "remarkname"), filename)));
            found.sort((a, b) -> Long.compare(lng(b, "upload_time"), lng(a, "upload_time")));
            JsonArray rows = new JsonArray();
            for (JsonObject evidence : found) {
                rows.add(row(store, evidence));
            }
            return rows;
        });

        server.route("userEvidences/getEvidenceRemarkName", call -> {
            JsonObject evidence = mine(store, call.param("evidenceid"), call.user());
            if (call.param("remarkname").trim().isEmpty()) {
                throw new Reply.Failure("备注名不能为空");
            }
            evidence.addProperty("remarkname", call.param("remarkname").trim());
            return Reply.envelope(200, "修改成功", null);
        });

        server.route("userEvidences/delevidence", call -> {
            JsonObject evidence = mine(store, call.param("evidId"), call.user());
            SelfRoutes.removeWhere(store, "evidences", e -> e == evidence);
            return Reply.envelope(200, "删除成功", null);
        });

        // data: the evidence module's result, {"type":..,"data":[{evidId, evidName, createTime}]};
        // the kind comes from the object's "type".
        server.route("userEvidences/saveEvidence", call -> {
            JsonObject user = call.user();
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(call.param("data"));
            } catch (RuntimeException e) {
                throw new Reply.Failure("数据格式错误");
            }
            JsonObject wrapper = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            JsonArray items = wrapper.has("data") && wrapper.get("data").isJsonArray() ? wrapper.getAsJsonArray("data") : null;
            if (items == null || items.size() == 0) {
                throw new Reply.Failure("没有需要保存的证据");
            }
            JsonArray saved = new JsonArray();
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                String evidId = str(item, "evidId");
                String type = str(wrapper, "type");
                if (evidId.isEmpty() || type.isEmpty()) {
                    throw new Reply.Failure("证据信息不完整");
                }
                if (store.where("evidences", e -> str(e, "evidence_id").equals(evidId) && str(e, "userId").equals(str(user, "id"))).isEmpty()) {
                    saved.add(row(store, add(store, user, type, evidId, str(item, "evidName"), "",
                            time(str(item, "createTime")), "")));
                }
            }
            return Reply.envelope(200, "保存成功", saved);
        });

        server.route("userEvidences/addWebThread", call -> {
            JsonObject user = call.user();
            if (call.param("webUrls").trim().isEmpty()) {
                throw new Reply.Failure("网页地址不能为空");
            }
            // the screenshot is filed in the evidence cloud as the user's picture evidence, whose id the list keeps;
            // its file name is the name without "/", as the module downloads it into a folder under that name
            String file = file(store, call);
            JsonObject cloudUser = store.find("cloudUsers", "userId", str(user, "evidUserId"));
            String evidId = cloudUser == null ? "EV" + System.currentTimeMillis() : str(CloudRoutes.fileEvid(store, cloudUser,
                    str(cloudUser, "orgId"), "11", call.param("name").isEmpty() ? "网页取证.png" : call.param("name").replace('/', '_') + ".png", file), "evidId");
            JsonObject evidence = add(store, user, "4", evidId, call.param("name"), call.param("remark"), System.currentTimeMillis(), file);
            evidence.addProperty("webUrls", call.param("webUrls").trim());
            JsonArray data = new JsonArray();
            data.add(row(store, evidence));
            return Reply.envelope(200, "取证成功", data);
        });

        // 待审核: for an auditor, the evidence of the company's people still waiting to be kept.
        server.route("saveEvidence/index", call -> {
            JsonObject user = call.userOrNull();
            if (user == null) {
                return SelfRoutes.page("待审核", "<p>请先登录</p>");
            }
            if (!user.has("audit") || !user.get("audit").getAsBoolean()) {
                return SelfRoutes.page("待审核", "<p>您没有审核权限</p>");
            }
            String companyId = str(user.getAsJsonObject("company"), "id");
            StringBuilder rows = new StringBuilder();
            for (JsonObject evidence : store.where("evidences", e -> num(e, "apply_status") > 1)) {
                JsonObject owner = store.find("users", "id", str(evidence, "userId"));
                if (owner != null && str(owner.getAsJsonObject("company"), "id").equals(companyId)) {
                    rows.append("<tr><td>").append(esc(str(evidence, "remarkname").isEmpty() ? str(evidence, "name") : str(evidence, "remarkname")))
                            .append("</td><td>").append(esc(TYPE_NAMES[num(evidence, "type")]))
                            .append("</td><td>").append(esc(str(owner, "realname")))
                            .append("</td><td>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lng(evidence, "upload_time"))))
                            .append("</td></tr>");
                }
            }
            return SelfRoutes.page("待审核", rows.length() == 0 ? "<p>暂无待审核的证据</p>"
                    : "<table border=\"1\"><tr><th>名称</th><th>类型</th><th>上传人</th><th>上传时间</th></tr>" + rows + "</table>");
        });
    }

    /** The user's evidence by its evidence_id (the id the evidence cloud gave it). */
    private static JsonObject mine(Store store, String id, JsonObject user) {
        for (JsonObject evidence : store.where("evidences", e -> str(e, "userId").equals(str(user, "id")))) {
            if (!id.isEmpty() && str(evidence, "evidence_id").equals(id)) {
                return evidence;
            }
        }
        throw new Reply.Failure("证据不存在");
    }

    private static JsonObject add(Store store, JsonObject user, String type, String evidId, String name, String remarkname,
                                  long created, String fileUrl) {
        JsonObject evidence = new JsonObject();
        evidence.addProperty("id", String.valueOf(store.nextId("evidences", "id")));
        evidence.addProperty("evidence_id", evidId);
        evidence.addProperty("userId", str(user, "id"));
        evidence.addProperty("evidUserId", str(user, "evidUserId"));
        evidence.addProperty("type", type);
        evidence.addProperty("name", name.isEmpty() ? TYPE_NAMES[Integer.parseInt(type)] + evidId : name);
        evidence.addProperty("remarkname", remarkname);
        evidence.addProperty("create_time", created);
        evidence.addProperty("upload_time", System.currentTimeMillis());
        evidence.addProperty("apply_status", 2);
        evidence.addProperty("fileUrl", fileUrl);
        store.list("evidences").add(evidence);
        return evidence;
    }

    /** The evidence as EvidenceEntity reads it. */
    private static JsonObject row(Store store, JsonObject evidence) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"id", "evidence_id", "name", "remarkname", "evidUserId", "fileUrl"}) {
            row.addProperty(field, str(evidence, field));
        }
        row.addProperty("create_time", lng(evidence, "create_time"));
        row.addProperty("upload_time", lng(evidence, "upload_time"));
        row.addProperty("apply_status", num(evidence, "apply_status"));
        JsonObject owner = store.find("users", "id", str(evidence, "userId"));
        row.addProperty("portraitUrl", str(owner, "portrait"));
        return row;
    }

    /** The uploaded picture (part "pics"), kept; its address. */
    private static String file(Store store, Call call) {
        for (Call.Upload upload : call.uploads) {
            if (upload.field.equals("pics") && upload.bytes.length > 0) {
                return store.saveFile(upload.fileName, upload.bytes);
            }
        }
        throw new Reply.Failure("请选择要上传的文件");
    }

    /** A time in ms from ms, seconds or "yyyy-MM-dd HH:mm:ss"; now when there is none. */
    private static long time(String text) {
        if (text.matches("\\d{9,13}")) {
            long value = Long.parseLong(text);
            return value < 100000000000L ? value * 1000 : value;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
