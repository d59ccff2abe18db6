/*
 * Part of the back-end stand-in (see BackendServer): consultations and Q&A (consult/*). Each
 * consultation belongs to its user, keeps its messages (the user's follow-ups and the lawyers'
 * replies, which come from the seed) and shows up in the Q&A once public and answered.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.InfoRoutes.contains;
import static backend.InfoRoutes.esc;
import static backend.InfoRoutes.newestFirst;
import static backend.InfoRoutes.page;
import static backend.InfoRoutes.str;

class ConsultRoutes {

    static final String PUBLIC = "0";

    static void register(BackendServer server) {
        Store store = server.store;

        route(server, "consult/faqConsultStyleList", call -> store.list("consultStyles").deepCopy());

        // the Q&A: the curated answers and every public, answered consultation
        route(server, "consult/faqConsultList", call -> {
            String style = call.param("consultType");
            String search = call.param("searchContent").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject faq : store.where("faqs", f -> style.isEmpty() || str(f, "styleId").equals(style))) {
                JsonObject row = faq.deepCopy();
                row.addProperty("majorName", styleName(store, str(faq, "styleId")));
                row.addProperty("sourceId", "");
                row.addProperty("consultUserName", "");
                row.addProperty("consultUserPortrait", "");
                rows.add(row);
            }
            for (JsonObject consult : store.where("consults", c -> str(c, "status").equals(PUBLIC) && replyCount(c) > 0
                    && (style.isEmpty() || str(c, "type").equals(style)))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(consult, "consultId"));
                row.addProperty("question", str(consult, "content"));
                row.addProperty("reply", firstReply(consult));
                row.addProperty("roleName", "执业律师");
                row.addProperty("majorName", styleName(store, str(consult, "type")));
                row.addProperty("consultDate", str(consult, "consultDate"));
                row.addProperty("sourceId", str(consult, "consultId"));
                row.addProperty("consultUserName", str(consult, "userName"));
                row.addProperty("consultUserPortrait", str(consult, "portrait"));
                rows.add(row);
            }
            rows.removeIf(row -> !contains(row, "question", search) && !contains(row, "reply", search));
            rows.sort(newestFirst("consultDate"));
            JsonArray list = new JsonArray();
            for (JsonObject row : pageOf(rows, call)) {
                list.add(row);
            }
            return paged(list, rows.size(), call);
        });

        route(server, "consult/faqConsultListDetail", call -> {
            JsonObject faq = store.find("faqs", "id", call.param("consultId"));
            if (faq == null) {
                return detail(store, call, visibleConsult(store, call));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "reply");
            answer.addProperty("content", str(faq, "reply").replaceAll("<[^>]+>", ""));
            answer.addProperty("consultTime", str(faq, "consultDate"));
            answer.addProperty("consultUser", str(faq, "roleName"));
            answer.addProperty("portrait", "");
            JsonObject item = new JsonObject();
            item.addProperty("consultId", str(faq, "id"));
            item.addProperty("content", str(faq, "question"));
            item.addProperty("consultDate", str(faq, "consultDate"));
            item.addProperty("majorName", styleName(store, str(faq, "styleId")));
            item.addProperty("replyCount", 1);
            item.addProperty("replyStatus", 2);
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(answer);
            data.add("list", list);
            data.add("detail", item);
            data.addProperty("totalPage", 1);
            return data;
        });

        route(server, "consult/addConsult", call -> {
            JsonObject user = call.user();
            String content = call.param("content").trim();
            if (content.isEmpty()) {
                throw new Reply.Failure("请输入咨询内容");
            }
            if (!call.param("status").equals("0") && !call.param("status").equals("1")) {
                throw new Reply.Failure("请选择是否公开");
            }
            JsonArray pics = new JsonArray();
            for (Call.Upload upload : call.uploads) {
                if (upload.field.equals("pics")) {
                    pics.add(store.saveFile(upload.fileName, upload.bytes));
                }
            }
            JsonObject consult = new JsonObject();
            consult.addProperty("consultId", String.valueOf(store.nextId("consults", "consultId")));
            consult.addProperty("userId", str(user, "id"));
            consult.addProperty("userName", str(user, "realname"));
            consult.addProperty("portrait", str(user, "portrait"));
            consult.addProperty("type", call.param("type"));
            consult.addProperty("urgentLevel", call.param("urgent_level"));
            consult.addProperty("content", content);
            consult.addProperty("mobile", call.param("mobile"));
            consult.addProperty("status", call.param("status"));
            consult.addProperty("consultDate", String.valueOf(System.currentTimeMillis() / 1000));
            consult.add("pics", pics);
            consult.addProperty("terminated", false);
            consult.add("messages", new JsonArray());
            store.list("consults").add(consult);
            return Reply.envelope(200, "提交成功", null);
        });

        route(server, "consult/viewConsult", call -> {
            JsonObject user = call.user();
            List<JsonObject> mine = store.where("consults", c -> str(c, "userId").equals(str(user, "id")));
            mine.sort(newestFirst("consultDate"));
            return consultPage(store, mine, call);
        });

        // public consultations that a lawyer answered in the last seven days
        route(server, "consult/weeklyReply", call -> {
            long weekAgo = System.currentTimeMillis() / 1000 - 7 * 86400;
            String keyword = call.param("keyword").trim();
            List<JsonObject> found = store.where("consults", c -> str(c, "status").equals(PUBLIC)
                    && lastReplyTime(c) >= weekAgo && contains(c, "content", keyword));
            found.sort((a, b) -> Long.compare(lastReplyTime(b), lastReplyTime(a)));
            return consultPage(store, found, call);
        });

        route(server, "consult/consultDetail", call -> detail(store, call, visibleConsult(store, call)));

        route(server, "consult/keepAskingConsult", call -> {
            JsonObject user = call.user();
            JsonObject consult = ownConsult(store, call);
            String content = call.param("replyContent").trim();
            if (content.isEmpty()) {
                throw new Reply.Failure("请输入追问内容");
            }
            if (consult.get("terminated").getAsBoolean()) {
                throw new Reply.Failure("咨询已结束");
            }
            JsonObject message = new JsonObject();
            message.addProperty("type", "consult");
            message.addProperty("content", content);
            message.addProperty("consultTime", String.valueOf(System.currentTimeMillis() / 1000));
            message.addProperty("consultUser", str(user, "realname"));
            message.addProperty("portrait", str(user, "portrait"));
            consult.getAsJsonArray("messages").add(message);
            return Reply.envelope(200, "追问成功", null);
        });

        route(server, "consult/terminateConsult", call -> {
            JsonObject consult = ownConsult(store, call);
            if (consult.get("terminated").getAsBoolean()) {
                throw new Reply.Failure("咨询已结束");
            }
            consult.addProperty("terminated", true);
            return Reply.envelope(200, "咨询已结束", null);
        });

        route(server, "consult/delConsult", call -> {
            store.list("consults").remove(ownConsult(store, call));
            return Reply.envelope(200, "删除成功", null);
        });
    }

    /** Routes a call, dating first what the seed left undated (again after each reset of the store). */
    static void route(BackendServer server, String path, BackendServer.Route route) {
        server.route(path, call -> {
            datePastSeeds(server.store);
            return route.handle(call);
        });
    }

    /** The seed gives ages in days ("daysAgo"); they become dates counted back from now. */
    static void datePastSeeds(Store store) {
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject consult : store.objects("consults")) {
            if (consult.has("daysAgo")) {
                consult.addProperty("consultDate", String.valueOf(now - consult.remove("daysAgo").getAsLong() * 86400 - 3600));
            }
            JsonArray messages = consult.getAsJsonArray("messages");
            for (int i = 0; i < messages.size(); i++) {
                JsonObject message = messages.get(i).getAsJsonObject();
                if (message.has("daysAgo")) {
                    message.addProperty("consultTime", String.valueOf(now - message.remove("daysAgo").getAsLong() * 86400 + i * 600));
                }
            }
        }
    }

    static JsonObject visibleConsult(Store store, Call call) {
        JsonObject consult = store.require("consults", "consultId", call.param("consultId"), "咨询不存在");
        JsonObject user = call.userOrNull();
        if (!str(consult, "status").equals(PUBLIC) && (user == null || !str(user, "id").equals(str(consult, "userId")))) {
            throw new Reply.Failure("该咨询未公开");
        }
        return consult;
    }

    static JsonObject ownConsult(Store store, Call call) {
        JsonObject user = call.user();
        JsonObject consult = store.require("consults", "consultId", call.param("consultId"), "咨询不存在");
        if (!str(user, "id").equals(str(consult, "userId"))) {
            throw new Reply.Failure("只能操作自己的咨询");
        }
        return consult;
    }

    static JsonObject detail(Store store, Call call, JsonObject consult) {
        JsonObject data = new JsonObject();
        data.add("list", consult.getAsJsonArray("messages").deepCopy());
        data.add("detail", item(store, consult));
        data.addProperty("totalPage", 1);
        return data;
    }

    /** A consultation as the lists read it (ZxItemEntity). */
    static JsonObject item(Store store, JsonObject consult) {
        JsonObject item = new JsonObject();
        for (String field : new String[]{"consultId", "userName", "portrait", "consultDate", "content", "type",
                "urgentLevel", "status"}) {
            item.addProperty(field, str(consult, field));
        }
        item.addProperty("majorName", styleName(store, str(consult, "type")));
        item.add("pics", consult.get("pics"));
        item.addProperty("replyCount", replyCount(consult));
        // 0 未回复, 1 咨询中, 2 已结束, 3 已结束 and in the Q&A (the app then reads consult/faqConsultListDetail)
        boolean inQa = str(consult, "status").equals(PUBLIC) && replyCount(consult) > 0;
        item.addProperty("replyStatus", consult.get("terminated").getAsBoolean() ? (inQa ? 3 : 2) : replyCount(consult) > 0 ? 1 : 0);
        return item;
    }

    static JsonObject consultPage(Store store, List<JsonObject> consults, Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject consult : pageOf(consults, call)) {
            list.add(item(store, consult));
        }
        return paged(list, consults.size(), call);
    }

    static List<JsonObject> pageOf(List<JsonObject> rows, Call call) {
        return page(rows, call.intParam("pageNo", 1), call.intParam("pageSize", 15));
    }

    static JsonObject paged(JsonArray list, int total, Call call) {
        int size = Math.max(call.intParam("pageSize", 15), 1);
        JsonObject data = new JsonObject();
        data.addProperty("totalPage", (total + size - 1) / size);
        data.addProperty("totalCount", total);
        data.add("list", list);
        return data;
    }

    static int replyCount(JsonObject consult) {
        int count = 0;
        for (JsonElement message : consult.getAsJsonArray("messages")) {
            if (str(message.getAsJsonObject(), "type").equals("reply")) {
                count++;
            }
        }
        return count;
    }

    static long lastReplyTime(JsonObject consult) {
        long last = 0;
        for (JsonElement element : consult.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (str(message, "type").equals("reply")) {
                last = Math.max(last, message.get("consultTime").getAsLong());
            }
        }
        return last;
    }

    static String firstReply(JsonObject consult) {
        for (JsonElement element : consult.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (str(message, "type").equals("reply")) {
                return "<p>" + esc(str(message, "content")) + "</p>";
            }
        }
        return "";
    }

    static String styleName(Store store, String styleId) {
        JsonObject style = store.find("consultStyles", "styleId", styleId);
        return style == null ? "" : str(style, "styleName");
    }
}
