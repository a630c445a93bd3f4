// Part of the backend stand-in: case videos, their details, recommendations, share counts, comments and replies.
package com.rallevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class CaseMethods {

    /** The purchases' targetType of a case video. */
    static final int CASE_TARGET_TYPE = 13;

    private final BackendStub stub;

    private CaseMethods(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        CaseMethods m = new CaseMethods(stub);
        m.seed();
        stub.register("videoCaseTopicQuery", false, m::query);
        stub.register("videoCaseTopicDetail", true, m::detail);
        stub.register("videoCaseTopicShareCount", true, m::shareCount);
        stub.register("videoCaseRecommendQuery", true, m::recommend);
        stub.register("topicCommentQuery", true, m::comments);
        stub.register("commentChildQuery", true, m::replies);
        stub.register("userTopicCommentAdd", true, m::addComment);
        stub.register("userCommentReply", true, m::reply);
    }

    /** Seed times are minutes before the start (the case favourites are seeded into the shared "collections" table). */
    private void seed() {
        long now = System.currentTimeMillis();
        for (String table : new String[] {"caseTopics", "caseComments"}) {
            for (JsonElement e : stub.table(table)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("minutesAgo")) o.addProperty("createdDate", now - o.remove("minutesAgo").getAsLong() * 60000);
            }
        }
        for (JsonElement e : stub.table("collections")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("minutesAgo")) c.addProperty("time", now - c.remove("minutesAgo").getAsLong() * 60000);
        }
    }

    private JsonObject topic(long id) {
        JsonObject topic = stub.find("caseTopics", "id", String.valueOf(id));
        if (topic == null) throw new BackendStub.ApiError("案例不存在");
        return topic;
    }

    private int collections(JsonObject topic, long userId) {
        int count = 0;
        for (JsonElement e : stub.table("collections")) {
            JsonObject c = e.getAsJsonObject();
            if ("TOPIC_CONTENT".equals(c.get("collectibleType").getAsString())
                    && c.get("collectibleId").getAsLong() == topic.get("id").getAsLong()
                    && (userId < 0 || c.get("userId").getAsLong() == userId)) {
                count++;
            }
        }
        return count;
    }

    private boolean bought(JsonObject topic, long userId) {
        for (JsonElement e : stub.table("purchases")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userId").getAsLong() == userId && p.get("targetType").getAsInt() == CASE_TARGET_TYPE
                    && p.get("targetId").getAsLong() == topic.get("id").getAsLong()) {
                return true;
            }
        }
        return false;
    }

    private String h5Url(JsonObject topic) {
        return stub.fileUrl("case_share.html") + "?id=" + topic.get("id").getAsLong();
    }

    private Object query(BackendStub.Call call) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonElement e : stub.table("caseTopics")) topics.add(e.getAsJsonObject());
        sort(topics, call.str("sortField"), call.str("sortOrder"));
        long userId = call.user == null ? -1 : call.user.get("id").getAsLong();
        JsonArray list = new JsonArray();
        for (JsonObject t : topics) {
            JsonObject bean = new JsonObject();
            for (String key : new String[] {"id", "name", "summary", "duration", "shareCount"}) bean.add(key, t.get(key));
            bean.addProperty("fileUrl", "");
            bean.addProperty("coverUrl", stub.fileUrl(t.get("cover").getAsString()));
            bean.addProperty("collectionsCount", collections(t, -1));
            bean.addProperty("isCollections", userId >= 0 && collections(t, userId) > 0 ? 1 : 0);
            list.add(bean);
        }
        return stub.page(list, call);
    }

    private void sort(List<JsonObject> topics, String sortField, String sortOrder) {
        String key;
        if (sortField == null || sortField.isEmpty() || sortField.equals("created_date") || sortField.equals("createdDate")) {
            key = "createdDate";
        } else if (sortField.equals("share_count") || sortField.equals("shareCount")) {
            key = "shareCount";
        } else if (sortField.equals("collections_count") || sortField.equals("collectionsCount")) {
            key = null;
        } else {
            throw new BackendStub.ApiError("参数错误 sortField");
        }
        boolean asc = "asc".equalsIgnoreCase(sortOrder);
        topics.sort((a, b) -> {
            long x = key == null ? collections(a, -1) : a.get(key).getAsLong();
            long y = key == null ? collections(b, -1) : b.get(key).getAsLong();
            int c = Long.compare(x, y);
            if (c == 0) c = Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong());
            return asc ? c : -c;
        });
    }

    /**
     * CaseDetailsResponse for the caller: isCollection, and isPay (1 when bought). The play auth is not in it: the
     * screen asks vodPlayAuthQuery. The recommendations come from videoCaseRecommendQuery, so recommendList is empty.
     */
    private Object detail(BackendStub.Call call) {
        JsonObject t = topic(call.num("id", -1));
        long userId = call.user.get("id").getAsLong();
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "name", "summary", "duration", "payType", "shareCount", "amount", "purchaseAmount"}) {
            d.add(key, t.get(key));
        }
        d.addProperty("coverUrl", stub.fileUrl(t.get("cover").getAsString()));
        d.addProperty("fileUrl", "");
        d.addProperty("h5Url", h5Url(t));
        d.add("recommendList", new JsonArray());
        d.addProperty("isCollection", collections(t, userId) > 0 ? 1 : 0);
        d.addProperty("collectionsCount", collections(t, -1));
        d.addProperty("commentCount", commentCount(t.get("id").getAsLong()));
        d.add("videoPlayAuth", null);
        d.addProperty("isPay", bought(t, userId) ? 1 : 0);
        return d;
    }

    private int commentCount(long topicId) {
        int count = 0;
        for (JsonElement e : stub.table("caseComments")) {
            if (e.getAsJsonObject().get("topicId").getAsLong() == topicId) count++;
        }
        return count;
    }

    private Object shareCount(BackendStub.Call call) {
        JsonObject t = topic(call.num("id", -1));
        t.addProperty("shareCount", t.get("shareCount").getAsLong() + 1);
        return t.get("shareCount").getAsLong();
    }

    /** Other cases, the most collected first. */
    private Object recommend(BackendStub.Call call) {
        JsonObject self = topic(call.num("id", -1));
        List<JsonObject> topics = new ArrayList<>();
        for (JsonElement e : stub.table("caseTopics")) {
            if (e.getAsJsonObject().get("id").getAsLong() != self.get("id").getAsLong()) topics.add(e.getAsJsonObject());
        }
        sort(topics, "collections_count", "desc");
        JsonArray list = new JsonArray();
        for (JsonObject t : topics) {
            JsonObject bean = new JsonObject();
            for (String key : new String[] {"id", "name", "summary", "duration"}) bean.add(key, t.get(key));
            bean.addProperty("coverUrl", stub.fileUrl(t.get("cover").getAsString()));
            bean.addProperty("fileUrl", "");
            list.add(bean);
        }
        return stub.page(list, call);
    }

    private int replyCount(long commentId) {
        int count = 0;
        for (JsonElement e : stub.table("caseComments")) {
            if (e.getAsJsonObject().get("parentId").getAsLong() == commentId) count++;
        }
        return count;
    }

    /** CommentBean */
    private JsonObject commentBean(JsonObject c) {
        JsonObject user = stub.find("users", "id", c.get("userId").getAsString());
        JsonObject bean = new JsonObject();
        bean.add("id", c.get("id"));
        bean.add("userId", c.get("userId"));
        bean.add("userNickname", user == null ? null : user.get("nickname"));
        String avatar = user == null || !user.has("avatar") ? "" : user.get("avatar").getAsString();
        bean.addProperty("userAvatar", avatar.isEmpty() || avatar.startsWith("http") ? avatar : stub.fileUrl(avatar));
        bean.add("content", c.get("content"));
        bean.add("createdDate", c.get("createdDate"));
        bean.addProperty("commentCount", replyCount(c.get("id").getAsLong()));
        return bean;
    }

    private Object comments(BackendStub.Call call) {
        JsonObject t = topic(call.num("id", -1));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : stub.table("caseComments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("topicId").getAsLong() == t.get("id").getAsLong() && c.get("parentId").getAsLong() == 0) found.add(c);
        }
        found.sort((a, b) -> Long.compare(b.get("createdDate").getAsLong(), a.get("createdDate").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject c : found) list.add(commentBean(c));
        return stub.page(list, call);
    }

    /** AllReplyResponse: the comment itself with one page of its replies, oldest first. */
    private Object replies(BackendStub.Call call) {
        JsonObject parent = stub.find("caseComments", "id", String.valueOf(call.num("commentId", -1)));
        if (parent == null) throw new BackendStub.ApiError("评论不存在");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : stub.table("caseComments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parentId").getAsLong() == parent.get("id").getAsLong()) found.add(c);
        }
        found.sort((a, b) -> Long.compare(a.get("createdDate").getAsLong(), b.get("createdDate").getAsLong()));
        JsonArray children = new JsonArray();
        for (JsonObject c : found) children.add(commentBean(c));
        JsonObject d = commentBean(parent);
        d.add("childList", stub.page(children, call).get("records"));
        d.addProperty("diggCount", 0);
        return d;
    }

    private String content(BackendStub.Call call) {
        String content = call.str("content");
        if (content == null || content.trim().isEmpty()) throw new BackendStub.ApiError("请输入评论内容");
        if (content.length() > 500) throw new BackendStub.ApiError("评论内容不能超过500字");
        return content.trim();
    }

    private JsonObject newComment(long topicId, long parentId, long userId, String content) {
        JsonObject c = new JsonObject();
        c.addProperty("id", stub.nextId("caseComments"));
        c.addProperty("topicId", topicId);
        c.addProperty("parentId", parentId);
        c.addProperty("userId", userId);
        c.addProperty("content", content);
        c.addProperty("createdDate", System.currentTimeMillis());
        stub.table("caseComments").add(c);
        return c;
    }

    private Object addComment(BackendStub.Call call) {
        JsonObject t = topic(call.num("id", -1));
        return newComment(t.get("id").getAsLong(), 0, call.user.get("id").getAsLong(), content(call)).get("id").getAsLong();
    }

    /** A reply joins the first-level comment it answers; its author gets an interaction message. */
    private Object reply(BackendStub.Call call) {
        JsonObject target = stub.find("caseComments", "id", String.valueOf(call.num("replyCommentId", -1)));
        if (target == null) throw new BackendStub.ApiError("评论不存在");
        String module = call.str("module");
        if (module != null && !module.isEmpty() && !module.equals("TOPIC")) throw new BackendStub.ApiError("参数错误 module");
        long userId = call.user.get("id").getAsLong();
        if (target.get("userId").getAsLong() == userId) throw new BackendStub.ApiError("不能回复自己哦");
        String content = content(call);
        long parentId = target.get("parentId").getAsLong() == 0 ? target.get("id").getAsLong() : target.get("parentId").getAsLong();
        JsonObject topic = topic(target.get("topicId").getAsLong());
        JsonObject c = newComment(topic.get("id").getAsLong(), parentId, userId, content);

        JsonObject data = new JsonObject();
        data.addProperty("title_1", content);
        data.addProperty("title_2", topic.get("name").getAsString());
        JsonObject param = new JsonObject();
        param.add("id", topic.get("id"));
        JsonObject notice = new JsonObject();
        notice.addProperty("id", stub.nextId("notifications"));
        notice.add("userId", target.get("userId"));
        notice.addProperty("type", 2);
        JsonElement nickname = call.user.get("nickname");
        notice.addProperty("title", (nickname == null || nickname.isJsonNull() ? "有人" : nickname.getAsString()) + " 回复了你的评论");
        notice.addProperty("data", data.toString());
        notice.addProperty("createdDate", c.get("createdDate").getAsLong());
        notice.add("readTime", null);
        notice.addProperty("module", "video_case_detail");
        notice.addProperty("param", param.toString());
        stub.table("notifications").add(notice);
        return c.get("id").getAsLong();
    }
}
