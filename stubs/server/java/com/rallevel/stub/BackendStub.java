// Stand-in for the app's backend (its one gateway and its socket.io events), for tests and the start command:
// it listens on 127.0.0.1 only, keeps its state in memory, seeded from stubs/server/data.json.
package com.rallevel.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendStub {

    /** Code of a request whose session is missing or no longer valid (the app logs out). */
    public static final int SESSION_INVALID = 18;

    /** A failed request as the backend answers it: a code other than 1, with its message. */
    public static final class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public ApiError(String msg) {
            this(0, msg);
        }
    }

    /** One request: the method's parameters and, once checked, the caller's session and user. */
    public static final class Call {
        public final String method;
        public final JsonObject params;
        public final Map<String, byte[]> files;
        public final String token;
        public JsonObject user;

        Call(String method, JsonObject params, Map<String, byte[]> files, String token) {
            this.method = method;
            this.params = params;
            this.files = files;
            this.token = token;
        }

        public String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public String required(String key) {
            String v = str(key);
            if (v == null || v.trim().isEmpty()) throw new ApiError("缺少参数 " + key);
            return v;
        }

        public long num(String key, long def) {
            String v = str(key);
            if (v == null || v.isEmpty()) return def;
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError("参数错误 " + key);
            }
        }
    }

    public interface Method {
        Object call(Call call);
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final JsonObject db;
    final File filesDir;
    final Map<String, Method> methods = new HashMap<>();
    /** Files made from the data: name -> the page for the request's query (null where there is none). */
    final Map<String, java.util.function.Function<String, String>> pages = new HashMap<>();
    /** Methods that need no session. */
    final Set<String> open = new HashSet<>();
    /** token -> user id; a user's newer login ends its older sessions. */
    final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** mobile|action -> the last code issued. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, SocketIOClient> sockets = new ConcurrentHashMap<>();
    final Random random = new Random();

    private HttpServer http;
    private SocketIOServer socketServer;

    private BackendStub(File dataFile) throws IOException {
        db = read(dataFile);
        // each area's seed data beside it: stubs/server/data/<area>.json, merged key by key
        File[] areas = new File(dataFile.getParentFile(), "data").listFiles((dir, name) -> name.endsWith(".json"));
        if (areas != null) {
            java.util.Arrays.sort(areas);
            for (File area : areas) {
                for (Map.Entry<String, JsonElement> e : read(area).entrySet()) {
                    JsonElement had = db.get(e.getKey());
                    // a table two areas seed holds the rows of both
                    if (had != null && had.isJsonArray() && e.getValue().isJsonArray()) {
                        had.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                    } else {
                        db.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        filesDir = new File(dataFile.getParentFile(), "files");
        LoginMethods.register(this);
        CourseMethods.register(this);
        LiveMethods.register(this);
        MeetingMethods.register(this);
        ExamMethods.register(this);
        LearnMethods.register(this);
        CaseMethods.register(this);
        ReportMethods.register(this);
        MineMethods.register(this);
        PayMethods.register(this);
    }

    private static JsonObject read(File file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Starts the stand-in on 127.0.0.1, HTTP and socket.io each on a free port. */
    public static BackendStub start() throws IOException {
        File data = new File(System.getProperty("stub.data", "stubs/server/data.json"));
        BackendStub stub = new BackendStub(data);
        stub.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.http.createContext("/", stub::handle);
        stub.http.start();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(freePort());
        stub.socketServer = new SocketIOServer(config);
        stub.socketServer.addConnectListener(client -> {
            String token = client.getHandshakeData().getSingleUrlParam("token");
            if (token != null) stub.sockets.put(token, client);
        });
        stub.socketServer.addDisconnectListener(client -> stub.sockets.values().remove(client));
        LiveMethods.registerSocket(stub, stub.socketServer);
        stub.socketServer.start();
        return stub;
    }

    public void stop() {
        if (socketServer != null) socketServer.stop();
        if (http != null) http.stop(0);
    }

    /** The gateway address, as the app's app_host setting takes it. */
    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    /** The socket.io address, as the app's ws_host setting takes it. */
    public String hostUrl() {
        return "http://127.0.0.1:" + socketServer.getConfiguration().getPort();
    }

    /** The address of a file served from stubs/server/files. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
    }

    /** The last SMS code issued for this mobile and action (what the user would read on the phone). */
    public String smsCode(String mobile, String action) {
        return smsCodes.get(mobile + "|" + action);
    }

    public void register(String name, boolean needsSession, Method method) {
        methods.put(name, method);
        if (!needsSession) open.add(name);
    }

    // ---- state helpers ----

    JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    long nextId(String table) {
        long max = 0;
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id")) max = Math.max(max, o.get("id").getAsLong());
        }
        return max + 1;
    }

    /** One page of the list as ListResponse reads it (pageNum from 1, pageSize default 10). */
    JsonObject page(JsonArray all, Call call) {
        int size = (int) Math.max(1, call.num("pageSize", 10));
        int current = (int) Math.max(1, call.num("pageNum", 1));
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) records.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("current", current);
        page.addProperty("size", size);
        page.addProperty("total", all.size());
        page.addProperty("pages", (all.size() + size - 1) / size);
        page.addProperty("searchCount", true);
        page.add("records", records);
        return page;
    }

    /** Opens a session for the user: older sessions of the same account end, and their sockets are told. */
    String openSession(JsonObject user) {
        long userId = user.get("id").getAsLong();
        String token = UUID.randomUUID().toString().replace("-", "");
        for (Map.Entry<String, Long> s : new HashMap<>(sessions).entrySet()) {
            if (s.getValue() == userId) {
                sessions.remove(s.getKey());
                SocketIOClient old = sockets.get(s.getKey());
                if (old != null) old.sendEvent("onUserLogin", String.valueOf(userId));
            }
        }
        sessions.put(token, userId);
        return token;
    }

    JsonObject userOf(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : find("users", "id", String.valueOf(id));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                File f = new File(filesDir, path.substring("/files/".length()));
                String page;
                synchronized (this) {
                    page = pages.containsKey(f.getName()) ? pages.get(f.getName()).apply(ex.getRequestURI().getQuery()) : null;
                }
                if (page != null) {
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                } else if (!f.isFile() || !f.getCanonicalPath().startsWith(filesDir.getCanonicalPath())) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject envelope;
            Map<String, byte[]> files = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                envelope = Multipart.parse(body, type, files);
            } else {
                envelope = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            JsonElement rp = envelope.get("requestParameter");
            JsonObject params = rp == null || rp.isJsonNull() ? new JsonObject()
                    : rp.isJsonObject() ? rp.getAsJsonObject()
                    : new JsonParser().parse(rp.getAsString()).getAsJsonObject();
            String method = envelope.has("method") ? envelope.get("method").getAsString() : "";
            Call call = new Call(method, params, files, ex.getRequestHeaders().getFirst("token"));
            send(ex, 200, "application/json; charset=utf-8", answer(call).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    String answer(Call call) {
        JsonObject out = new JsonObject();
        out.addProperty("timestamp", System.currentTimeMillis());
        out.addProperty("requestId", UUID.randomUUID().toString());
        Method method = methods.get(call.method);
        try {
            if (method == null) throw new ApiError(404, "未知接口 " + call.method);
            call.user = userOf(call.token);
            if (call.user == null && !open.contains(call.method)) {
                throw new ApiError(SESSION_INVALID, "登录已失效，请重新登录");
            }
            Object data;
            synchronized (this) {
                data = method.call(call);
            }
            out.addProperty("code", 1);
            out.addProperty("msg", "success");
            out.add("data", gson.toJsonTree(data));
        } catch (ApiError e) {
            out.addProperty("code", e.code);
            out.addProperty("msg", e.getMessage());
            out.add("data", null);
        }
        return gson.toJson(out);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }
}
