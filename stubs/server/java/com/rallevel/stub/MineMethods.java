// Part of the backend stand-in: the user's profile, phone and WeChat binding, favourites, history, orders, notifications and feedback.
package com.rallevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MineMethods {

    private final BackendStub stub;

    private MineMethods(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        MineMethods m = new MineMethods(stub);
        long now = System.currentTimeMillis();
        for (JsonElement e : stub.table("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.has("minutesAgo")) n.addProperty("createdDate", now - n.remove("minutesAgo").getAsLong() * 60000);
            if (n.has("readMinutesAgo")) n.addProperty("readTime", now - n.remove("readMinutesAgo").getAsLong() * 60000);
        }
        stub.register("userInfo", true, call -> m.userInfo(call));
        stub.register("userProfileUpdate", true, m::updateProfile);
        stub.register("userNicknameUpdate", true, m::updateNickname);
        stub.register("userAvatarUpdate", true, m::updateAvatar);
        stub.register("userBindMobile", true, m::bindMobile);
        stub.register("bindWeChat", true, m::bindWeChat);
        stub.register("unBindWeChat", true, m::unbindWeChat);
        stub.register("userCollectionsQuery", true, m::collections);
        stub.register("userCourseHistoryQuery", true, m::history);
        stub.register("orderPage", true, m::orderPage);
        stub.register("orderDetail", true, m::orderDetail);
        stub.register("notificationQuery", true, m::notifications);
        stub.register("notificationRead", true, m::notificationRead);
        stub.register("notificationUnreadCount", true, m::unreadCount);
        stub.register("userFeedBack", true, m::feedback);
    }

    /** For tests: what the stand-in keeps in one table (users, feedbacks, collections, watchHistory, notifications, ...). */
    public static JsonArray table(BackendStub stub, String name) {
        synchronized (stub) {
            return stub.table(name);
        }
    }

    /** For tests: the row of a table whose key holds the value, or null. */
    public static JsonObject find(BackendStub stub, String table, String key, String value) {
        synchronized (stub) {
            return stub.find(table, key, value);
        }
    }

    /** For tests: whether the session is still open. */
    public static boolean hasSession(BackendStub stub, String token) {
        return token != null && stub.sessions.containsKey(token);
    }

    private static long userId(BackendStub.Call call) {
        return call.user.get("id").getAsLong();
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private String url(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? (name == null ? "" : name) : stub.fileUrl(name);
    }

    /** A seeded time may be kept as minutes before now. */
    private static long time(JsonObject o, String key) {
        if (o.has(key) && !o.get(key).isJsonNull()) return o.get(key).getAsLong();
        if (o.has("minutesAgo")) return System.currentTimeMillis() - o.get("minutesAgo").getAsLong() * 60000;
        return 0;
    }

    /** WuUserInfo of the caller, with the caller's session (the app stores the whole answer as its user). */
    private JsonObject userInfo(BackendStub.Call call) {
        JsonObject user = call.user;
        JsonObject info = new JsonObject();
        info.addProperty("code", 1);
        info.addProperty("sessionId", call.token);
        info.add("userId", user.get("id"));
        for (String key : new String[] {"mobile", "nickname", "avatar", "unionId", "userType"}) {
            if (user.has(key)) info.add(key, user.get(key));
        }
        info.addProperty("coin", user.has("coin") ? user.get("coin").getAsInt() : 0);
        if (user.has("profileName")) info.add("sign", user.get("profileName"));
        JsonObject corp = null;
        if (user.has("corps") && user.getAsJsonArray("corps").size() > 0) {
            corp = stub.find("corps", "corpId", user.getAsJsonArray("corps").get(0).getAsString());
            if (corp != null) {
                info.add("corpId", corp.get("corpId"));
                info.add("corpName", corp.get("corpName"));
                info.add("corpLogoUrl", corp.get("corpLogoUrl"));
                info.add("companyId", corp.get("corpId"));
                info.add("companyName", corp.get("corpName"));
            }
        }
        LoginMethods.expireDate(info, user, corp);
        return info;
    }

    private Object updateProfile(BackendStub.Call call) {
        String profile = call.str("profileName");
        if (profile == null) throw new BackendStub.ApiError("缺少参数 profileName");
        if (profile.length() > 200) throw new BackendStub.ApiError("简介不能超过200字");
        call.user.addProperty("profileName", profile.trim());
        return userInfo(call);
    }

    private Object updateNickname(BackendStub.Call call) {
        String nickname = call.str("nickname");
        if (nickname == null || nickname.trim().isEmpty()) throw new BackendStub.ApiError("请输入昵称");
        if (nickname.trim().length() > 16) throw new BackendStub.ApiError("昵称不能超过16个字");
        call.user.addProperty("nickname", nickname.trim());
        return userInfo(call);
    }

    /** The uploaded image is kept under files/uploads and served from there. */
    private Object updateAvatar(BackendStub.Call call) {
        byte[] image = call.files.get("avatar");
        if (image == null && !call.files.isEmpty()) image = call.files.values().iterator().next();
        if (image == null || image.length == 0) throw new BackendStub.ApiError("请选择头像");
        String ext = image.length > 3 && (image[0] & 0xff) == 0x89 && image[1] == 'P' ? "png"
                : image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8 ? "jpg" : "img";
        String name = "uploads/avatar_" + userId(call) + "_" + System.currentTimeMillis() + "." + ext;
        File file = new File(stub.filesDir, name);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), image);
        } catch (IOException e) {
            throw new BackendStub.ApiError("头像上传失败");
        }
        call.user.addProperty("avatar", stub.fileUrl(name));
        return userInfo(call);
    }

    private Object bindMobile(BackendStub.Call call) {
        String mobile = call.required("mobile");
        String code = call.required("verifiableCode");
        if (!mobile.matches("1\\d{10}")) throw new BackendStub.ApiError("手机号格式不正确");
        String issued = stub.smsCodes.get(mobile + "|update_mobile");
        if (issued == null || !issued.equals(code)) throw new BackendStub.ApiError("验证码错误");
        JsonObject other = stub.find("users", "mobile", mobile);
        if (other != null && other != call.user) throw new BackendStub.ApiError("该手机号已被其他账号绑定");
        stub.smsCodes.remove(mobile + "|update_mobile");
        call.user.addProperty("mobile", mobile);
        return userInfo(call);
    }

    private Object bindWeChat(BackendStub.Call call) {
        String unionId = call.required("unionId");
        String openId = call.required("openId");
        JsonObject other = stub.find("users", "unionId", unionId);
        if (other != null && other != call.user) throw new BackendStub.ApiError("该微信已绑定其他账号");
        call.user.addProperty("unionId", unionId);
        call.user.addProperty("openId", openId);
        if (text(call.user, "nickname") == null && call.str("nickname") != null) call.user.addProperty("nickname", call.str("nickname"));
        if ((text(call.user, "avatar") == null || text(call.user, "avatar").isEmpty()) && call.str("headImgUrl") != null) {
            call.user.addProperty("avatar", call.str("headImgUrl"));
        }
        return true;
    }

    private Object unbindWeChat(BackendStub.Call call) {
        if (text(call.user, "unionId") == null) throw new BackendStub.ApiError("尚未绑定微信");
        call.user.remove("unionId");
        call.user.remove("openId");
        return true;
    }

    /** CollectionBean items of one type (COURSE or TOPIC_CONTENT), the latest first. */
    private Object collections(BackendStub.Call call) {
        String type = call.required("type");
        if (!type.equals("COURSE") && !type.equals("TOPIC_CONTENT")) throw new BackendStub.ApiError("参数错误 type");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : stub.table("collections")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userId").getAsLong() == userId(call) && type.equals(c.get("collectibleType").getAsString())) found.add(c);
        }
        found.sort((a, b) -> Long.compare(time(b, "time"), time(a, "time")));
        JsonArray list = new JsonArray();
        for (JsonObject c : found) {
            boolean course = type.equals("COURSE");
            JsonObject target = stub.find(course ? "courses" : "caseTopics", "id", c.get("collectibleId").getAsString());
            if (target == null) continue;
            JsonObject bean = new JsonObject();
            bean.add("id", target.get("id"));
            bean.add("name", target.get("name"));
            bean.add("title", course ? target.get("title") : target.get("summary"));
            bean.addProperty("contentType", course && target.has("contentType") ? target.get("contentType").getAsInt() : 0);
            bean.addProperty("coverUrl", url(text(target, course ? "coverUrl" : "cover")));
            bean.addProperty("collectionsDate", time(c, "time"));
            bean.add("duration", course ? null : target.get("duration"));
            list.add(bean);
        }
        return stub.page(list, call);
    }

    /** LearningHistoryBean items, one a chapter (its latest record), the latest first. */
    private Object history(BackendStub.Call call) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonElement e : stub.table("watchHistory")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("userId").getAsLong() != userId(call)) continue;
            String chapter = h.get("courseChapterId").getAsString();
            if (!latest.containsKey(chapter) || time(latest.get(chapter), "time") <= time(h, "time")) latest.put(chapter, h);
        }
        List<JsonObject> found = new ArrayList<>(latest.values());
        found.sort((a, b) -> Long.compare(time(b, "time"), time(a, "time")));
        JsonArray list = new JsonArray();
        for (JsonObject h : found) {
            JsonObject course = stub.find("courses", "id", h.get("courseId").getAsString());
            JsonObject chapter = stub.find("chapters", "id", h.get("courseChapterId").getAsString());
            if (course == null || chapter == null) continue;
            int contentType = course.has("contentType") ? course.get("contentType").getAsInt() : 1;
            JsonObject bean = new JsonObject();
            bean.addProperty("coverUrl", url(text(course, "coverUrl")));
            bean.add("courseChapterId", chapter.get("id"));
            bean.add("name", course.get("name"));
            bean.add("courseChapterName", chapter.get("name"));
            bean.addProperty("courseChapterSummary", text(chapter, "summary") != null ? text(chapter, "summary") : text(course, "title"));
            bean.addProperty("updatedDate", time(h, "time"));
            bean.add("title", course.get("title"));
            // 2/3 video, 4/5 audio on the history screen
            bean.addProperty("courseChapterContentType", contentType == 1 ? 2 : contentType == 0 ? 4 : 0);
            bean.addProperty("courseChapterDuration", chapter.has("duration") ? chapter.get("duration").getAsLong() : 0);
            bean.add("courseId", course.get("id"));
            bean.addProperty("courseHistoryDuration", h.get("duration").getAsLong());
            list.add(bean);
        }
        return stub.page(list, call);
    }

    /** Whether an order's targetType falls in the bought list's kind: 10 courses, 20 lives, 13 case videos. */
    private static boolean ofKind(int orderType, String kind) {
        if (kind == null || kind.isEmpty()) return orderType != PayMethods.COIN_PACKAGE;
        switch ((int) Double.parseDouble(kind)) {
            case 10:
            case 1:
                return orderType == 1;
            case 20:
            case 21:
            case 22:
                return orderType == 20 || orderType == 21 || orderType == 22;
            case 13:
                return orderType == 13;
            case 40:
                return orderType == 40;
            default:
                throw new BackendStub.ApiError("参数错误 targetType");
        }
    }

    /** BoughtOrderBean items: id is the bought content's id (the course, live or case the row opens). */
    private Object orderPage(BackendStub.Call call) {
        String kind = call.str("targetType");
        String state = call.str("state");
        String keyword = call.str("keyword") == null ? "" : call.str("keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : stub.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsLong() != userId(call) || !ofKind(o.get("targetType").getAsInt(), kind)) continue;
            if (state != null && !state.isEmpty() && o.get("state").getAsInt() != (int) Double.parseDouble(state)) continue;
            if (!keyword.isEmpty() && !o.get("title").getAsString().contains(keyword)) continue;
            found.add(o);
        }
        found.sort((a, b) -> Long.compare(time(b, "payDate") != 0 ? time(b, "payDate") : time(b, "createdDate"),
                time(a, "payDate") != 0 ? time(a, "payDate") : time(a, "createdDate")));
        JsonArray list = new JsonArray();
        for (JsonObject o : found) {
            JsonObject bean = new JsonObject();
            bean.add("id", o.get("targetId"));
            bean.add("title", o.get("title"));
            bean.add("remark", o.get("remark"));
            bean.addProperty("coverUrl", url(text(o, "thumb")));
            bean.addProperty("payDate", o.get("state").getAsInt() == 1 ? String.valueOf(time(o, "payDate")) : "");
            bean.add("mobile", o.get("mobile"));
            bean.addProperty("targetType", o.get("targetType").getAsString());
            list.add(bean);
        }
        return stub.page(list, call);
    }

    /**
     * OrderDetailsResponse. The bought list hands the content id as orderId, so the caller's paid order for that target
     * is taken; otherwise orderId is an order's own id.
     */
    private Object orderDetail(BackendStub.Call call) {
        long orderId = call.num("orderId", -1);
        String kind = call.str("targetType");
        JsonObject order = null;
        for (JsonElement e : stub.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsLong() != userId(call)) continue;
            boolean sameKind = kind == null || kind.isEmpty() || kind.equals("0") || ofKind(o.get("targetType").getAsInt(), kind);
            if (sameKind && o.get("targetId").getAsLong() == orderId && o.get("state").getAsInt() == 1) order = o;
        }
        if (order == null) {
            JsonObject o = stub.find("orders", "id", String.valueOf(orderId));
            if (o != null && o.get("userId").getAsLong() == userId(call)) order = o;
        }
        if (order == null) throw new BackendStub.ApiError("订单不存在");
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "amount", "body", "createdDate", "mobile", "originalAmount", "outTradeNo",
                "paidDate", "payDate", "prepayId", "purchaseAmount", "remark", "state", "targetId", "targetType", "payWayType",
                "title", "transactionId"}) {
            d.add(key, order.get(key));
        }
        d.add("targetName", order.get("title"));
        d.addProperty("thumb", url(text(order, "thumb")));
        d.add("createdBy", order.get("userId"));
        d.add("ownerId", order.get("userId"));
        d.add("lastModifiedBy", order.get("userId"));
        d.addProperty("lastModifiedDate", time(order, "payDate") != 0 ? time(order, "payDate") : time(order, "createdDate"));
        d.addProperty("type", 10);
        return d;
    }

    private Object notifications(BackendStub.Call call) {
        String type = call.str("type");
        String nid = call.str("nid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : stub.table("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("userId").getAsLong() != userId(call)) continue;
            if (type != null && !type.isEmpty() && n.get("type").getAsInt() != (int) Double.parseDouble(type)) continue;
            if (nid != null && !nid.isEmpty() && !n.get("id").getAsString().equals(nid)) continue;
            found.add(n);
        }
        found.sort((a, b) -> Long.compare(b.get("createdDate").getAsLong(), a.get("createdDate").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject n : found) {
            JsonObject bean = new JsonObject();
            for (String key : new String[] {"id", "type", "title", "data", "createdDate", "readTime", "module", "param"}) {
                bean.add(key, n.get(key));
            }
            list.add(bean);
        }
        return stub.page(list, call);
    }

    private Object notificationRead(BackendStub.Call call) {
        JsonObject n = stub.find("notifications", "id", String.valueOf(call.num("id", -1)));
        if (n == null || n.get("userId").getAsLong() != userId(call)) throw new BackendStub.ApiError("消息不存在");
        if (n.get("readTime") == null || n.get("readTime").isJsonNull()) n.addProperty("readTime", System.currentTimeMillis());
        return true;
    }

    private Object unreadCount(BackendStub.Call call) {
        int system = 0, interact = 0;
        for (JsonElement e : stub.table("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("userId").getAsLong() != userId(call) || n.get("readTime") != null && !n.get("readTime").isJsonNull()) continue;
            if (n.get("type").getAsInt() == 1) system++;
            else interact++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", system + interact);
        d.addProperty("system", system);
        d.addProperty("interact", interact);
        return d;
    }

    private Object feedback(BackendStub.Call call) {
        String type = call.str("type");
        if (!"advice".equals(type) && !"feedback".equals(type)) throw new BackendStub.ApiError("参数错误 type");
        String content = call.str("content");
        if (content == null || content.trim().isEmpty()) throw new BackendStub.ApiError("请输入反馈内容");
        if (content.length() > 500) throw new BackendStub.ApiError("反馈内容不能超过500字");
        JsonObject f = new JsonObject();
        f.addProperty("id", stub.nextId("feedbacks"));
        f.add("userId", call.user.get("id"));
        f.addProperty("type", type);
        f.addProperty("content", content.trim());
        f.addProperty("contact", call.str("contact") == null ? "" : call.str("contact"));
        f.addProperty("time", System.currentTimeMillis());
        stub.table("feedbacks").add(f);
        return true;
    }
}
