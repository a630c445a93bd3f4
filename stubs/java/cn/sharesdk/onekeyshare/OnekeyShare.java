// Stand-in for ShareSDK's OnekeyShare (share dialog and cloud service, not available here): a plain stand-in that shares straight to the platform set and answers the callback on the main looper.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private final Platform.ShareParams shareParams = new Platform.ShareParams();
    private String platform;
    private PlatformActionListener callback;
    private boolean disableSSO;

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        shareParams.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        shareParams.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        shareParams.setText(text);
    }

    public void setImagePath(String imagePath) {
        shareParams.setImagePath(imagePath);
    }

    public void setImageUrl(String imageUrl) {
        shareParams.setImageUrl(imageUrl);
    }

    public void setImageData(Bitmap imageData) {
        shareParams.setImageData(imageData);
    }

    public void setUrl(String url) {
        shareParams.setUrl(url);
    }

    public void setComment(String comment) {
        shareParams.setComment(comment);
    }

    public void setSite(String site) {
        shareParams.setSite(site);
    }

    public void setSiteUrl(String siteUrl) {
        shareParams.setSiteUrl(siteUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Shows no dialog in this stub. With a platform set it shares at once, and with none it
     * reports a cancel, unlike ShareSDK's OnekeyShare, which opens its platform panel for the user
     * to pick from.
     */
    public void show(Context context) {
        final Platform target = platform == null ? null : ShareSDK.getPlatform(platform);
        if (target == null) {
            // 没有选平台，等于关掉了分享面板
            final PlatformActionListener l = callback;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) l.onCancel(null, Platform.ACTION_SHARE);
                }
            });
            return;
        }
        if (!TextUtils.isEmpty(shareParams.getUrl())) {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        } else if (shareParams.getImageData() != null || !TextUtils.isEmpty(shareParams.getImageUrl())
                || !TextUtils.isEmpty(shareParams.getImagePath())) {
            shareParams.setShareType(Platform.SHARE_IMAGE);
        } else {
            shareParams.setShareType(Platform.SHARE_TEXT);
        }
        target.SSOSetting(disableSSO);
        target.setPlatformActionListener(callback);
        target.share(shareParams);
    }
}
