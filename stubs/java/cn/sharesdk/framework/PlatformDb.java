// Stand-in for ShareSDK's PlatformDb (share and sign-in cloud service, not available here): a plain stand-in, the signed-in account of one platform.
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    /**
     * Kept in memory only in this stub, whereas ShareSDK stores a platform's account so it
     * survives restarts.
     */
    private final Map<String, String> fields = new HashMap<>();

    public synchronized String get(String key) {
        return fields.get(key);
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public String getToken() {
        return get("token");
    }

    public long getExpiresIn() {
        return parseLong(get("expiresIn"));
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserName() {
        return get("nickname");
    }

    public synchronized boolean isValid() {
        if (TextUtils.isEmpty(getToken())) return false;
        long expiresTime = parseLong(get("expiresTime"));
        return expiresTime == 0 || System.currentTimeMillis() < expiresTime;
    }

    public synchronized void removeAccount() {
        fields.clear();
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
