// Part of the backend stand-in: learning plans, their tasks, progress and reviews.
package com.rallevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LearnMethods {

    private static final long DAY = 24L * 3600 * 1000;

    private final BackendStub stub;

    private LearnMethods(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        LearnMethods m = new LearnMethods(stub);
        m.seedTimes();
        stub.register("learnPlanQueryHandler", true, m::query);
        stub.register("learnPlanDetail", true, m::detail);
        stub.register("learnPlanJoin", true, m::join);
        stub.register("learnPlanCourseProgress", true, m::progress);
        stub.register("learnPlanCommentQuery", true, m::comments);
        stub.register("learnPlanCommentAdd", true, m::addComment);
    }

    /** For tests: the study time (ms) recorded for a user's course task. */
    public static long studyTime(BackendStub stub, long userId, long taskId) {
        synchronized (stub) {
            return new LearnMethods(stub).studied(userId, taskId);
        }
    }

    /** The user's progress in a plan (0..1), as the plan list shows it; none for a caller without a session. */
    static double process(BackendStub stub, JsonObject plan, JsonObject user) {
        return user == null ? 0 : new LearnMethods(stub).planProcess(plan, user.get("id").getAsLong());
    }

    /** Seed times are days (plans) or minutes (joins, comments) from the start of the stand-in. */
    private void seedTimes() {
        long now = System.currentTimeMillis();
        for (JsonElement e : stub.table("learnPlans")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("startDays")) p.addProperty("startTime", now + p.remove("startDays").getAsLong() * DAY);
            if (p.has("endDays")) {
                long days = p.remove("endDays").getAsLong();
                p.addProperty("endTime", days == 0 ? 0 : now + days * DAY);
            }
        }
        for (String table : new String[] {"learnPlanMembers", "learnPlanComments"}) {
            for (JsonElement e : stub.table(table)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("minutesAgo")) o.addProperty("time", now - o.remove("minutesAgo").getAsLong() * 60000);
            }
        }
    }

    private JsonObject plan(long id) {
        JsonObject plan = stub.find("learnPlans", "id", String.valueOf(id));
        if (plan == null) throw new BackendStub.ApiError("学习计划不存在");
        return plan;
    }

    private boolean joined(JsonObject plan, long userId) {
        for (JsonElement e : stub.table("learnPlanMembers")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("userId").getAsLong() == userId && m.get("planId").getAsLong() == plan.get("id").getAsLong()) return true;
        }
        return false;
    }

    private List<JsonObject> tasks(JsonObject plan) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement s : plan.getAsJsonArray("stages")) {
            for (JsonElement t : s.getAsJsonObject().getAsJsonArray("tasks")) tasks.add(t.getAsJsonObject());
        }
        return tasks;
    }

    private long studied(long userId, long taskId) {
        for (JsonElement e : stub.table("learnPlanProgress")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userId").getAsLong() == userId && p.get("taskId").getAsLong() == taskId) return p.get("time").getAsLong();
        }
        return 0;
    }

    private JsonObject examRecord(long userId, long examId) {
        for (JsonElement e : stub.table("examRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("userId").getAsLong() == userId && r.get("examId").getAsLong() == examId) return r;
        }
        return null;
    }

    /** A task's progress 0..1: study time against the time the task asks for, or the exam handed in. */
    private double process(JsonObject task, long userId) {
        if (task.get("type").getAsInt() == 1) {
            return Math.min(1.0, studied(userId, task.get("id").getAsLong()) / (task.get("studyMinutes").getAsDouble() * 60000));
        }
        JsonObject r = examRecord(userId, task.get("targetId").getAsLong());
        return r != null && r.has("score") ? 1.0 : 0.0;
    }

    private boolean finished(JsonObject task, long userId) {
        if (task.get("type").getAsInt() == 1) return process(task, userId) >= 1.0;
        JsonObject r = examRecord(userId, task.get("targetId").getAsLong());
        JsonObject exam = stub.find("exams", "id", task.get("targetId").getAsString());
        return r != null && r.has("score") && exam != null && r.get("score").getAsInt() >= exam.get("passScore").getAsInt();
    }

    private double planProcess(JsonObject plan, long userId) {
        if (!joined(plan, userId)) return 0;
        List<JsonObject> tasks = tasks(plan);
        double sum = 0;
        for (JsonObject t : tasks) sum += process(t, userId);
        return tasks.isEmpty() ? 0 : Math.floor(sum / tasks.size() * 1000) / 1000;
    }

    private String cover(JsonObject plan) {
        return stub.fileUrl(plan.get("cover").getAsString());
    }

    /** LearnPlan items; sortField "time" (newest first) or "progress" (the caller's progress). */
    private Object query(BackendStub.Call call) {
        long userId = call.user.get("id").getAsLong();
        String sortField = call.str("sortField");
        if (sortField != null && !sortField.isEmpty() && !sortField.equals("time") && !sortField.equals("progress")) {
            throw new BackendStub.ApiError("参数错误 sortField");
        }
        boolean asc = "asc".equalsIgnoreCase(call.str("sortOrder"));
        List<JsonObject> plans = new ArrayList<>();
        for (JsonElement e : stub.table("learnPlans")) plans.add(e.getAsJsonObject());
        if ("time".equals(sortField)) {
            plans.sort((a, b) -> (asc ? 1 : -1) * Long.compare(a.get("startTime").getAsLong(), b.get("startTime").getAsLong()));
        } else if ("progress".equals(sortField)) {
            plans.sort((a, b) -> (asc ? 1 : -1) * Double.compare(planProcess(a, userId), planProcess(b, userId)));
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : plans) {
            JsonObject bean = new JsonObject();
            for (String key : new String[] {"id", "name", "startTime", "endTime", "brief"}) bean.add(key, p.get(key));
            bean.addProperty("process", planProcess(p, userId));
            bean.addProperty("coverUrl", cover(p));
            bean.addProperty("stageNum", p.getAsJsonArray("stages").size());
            bean.addProperty("comment", String.valueOf(commentCount(p)));
            list.add(bean);
        }
        return stub.page(list, call);
    }

    private int commentCount(JsonObject plan) {
        int count = 0;
        for (JsonElement e : stub.table("learnPlanComments")) {
            if (e.getAsJsonObject().get("planId").getAsLong() == plan.get("id").getAsLong()) count++;
        }
        return count;
    }

    private int userComments(JsonObject plan, long userId) {
        int count = 0;
        for (JsonElement e : stub.table("learnPlanComments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("planId").getAsLong() == plan.get("id").getAsLong() && c.get("userId").getAsLong() == userId) count++;
        }
        return count;
    }

    private String targetName(JsonObject task) {
        JsonObject target = stub.find(task.get("type").getAsInt() == 1 ? "courses" : "exams", "id", task.get("targetId").getAsString());
        return target == null ? "" : target.get("name").getAsString();
    }

    /**
     * LearnPlanDetailsResponse for the caller: onStudentList 1 once joined; comment is how many reviews the caller
     * wrote (the screen offers writing one while it is 0); tasks are course (type 1) or exam (type 2) steps.
     */
    private Object detail(BackendStub.Call call) {
        JsonObject plan = plan(call.num("id", -1));
        long userId = call.user.get("id").getAsLong();
        boolean joined = joined(plan, userId);
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "name", "brief", "startTime", "endTime"}) d.add(key, plan.get(key));
        d.addProperty("coverUrl", cover(plan));
        d.addProperty("comment", userComments(plan, userId));
        JsonArray stages = new JsonArray();
        int points = 0, passed = 0;
        for (JsonElement s : plan.getAsJsonArray("stages")) {
            JsonObject stage = s.getAsJsonObject();
            JsonArray details = new JsonArray();
            for (JsonElement t : stage.getAsJsonArray("tasks")) {
                JsonObject task = t.getAsJsonObject();
                boolean finished = joined && finished(task, userId);
                JsonObject step = new JsonObject();
                step.add("id", task.get("id"));
                step.add("stageId", stage.get("id"));
                step.add("stageName", stage.get("name"));
                step.add("learnPlanId", plan.get("id"));
                step.addProperty("finish", finished ? 1 : 0);
                step.addProperty("durationType", 1);
                step.add("duration", task.get("hours"));
                step.addProperty("examTimes", task.has("examTimes") ? task.get("examTimes").getAsInt() : 0);
                step.addProperty("linkType", 1);
                step.addProperty("process", joined ? process(task, userId) : 0);
                step.add("type", task.get("type"));
                step.add("targetId", task.get("targetId"));
                step.addProperty("targetName", targetName(task));
                if (task.get("type").getAsInt() == 1) {
                    JsonObject course = stub.find("courses", "id", task.get("targetId").getAsString());
                    step.addProperty("contentType", course == null ? 1 : course.get("contentType").getAsInt());
                    step.addProperty("passScore", 0);
                    step.addProperty("score", 0);
                } else {
                    JsonObject exam = stub.find("exams", "id", task.get("targetId").getAsString());
                    JsonObject r = examRecord(userId, task.get("targetId").getAsLong());
                    step.addProperty("contentType", 6);
                    step.addProperty("passScore", exam == null ? 0 : exam.get("passScore").getAsDouble());
                    step.addProperty("score", r != null && r.has("score") ? r.get("score").getAsDouble() : 0);
                }
                details.add(step);
                points++;
                if (finished) passed++;
            }
            JsonObject bean = new JsonObject();
            bean.add("id", stage.get("id"));
            bean.add("name", stage.get("name"));
            bean.add("stageDetailList", details);
            stages.add(bean);
        }
        d.add("stageList", stages);
        d.addProperty("stageNum", stages.size());
        d.addProperty("pointNum", points);
        d.addProperty("passPointSum", passed);
        d.addProperty("process", planProcess(plan, userId));
        d.addProperty("onStudentList", joined ? 1 : 0);
        d.addProperty("followOrder", joined ? 1 : 0);
        int total = 0, pass = 0;
        for (JsonElement e : stub.table("learnPlanMembers")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("planId").getAsLong() != plan.get("id").getAsLong()) continue;
            total++;
            boolean all = true;
            for (JsonObject t : tasks(plan)) all &= finished(t, m.get("userId").getAsLong());
            if (all) pass++;
        }
        d.addProperty("totalUserSum", total);
        d.addProperty("passUserSum", pass);
        return d;
    }

    private Object join(BackendStub.Call call) {
        JsonObject plan = plan(call.num("id", -1));
        long userId = call.user.get("id").getAsLong();
        long end = plan.get("endTime").getAsLong();
        if (end != 0 && end < System.currentTimeMillis()) throw new BackendStub.ApiError("学习计划已结束");
        if (joined(plan, userId)) throw new BackendStub.ApiError("您已加入该学习计划");
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.add("planId", plan.get("id"));
        m.addProperty("time", System.currentTimeMillis());
        stub.table("learnPlanMembers").add(m);
        return true;
    }

    /** Study time (ms) for a course task, id being the task (step) id; only for plans the caller joined. */
    private Object progress(BackendStub.Call call) {
        long taskId = call.num("id", -1);
        long time = call.num("time", -1);
        if (time < 0) throw new BackendStub.ApiError("参数错误 time");
        JsonObject plan = null, task = null;
        for (JsonElement e : stub.table("learnPlans")) {
            for (JsonObject t : tasks(e.getAsJsonObject())) {
                if (t.get("id").getAsLong() == taskId) {
                    plan = e.getAsJsonObject();
                    task = t;
                }
            }
        }
        if (task == null) throw new BackendStub.ApiError("学习任务不存在");
        long userId = call.user.get("id").getAsLong();
        if (!joined(plan, userId)) throw new BackendStub.ApiError("请先加入学习计划");
        if (task.get("type").getAsInt() != 1) return true;
        for (JsonElement e : stub.table("learnPlanProgress")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userId").getAsLong() == userId && p.get("taskId").getAsLong() == taskId) {
                p.addProperty("time", p.get("time").getAsLong() + time);
                return true;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("taskId", taskId);
        p.addProperty("time", time);
        stub.table("learnPlanProgress").add(p);
        return true;
    }

    private Object comments(BackendStub.Call call) {
        JsonObject plan = plan(call.num("learnPlanId", -1));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : stub.table("learnPlanComments")) {
            if (e.getAsJsonObject().get("planId").getAsLong() == plan.get("id").getAsLong()) found.add(e.getAsJsonObject());
        }
        found.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray list = new JsonArray();
        for (JsonObject c : found) {
            JsonObject user = stub.find("users", "id", c.get("userId").getAsString());
            JsonObject bean = new JsonObject();
            bean.add("uid", c.get("userId"));
            bean.add("nickname", user == null ? null : user.get("nickname"));
            String avatar = user == null || !user.has("avatar") ? "" : user.get("avatar").getAsString();
            bean.addProperty("avatar", avatar.isEmpty() || avatar.startsWith("http") ? avatar : stub.fileUrl(avatar));
            bean.addProperty("createTime", format.format(new Date(c.get("time").getAsLong())));
            bean.add("content", c.get("content"));
            bean.add("score", c.get("score"));
            list.add(bean);
        }
        return stub.page(list, call);
    }

    private Object addComment(BackendStub.Call call) {
        JsonObject plan = plan(call.num("learnPlanId", -1));
        long score = call.num("score", -1);
        if (score < 1 || score > 5) throw new BackendStub.ApiError("评分须为1-5星");
        String content = call.str("content");
        if (content == null || content.trim().isEmpty()) throw new BackendStub.ApiError("请输入评论");
        long userId = call.user.get("id").getAsLong();
        if (userComments(plan, userId) > 0) throw new BackendStub.ApiError("您已经评论过了");
        JsonObject c = new JsonObject();
        c.addProperty("id", stub.nextId("learnPlanComments"));
        c.add("planId", plan.get("id"));
        c.addProperty("userId", userId);
        c.addProperty("content", content.trim());
        c.addProperty("score", score);
        c.addProperty("time", System.currentTimeMillis());
        stub.table("learnPlanComments").add(c);
        return true;
    }
}
