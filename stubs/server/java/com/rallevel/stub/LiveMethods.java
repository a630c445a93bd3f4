// Part of the backend stand-in: lives, live notices and the calendar, chat history and questions, reservations, live passwords, live start and stop.
package com.rallevel.stub;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class LiveMethods {

    /** Live states as the app reads them. */
    static final int ENDED = 1;
    static final int NOT_STARTED = 2;
    static final int LIVE = 3;

    private static final Map<BackendStub, LiveMethods> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendStub stub;
    private SocketIOServer server;
    /** socket session -> the live room it joined. */
    private final Map<UUID, String> joined = new ConcurrentHashMap<>();

    private LiveMethods(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        LiveMethods m = new LiveMethods(stub);
        INSTANCES.put(stub, m);
        m.settleSeedTimes();
        stub.register("liveNoticeQuery", false, m::noticeQuery);
        stub.register("liveQuery", false, m::liveQuery);
        stub.register("myLiveQuery", true, m::myLiveQuery);
        stub.register("liveQueryByNotice", false, m::liveQueryByNotice);
        stub.register("livePasswordValid", true, m::passwordValid);
        stub.register("livePlay", true, m::livePlay);
        stub.register("liveStop", true, m::liveStop);
        stub.register("liveReserve", true, m::liveReserve);
        stub.register("liveChatQuery", true, m::chatQuery);
    }

    /** Seed times are relative to the start (startIn / lengthMinutes, dayOffset, minutesAgo): made absolute once. */
    private void settleSeedTimes() {
        long now = System.currentTimeMillis();
        for (JsonElement e : stub.table("lives")) {
            JsonObject live = e.getAsJsonObject();
            if (live.has("startIn")) {
                long start = (now + live.remove("startIn").getAsLong() * 60000) / 60000 * 60000;
                live.addProperty("start", start);
                live.addProperty("end", start + live.remove("lengthMinutes").getAsLong() * 60000);
            }
        }
        for (JsonElement e : stub.table("liveNotices")) {
            JsonObject n = e.getAsJsonObject();
            if (n.has("dayOffset")) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, n.remove("dayOffset").getAsInt());
                cal.set(Calendar.HOUR_OF_DAY, 19);
                cal.set(Calendar.MINUTE, 30);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                n.addProperty("noticeDate", cal.getTimeInMillis());
            }
        }
        for (JsonElement e : stub.table("liveChats")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("minutesAgo")) c.addProperty("createDate", now - c.remove("minutesAgo").getAsLong() * 60000);
        }
    }

    // ---- state ----

    /** 1 ended, 2 not started, 3 live: a host's push and stop decide first, then the schedule. */
    static int status(JsonObject live) {
        String state = CourseMethods.str(live, "state");
        if ("stopped".equals(state)) return ENDED;
        if ("publishing".equals(state)) return LIVE;
        long now = System.currentTimeMillis();
        if (now < CourseMethods.num(live, "start")) return NOT_STARTED;
        return now <= CourseMethods.num(live, "end") ? LIVE : ENDED;
    }

    private static String publishAction(JsonObject live) {
        return status(live) == LIVE ? "publish" : null;
    }

    private JsonObject live(long id) {
        JsonObject live = stub.find("lives", "id", String.valueOf(id));
        if (live == null) throw new BackendStub.ApiError("直播不存在");
        return live;
    }

    /** 1 viewer, 2 lecturer, 3 assistant. */
    private static int userType(JsonObject live, JsonObject user) {
        if (user == null || !live.has("hosts")) return 1;
        long userId = user.get("id").getAsLong();
        for (JsonElement e : live.getAsJsonArray("hosts")) {
            JsonObject h = e.getAsJsonObject();
            if (CourseMethods.num(h, "userId") == userId) return (int) CourseMethods.num(h, "userType");
        }
        return 1;
    }

    private boolean bought(JsonObject live, JsonObject user) {
        if (user == null) return false;
        long userId = user.get("id").getAsLong();
        for (JsonElement e : stub.table("purchases")) {
            JsonObject p = e.getAsJsonObject();
            long type = CourseMethods.num(p, "targetType");
            if (CourseMethods.num(p, "userId") == userId && CourseMethods.num(p, "targetId") == CourseMethods.num(live, "id")
                    && (type == 20 || type == 21)) {
                return true;
            }
        }
        return false;
    }

    private boolean open(JsonObject live, JsonObject user) {
        return CourseMethods.num(live, "payType") == 0 || bought(live, user) || userType(live, user) != 1;
    }

    private JsonObject reservation(JsonObject live, JsonObject user) {
        if (user == null) return null;
        for (JsonElement e : stub.table("liveReservations")) {
            JsonObject r = e.getAsJsonObject();
            if (CourseMethods.num(r, "liveId") == CourseMethods.num(live, "id")
                    && CourseMethods.num(r, "userId") == user.get("id").getAsLong()) {
                return r;
            }
        }
        return null;
    }

    private String url(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) return name;
        return stub.fileUrl(name);
    }

    // ---- lists ----

    /** LiveResponse as the live lists read it. */
    private JsonObject liveItem(JsonObject live, JsonObject user) {
        JsonObject item = new JsonObject();
        int status = status(live);
        int userType = userType(live, user);
        item.addProperty("anchorFlag", userType == 2 ? 1 : 0);
        for (String key : new String[] {"id", "cateId", "mode", "liveType", "buyV", "pv", "uv", "ol", "start", "end",
                "liveBackCount"}) {
            item.addProperty(key, CourseMethods.num(live, key));
        }
        item.addProperty("name", CourseMethods.str(live, "name"));
        item.addProperty("description", CourseMethods.str(live, "description"));
        item.addProperty("logoFileUrl", url(CourseMethods.str(live, "logoFileUrl")));
        item.addProperty("logoThumbFileUrl", url(CourseMethods.str(live, "logoFileUrl")));
        item.addProperty("userType", userType);
        item.addProperty("status", status);
        item.addProperty("liveStatus", status);
        item.addProperty("onlinePrice", CourseMethods.num(live, "amount") / 100.0);
        item.addProperty("onSitePrice", 0.0);
        item.addProperty("onSiteAddr", "");
        item.addProperty("startChatTime", CourseMethods.num(live, "start") - 30 * 60000);
        item.addProperty("endChatTime", CourseMethods.num(live, "end"));
        return item;
    }

    /** Live (the home feed's item): the lives still to come or on air first, then the latest ended. */
    static JsonArray homeLives(BackendStub stub, JsonObject user) {
        List<JsonObject> lives = new ArrayList<>();
        for (JsonElement e : stub.table("lives")) lives.add(e.getAsJsonObject());
        lives.sort(Comparator.comparingInt((JsonObject l) -> status(l) == ENDED ? 1 : 0)
                .thenComparingLong(l -> status(l) == ENDED ? -CourseMethods.num(l, "start") : CourseMethods.num(l, "start")));
        LiveMethods m = INSTANCES.get(stub);
        JsonArray list = new JsonArray();
        for (JsonObject live : lives) {
            if (CourseMethods.num(live, "mode") != 1) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "cateId", "buyV", "pv", "uv", "ol", "start", "end"}) {
                item.addProperty(key, CourseMethods.num(live, key));
            }
            item.addProperty("name", CourseMethods.str(live, "name"));
            item.addProperty("description", m.plain(CourseMethods.str(live, "description")));
            item.addProperty("logoFileUrl", m.url(CourseMethods.str(live, "logoFileUrl")));
            item.addProperty("logoThumbFileUrl", m.url(CourseMethods.str(live, "logoFileUrl")));
            item.addProperty("courseChapterId", 0);
            item.addProperty("onlinePrice", CourseMethods.num(live, "amount") / 100.0);
            item.addProperty("onSitePrice", 0.0);
            item.addProperty("status", status(live));
            item.addProperty("over", status(live) == ENDED ? 1 : 0);
            item.addProperty("roomId", String.valueOf(CourseMethods.num(live, "id")));
            list.add(item);
            if (list.size() == 3) break;
        }
        return list;
    }

    private String plain(String html) {
        return html == null ? null : html.replaceAll("<[^>]+>", "");
    }

    private Object liveQuery(BackendStub.Call call) {
        return lives(call, false);
    }

    /** The user's lives: those reserved, bought or hosted; the same order and filters as liveQuery. */
    private Object myLiveQuery(BackendStub.Call call) {
        return lives(call, true);
    }

    private Object lives(BackendStub.Call call, boolean mine) {
        String status = call.str("status");
        if (status != null && !status.matches("[123]")) throw new BackendStub.ApiError("参数错误 status");
        String keyword = call.str("keyword");
        List<JsonObject> lives = new ArrayList<>();
        for (JsonElement e : stub.table("lives")) {
            JsonObject live = e.getAsJsonObject();
            if (mine && reservation(live, call.user) == null && !bought(live, call.user) && userType(live, call.user) == 1) continue;
            if (status != null && status(live) != Integer.parseInt(status)) continue;
            String name = CourseMethods.str(live, "name");
            if (keyword != null && !keyword.trim().isEmpty() && (name == null || !name.contains(keyword.trim()))) continue;
            lives.add(live);
        }
        // on air first, then the coming ones by start time, then the ended ones latest first
        lives.sort(Comparator.comparingInt((JsonObject l) -> status(l) == LIVE ? 0 : status(l) == NOT_STARTED ? 1 : 2)
                .thenComparingLong(l -> status(l) == ENDED ? -CourseMethods.num(l, "start") : CourseMethods.num(l, "start")));
        JsonArray all = new JsonArray();
        for (JsonObject live : lives) all.add(liveItem(live, call.user));
        return stub.page(all, call);
    }

    private Object liveQueryByNotice(BackendStub.Call call) {
        JsonObject notice = stub.find("liveNotices", "id", String.valueOf(call.num("liveNoticeId", 0)));
        if (notice == null) throw new BackendStub.ApiError("直播预告不存在");
        JsonArray list = new JsonArray();
        for (JsonElement id : notice.getAsJsonArray("liveIds")) {
            JsonObject live = stub.find("lives", "id", id.getAsString());
            if (live != null) list.add(liveItem(live, call.user));
        }
        return list;
    }

    /** LiveNoticeResponse: this year's notices by month, M1 … M12, with today's date. */
    private Object noticeQuery(BackendStub.Call call) {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        List<JsonObject> notices = new ArrayList<>();
        for (JsonElement e : stub.table("liveNotices")) notices.add(e.getAsJsonObject());
        notices.sort(Comparator.comparingLong(n -> CourseMethods.num(n, "noticeDate")));
        JsonObject answer = new JsonObject();
        for (int month = 1; month <= 12; month++) answer.add("M" + month, new JsonArray());
        for (JsonObject n : notices) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(CourseMethods.num(n, "noticeDate"));
            if (at.get(Calendar.YEAR) != year) continue;
            JsonObject item = new JsonObject();
            item.add("id", n.get("id"));
            item.add("name", n.get("name"));
            item.add("description", n.get("description"));
            item.add("noticeDate", n.get("noticeDate"));
            JsonArray guests = new JsonArray();
            for (JsonElement g : n.getAsJsonArray("guests")) {
                JsonObject guest = g.getAsJsonObject().deepCopy();
                guest.addProperty("avatarUrl", url(CourseMethods.str(guest, "avatarUrl")));
                guests.add(guest);
            }
            item.add("guests", guests);
            item.addProperty("h5url", url(CourseMethods.str(n, "h5url")));
            answer.getAsJsonArray("M" + (at.get(Calendar.MONTH) + 1)).add(item);
        }
        answer.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()));
        answer.addProperty("year", year);
        return answer;
    }

    // ---- one live ----

    private Object passwordValid(BackendStub.Call call) {
        JsonObject live = live(call.num("liveId", 0));
        String password = call.required("password");
        if (CourseMethods.num(live, "liveType") != 1) return true;
        return password.equals(CourseMethods.str(live, "password"));
    }

    /** LivePlayResponse: the state, bought or not, and the stream addresses for those who may watch. */
    private Object livePlay(BackendStub.Call call) {
        JsonObject live = live(call.num("id", 0));
        JsonObject user = call.user;
        int status = status(live);
        int userType = userType(live, user);
        boolean open = open(live, user);
        long id = CourseMethods.num(live, "id");
        JsonObject d = new JsonObject();
        String stream = "rtmp://127.0.0.1:1935/live/stream-" + id;
        String key = "auth_key=" + CourseMethods.sha256(stream + "|" + user.get("id").getAsString()).substring(0, 16);
        d.addProperty("authRtmpPlayUrl", open ? stream + "?" + key : null);
        d.addProperty("authRtmpPlayUrlLld", open ? stream + "_lld?" + key : null);
        d.addProperty("authRtmpPlayUrlLsd", open ? stream + "_lsd?" + key : null);
        d.addProperty("authRtmpPlayUrlLhd", open ? stream + "_lhd?" + key : null);
        d.addProperty("authRtmpPlayUrlLud", open ? stream + "_lud?" + key : null);
        d.addProperty("authFlvPlayUrl", open ? "http://127.0.0.1:1935/live/stream-" + id + ".flv?" + key : null);
        d.addProperty("authM3u8PlayUrl", open ? "http://127.0.0.1:1935/live/stream-" + id + ".m3u8?" + key : null);
        // only the hosts get the push address
        d.addProperty("authRtmpUrl", userType != 1 ? "rtmp://127.0.0.1:1935/live/stream-" + id + "?push_" + key : null);
        d.addProperty("liveId", id);
        d.addProperty("title", CourseMethods.str(live, "name"));
        d.addProperty("chatRoomId", String.valueOf(id));
        d.add("chatToken", JsonNull.INSTANCE);
        d.addProperty("chatUserId", user.get("id").getAsString());
        d.addProperty("chatRoomInit", true);
        d.addProperty("mode", String.valueOf(CourseMethods.num(live, "mode")));
        d.addProperty("liveType", String.valueOf(CourseMethods.num(live, "liveType")));
        d.addProperty("uv", CourseMethods.num(live, "uv"));
        d.addProperty("questionNum", CourseMethods.num(live, "questionNum"));
        d.addProperty("thumbsUpCount", CourseMethods.num(live, "thumbsUpCount"));
        d.addProperty("description", CourseMethods.str(live, "description"));
        d.addProperty("logoFileUrl", url(CourseMethods.str(live, "logoFileUrl")));
        d.addProperty("logoThumbFileUrl", url(CourseMethods.str(live, "logoFileUrl")));
        d.addProperty("publishAction", publishAction(live));
        d.addProperty("publishTime", live.has("publishTime") ? CourseMethods.str(live, "publishTime") : null);
        d.addProperty("h5Url", url(CourseMethods.str(live, "h5Url")));
        d.addProperty("liveNoticeH5Url", url(CourseMethods.str(live, "liveNoticeH5Url")));
        d.addProperty("liveStatus", status);
        d.addProperty("status", status);
        d.addProperty("isOnlinePay", CourseMethods.num(live, "payType"));
        d.addProperty("isOnsitePay", 0);
        d.addProperty("onlinePrice", CourseMethods.num(live, "amount") / 100.0);
        d.addProperty("onSitePrice", 0.0);
        d.addProperty("payType", CourseMethods.num(live, "payType"));
        d.addProperty("isPay", bought(live, user) ? 1 : 0);
        d.addProperty("amount", CourseMethods.num(live, "amount"));
        d.addProperty("purchaseAmount", CourseMethods.num(live, "purchaseAmount"));
        long amount = CourseMethods.num(live, "amount");
        long purchase = CourseMethods.num(live, "purchaseAmount");
        d.addProperty("isDiscount", purchase > 0 && purchase < amount ? 1 : 0);
        d.addProperty("discount", purchase > 0 && amount > 0 ? (double) purchase / amount : 0.0);
        d.addProperty("isReserve", CourseMethods.num(live, "isReserve"));
        d.addProperty("userType", userType);
        d.addProperty("anchor", userType == 2);
        d.addProperty("start", CourseMethods.num(live, "start"));
        d.addProperty("end", CourseMethods.num(live, "end"));
        long videoId = CourseMethods.num(live, "liveVideoId");
        d.addProperty("liveVideoId", videoId);
        d.add("videoPlayAuth", status == ENDED && videoId != 0 && open
                ? CourseMethods.playAuth("vid-live-" + videoId, user.get("id").getAsLong()) : JsonNull.INSTANCE);
        JsonArray ppt = new JsonArray();
        if (live.has("pdfImages")) {
            int i = 0;
            for (JsonElement page : live.getAsJsonArray("pdfImages")) {
                JsonObject p = new JsonObject();
                p.addProperty("id", id * 100 + (++i));
                p.addProperty("url", url(page.getAsString()));
                ppt.add(p);
            }
        }
        d.add("pdfImageList", ppt);
        JsonObject r = reservation(live, user);
        d.add("liveReservation", r == null ? JsonNull.INSTANCE : r.deepCopy());
        live.addProperty("pv", CourseMethods.num(live, "pv") + 1);
        return d;
    }

    /** The media id of a live's replay, for vodPlayAuthQuery type LIVE_VIDEO. */
    static String replayVideoId(BackendStub stub, JsonObject user, long liveVideoId) {
        LiveMethods m = INSTANCES.get(stub);
        JsonObject live = liveVideoId == 0 ? null : stub.find("lives", "liveVideoId", String.valueOf(liveVideoId));
        if (live == null) throw new BackendStub.ApiError("回放不存在");
        if (status(live) != ENDED) throw new BackendStub.ApiError("直播尚未结束");
        if (!m.open(live, user)) throw new BackendStub.ApiError("请先购买该直播");
        return "vid-live-" + liveVideoId;
    }

    private Object liveStop(BackendStub.Call call) {
        JsonObject live = live(call.num("id", 0));
        if (userType(live, call.user) == 1) throw new BackendStub.ApiError("只有主播可以结束直播");
        if (status(live) == ENDED) throw new BackendStub.ApiError("直播已结束");
        live.addProperty("state", "stopped");
        live.addProperty("end", Math.max(System.currentTimeMillis(), CourseMethods.num(live, "start")));
        roomEvent(live, "onLiveClosed");
        return true;
    }

    private Object liveReserve(BackendStub.Call call) {
        JsonObject live = live(call.num("liveId", 0));
        if (status(live) == ENDED) throw new BackendStub.ApiError("直播已结束，无法预约");
        String mobile = call.required("mobile").trim();
        if (!mobile.matches("1\\d{10}")) throw new BackendStub.ApiError("请输入正确的手机号码");
        String name = call.required("name").trim();
        String company = call.required("companyName").trim();
        String position = call.required("position").trim();
        JsonObject r = reservation(live, call.user);
        if (r == null) {
            r = new JsonObject();
            r.addProperty("id", stub.nextId("liveReservations"));
            r.addProperty("userId", call.user.get("id").getAsLong());
            r.addProperty("liveId", CourseMethods.num(live, "id"));
            r.addProperty("createdDate", System.currentTimeMillis());
            stub.table("liveReservations").add(r);
        }
        r.addProperty("mobile", mobile);
        r.addProperty("name", name);
        r.addProperty("companyName", company);
        r.addProperty("position", position);
        return true;
    }

    /** LiveChatHistory: newest first, older than the id or up to the timestamp given; isAssistant=1 the assistants' only. */
    private Object chatQuery(BackendStub.Call call) {
        JsonObject live = live(call.num("liveId", 0));
        String type = call.str("type") == null ? "chat" : call.str("type");
        if (!type.matches("chat|question")) throw new BackendStub.ApiError("参数错误 type");
        boolean assistant = "1".equals(call.str("isAssistant"));
        long before = call.num("id", 0);
        long until = call.num("timestamp", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : stub.table("liveChats")) {
            JsonObject c = e.getAsJsonObject();
            if (CourseMethods.num(c, "liveId") != CourseMethods.num(live, "id") || !type.equals(CourseMethods.str(c, "type"))) continue;
            if (assistant && CourseMethods.num(c, "userType") != 3) continue;
            if (before != 0 && CourseMethods.num(c, "id") >= before) continue;
            if (until != 0 && CourseMethods.num(c, "createDate") > until) continue;
            list.add(c);
        }
        list.sort(Comparator.comparingLong((JsonObject c) -> CourseMethods.num(c, "id")).reversed());
        JsonArray all = new JsonArray();
        for (JsonObject c : list) all.add(historyMessage(c));
        JsonObject page = stub.page(all, call);
        JsonObject answer = new JsonObject();
        answer.add("records", page.get("records"));
        return answer;
    }

    private JsonObject historyMessage(JsonObject c) {
        JsonObject h = new JsonObject();
        h.add("uid", c.get("id"));
        h.add("userId", c.get("userId"));
        h.add("createDate", c.get("createDate"));
        h.add("message", c.get("message"));
        h.add("username", c.get("username"));
        h.addProperty("avatar", url(CourseMethods.str(c, "avatar")));
        h.add("type", c.get("type"));
        h.add("userType", c.get("userType"));
        h.addProperty("messageType", 1);
        h.add("mobile", JsonNull.INSTANCE);
        return h;
    }

    // ---- host push: test helpers (nothing on the stand-in sees an RTMP push) ----

    /** The host's stream reached the server: the live is on air and its room is told (onLiveStarted). */
    public static void publish(BackendStub stub, long liveId) {
        LiveMethods m = INSTANCES.get(stub);
        synchronized (stub) {
            JsonObject live = m.live(liveId);
            live.addProperty("state", "publishing");
            live.addProperty("publishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            m.roomEvent(live, "onLiveStarted");
        }
    }

    /** The host ended the live from the pusher (its liveStop): the live is over and its room is told (onLiveClosed). */
    public static void stop(BackendStub stub, long liveId) {
        LiveMethods m = INSTANCES.get(stub);
        synchronized (stub) {
            JsonObject live = m.live(liveId);
            if (status(live) == ENDED) throw new BackendStub.ApiError("直播已结束");
            live.addProperty("state", "stopped");
            live.addProperty("end", Math.max(System.currentTimeMillis(), CourseMethods.num(live, "start")));
            m.roomEvent(live, "onLiveClosed");
        }
    }

    // ---- socket.io: the live rooms ----

    /** The live chat room events; called once with the stand-in's socket.io server before it starts. */
    static void registerSocket(BackendStub stub, SocketIOServer server) {
        LiveMethods m = INSTANCES.get(stub);
        m.server = server;
        server.addEventListener("inRoom", Object.class, (client, data, ack) -> m.inRoom(client, String.valueOf(data)));
        server.addEventListener("talk", Map.class, (client, data, ack) -> {
            Map<String, Object> reply = m.say(client, data, "chat");
            if (ack.isAckRequested()) ack.sendAckData(reply == null ? "error" : reply);
        });
        server.addEventListener("question", Map.class, (client, data, ack) -> {
            Map<String, Object> reply = m.say(client, data, "question");
            if (ack.isAckRequested()) ack.sendAckData(reply == null ? "error" : reply);
        });
        server.addEventListener("thumbsUp", Map.class, (client, data, ack) -> m.thumbsUp(client, data));
        server.addDisconnectListener(client -> {
            String room = m.joined.remove(client.getSessionId());
            if (room != null) m.onlineNum(room);
        });
    }

    private JsonObject socketUser(SocketIOClient client) {
        return stub.userOf(client.getHandshakeData().getSingleUrlParam("token"));
    }

    private static String room(long liveId) {
        return "live-" + liveId;
    }

    private int online(String room) {
        return server == null ? 0 : server.getRoomOperations(room).getClients().size();
    }

    private void inRoom(SocketIOClient client, String liveId) {
        synchronized (stub) {
            JsonObject user = socketUser(client);
            JsonObject live = user == null ? null : stub.find("lives", "id", liveId.trim());
            if (live == null) return;
            String room = room(CourseMethods.num(live, "id"));
            String old = joined.put(client.getSessionId(), room);
            if (old != null && !old.equals(room)) client.leaveRoom(old);
            client.joinRoom(room);
            Map<String, Object> msg = message(live, user, "inRoom", "onInRoom", null);
            server.getRoomOperations(room).sendEvent("onInRoom", msg);
            onlineNum(room);
        }
    }

    private void onlineNum(String room) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("onlineUserNum", online(room));
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("message", body);
        msg.put("event", "onlineNum");
        msg.put("roomId", room.substring("live-".length()));
        msg.put("timestamp", System.currentTimeMillis());
        if (server != null) server.getRoomOperations(room).sendEvent("onlineNum", msg);
    }

    /** talk / question {roomId, content}: kept in the chat history, then sent to everyone in the room. */
    private Map<String, Object> say(SocketIOClient client, Map<?, ?> data, String type) {
        synchronized (stub) {
            JsonObject user = socketUser(client);
            Object roomId = data == null ? null : data.get("roomId");
            Object content = data == null ? null : data.get("content");
            JsonObject live = user == null || roomId == null ? null : stub.find("lives", "id", String.valueOf(roomId).trim());
            String text = content == null ? "" : String.valueOf(content).trim();
            if (live == null || text.isEmpty() || text.length() > 200) return null;
            int userType = userType(live, user);
            JsonObject c = new JsonObject();
            c.addProperty("id", stub.nextId("liveChats"));
            c.addProperty("liveId", CourseMethods.num(live, "id"));
            c.add("userId", user.get("id"));
            c.addProperty("username", displayName(user));
            c.addProperty("avatar", CourseMethods.str(user, "avatar"));
            c.addProperty("userType", userType);
            c.addProperty("type", type);
            c.addProperty("message", text);
            c.addProperty("createDate", System.currentTimeMillis());
            stub.table("liveChats").add(c);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("message", text);
            if ("question".equals(type)) {
                live.addProperty("questionNum", CourseMethods.num(live, "questionNum") + 1);
                body.put("questionCount", CourseMethods.num(live, "questionNum"));
            }
            Map<String, Object> msg = message(live, user, type, "question".equals(type) ? "onQuestion" : "onTalk", body);
            msg.put("id", CourseMethods.num(c, "id"));
            server.getRoomOperations(room(CourseMethods.num(live, "id")))
                    .sendEvent("question".equals(type) ? "onQuestion" : "onTalk", msg);
            return msg;
        }
    }

    private void thumbsUp(SocketIOClient client, Map<?, ?> data) {
        synchronized (stub) {
            JsonObject user = socketUser(client);
            Object liveId = data == null ? null : data.get("liveId");
            JsonObject live = user == null || liveId == null ? null : stub.find("lives", "id", String.valueOf(liveId).trim());
            if (live == null) return;
            long n;
            try {
                n = Long.parseLong(String.valueOf(data.get("thumbsUpNum")).trim());
            } catch (NumberFormatException e) {
                return;
            }
            if (n <= 0 || n > 1000) return;
            live.addProperty("thumbsUpCount", CourseMethods.num(live, "thumbsUpCount") + n);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("thumbsUpNum", n);
            body.put("thumbsUpCount", CourseMethods.num(live, "thumbsUpCount"));
            server.getRoomOperations(room(CourseMethods.num(live, "id")))
                    .sendEvent("onThumbsUp", message(live, user, "thumbsUp", "onThumbsUp", body));
        }
    }

    /** Sends a live's state change (onLiveStarted, onLivePublishDone, onLiveClosed) to its room. */
    private void roomEvent(JsonObject live, String event) {
        if (server == null) return;
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("event", event);
        msg.put("roomId", String.valueOf(CourseMethods.num(live, "id")));
        msg.put("status", status(live));
        msg.put("timestamp", System.currentTimeMillis());
        server.getRoomOperations(room(CourseMethods.num(live, "id"))).sendEvent(event, msg);
    }

    /** Message as the live screens parse it. */
    private Map<String, Object> message(JsonObject live, JsonObject user, String type, String event, Map<String, Object> body) {
        Map<String, Object> content = body == null ? new LinkedHashMap<>() : body;
        String room = room(CourseMethods.num(live, "id"));
        content.put("onlineUserNum", online(room));
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("message", content);
        msg.put("username", displayName(user));
        msg.put("uid", user.get("id").getAsLong());
        msg.put("id", 0);
        msg.put("timestamp", System.currentTimeMillis());
        msg.put("type", type);
        msg.put("event", event);
        msg.put("avatar", CourseMethods.str(user, "avatar"));
        msg.put("roomId", String.valueOf(CourseMethods.num(live, "id")));
        msg.put("userType", userType(live, user));
        return msg;
    }

    private static String displayName(JsonObject user) {
        String nickname = CourseMethods.str(user, "nickname");
        return nickname == null || nickname.isEmpty() ? "学员" + user.get("id").getAsString() : nickname;
    }
}
