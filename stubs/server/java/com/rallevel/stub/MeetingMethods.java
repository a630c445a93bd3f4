// Part of the backend stand-in: meeting plans, rooms and user signatures.
package com.rallevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class MeetingMethods {

    /** Plan states as the app reads them: 1 not started (or on), anything else ended. */
    private static final int OPEN = 1;
    private static final int ENDED = 2;

    private final BackendStub stub;

    private MeetingMethods(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        MeetingMethods m = new MeetingMethods(stub);
        m.settleSeedTimes();
        stub.register("queryRTCPlan", true, m::queryPlans);
        stub.register("rtcPlanDetail", true, m::planDetail);
        stub.register("createRTCPlan", true, m::createPlan);
        stub.register("editRTCPlan", true, m::editPlan);
        stub.register("removeTCPlan", true, m::removePlan);
        stub.register("createRTCRoom", true, m::createRoom);
        stub.register("enterRTCRoom", true, m::enterRoom);
        stub.register("leaveRTCRoom", true, m::leaveRoom);
        stub.register("getUserSig", true, m::userSig);
    }

    /** Seed plans are written with startIn / lengthMinutes (minutes from the start): made absolute once. */
    private void settleSeedTimes() {
        long now = System.currentTimeMillis() / 60000 * 60000;
        for (JsonElement e : stub.table("rtcPlans")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("startIn")) {
                long start = now + p.remove("startIn").getAsLong() * 60000;
                p.addProperty("startDateTime", start);
                p.addProperty("endDateTime", start + p.remove("lengthMinutes").getAsLong() * 60000);
            }
        }
    }

    // ---- plans ----

    private Object queryPlans(BackendStub.Call call) {
        long userId = userId(call);
        List<JsonObject> plans = new ArrayList<>();
        for (JsonElement e : stub.table("rtcPlans")) {
            JsonObject p = e.getAsJsonObject();
            if (CourseMethods.num(p, "ownerId") == userId) plans.add(p);
        }
        // the coming ones by start time, then the ended ones latest first
        plans.sort(Comparator.comparingInt((JsonObject p) -> status(p) == OPEN ? 0 : 1)
                .thenComparingLong(p -> status(p) == OPEN ? CourseMethods.num(p, "startDateTime")
                        : -CourseMethods.num(p, "startDateTime")));
        JsonArray all = new JsonArray();
        for (JsonObject p : plans) all.add(planEntity(p));
        return stub.page(all, call);
    }

    private Object planDetail(BackendStub.Call call) {
        return planEntity(ownPlan(call));
    }

    private Object createPlan(BackendStub.Call call) {
        JsonObject p = new JsonObject();
        p.addProperty("id", stub.nextId("rtcPlans"));
        p.addProperty("ownerId", userId(call));
        readPlan(call, p);
        JsonObject room = newRoom(userId(call));
        room.add("planId", p.get("id"));
        p.addProperty("roomId", Long.parseLong(room.get("code").getAsString()));
        stub.table("rtcPlans").add(p);
        applyToRoom(p, room);
        return planEntity(p);
    }

    private Object editPlan(BackendStub.Call call) {
        JsonObject p = ownPlan(call);
        if (status(p) != OPEN) throw new BackendStub.ApiError("会议已结束，不能修改");
        readPlan(call, p);
        JsonObject room = stub.find("rtcRooms", "code", String.valueOf(CourseMethods.num(p, "roomId")));
        if (room != null) applyToRoom(p, room);
        return planEntity(p);
    }

    private Object removePlan(BackendStub.Call call) {
        JsonObject p = ownPlan(call);
        stub.table("rtcPlans").remove(p);
        JsonObject room = stub.find("rtcRooms", "code", String.valueOf(CourseMethods.num(p, "roomId")));
        if (room != null) room.addProperty("closed", true);
        return true;
    }

    /** The fields createRTCPlan and editRTCPlan send, checked as the schedule screen checks them. */
    private void readPlan(BackendStub.Call call, JsonObject p) {
        String name = call.str("name") == null ? "" : call.str("name").trim();
        if (name.isEmpty()) throw new BackendStub.ApiError("请输入会议主题");
        if (name.length() > 30) throw new BackendStub.ApiError("会议主题不能超过30个字");
        long start = call.num("startDate", 0);
        long end = call.num("endDate", 0);
        if (start <= 0) throw new BackendStub.ApiError("请选择开始时间");
        if (end <= 0) throw new BackendStub.ApiError("请选择结束时间");
        // the screen sends whole minutes, checked against its own clock
        if (start < System.currentTimeMillis() - 5 * 60000) throw new BackendStub.ApiError("开始时间不能早于当前时间");
        if (end <= start) throw new BackendStub.ApiError("结束时间必须晚于开始时间");
        if (end - start > 24L * 3600 * 1000) throw new BackendStub.ApiError("会议时长不能超过24小时");
        String password = call.str("password");
        if (password != null && !password.matches("\\d{4,6}")) throw new BackendStub.ApiError("密码应为4~6位数字");
        p.addProperty("name", name);
        p.addProperty("startDateTime", start);
        p.addProperty("endDateTime", end);
        p.addProperty("calendarStatus", flag(call, "calendarStatus"));
        p.addProperty("password", password == null ? "" : password);
        p.addProperty("soundStatus", flag(call, "soundStatus"));
        p.addProperty("watermarkStatus", flag(call, "watermarkStatus"));
    }

    private static long flag(BackendStub.Call call, String key) {
        long v = call.num(key, 0);
        if (v != 0 && v != 1) throw new BackendStub.ApiError("参数错误 " + key);
        return v;
    }

    private static void applyToRoom(JsonObject p, JsonObject room) {
        room.add("password", p.get("password"));
        room.add("soundStatus", p.get("soundStatus"));
        room.add("watermarkStatus", p.get("watermarkStatus"));
    }

    private JsonObject ownPlan(BackendStub.Call call) {
        JsonObject p = stub.find("rtcPlans", "id", String.valueOf(call.num("id", 0)));
        if (p == null || CourseMethods.num(p, "ownerId") != userId(call)) throw new BackendStub.ApiError("会议不存在");
        return p;
    }

    private static int status(JsonObject p) {
        return System.currentTimeMillis() <= CourseMethods.num(p, "endDateTime") ? OPEN : ENDED;
    }

    /** MeetingPlanEntity. */
    private static JsonObject planEntity(JsonObject p) {
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "roomId", "startDateTime", "endDateTime", "calendarStatus", "soundStatus",
                "watermarkStatus"}) {
            d.addProperty(key, CourseMethods.num(p, key));
        }
        d.addProperty("name", CourseMethods.str(p, "name"));
        String password = CourseMethods.str(p, "password");
        d.addProperty("password", password == null || password.isEmpty() ? null : password);
        d.addProperty("status", status(p));
        return d;
    }

    // ---- rooms ----

    private Object createRoom(BackendStub.Call call) {
        JsonObject room = newRoom(userId(call));
        room.getAsJsonArray("members").add(userId(call));
        JsonObject info = new JsonObject();
        info.add("code", room.get("code"));
        info.addProperty("ownerId", String.valueOf(userId(call)));
        return info;
    }

    /** A new room with a free 9-digit number (the video room reads it as an Int). */
    private JsonObject newRoom(long ownerId) {
        String code;
        do {
            code = String.valueOf(100000000 + stub.random.nextInt(900000000));
        } while (stub.find("rtcRooms", "code", code) != null);
        JsonObject room = new JsonObject();
        room.addProperty("code", code);
        room.addProperty("ownerId", ownerId);
        room.addProperty("password", "");
        room.addProperty("soundStatus", 0);
        room.addProperty("watermarkStatus", 0);
        room.add("members", new JsonArray());
        room.addProperty("closed", false);
        stub.table("rtcRooms").add(room);
        return room;
    }

    /** A room that can be entered: known, not closed, and its plan (if any) not over. */
    private JsonObject openRoom(BackendStub.Call call) {
        String code = call.required("roomId").trim();
        JsonObject room = stub.find("rtcRooms", "code", code);
        if (room == null) throw new BackendStub.ApiError("会议号不存在");
        if (room.get("closed").getAsBoolean()) throw new BackendStub.ApiError("会议已结束");
        if (room.has("planId")) {
            JsonObject plan = stub.find("rtcPlans", "id", room.get("planId").getAsString());
            if (plan == null || status(plan) != OPEN) throw new BackendStub.ApiError("会议已结束");
        }
        return room;
    }

    /** RoomEntity; the password goes with it and the join screen checks it (the app sends none). */
    private Object enterRoom(BackendStub.Call call) {
        JsonObject room = openRoom(call);
        long userId = userId(call);
        JsonArray members = room.getAsJsonArray("members");
        boolean in = false;
        for (JsonElement e : members) in |= e.getAsLong() == userId;
        if (!in) members.add(userId);
        JsonObject d = new JsonObject();
        d.add("code", room.get("code"));
        d.addProperty("ownerId", CourseMethods.num(room, "ownerId"));
        String password = CourseMethods.str(room, "password");
        d.addProperty("password", password == null || password.isEmpty() ? null : password);
        d.addProperty("soundStatus", CourseMethods.num(room, "soundStatus"));
        d.addProperty("watermarkStatus", CourseMethods.num(room, "watermarkStatus"));
        return d;
    }

    /** Leaves the room; an instant room closes when its last member has left. */
    private Object leaveRoom(BackendStub.Call call) {
        String code = call.required("roomId").trim();
        JsonObject room = stub.find("rtcRooms", "code", code);
        if (room == null) throw new BackendStub.ApiError("会议号不存在");
        long userId = userId(call);
        JsonArray members = room.getAsJsonArray("members");
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).getAsLong() == userId) members.remove(i);
        }
        if (!room.has("planId") && members.size() == 0) room.addProperty("closed", true);
        return true;
    }

    /** The user's signature for the video room: a plain string bound to user, room and expiry. */
    private Object userSig(BackendStub.Call call) {
        JsonObject room = openRoom(call);
        long expire = System.currentTimeMillis() / 1000 + 24 * 3600;
        String body = userId(call) + ":" + room.get("code").getAsString() + ":" + expire;
        return "sig." + expire + "." + CourseMethods.sha256(body);
    }

    // ---- test helpers: what the stand-in kept ----

    /** A copy of the room with that number, or null. */
    public static JsonObject room(BackendStub stub, String code) {
        synchronized (stub) {
            JsonObject room = stub.find("rtcRooms", "code", code);
            return room == null ? null : room.deepCopy();
        }
    }

    /** A copy of the plan with that id, or null once it is cancelled. */
    public static JsonObject plan(BackendStub stub, long id) {
        synchronized (stub) {
            JsonObject p = stub.find("rtcPlans", "id", String.valueOf(id));
            return p == null ? null : p.deepCopy();
        }
    }

    private static long userId(BackendStub.Call call) {
        return call.user.get("id").getAsLong();
    }
}
