// Stand-in for ShareSDK's Platform (share and sign-in cloud service, not available here): a plain stand-in that signs in with the account ShareSDK holds and answers its listener on the main looper.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imagePath;
        private String imageUrl;
        private Bitmap imageData;
        private String url;
        private String comment;
        private String site;
        private String siteUrl;
        private int shareType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** The client app is taken as installed. */
    public boolean isClientValid() {
        // Always true in this stub, unlike ShareSDK, which reports whether the platform's client
        // app is installed on the device.
        return true;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Signs in from the account set through ShareSDK.setAccount without any login screen, unlike
     * ShareSDK, which opens the platform's client or web page to authorize.
     */
    public void authorize() {
        if (signIn(ACTION_AUTHORIZING)) complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    public void showUser(String account) {
        if (!signIn(ACTION_USER_INFOR)) return;
        HashMap<String, Object> res = new HashMap<>();
        res.put("openid", db.get("openid"));
        res.put("unionid", db.get("unionid"));
        res.put("nickname", db.getUserName());
        res.put("headimgurl", db.getUserIcon());
        complete(ACTION_USER_INFOR, res);
    }

    /**
     * Sends nothing anywhere: any non-empty content is reported as a completed share, unlike
     * ShareSDK, which hands the content to the platform's client.
     */
    public void share(ShareParams shareParams) {
        if (shareParams == null || (TextUtils.isEmpty(shareParams.getTitle()) && TextUtils.isEmpty(shareParams.getText())
                && TextUtils.isEmpty(shareParams.getUrl()) && TextUtils.isEmpty(shareParams.getImageUrl())
                && TextUtils.isEmpty(shareParams.getImagePath()) && shareParams.getImageData() == null)) {
            error(ACTION_SHARE, new IllegalArgumentException("nothing to share"));
            return;
        }
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    // 已授权则直接用，否则用 ShareSDK 里设置的账号登录
    private boolean signIn(int action) {
        if (db.isValid()) return true;
        Map<String, String> account = ShareSDK.getAccount(name);
        if (account == null) {
            error(action, new IllegalStateException("no " + name + " account to sign in with"));
            return false;
        }
        db.removeAccount();
        for (Map.Entry<String, String> field : account.entrySet()) {
            db.put(field.getKey(), field.getValue());
        }
        long expiresIn = db.getExpiresIn();
        if (expiresIn > 0) db.put("expiresTime", String.valueOf(System.currentTimeMillis() + expiresIn * 1000));
        return true;
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onComplete(Platform.this, action, res);
            }
        });
    }

    private void error(final int action, final Throwable throwable) {
        final PlatformActionListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onError(Platform.this, action, throwable);
            }
        });
    }
}
