// Part of the backend stand-in: home, course lists, categories, course detail, chapters, play auth, watch history, danmaku, course comments, search.
package com.rallevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class CourseMethods {

    private final BackendStub stub;

    private CourseMethods(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        CourseMethods m = new CourseMethods(stub);
        m.settleSeedTimes();
        stub.register("homeConf", false, m::homeConf);
        stub.register("courseCateQuery", false, m::courseCateQuery);
        stub.register("courseQuery", false, m::courseQuery);
        stub.register("homeConfigItemQuery", false, m::homeConfigItemQuery);
        stub.register("courseDetailQuery", true, m::courseDetailQuery);
        stub.register("vodPlayAuthQuery", true, m::vodPlayAuthQuery);
        stub.register("userCourseHistoryAdd", true, m::historyAdd);
        stub.register("userCourseHistoryLatestQuery", true, m::historyLatest);
        stub.register("userCourseHistoryDel", true, m::historyDel);
        stub.register("courseBarrageQuery", true, m::barrageQuery);
        stub.register("courseBarrageAdd", true, m::barrageAdd);
        stub.register("courseCommentQuery", true, m::commentQuery);
        stub.register("userCourseCommentAdd", true, m::commentAdd);
        stub.register("userCollectionAction", true, m::collectionAction);
    }

    /** Seed times are written relative to the start (publishDaysAgo, minutesAgo): made absolute once. */
    private void settleSeedTimes() {
        long now = System.currentTimeMillis();
        for (JsonElement e : stub.table("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("publishDaysAgo")) {
                c.addProperty("publishTime", now - c.remove("publishDaysAgo").getAsLong() * 24 * 3600 * 1000);
            }
        }
        for (String table : new String[] {"courseComments", "watchHistory", "collections"}) {
            String field = "courseComments".equals(table) ? "createdDate" : "time";
            for (JsonElement e : stub.table(table)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("minutesAgo")) o.addProperty(field, now - o.remove("minutesAgo").getAsLong() * 60 * 1000);
            }
        }
    }

    // ---- home ----

    private Object homeConf(BackendStub.Call call) {
        JsonObject home = new JsonObject();
        JsonArray banners = new JsonArray();
        for (JsonElement e : stub.table("homeBanners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("logo", url(str(b, "logo")));
            if ("h5".equals(str(b, "module"))) b.addProperty("url", url(str(b, "url")));
            banners.add(b);
        }
        home.add("banners", banners);
        JsonArray menu = new JsonArray();
        for (JsonElement e : stub.table("homeMenu")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("icon", url(str(item, "icon")));
            menu.add(item);
        }
        home.add("homeMenu", menu);
        home.add("leanPlan", learnPlans(call.user));
        home.add("live", LiveMethods.homeLives(stub, call.user));
        JsonArray sections = new JsonArray();
        for (JsonElement e : stub.table("homeSections")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject section = new JsonObject();
            section.add("id", s.get("id"));
            for (String key : new String[] {"title", "moreTitle", "module", "style"}) section.add(key, s.get(key));
            JsonObject more = new JsonObject();
            more.add("cateId", s.get("id"));
            more.add("catePId", JsonNull.INSTANCE);
            section.add("moreParam", more);
            JsonArray data = new JsonArray();
            List<JsonObject> items = sectionCourses(s);
            int limit = s.has("limit") ? s.get("limit").getAsInt() : items.size();
            for (int i = 0; i < Math.min(limit, items.size()); i++) data.add(courseItem(items.get(i)));
            section.add("data", data);
            sections.add(section);
        }
        home.add("courseList", sections);
        JsonArray charge = new JsonArray();
        JsonArray free = new JsonArray();
        for (JsonElement e : stub.table("courses")) {
            JsonObject c = e.getAsJsonObject();
            (num(c, "payType") == 0 ? free : charge).add(courseItem(c));
        }
        home.add("chargeCourse", charge);
        home.add("freeCourse", free);
        return home;
    }

    /** The first learning plans of the learning area's table (its seed: cover, stages), with the caller's progress. */
    private JsonArray learnPlans(JsonObject user) {
        JsonArray plans = new JsonArray();
        if (!stub.db.has("learnPlans")) return plans;
        for (JsonElement e : stub.table("learnPlans")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject plan = new JsonObject();
            plan.add("id", p.get("id"));
            plan.addProperty("process", LearnMethods.process(stub, p, user));
            plan.add("name", p.get("name"));
            plan.addProperty("coverUrl", url(p.has("cover") ? str(p, "cover") : str(p, "coverUrl")));
            plan.addProperty("startTime", num(p, "startTime"));
            plan.addProperty("endTime", num(p, "endTime"));
            plan.add("brief", p.has("brief") ? p.get("brief") : JsonNull.INSTANCE);
            plan.addProperty("stageNum", p.has("stages") ? p.getAsJsonArray("stages").size() : 0);
            plan.add("comment", JsonNull.INSTANCE);
            plans.add(plan);
            if (plans.size() == 3) break;
        }
        return plans;
    }

    private List<JsonObject> sectionCourses(JsonObject section) {
        List<JsonObject> items = new ArrayList<>();
        if (section.has("courseIds")) {
            for (JsonElement id : section.getAsJsonArray("courseIds")) {
                JsonObject c = stub.find("courses", "id", id.getAsString());
                if (c != null) items.add(c);
            }
        } else {
            for (JsonElement e : stub.table("courses")) items.add(e.getAsJsonObject());
            sort(items, section.has("sortField") ? section.get("sortField").getAsString() : null);
        }
        return items;
    }

    // ---- lists ----

    private Object courseCateQuery(BackendStub.Call call) {
        long pid = call.num("pid", 0);
        boolean withChildren = call.num("isChild", 1) == 1;
        return categories(pid, withChildren);
    }

    private JsonArray categories(long pid, boolean withChildren) {
        JsonArray list = new JsonArray();
        for (JsonElement e : stub.table("courseCategories")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "pid") != pid) continue;
            JsonObject cate = new JsonObject();
            for (String key : new String[] {"id", "name", "pid", "level", "remark"}) cate.add(key, c.get(key));
            JsonObject parent = stub.find("courseCategories", "id", String.valueOf(pid));
            cate.add("pname", parent == null ? JsonNull.INSTANCE : parent.get("name"));
            JsonArray childs = withChildren ? categories(num(c, "id"), true) : new JsonArray();
            cate.add("childs", childs.size() == 0 ? JsonNull.INSTANCE : childs);
            list.add(cate);
        }
        JsonObject parent = stub.find("courseCategories", "id", String.valueOf(pid));
        if (parent != null && list.size() > 0) {
            // a child list opens with "全部": the parent itself, shown by its name (pname)
            JsonObject all = new JsonObject();
            all.add("id", parent.get("id"));
            all.addProperty("name", "全部");
            all.add("pid", parent.get("id"));
            all.addProperty("level", num(parent, "level") + 1);
            all.add("pname", parent.get("name"));
            all.add("childs", JsonNull.INSTANCE);
            list.add(all);
            for (int i = list.size() - 1; i > 0; i--) list.set(i, list.get(i - 1));
            list.set(0, all);
        }
        return list;
    }

    private Object courseQuery(BackendStub.Call call) {
        String cateId = call.str("cateId");
        Set<Long> cates = null;
        if (cateId != null && !cateId.isEmpty() && call.num("cateId", 0) != 0) {
            if (stub.find("courseCategories", "id", String.valueOf(call.num("cateId", 0))) == null) {
                throw new BackendStub.ApiError("课程分类不存在");
            }
            cates = new HashSet<>();
            addCategory(cates, call.num("cateId", 0));
        }
        String payType = call.str("payType");
        if (payType != null && !payType.matches("[01]")) throw new BackendStub.ApiError("参数错误 payType");
        String keyword = call.str("keyword");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : stub.table("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (cates != null && !cates.contains(num(c, "cateId"))) continue;
            if (payType != null && num(c, "payType") != Long.parseLong(payType)) continue;
            // the paid list is the discounted one: the courses that have a discount price
            if ("1".equals(payType) && num(c, "purchaseAmount") == 0) continue;
            if (keyword != null && !keyword.trim().isEmpty() && !matches(c, keyword.trim())) continue;
            items.add(c);
        }
        String sortField = call.str("sortField");
        if (sortField != null && !sortField.isEmpty() && !sortField.matches("publish_time|course_hot|browse_count")) {
            throw new BackendStub.ApiError("参数错误 sortField");
        }
        sort(items, sortField);
        if ("asc".equals(call.str("sortOrder"))) Collections.reverse(items);
        JsonArray all = new JsonArray();
        for (JsonObject c : items) all.add(courseItem(c));
        return stub.page(all, call);
    }

    private Object homeConfigItemQuery(BackendStub.Call call) {
        JsonObject section = stub.find("homeSections", "id", String.valueOf(call.num("id", 0)));
        if (section == null) throw new BackendStub.ApiError("栏目不存在");
        JsonArray all = new JsonArray();
        for (JsonObject c : sectionCourses(section)) all.add(courseItem(c));
        return stub.page(all, call);
    }

    private void addCategory(Set<Long> into, long id) {
        into.add(id);
        for (JsonElement e : stub.table("courseCategories")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "pid") == id && !into.contains(num(c, "id"))) addCategory(into, num(c, "id"));
        }
    }

    /** A keyword matches the name, subtitle, lecturer or the name of the course's category or its parents. */
    private boolean matches(JsonObject course, String keyword) {
        for (String key : new String[] {"name", "title", "nickname"}) {
            String v = str(course, key);
            if (v != null && v.contains(keyword)) return true;
        }
        JsonObject cate = stub.find("courseCategories", "id", String.valueOf(num(course, "cateId")));
        for (int depth = 0; cate != null && depth < 8; depth++) {
            String name = str(cate, "name");
            if (name != null && name.contains(keyword)) return true;
            cate = stub.find("courseCategories", "id", String.valueOf(num(cate, "pid")));
        }
        return false;
    }

    /** publish_time: newest first; course_hot / browse_count: most studied first; none: newest first. */
    private static void sort(List<JsonObject> items, String sortField) {
        if ("course_hot".equals(sortField) || "browse_count".equals(sortField)) {
            items.sort(Comparator.comparingLong((JsonObject c) -> num(c, "browseCount")).reversed());
        } else {
            items.sort(Comparator.comparingLong((JsonObject c) -> num(c, "publishTime")).reversed());
        }
    }

    /** One list item: the fields of CourseBean and CourseRecord. */
    private JsonObject courseItem(JsonObject c) {
        JsonObject item = new JsonObject();
        for (String key : new String[] {"id", "name", "title", "nickname", "browseCount", "buyV", "contentType", "payType",
                "amount", "purchaseAmount"}) {
            item.add(key, c.has(key) ? c.get(key) : JsonNull.INSTANCE);
        }
        // a paid course carries the price the user pays: its discount price, or its amount where it has none
        if (num(c, "payType") == 1 && num(c, "purchaseAmount") == 0) item.add("purchaseAmount", c.get("amount"));
        item.addProperty("coverUrl", url(str(c, "coverUrl")));
        item.addProperty("chapterCount", chapters(num(c, "id")).size());
        item.addProperty("summary", plain(str(c, "summary")));
        return item;
    }

    private static String plain(String html) {
        return html == null ? null : html.replaceAll("<[^>]+>", "");
    }

    // ---- detail ----

    private Object courseDetailQuery(BackendStub.Call call) {
        JsonObject c = course(call.required("id"));
        long userId = userId(call);
        boolean open = num(c, "payType") == 0 || bought(userId, num(c, "id"));
        c.addProperty("browseCount", num(c, "browseCount") + 1);
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "name", "nickname", "contentType", "payType", "amount", "purchaseAmount",
                "summary", "userId", "h5url"}) {
            d.add(key, c.has(key) ? c.get(key) : JsonNull.INSTANCE);
        }
        d.addProperty("coverUrl", url(str(c, "coverUrl")));
        d.addProperty("avatarUrl", url(str(c, "avatarUrl")));
        d.addProperty("outlinePhotoUrl", url(str(c, "outlinePhotoUrl")));
        d.addProperty("isPay", num(c, "payType") == 1 && bought(userId, num(c, "id")) ? 1 : 0);
        d.addProperty("isCollection", collected(userId, num(c, "id"), "COURSE") ? 1 : 0);
        d.addProperty("position", 0);
        JsonArray chapterInfo = new JsonArray();
        long total = 0;
        List<JsonObject> chapters = chapters(num(c, "id"));
        JsonArray ppt = new JsonArray();
        if (c.has("ppt")) {
            int i = 0;
            for (JsonElement page : c.getAsJsonArray("ppt")) {
                JsonObject p = new JsonObject();
                p.addProperty("id", num(c, "id") * 100 + (++i));
                p.addProperty("courseChapterId", chapters.isEmpty() ? 0 : num(chapters.get(0), "id"));
                p.addProperty("url", url(page.getAsString()));
                p.addProperty("fileWithId", num(c, "id") * 100 + i);
                ppt.add(p);
            }
        }
        for (JsonObject ch : chapters) {
            JsonObject info = new JsonObject();
            info.add("id", ch.get("id"));
            info.add("name", ch.get("name"));
            info.addProperty("duration", num(ch, "duration"));
            info.addProperty("isSupportTest", num(ch, "isSupportTest"));
            // a locked chapter's file is not handed out
            boolean readable = open || num(ch, "isSupportTest") == 1;
            info.addProperty("fileUrl", readable && ch.has("fileUrl") ? url(str(ch, "fileUrl")) : null);
            // the courseware pages of this chapter (the course's pages belong to its first chapter)
            JsonArray chapterPpt = new JsonArray();
            for (JsonElement p : ppt) {
                if (num(p.getAsJsonObject(), "courseChapterId") == num(ch, "id")) chapterPpt.add(p);
            }
            info.add("pptUrls", chapterPpt);
            chapterInfo.add(info);
            total += num(ch, "duration");
        }
        d.add("chapterInfo", chapterInfo);
        d.addProperty("duration", total);
        d.add("pptUrls", ppt);
        return d;
    }

    private Object vodPlayAuthQuery(BackendStub.Call call) {
        String id = call.required("id");
        String type = call.required("type");
        long userId = userId(call);
        String videoId;
        if ("COURSE".equals(type)) {
            JsonObject ch = chapter(id);
            JsonObject c = course(str(ch, "courseId"));
            if (num(c, "payType") == 1 && num(ch, "isSupportTest") != 1 && !bought(userId, num(c, "id"))) {
                throw new BackendStub.ApiError("该章节需购买课程后观看");
            }
            if (num(c, "contentType") == 2 || !ch.has("videoId")) throw new BackendStub.ApiError("该章节没有音视频");
            videoId = str(ch, "videoId");
        } else if ("LIVE_VIDEO".equals(type)) {
            videoId = LiveMethods.replayVideoId(stub, call.user, call.num("id", 0));
        } else if ("TOPIC".equals(type)) {
            JsonObject topic = stub.find("caseTopics", "id", id);
            if (topic == null) throw new BackendStub.ApiError("视频不存在");
            if (num(topic, "payType") == 1 && !purchased(userId, num(topic, "id"), 13)) {
                throw new BackendStub.ApiError("该视频需购买后观看");
            }
            videoId = topic.has("videoId") ? str(topic, "videoId") : "vid-case-" + id;
        } else {
            throw new BackendStub.ApiError("参数错误 type");
        }
        JsonObject auth = playAuth(videoId, userId);
        JsonObject answer = new JsonObject();
        answer.add("video", auth);
        answer.add("audio", auth.deepCopy());
        return answer;
    }

    /** The VidAuth pair for a media id: a request id and a signed, dated play token for this user. */
    static JsonObject playAuth(String videoId, long userId) {
        long expire = System.currentTimeMillis() + 3600 * 1000L;
        String body = videoId + "|" + userId + "|" + expire;
        String token = Base64.getEncoder().encodeToString((body + "|" + sha256(body)).getBytes(StandardCharsets.UTF_8));
        JsonObject auth = new JsonObject();
        auth.addProperty("requestId", UUID.randomUUID().toString());
        auth.addProperty("playAuth", token);
        auth.addProperty("videoId", videoId);
        return auth;
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- watch history ----

    private Object historyAdd(BackendStub.Call call) {
        JsonObject ch = chapter(call.required("courseChapterId"));
        long duration = call.num("duration", -1);
        if (duration < 0) throw new BackendStub.ApiError("参数错误 duration");
        long userId = userId(call);
        JsonObject row = historyRow(userId, num(ch, "id"));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", userId);
            row.add("courseId", ch.get("courseId"));
            row.add("courseChapterId", ch.get("id"));
            stub.table("watchHistory").add(row);
        }
        row.addProperty("duration", duration);
        row.addProperty("time", System.currentTimeMillis());
        return true;
    }

    private Object historyLatest(BackendStub.Call call) {
        JsonObject c = course(call.required("courseId"));
        long userId = userId(call);
        JsonObject latest = null;
        for (JsonElement e : stub.table("watchHistory")) {
            JsonObject h = e.getAsJsonObject();
            if (num(h, "userId") != userId || num(h, "courseId") != num(c, "id")) continue;
            if (latest == null || num(h, "time") > num(latest, "time")) latest = h;
        }
        if (latest == null) return null;
        JsonObject ch = stub.find("chapters", "id", str(latest, "courseChapterId"));
        JsonObject answer = new JsonObject();
        answer.add("courseChapterId", latest.get("courseChapterId"));
        answer.add("courseChapterName", ch == null ? JsonNull.INSTANCE : ch.get("name"));
        answer.add("updatedDate", latest.get("time"));
        answer.add("courseHistoryDuration", latest.get("duration"));
        answer.addProperty("courseChapterDuration", ch == null ? 0 : num(ch, "duration"));
        return answer;
    }

    private Object historyDel(BackendStub.Call call) {
        long chapterId = call.num("courseChapterId", 0);
        JsonObject row = historyRow(userId(call), chapterId);
        if (row == null) throw new BackendStub.ApiError("学习记录不存在");
        stub.table("watchHistory").remove(row);
        return true;
    }

    /** Test-only: the position kept for the user's chapter, or -1 when none was recorded. */
    public static long watched(BackendStub stub, long userId, long chapterId) {
        JsonObject row = new CourseMethods(stub).historyRow(userId, chapterId);
        return row == null ? -1 : num(row, "duration");
    }

    /** Test-only: the danmaku kept for a chapter, in time order. */
    public static List<String> barrages(BackendStub stub, long chapterId) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : stub.table("courseBarrages")) {
            JsonObject b = e.getAsJsonObject();
            if (num(b, "objectId") == chapterId) list.add(str(b, "content"));
        }
        return list;
    }

    private JsonObject historyRow(long userId, long chapterId) {
        for (JsonElement e : stub.table("watchHistory")) {
            JsonObject h = e.getAsJsonObject();
            if (num(h, "userId") == userId && num(h, "courseChapterId") == chapterId) return h;
        }
        return null;
    }

    // ---- danmaku ----

    private Object barrageQuery(BackendStub.Call call) {
        JsonObject ch = chapter(call.required("id"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : stub.table("courseBarrages")) {
            JsonObject b = e.getAsJsonObject();
            if (num(b, "objectId") == num(ch, "id")) list.add(b);
        }
        list.sort(Comparator.comparingLong(b -> num(b, "time")));
        JsonArray answer = new JsonArray();
        for (JsonObject b : list) {
            JsonObject d = new JsonObject();
            d.add("content", b.get("content"));
            d.add("time", b.get("time"));
            d.add("color", b.get("color"));
            answer.add(d);
        }
        return answer;
    }

    private Object barrageAdd(BackendStub.Call call) {
        JsonObject ch = chapter(call.required("objectId"));
        String content = call.required("content").trim();
        if (content.length() > 50) throw new BackendStub.ApiError("弹幕不能超过50个字");
        JsonObject b = new JsonObject();
        b.addProperty("id", stub.nextId("courseBarrages"));
        b.add("objectId", ch.get("id"));
        b.addProperty("userId", userId(call));
        b.addProperty("content", content);
        b.addProperty("time", Math.max(0, call.num("time", 0)));
        b.addProperty("color", call.str("color") == null ? "" : call.str("color"));
        stub.table("courseBarrages").add(b);
        return true;
    }

    // ---- comments ----

    private Object commentQuery(BackendStub.Call call) {
        JsonObject c = course(call.required("courseId"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : stub.table("courseComments")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "courseId") == num(c, "id")) list.add(o);
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> num(o, "createdDate")).reversed());
        JsonArray all = new JsonArray();
        for (JsonObject o : list) {
            JsonObject d = new JsonObject();
            for (String key : new String[] {"id", "userId", "userNickname", "content", "createdDate"}) d.add(key, o.get(key));
            d.addProperty("userAvatar", url(str(o, "userAvatar")));
            d.addProperty("commentCount", num(o, "commentCount"));
            all.add(d);
        }
        return stub.page(all, call);
    }

    private Object commentAdd(BackendStub.Call call) {
        JsonObject c = course(call.required("courseId"));
        String content = call.required("content").trim();
        if (content.length() > 500) throw new BackendStub.ApiError("留言不能超过500个字");
        long userId = userId(call);
        if (num(c, "payType") == 1 && !bought(userId, num(c, "id"))) throw new BackendStub.ApiError("购买课程后才能留言");
        JsonObject o = new JsonObject();
        o.addProperty("id", stub.nextId("courseComments"));
        o.add("courseId", c.get("id"));
        o.addProperty("userId", userId);
        String nickname = str(call.user, "nickname");
        o.addProperty("userNickname", nickname == null || nickname.isEmpty() ? "学员" + userId : nickname);
        o.addProperty("userAvatar", str(call.user, "avatar"));
        o.addProperty("content", content);
        o.addProperty("createdDate", System.currentTimeMillis());
        o.addProperty("commentCount", 0);
        stub.table("courseComments").add(o);
        return true;
    }

    // ---- favourites ----

    private Object collectionAction(BackendStub.Call call) {
        String type = call.required("collectibleType");
        long targetId = call.num("collectibleId", 0);
        long status = call.num("status", -1);
        if (status != 0 && status != 1) throw new BackendStub.ApiError("参数错误 status");
        if ("COURSE".equals(type)) {
            course(String.valueOf(targetId));
        } else if ("TOPIC_CONTENT".equals(type)) {
            if (stub.find("caseTopics", "id", String.valueOf(targetId)) == null) {
                throw new BackendStub.ApiError("内容不存在");
            }
        } else {
            throw new BackendStub.ApiError("参数错误 collectibleType");
        }
        long userId = userId(call);
        JsonObject row = collection(userId, targetId, type);
        if (status == 1 && row == null) {
            row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("collectibleId", targetId);
            row.addProperty("collectibleType", type);
            row.addProperty("time", System.currentTimeMillis());
            stub.table("collections").add(row);
        } else if (status == 0 && row != null) {
            stub.table("collections").remove(row);
        }
        return true;
    }

    private JsonObject collection(long userId, long targetId, String type) {
        for (JsonElement e : stub.table("collections")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "userId") == userId && num(o, "collectibleId") == targetId && type.equals(str(o, "collectibleType"))) {
                return o;
            }
        }
        return null;
    }

    private boolean collected(long userId, long targetId, String type) {
        return collection(userId, targetId, type) != null;
    }

    // ---- helpers ----

    private JsonObject course(String id) {
        JsonObject c = id == null ? null : stub.find("courses", "id", String.valueOf(toLong(id)));
        if (c == null) throw new BackendStub.ApiError("课程不存在");
        return c;
    }

    private JsonObject chapter(String id) {
        JsonObject ch = id == null ? null : stub.find("chapters", "id", String.valueOf(toLong(id)));
        if (ch == null) throw new BackendStub.ApiError("章节不存在");
        return ch;
    }

    private List<JsonObject> chapters(long courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : stub.table("chapters")) {
            JsonObject ch = e.getAsJsonObject();
            if (num(ch, "courseId") == courseId) list.add(ch);
        }
        list.sort(Comparator.comparingLong(ch -> num(ch, "id")));
        return list;
    }

    private boolean bought(long userId, long courseId) {
        return purchased(userId, courseId, 1);
    }

    /** Whether the pay area recorded a paid order of this user for the target. */
    private boolean purchased(long userId, long targetId, int... types) {
        for (JsonElement e : stub.table("purchases")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "userId") != userId || num(p, "targetId") != targetId) continue;
            for (int t : types) if (num(p, "targetType") == t) return true;
        }
        return false;
    }

    private static long userId(BackendStub.Call call) {
        return call.user.get("id").getAsLong();
    }

    private String url(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) return name;
        return stub.fileUrl(name);
    }

    private static long toLong(String v) {
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new BackendStub.ApiError("参数错误 id");
        }
    }

    static long num(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return 0;
        JsonElement v = o.get(key);
        try {
            return v.getAsLong();
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(v.getAsString());
        }
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        return o.get(key).getAsString();
    }
}
