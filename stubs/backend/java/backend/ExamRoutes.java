/*
 * Part of the back-end stand-in (see BackendServer): online exams. Papers ("examPapers") hold
 * their questions ("examQuestions", with the right answers); each user's attempts live in
 * "examDetails" {examDetailId, examId, userId, num, status 0 taking / 1 passed / -1 failed,
 * userAnswers, score, timeCost, errorStr}. Handing in scores the answers against the stored ones.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.SelfRoutes.esc;
import static backend.SelfRoutes.lng;
import static backend.SelfRoutes.num;
import static backend.SelfRoutes.str;

class ExamRoutes {

    private static final String[] TYPE_NAMES = {"", "单选题", "多选题", "判断题"};
    private static final int PASS_SCORE = 60;

    static void register(BackendServer server) {
        Store store = server.store;

        // By examType (the exam lists) or by isTested (my tests: 1 handed in at least once, 0 never).
        server.route("exam/paperList", call -> {
            JsonObject user = call.user();
            JsonArray rows = new JsonArray();
            for (JsonObject paper : store.objects("examPapers")) {
                JsonObject row = paperRow(store, paper, user);
                if ((call.param("examType").isEmpty() || call.param("examType").equals(str(paper, "examType")))
                        && (call.param("isTested").isEmpty() || call.param("isTested").equals(str(row, "isTested")))) {
                    rows.add(row);
                }
            }
            return rows;
        });

        server.route("exam/getExaminationRule", call -> {
            JsonObject paper = store.require("examPapers", "id", call.param("examId"), "试卷不存在");
            JsonObject row = paperRow(store, paper, call.user());
            JsonObject data = new JsonObject();
            data.addProperty("rules", "<p>考试时长：" + str(paper, "duration") + "分钟</p>"
                    + "<p>共" + questions(store, paper).size() + "题，满分" + num(row, "totalScore") + "分，" + PASS_SCORE + "分及格</p>"
                    + "<p>每人可考" + num(paper, "examCount") + "次，剩余" + str(row, "exam_count") + "次</p>"
                    + str(paper, "rules"));
            return data;
        });

        // Opens an attempt (or resumes the one not yet handed in) and hands out the questions.
        server.route("exam/startTheExam", call -> {
            JsonObject user = call.user();
            JsonObject paper = store.require("examPapers", "id", call.param("id"), "试卷不存在");
            long now = System.currentTimeMillis() / 1000;
            if (lng(paper, "beginTime") > now) {
                throw new Reply.Failure("考试尚未开始");
            }
            if (lng(paper, "endTime") > 0 && lng(paper, "endTime") < now) {
                throw new Reply.Failure("考试已结束");
            }
            if (num(paperRow(store, paper, user), "exam_count") <= 0) {
                throw new Reply.Failure("考试次数已用完");
            }
            List<JsonObject> questions = questions(store, paper);
            if (questions.isEmpty()) {
                throw new Reply.Failure("试卷暂无题目");
            }
            List<JsonObject> attempts = attempts(store, paper, user);
            JsonObject detail = null;
            for (JsonObject attempt : attempts) {
                if (num(attempt, "status") == 0) {
                    detail = attempt;
                }
            }
            if (detail == null) {
                detail = new JsonObject();
                detail.addProperty("examDetailId", String.valueOf(store.nextId("examDetails", "examDetailId")));
                detail.addProperty("examId", str(paper, "id"));
                detail.addProperty("userId", str(user, "id"));
                detail.addProperty("num", attempts.size() + 1);
                detail.addProperty("status", 0);
                detail.addProperty("startTime", now);
                store.list("examDetails").add(detail);
            }
            JsonArray data = new JsonArray();
            for (JsonObject question : questions) {
                JsonObject subject = subject(question, str(detail, "examDetailId"));
                subject.addProperty("answer", str(question, "answer"));
                data.add(subject);
            }
            return data;
        });

        // answer: one entry per question in order, letters without commas ("A,AC,,B").
        server.route("exam/handIn", call -> {
            JsonObject user = call.user();
            JsonObject detail = detail(store, call, user);
            if (num(detail, "status") != 0) {
                throw new Reply.Failure("该试卷已交卷");
            }
            List<JsonObject> questions = questions(store, store.find("examPapers", "id", str(detail, "examId")));
            String[] given = call.param("answer").split(",", -1);
            JsonArray userAnswers = new JsonArray();
            StringBuilder errors = new StringBuilder();
            int score = 0;
            for (int i = 0; i < questions.size(); i++) {
                String answer = i < given.length ? given[i].trim() : "";
                userAnswers.add(String.join(",", answer.split("")));
                if (!answer.isEmpty() && answer.equals(str(questions.get(i), "answer").replace(",", ""))) {
                    score += num(questions.get(i), "score");
                } else {
                    errors.append(errors.length() == 0 ? "" : ",").append(i + 1);
                }
            }
            detail.add("userAnswers", userAnswers);
            detail.addProperty("score", score);
            detail.addProperty("timeCost", Math.max(0, call.intParam("timeCost", 0)));
            detail.addProperty("errorStr", errors.toString());
            detail.addProperty("status", score >= PASS_SCORE ? 1 : -1);
            JsonObject data = new JsonObject();
            data.addProperty("totalScore", String.valueOf(score));
            return Reply.envelope(200, "交卷成功", data);
        });

        server.route("exam/testResult", call -> {
            JsonObject user = call.user();
            JsonObject detail = handedIn(detail(store, call, user));
            JsonObject data = new JsonObject();
            data.addProperty("timeCost", str(detail, "timeCost"));
            data.addProperty("totalScore", str(detail, "score"));
            data.addProperty("userName", str(user, "realname"));
            data.addProperty("totalNum", String.valueOf(detail.getAsJsonArray("userAnswers").size()));
            data.addProperty("errorStr", str(detail, "errorStr"));
            return data;
        });

        // status 0: the wrong questions only; 1: all of them.
        server.route("exam/errorParsing", call -> {
            JsonObject detail = handedIn(detail(store, call, call.user()));
            List<JsonObject> questions = questions(store, store.find("examPapers", "id", str(detail, "examId")));
            JsonArray userAnswers = detail.getAsJsonArray("userAnswers");
            JsonArray data = new JsonArray();
            for (int i = 0; i < questions.size(); i++) {
                JsonObject question = questions.get(i);
                String userAnswer = i < userAnswers.size() ? userAnswers.get(i).getAsString() : "";
                boolean right = userAnswer.replace(",", "").equals(str(question, "answer").replace(",", ""));
                if (right && !call.param("status").equals("1")) {
                    continue;
                }
                JsonObject subject = subject(question, str(detail, "examDetailId"));
                subject.addProperty("answer", str(question, "answer"));
                subject.addProperty("userAnswer", userAnswer);
                subject.addProperty("isAnswer", right ? "1" : "0");
                subject.addProperty("explanation", str(question, "explanation"));
                data.add(subject);
            }
            return data;
        });

        server.route("exam/currentTimeStamp", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("timeStamp", System.currentTimeMillis() / 1000);
            return data;
        });

        // 练习: the questions of the open papers, each with its answer and explanation folded away.
        server.route("practice/index", call -> {
            StringBuilder body = new StringBuilder();
            int n = 0;
            long now = System.currentTimeMillis() / 1000;
            for (JsonObject paper : store.where("examPapers", p -> lng(p, "endTime") == 0 || lng(p, "endTime") > now)) {
                for (JsonObject question : questions(store, paper)) {
                    body.append("<div><p>").append(++n).append(". 【").append(typeName(question)).append("】")
                            .append(esc(str(question, "content"))).append("</p>");
                    JsonObject item = question.getAsJsonObject("item");
                    for (String option : new String[]{"A", "B", "C", "D"}) {
                        if (!str(item, "option" + option).isEmpty()) {
                            body.append("<p>").append(option).append(". ").append(esc(str(item, "option" + option))).append("</p>");
                        }
                    }
                    body.append("<details><summary>查看答案</summary><p>答案：").append(esc(str(question, "answer")))
                            .append("</p><p>").append(esc(str(question, "explanation"))).append("</p></details></div>");
                }
            }
            return SelfRoutes.page("练习", n == 0 ? "<p>暂无练习题</p>" : body.toString());
        });
    }

    /** The paper as the exam lists read it, with the user's attempts. */
    private static JsonObject paperRow(Store store, JsonObject paper, JsonObject user) {
        int total = 0;
        for (JsonObject question : questions(store, paper)) {
            total += num(question, "score");
        }
        JsonArray details = new JsonArray();
        JsonObject best = null;
        int tested = 0;
        for (JsonObject attempt : attempts(store, paper, user)) {
            int status = num(attempt, "status");
            JsonObject item = new JsonObject();
            item.addProperty("num", num(attempt, "num"));
            item.addProperty("examDetailId", str(attempt, "examDetailId"));
            item.addProperty("status", status);
            item.addProperty("statusName", status == 1 ? "通过" : status == -1 ? "未通过" : "未交卷");
            if (status != 0) {
                tested++;
                item.addProperty("result_score", str(attempt, "score"));
                if (best == null || num(attempt, "score") > num(best, "score")) {
                    best = attempt;
                }
            }
            details.add(item);
        }
        int left = Math.max(0, num(paper, "examCount") - tested);
        JsonObject row = new JsonObject();
        for (String field : new String[]{"id", "name", "difficulty", "duration", "beginTime", "endTime"}) {
            row.addProperty(field, str(paper, field));
        }
        row.addProperty("totalScore", total);
        row.addProperty("total_score", total);
        row.addProperty("exam_count", String.valueOf(left));
        row.addProperty("tested_count", String.valueOf(tested));
        row.addProperty("isTested", tested > 0 ? "1" : "0");
        row.addProperty("isSubmit", left > 0 ? "0" : "1");
        if (best != null) {
            row.addProperty("highest_score", str(best, "score"));
            row.addProperty("highest_time_cost", str(best, "timeCost"));
            row.addProperty("timeCost", str(best, "timeCost"));
        }
        row.add("details", details);
        return row;
    }

    private static List<JsonObject> questions(Store store, JsonObject paper) {
        List<JsonObject> found = store.where("examQuestions", q -> str(q, "examId").equals(str(paper, "id")));
        found.sort((a, b) -> Integer.compare(num(a, "id"), num(b, "id")));
        return found;
    }

    private static List<JsonObject> attempts(Store store, JsonObject paper, JsonObject user) {
        return store.where("examDetails", d -> str(d, "examId").equals(str(paper, "id")) && str(d, "userId").equals(str(user, "id")));
    }

    /** The user's attempt named by examDetailId (and examId when given). */
    private static JsonObject detail(Store store, Call call, JsonObject user) {
        JsonObject detail = SelfRoutes.own(store, "examDetails", "examDetailId", call.param("examDetailId"), user, "考试记录不存在");
        if (!call.param("examId").isEmpty() && !call.param("examId").equals(str(detail, "examId"))) {
            throw new Reply.Failure("考试记录不存在");
        }
        return detail;
    }

    private static JsonObject handedIn(JsonObject detail) {
        if (num(detail, "status") == 0) {
            throw new Reply.Failure("试卷尚未提交");
        }
        return detail;
    }

    /** A question as SubjectEntity reads it, without the answer. */
    private static JsonObject subject(JsonObject question, String examDetailId) {
        JsonObject subject = new JsonObject();
        subject.addProperty("examDetailId", examDetailId);
        subject.addProperty("id", str(question, "id"));
        subject.addProperty("questionType", str(question, "questionType"));
        subject.addProperty("questionTypeName", typeName(question));
        subject.addProperty("content", str(question, "content"));
        subject.addProperty("score", str(question, "score"));
        subject.add("item", question.getAsJsonObject("item").deepCopy());
        return subject;
    }

    private static String typeName(JsonObject question) {
        int type = num(question, "questionType");
        return type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : str(question, "questionType");
    }
}
