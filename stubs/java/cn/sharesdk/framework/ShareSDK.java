// Stand-in for ShareSDK (share and sign-in cloud service, not available here): a plain stand-in that hands out the platforms and holds the accounts a test signs in with.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();
    private static final Map<String, Map<String, String>> accounts = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * The account the sign-in service answers for this platform: token, expiresIn (seconds),
     * nickname, avatar url, and extra fields read through PlatformDb.get (for Wechat "openid",
     * "refresh_token", "unionid"). A null token means no account: signing in then fails.
     */
    public static synchronized void setAccount(String platformName, String token, long expiresIn, String userName,
                                               String userIcon, Map<String, String> extra) {
        if (token == null) {
            accounts.remove(platformName);
            return;
        }
        Map<String, String> fields = new HashMap<>();
        if (extra != null) fields.putAll(extra);
        fields.put("token", token);
        fields.put("expiresIn", String.valueOf(expiresIn));
        if (userName != null) fields.put("nickname", userName);
        if (userIcon != null) fields.put("icon", userIcon);
        accounts.put(platformName, fields);
    }

    static synchronized Map<String, String> getAccount(String platformName) {
        Map<String, String> fields = accounts.get(platformName);
        return fields == null ? null : new HashMap<>(fields);
    }
}
