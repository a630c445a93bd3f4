// Part of the backend stand-in: exams (list, detail, enrol, paper, answers, submit, result and rank) and daily practice.
package com.rallevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ExamMethods {

    private static final long DAY = 24L * 3600 * 1000;

    private final BackendStub stub;

    private ExamMethods(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        ExamMethods m = new ExamMethods(stub);
        m.seedTimes();
        stub.register("userWaitExamQuery", true, m::pendingExams);
        stub.register("userFinishExamQuery", true, m::finishedExams);
        stub.register("userExamDetail", true, m::examDetail);
        stub.register("userEnrollExam", true, m::enroll);
        stub.register("userStartExam", true, m::startExam);
        stub.register("userReExamPaper", true, m::reExamPaper);
        stub.register("userExamPaper", true, m::examPaper);
        stub.register("userSubmitExamQuestion", true, m::submitQuestion);
        stub.register("userSubmitExamPaper", true, m::submitPaper);
        stub.register("userExamPaperResult", true, m::examResult);
        stub.register("examAnswerStatistics", true, m::answerStatistics);
        stub.register("examLibraryQuery", true, m::libraries);
        stub.register("examSpecialQuestionQuery", true, m::specialQuestions);
        stub.register("examComprehensiveQuery", true, m::comprehensiveQuestions);
        stub.register("examQuestionAnswer", true, m::questionAnswer);
        stub.pages.put("exam_answer.html", m::answerPage);
    }

    /** Seed dates are kept as days from the start of the stand-in. */
    private void seedTimes() {
        long now = System.currentTimeMillis();
        for (JsonElement e : stub.table("exams")) {
            JsonObject exam = e.getAsJsonObject();
            if (exam.has("startDays")) exam.addProperty("startDate", dayStart(now) + (long) (exam.remove("startDays").getAsDouble() * DAY));
            if (exam.has("endDays")) exam.addProperty("endDate", dayStart(now) + (long) (exam.remove("endDays").getAsDouble() * DAY));
        }
        for (JsonElement e : stub.table("examRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (r.has("submitDays")) {
                long submit = now + (long) (r.remove("submitDays").getAsDouble() * DAY);
                r.addProperty("submitDate", submit);
                if (!r.has("paperStartDate")) r.addProperty("paperStartDate", submit - 12 * 60 * 1000L);
            }
            if (!r.has("answers")) r.add("answers", new JsonObject());
        }
        for (JsonElement e : stub.table("practiceAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("days")) a.addProperty("time", now + (long) (a.remove("days").getAsDouble() * DAY));
        }
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- exams ----

    private long userId(BackendStub.Call call) {
        return call.user.get("id").getAsLong();
    }

    private JsonObject exam(BackendStub.Call call) {
        JsonObject exam = stub.find("exams", "id", String.valueOf(call.num("id", -1)));
        if (exam == null) throw new BackendStub.ApiError("考试不存在");
        return exam;
    }

    private JsonObject record(long userId, long examId, boolean create) {
        for (JsonElement e : stub.table("examRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("userId").getAsLong() == userId && r.get("examId").getAsLong() == examId) return r;
        }
        if (!create) return null;
        JsonObject r = new JsonObject();
        r.addProperty("userId", userId);
        r.addProperty("examId", examId);
        r.addProperty("enrolled", false);
        r.addProperty("paperStatus", 1);
        r.addProperty("retakes", 0);
        r.add("answers", new JsonObject());
        stub.table("examRecords").add(r);
        return r;
    }

    private boolean enrolled(JsonObject exam, JsonObject record) {
        return exam.get("needEnroll").getAsInt() == 0 || record != null && record.get("enrolled").getAsBoolean();
    }

    /** 1 未报名, 2 未开始, 3 进行中, 4 已结束 */
    private int examStatus(JsonObject exam, JsonObject record) {
        long now = System.currentTimeMillis();
        if (now > exam.get("endDate").getAsLong()) return 4;
        if (!enrolled(exam, record)) return 1;
        if (now < exam.get("startDate").getAsLong()) return 2;
        return 3;
    }

    /** 1 未考试, 2 考试中, 3 已交卷 */
    private static int paperStatus(JsonObject record) {
        return record == null ? 1 : record.get("paperStatus").getAsInt();
    }

    private static String examStatusName(int status) {
        switch (status) {
            case 1: return "未报名";
            case 2: return "未开始";
            case 3: return "进行中";
            default: return "已结束";
        }
    }

    private static String paperStatusName(int status) {
        switch (status) {
            case 2: return "考试中";
            case 3: return "已交卷";
            default: return "未考试";
        }
    }

    private int remainingTimes(JsonObject exam, JsonObject record) {
        int used = record == null ? 0 : record.get("retakes").getAsInt();
        return Math.max(0, exam.get("examTimes").getAsInt() - used);
    }

    private Object pendingExams(BackendStub.Call call) {
        List<JsonObject> exams = new ArrayList<>();
        for (JsonElement e : stub.table("exams")) exams.add(e.getAsJsonObject());
        exams.sort((a, b) -> Long.compare(a.get("startDate").getAsLong(), b.get("startDate").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject exam : exams) {
            JsonObject record = record(userId(call), exam.get("id").getAsLong(), false);
            int status = examStatus(exam, record);
            if (status == 4 || paperStatus(record) == 3) continue;
            JsonObject bean = new JsonObject();
            bean.add("id", exam.get("id"));
            bean.add("examId", exam.get("id"));
            bean.add("name", exam.get("name"));
            bean.addProperty("examStatusName", status == 3 && paperStatus(record) == 2 ? "考试中" : examStatusName(status));
            bean.add("code", exam.get("code"));
            bean.add("startDate", exam.get("startDate"));
            bean.add("endDate", exam.get("endDate"));
            bean.add("type", exam.get("type"));
            bean.addProperty("status", status);
            list.add(bean);
        }
        return stub.page(list, call);
    }

    private Object finishedExams(BackendStub.Call call) {
        List<JsonObject> beans = new ArrayList<>();
        for (JsonElement e : stub.table("exams")) {
            JsonObject exam = e.getAsJsonObject();
            JsonObject record = record(userId(call), exam.get("id").getAsLong(), false);
            int status = examStatus(exam, record);
            boolean submitted = paperStatus(record) == 3;
            // an exam that ended is finished for whoever was enrolled in it, handed in or not
            if (!submitted && !(status == 4 && record != null && enrolled(exam, record))) continue;
            JsonObject bean = new JsonObject();
            bean.add("id", exam.get("id"));
            bean.add("examId", exam.get("id"));
            bean.add("name", exam.get("name"));
            bean.addProperty("examStatusName", submitted ? "已交卷" : "缺考");
            bean.add("code", exam.get("code"));
            bean.addProperty("score", submitted ? record.get("score").getAsInt() : 0);
            bean.add("endDate", submitted ? record.get("submitDate") : null);
            bean.addProperty("status", status);
            beans.add(bean);
        }
        beans.sort((a, b) -> Long.compare(time(b.get("endDate")), time(a.get("endDate"))));
        JsonArray list = new JsonArray();
        for (JsonObject bean : beans) list.add(bean);
        return stub.page(list, call);
    }

    private static long time(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private Object examDetail(BackendStub.Call call) {
        JsonObject exam = exam(call);
        JsonObject record = record(userId(call), exam.get("id").getAsLong(), false);
        int status = examStatus(exam, record);
        int paperStatus = paperStatus(record);
        JsonObject d = new JsonObject();
        JsonArray attach = new JsonArray();
        for (JsonElement e : exam.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject bean = new JsonObject();
            bean.add("id", a.get("id"));
            bean.add("examId", exam.get("id"));
            bean.add("fileName", a.get("fileName"));
            java.io.File f = new java.io.File(stub.filesDir, a.get("file").getAsString());
            bean.addProperty("fileSize", f.length());
            bean.addProperty("fileUrl", stub.fileUrl(a.get("file").getAsString()));
            bean.addProperty("createdDate", exam.get("startDate").getAsLong() - 3 * DAY);
            attach.add(bean);
        }
        d.add("examAttach", attach);
        JsonArray courses = new JsonArray();
        for (JsonElement id : exam.getAsJsonArray("courseIds")) {
            JsonObject course = stub.find("courses", "id", id.getAsString());
            if (course != null) courses.add(courseBean(course));
        }
        d.add("examCourseList", courses);
        for (String key : new String[] {"id", "name", "startDate", "endDate", "duration", "durationType", "totalScore",
                "passScore", "examTimes", "isViewAnswer", "description", "examScopeName", "type", "notice", "mode"}) {
            d.add(key, exam.get(key));
        }
        d.addProperty("questionCount", exam.getAsJsonArray("questionIds").size());
        d.addProperty("viewType", 0);
        d.addProperty("paperStatus", paperStatus);
        d.addProperty("paperStatusName", paperStatusName(paperStatus));
        d.addProperty("overExamTimes", remainingTimes(exam, record));
        d.addProperty("isSubmitPaper", paperStatus == 3 ? 1 : 0);
        d.addProperty("status", status);
        d.addProperty("examStatus", status);
        d.addProperty("examStatusName", examStatusName(status));
        return d;
    }

    /** CourseBean as the exam's linked-course list reads it. */
    private JsonObject courseBean(JsonObject course) {
        JsonObject bean = new JsonObject();
        for (String key : new String[] {"id", "name", "title", "browseCount", "contentType", "payType", "amount", "purchaseAmount"}) {
            bean.add(key, course.get(key));
        }
        bean.addProperty("coverUrl", url(course.has("coverUrl") ? course.get("coverUrl") : null));
        int chapters = 0;
        for (JsonElement e : stub.table("chapters")) {
            if (e.getAsJsonObject().get("courseId").getAsString().equals(course.get("id").getAsString())) chapters++;
        }
        bean.addProperty("chapterCount", chapters);
        return bean;
    }

    private String url(JsonElement name) {
        if (name == null || name.isJsonNull() || name.getAsString().isEmpty()) return "";
        String v = name.getAsString();
        return v.startsWith("http") ? v : stub.fileUrl(v);
    }

    private Object enroll(BackendStub.Call call) {
        JsonObject exam = exam(call);
        JsonObject record = record(userId(call), exam.get("id").getAsLong(), true);
        if (System.currentTimeMillis() > exam.get("endDate").getAsLong()) throw new BackendStub.ApiError("考试已结束");
        if (exam.get("needEnroll").getAsInt() == 0 || record.get("enrolled").getAsBoolean()) {
            throw new BackendStub.ApiError("您已报名该考试");
        }
        record.addProperty("enrolled", true);
        record.addProperty("enrollDate", System.currentTimeMillis());
        return true;
    }

    private Object startExam(BackendStub.Call call) {
        JsonObject exam = exam(call);
        JsonObject record = record(userId(call), exam.get("id").getAsLong(), true);
        checkOpen(exam, record);
        int paperStatus = paperStatus(record);
        if (paperStatus == 3) throw new BackendStub.ApiError("您已交卷");
        if (paperStatus == 1) {
            record.addProperty("paperStatus", 2);
            record.addProperty("paperId", exam.get("id").getAsLong() * 1000 + record.get("retakes").getAsInt() + 1);
            record.addProperty("paperStartDate", System.currentTimeMillis());
            record.add("answers", new JsonObject());
        }
        return true;
    }

    private void checkOpen(JsonObject exam, JsonObject record) {
        switch (examStatus(exam, record)) {
            case 1: throw new BackendStub.ApiError("请先报名");
            case 2: throw new BackendStub.ApiError("考试未开始");
            case 4: throw new BackendStub.ApiError("考试已结束");
            default:
        }
    }

    private Object reExamPaper(BackendStub.Call call) {
        JsonObject exam = exam(call);
        JsonObject record = record(userId(call), exam.get("id").getAsLong(), false);
        if (record == null || paperStatus(record) != 3) throw new BackendStub.ApiError("您还没有交卷");
        checkOpen(exam, record);
        if (remainingTimes(exam, record) <= 0) throw new BackendStub.ApiError("补考次数已用完");
        record.addProperty("retakes", record.get("retakes").getAsInt() + 1);
        record.addProperty("paperStatus", 1);
        record.add("answers", new JsonObject());
        return true;
    }

    private Object examPaper(BackendStub.Call call) {
        JsonObject exam = exam(call);
        JsonObject record = record(userId(call), exam.get("id").getAsLong(), false);
        if (paperStatus(record) == 1) throw new BackendStub.ApiError("请先开始考试");
        if (paperStatus(record) == 3) throw new BackendStub.ApiError("您已交卷");
        JsonObject paper = new JsonObject();
        for (String key : new String[] {"id", "name", "startDate", "endDate", "duration", "description", "notice", "type",
                "durationType"}) {
            paper.add(key, exam.get(key));
        }
        paper.add("paperId", record.get("paperId"));
        paper.add("paperStartDate", record.get("paperStartDate"));
        paper.addProperty("mode", 0);
        paper.addProperty("examStatus", 3);
        paper.addProperty("examStatusName", examStatusName(3));
        JsonArray questions = new JsonArray();
        int seq = 1;
        for (JsonElement id : exam.getAsJsonArray("questionIds")) {
            JsonObject q = stub.find("examQuestions", "id", id.getAsString());
            JsonObject bean = new JsonObject();
            bean.add("id", q.get("id"));
            bean.add("paperId", record.get("paperId"));
            bean.add("examId", exam.get("id"));
            bean.addProperty("seq", seq++);
            bean.add("type", q.get("type"));
            bean.add("subject", q.get("subject"));
            bean.add("score", q.get("score"));
            JsonElement answer = record.getAsJsonObject("answers").get(q.get("id").getAsString());
            bean.add("userAnswer", answer);
            bean.addProperty("isTimeout", "0");
            JsonArray options = new JsonArray();
            for (JsonElement o : q.getAsJsonArray("options")) {
                JsonObject option = new JsonObject();
                option.add("id", o.getAsJsonObject().get("id"));
                option.add("questionId", q.get("id"));
                option.add("name", o.getAsJsonObject().get("name"));
                options.add(option);
            }
            bean.add("optionList", options);
            questions.add(bean);
        }
        paper.add("questionList", questions);
        return paper;
    }

    private JsonObject openPaper(BackendStub.Call call, JsonObject exam) {
        JsonObject record = record(userId(call), exam.get("id").getAsLong(), false);
        if (paperStatus(record) == 3) throw new BackendStub.ApiError("您已交卷");
        if (paperStatus(record) != 2) throw new BackendStub.ApiError("请先开始考试");
        long paperId = call.num("paperId", 0);
        if (paperId != 0 && paperId != record.get("paperId").getAsLong()) throw new BackendStub.ApiError("试卷已失效");
        return record;
    }

    private Object submitQuestion(BackendStub.Call call) {
        JsonObject exam = exam(call);
        JsonObject record = openPaper(call, exam);
        String questionId = String.valueOf(call.num("questionId", -1));
        if (!contains(exam.getAsJsonArray("questionIds"), questionId)) throw new BackendStub.ApiError("试题不存在");
        record.getAsJsonObject("answers").addProperty(questionId, call.str("answer") == null ? "" : call.str("answer"));
        return true;
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement e : ids) if (e.getAsString().equals(id)) return true;
        return false;
    }

    private Object submitPaper(BackendStub.Call call) {
        JsonObject exam = exam(call);
        JsonObject record = openPaper(call, exam);
        JsonElement list = call.params.get("answerList");
        if (list != null && list.isJsonPrimitive()) list = new JsonParser().parse(list.getAsString());
        JsonObject answers = record.getAsJsonObject("answers");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                String questionId = a.get("id").getAsString();
                if (!contains(exam.getAsJsonArray("questionIds"), questionId)) throw new BackendStub.ApiError("试题不存在");
                answers.add(questionId, a.get("answer"));
            }
        }
        int score = 0;
        for (JsonElement id : exam.getAsJsonArray("questionIds")) {
            JsonObject q = stub.find("examQuestions", "id", id.getAsString());
            JsonElement answer = answers.get(id.getAsString());
            Set<String> chosen = chosen(answer == null || answer.isJsonNull() ? "" : answer.getAsString());
            if (!chosen.isEmpty() && chosen.equals(rightOptions(q.getAsJsonArray("options"), "correct"))) {
                score += q.get("score").getAsInt();
            }
        }
        long submitTime = call.num("submitTime", 0);
        long now = System.currentTimeMillis();
        record.addProperty("paperStatus", 3);
        record.addProperty("score", score);
        record.addProperty("submitDate", submitTime > 0 && submitTime <= now ? submitTime : now);
        return true;
    }

    private static Set<String> rightOptions(JsonArray options, String flag) {
        Set<String> right = new HashSet<>();
        for (JsonElement o : options) {
            JsonElement f = o.getAsJsonObject().get(flag);
            if (f != null && (f.getAsJsonPrimitive().isBoolean() ? f.getAsBoolean() : f.getAsInt() == 1)) {
                right.add(o.getAsJsonObject().get("id").getAsString());
            }
        }
        return right;
    }

    /** The chosen option ids, as sent: "3,7". */
    private static Set<String> chosen(String answer) {
        Set<String> set = new LinkedHashSet<>();
        if (answer == null) return set;
        for (String part : answer.split(",")) {
            if (!part.trim().isEmpty()) set.add(part.trim());
        }
        return set;
    }

    /** exam_answer.html?examId=N, the result's "查看答案": the exam's questions with their options and the right ones. */
    private String answerPage(String query) {
        JsonObject exam = query != null && query.startsWith("examId=") ? stub.find("exams", "id", query.substring(7)) : null;
        if (exam == null) return null;
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>答案解析</title></head>\n<body><h3>")
                .append(exam.get("name").getAsString()).append(" 答案解析</h3>\n");
        int n = 0;
        for (JsonElement id : exam.getAsJsonArray("questionIds")) {
            JsonObject q = stub.find("examQuestions", "id", id.getAsString());
            html.append("<p>").append(++n).append(". ").append(q.get("subject").getAsString()).append("</p>\n<ul>");
            Set<String> correct = rightOptions(q.getAsJsonArray("options"), "correct");
            StringBuilder right = new StringBuilder();
            char letter = 'A';
            for (JsonElement o : q.getAsJsonArray("options")) {
                html.append("<li>").append(letter).append(". ").append(o.getAsJsonObject().get("name").getAsString()).append("</li>");
                if (correct.contains(o.getAsJsonObject().get("id").getAsString())) right.append(letter);
                letter++;
            }
            html.append("</ul>\n<p>正确答案：").append(right).append("</p>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private Object examResult(BackendStub.Call call) {
        JsonObject exam = exam(call);
        long examId = exam.get("id").getAsLong();
        JsonObject record = record(userId(call), examId, false);
        if (record == null || !record.has("score")) return null;
        List<JsonObject> submitted = new ArrayList<>();
        for (JsonElement e : stub.table("examRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("examId").getAsLong() == examId && r.has("score")) submitted.add(r);
        }
        Collections.sort(submitted, (a, b) -> a.get("score").getAsInt() != b.get("score").getAsInt()
                ? b.get("score").getAsInt() - a.get("score").getAsInt()
                : Long.compare(a.get("submitDate").getAsLong(), b.get("submitDate").getAsLong()));
        JsonArray ranks = new JsonArray();
        int rownum = 0;
        for (int i = 0; i < submitted.size(); i++) {
            JsonObject r = submitted.get(i);
            if (r == record) rownum = i + 1;
            if (i >= 10) continue;
            JsonObject user = stub.find("users", "id", r.get("userId").getAsString());
            JsonObject rank = new JsonObject();
            rank.addProperty("rownum", i + 1);
            rank.addProperty("score", r.get("score").getAsDouble());
            rank.add("userId", r.get("userId"));
            rank.add("nickname", user == null ? null : user.get("nickname"));
            rank.addProperty("avatar", user == null ? "" : url(user.get("avatar")));
            ranks.add(rank);
        }
        int status = examStatus(exam, record);
        int paperStatus = paperStatus(record);
        int score = record.get("score").getAsInt();
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "name", "startDate", "endDate", "type", "examTimes", "isViewAnswer"}) {
            d.add(key, exam.get(key));
        }
        d.addProperty("examStatusName", examStatusName(status));
        d.addProperty("paperStatusName", paperStatusName(paperStatus));
        d.addProperty("passResultStr", score >= exam.get("passScore").getAsInt() ? "合格" : "不合格");
        d.addProperty("answerH5Url", stub.fileUrl("exam_answer.html") + "?examId=" + examId);
        d.addProperty("totalScore", exam.get("totalScore").getAsDouble());
        d.addProperty("score", (double) score);
        d.addProperty("passScore", exam.get("passScore").getAsDouble());
        d.addProperty("paperStatus", paperStatus);
        d.addProperty("overExamTimes", remainingTimes(exam, record));
        d.addProperty("rownum", rownum);
        d.addProperty("viewType", 0);
        d.addProperty("examStatus", status);
        d.addProperty("isSubmitPaper", paperStatus == 3 ? 1 : 0);
        d.add("userRankList", ranks);
        long used = Math.max(0, record.get("submitDate").getAsLong() - record.get("paperStartDate").getAsLong()) / 1000;
        d.addProperty("time", (used / 60) + "分" + (used % 60) + "秒");
        return d;
    }

    // ---- daily practice ----

    private Object answerStatistics(BackendStub.Call call) {
        long userId = userId(call);
        long now = System.currentTimeMillis();
        long lastDay = -1;
        for (JsonElement e : stub.table("practiceAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("userId").getAsLong() == userId) lastDay = Math.max(lastDay, day(a.get("time").getAsLong()));
        }
        int dayTotal = 0, dayRight = 0, weekTotal = 0, weekRight = 0;
        for (JsonElement e : stub.table("practiceAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("userId").getAsLong() != userId) continue;
            long time = a.get("time").getAsLong();
            boolean right = a.get("correct").getAsBoolean();
            if (day(time) == lastDay) {
                dayTotal++;
                if (right) dayRight++;
            }
            if (now - time <= 7 * DAY) {
                weekTotal++;
                if (right) weekRight++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("lastAnswerDay", dayTotal);
        d.addProperty("lastAnswerDayRatio", ratio(dayRight, dayTotal));
        d.addProperty("weekCorrent", weekRight);
        d.addProperty("weekCorrentRatio", ratio(weekRight, weekTotal));
        return d;
    }

    private static long day(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
    }

    private static String ratio(int right, int total) {
        return (total == 0 ? 0 : Math.round(right * 100f / total)) + "%";
    }

    private Object libraries(BackendStub.Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement e : stub.table("practiceLibraries")) {
            JsonObject lib = e.getAsJsonObject();
            String mode = call.str("mode");
            if (mode != null && !mode.isEmpty() && lib.has("mode") && !mode.equals(lib.get("mode").getAsString())) continue;
            JsonObject item = new JsonObject();
            item.add("id", lib.get("id"));
            item.add("content", lib.get("content"));
            list.add(item);
        }
        return list;
    }

    private JsonObject exercise(JsonObject q) {
        JsonObject bean = new JsonObject();
        for (String key : new String[] {"id", "name", "explanation", "type"}) bean.add(key, q.get(key));
        JsonArray options = new JsonArray();
        for (JsonElement o : q.getAsJsonArray("options")) {
            JsonObject option = new JsonObject();
            option.add("id", o.getAsJsonObject().get("id"));
            option.add("name", o.getAsJsonObject().get("name"));
            option.add("isCorrent", o.getAsJsonObject().get("isCorrent"));
            options.add(option);
        }
        bean.add("options", options);
        return bean;
    }

    private Object specialQuestions(BackendStub.Call call) {
        String libraryId = call.required("libraryId");
        if (stub.find("practiceLibraries", "id", String.valueOf(call.num("libraryId", -1))) == null) {
            throw new BackendStub.ApiError("题库不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : stub.table("practiceQuestions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("libraryId").getAsString().equals(String.valueOf(Long.parseLong(libraryId.split("\\.")[0])))) {
                list.add(exercise(q));
            }
        }
        return list;
    }

    /** Mixed practice: the banks' questions taken in turn, ten at most. */
    private Object comprehensiveQuestions(BackendStub.Call call) {
        List<List<JsonObject>> banks = new ArrayList<>();
        for (JsonElement l : stub.table("practiceLibraries")) {
            List<JsonObject> bank = new ArrayList<>();
            for (JsonElement e : stub.table("practiceQuestions")) {
                if (e.getAsJsonObject().get("libraryId").getAsLong() == l.getAsJsonObject().get("id").getAsLong()) {
                    bank.add(e.getAsJsonObject());
                }
            }
            banks.add(bank);
        }
        JsonArray list = new JsonArray();
        for (int i = 0; list.size() < 10; i++) {
            boolean any = false;
            for (List<JsonObject> bank : banks) {
                if (i < bank.size() && list.size() < 10) {
                    list.add(exercise(bank.get(i)));
                    any = true;
                }
            }
            if (!any) break;
        }
        return list;
    }

    private Object questionAnswer(BackendStub.Call call) {
        JsonObject q = stub.find("practiceQuestions", "id", String.valueOf(call.num("id", -1)));
        if (q == null) throw new BackendStub.ApiError("题目不存在");
        Set<String> chosen = chosen(call.str("answer"));
        if (chosen.isEmpty()) throw new BackendStub.ApiError("请至少选择一个选项");
        Set<String> right = rightOptions(q.getAsJsonArray("options"), "isCorrent");
        for (String id : chosen) {
            boolean known = false;
            for (JsonElement o : q.getAsJsonArray("options")) known |= o.getAsJsonObject().get("id").getAsString().equals(id);
            if (!known) throw new BackendStub.ApiError("选项不存在");
        }
        boolean correct = chosen.equals(right);
        JsonObject a = new JsonObject();
        a.add("userId", call.user.get("id"));
        a.add("questionId", q.get("id"));
        a.addProperty("answer", String.join(",", chosen));
        a.addProperty("correct", correct);
        a.addProperty("time", System.currentTimeMillis());
        stub.table("practiceAnswers").add(a);
        JsonObject d = new JsonObject();
        d.add("id", q.get("id"));
        d.addProperty("isCorrent", correct ? 1 : 0);
        d.addProperty("answer", String.join(",", right));
        return d;
    }
}
