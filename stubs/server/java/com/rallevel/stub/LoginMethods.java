// Part of the backend stand-in: start-up settings, SMS codes, the logins, tenants and the session check.
package com.rallevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginMethods {

    private final BackendStub stub;
    /** sessionId handed out with a several-tenant answer -> user id, until a tenant is chosen. */
    private final Map<String, Long> pendingTenant = new ConcurrentHashMap<>();

    private LoginMethods(BackendStub stub) {
        this.stub = stub;
    }

    /** Test-only: whether the app's socket.io connection of this session is open. */
    public static boolean socketOpen(BackendStub stub, String sessionId) {
        return sessionId != null && stub.sockets.containsKey(sessionId);
    }

    /** Test-only: the build the versionInfo answer offers, and whether it must be installed. */
    public static void setVersion(BackendStub stub, int buildVersion, boolean force) {
        JsonObject android = stub.db.getAsJsonObject("versionInfo").getAsJsonObject("Android");
        android.addProperty("buildVersion", buildVersion);
        android.addProperty("forceUpdate", force ? 1 : 0);
    }

    static void register(BackendStub stub) {
        LoginMethods m = new LoginMethods(stub);
        stub.register("bootstrapper", false, call -> stub.db.get("bootstrap"));
        stub.register("versionInfo", false, call -> {
            // the update's apk is one of the stand-in's files: answer its address on this machine
            JsonObject version = stub.db.getAsJsonObject("versionInfo").deepCopy();
            JsonObject android = version.getAsJsonObject("Android");
            String url = android.get("updateUrl").getAsString();
            if (!url.isEmpty() && !url.startsWith("http")) android.addProperty("updateUrl", stub.fileUrl(url));
            return version;
        });
        stub.register("smsVerificationCode", false, m::sendSmsCode);
        stub.register("mobileLogin", false, m::mobileLogin);
        stub.register("employeeLogin", false, m::employeeLogin);
        stub.register("guestLogin", false, m::guestLogin);
        stub.register("corpLogin", false, m::corpLogin);
        stub.register("wxLogin", false, m::wxLogin);
        stub.register("wxAppRegister", false, m::wxAppRegister);
        stub.register("sessionCheck", true, call -> true);
        stub.register("logout", true, call -> {
            stub.sessions.remove(call.token);
            return null;
        });
    }

    private Object sendSmsCode(BackendStub.Call call) {
        String mobile = call.required("mobile");
        String action = call.required("action");
        if (!mobile.matches("1\\d{10}")) throw new BackendStub.ApiError("手机号格式不正确");
        if (!action.matches("login|update_mobile|bind_wechat")) throw new BackendStub.ApiError("参数错误 action");
        stub.smsCodes.put(mobile + "|" + action, String.format("%04d", stub.random.nextInt(10000)));
        return null;
    }

    private void checkCode(String mobile, String action, String vcode) {
        String issued = stub.smsCodes.get(mobile + "|" + action);
        if (issued == null || !issued.equals(vcode)) throw new BackendStub.ApiError("验证码错误");
        stub.smsCodes.remove(mobile + "|" + action);
    }

    private Object mobileLogin(BackendStub.Call call) {
        String mobile = call.required("mobile");
        checkCode(mobile, "login", call.required("vcode"));
        JsonObject user = stub.find("users", "mobile", mobile);
        if (user == null) throw new BackendStub.ApiError("该手机号未开通账号");
        return loginAnswer(user);
    }

    private Object employeeLogin(BackendStub.Call call) {
        JsonObject user = stub.find("users", "empno", call.required("empno"));
        if (user == null || !user.get("pwd").getAsString().equals(call.required("pwd"))) {
            throw new BackendStub.ApiError("工号或密码错误");
        }
        return loginAnswer(user);
    }

    private Object guestLogin(BackendStub.Call call) {
        String uid = call.required("uid");
        JsonObject user = stub.find("users", "guestUid", uid);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", stub.nextId("users"));
            user.addProperty("guestUid", uid);
            user.addProperty("nickname", "游客");
            user.addProperty("userType", 0);
            user.add("corps", new JsonArray());
            stub.table("users").add(user);
        }
        return loginAnswer(user);
    }

    private Object corpLogin(BackendStub.Call call) {
        String sessionId = call.required("sessionId");
        Long userId = pendingTenant.get(sessionId);
        JsonObject user = userId == null ? null : stub.find("users", "id", String.valueOf(userId));
        if (user == null) throw new BackendStub.ApiError("请重新登录");
        String mobile = call.str("mobile");
        if (mobile != null && user.has("mobile") && !mobile.equals(user.get("mobile").getAsString())) {
            throw new BackendStub.ApiError("请重新登录");
        }
        JsonObject corp = corpOf(user, call.num("corpId", -1));
        if (corp == null) throw new BackendStub.ApiError("没有该企业的账号");
        pendingTenant.remove(sessionId);
        return userInfo(user, corp, 1, stub.openSession(user));
    }

    private Object wxLogin(BackendStub.Call call) {
        call.required("accessToken");
        JsonObject user = stub.find("users", "unionId", call.required("unionId"));
        if (user == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 3);
            answer.addProperty("message", "该微信尚未绑定手机号");
            answer.addProperty("unionId", call.str("unionId"));
            return answer;
        }
        return loginAnswer(user);
    }

    private Object wxAppRegister(BackendStub.Call call) {
        String mobile = call.required("mobile");
        checkCode(mobile, "bind_wechat", call.required("vcode"));
        String unionId = call.required("unionId");
        JsonObject user = stub.find("users", "mobile", mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", stub.nextId("users"));
            user.addProperty("mobile", mobile);
            user.addProperty("userType", 0);
            user.add("corps", new JsonArray());
            stub.table("users").add(user);
        }
        user.addProperty("unionId", unionId);
        user.addProperty("openId", call.str("openId"));
        if (call.str("nickname") != null) user.addProperty("nickname", call.str("nickname"));
        if (call.str("avatar") != null) user.addProperty("avatar", call.str("avatar"));
        return loginAnswer(user);
    }

    /** One tenant (or none): logged in at once. Several: code 2 with the list, and a sessionId for corpLogin. */
    private Object loginAnswer(JsonObject user) {
        JsonArray corps = user.has("corps") ? user.getAsJsonArray("corps") : new JsonArray();
        if (corps.size() > 1) {
            String pending = java.util.UUID.randomUUID().toString().replace("-", "");
            pendingTenant.put(pending, user.get("id").getAsLong());
            JsonObject answer = userInfo(user, null, 2, pending);
            JsonArray list = new JsonArray();
            for (JsonElement id : corps) list.add(corpOf(user, id.getAsLong()));
            answer.add("corpList", list);
            return answer;
        }
        JsonObject corp = corps.size() == 1 ? corpOf(user, corps.get(0).getAsLong()) : null;
        return userInfo(user, corp, 1, stub.openSession(user));
    }

    private JsonObject corpOf(JsonObject user, long corpId) {
        if (!user.has("corps")) return null;
        for (JsonElement id : user.getAsJsonArray("corps")) {
            if (id.getAsLong() == corpId) return stub.find("corps", "corpId", String.valueOf(corpId));
        }
        return null;
    }

    /** The certification's end: the user's own, else the company's; none where the seed has none. */
    static void expireDate(JsonObject info, JsonObject user, JsonObject corp) {
        if (user.has("expireDate")) {
            info.add("expireDate", user.get("expireDate"));
        } else if (corp != null && corp.has("expireDate")) {
            info.add("expireDate", corp.get("expireDate"));
        }
    }

    /** WuUserInfo as the app reads it. */
    JsonObject userInfo(JsonObject user, JsonObject corp, int code, String sessionId) {
        JsonObject info = new JsonObject();
        info.addProperty("code", code);
        info.addProperty("sessionId", sessionId);
        info.addProperty("userId", user.get("id").getAsLong());
        for (String key : new String[] {"mobile", "nickname", "avatar", "unionId", "userType", "coin"}) {
            if (user.has(key)) info.add(key, user.get(key));
        }
        expireDate(info, user, corp);
        if (corp != null) {
            info.add("corpId", corp.get("corpId"));
            info.add("corpName", corp.get("corpName"));
            info.add("corpLogoUrl", corp.get("corpLogoUrl"));
            info.add("companyId", corp.get("corpId"));
            info.add("companyName", corp.get("corpName"));
        }
        return info;
    }
}
