/*
 * Robolectric tests of the in-app web screen opened from the home banner, of the JavaScript bridge
 * object it registers as "android", of sharing through the ShareSDK classes, and of the update
 * dialog shown after login. The web tests log in, wait for the banner to fill, and tap its first
 * page. They then drive the page by calling JsInterface methods directly and read the results from
 * the WebView shadow and from the queue of started activities. The update tests first tell stub
 * which build to report, then log in, wait for UpdateDialog and follow its download through
 * DownloadService.
 */
package com.rallevel.knowledge.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.config.StoragePaths;
import com.rallevel.knowledge.feature.live.ConfirmPayLiveActivity;
import com.rallevel.knowledge.feature.live.PCLivePlayActivity;
import com.rallevel.knowledge.feature.mine.OrderDetailsActivity;
import com.rallevel.knowledge.feature.web.JsInterface;
import com.rallevel.knowledge.feature.web.WebViewActivity;
import com.rallevel.knowledge.manager.appupdate.dialog.UpdateDialog;
import com.rallevel.library.widget.banner.Banner;
import com.rallevel.stub.LoginMethods;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The H5 page and its JS bridge, sharing from it, the app update. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppTestBase {

    /**
     * Depth-first search in child order that returns the first WebView it meets, or null when the
     * tree holds none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * The same depth-first walk as findWebView for any view type, checking v itself first.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen the app starts next. */
    private static Intent nextStarted() throws InterruptedException {
        // Waits up to 3000 ms for an intent to be queued, then removes it, so consecutive calls
        // return consecutive screens.
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in and taps the home screen's first banner, the H5 activity page. */
    private WebViewActivity openBannerPage() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View root = main.getWindow().getDecorView();
        // The banner's pages arrive some time after the home screen starts, so each poll advances
        // the main looper by 20 ms until the pager has at least one page, for up to 5000 ms.
        AppTestSupport.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Banner banner = find(root, Banner.class);
            return banner != null && ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0;
        }, 5000);
        ViewPager pager = (ViewPager) find(root, Banner.class).getChildAt(0);
        // The tap on child 0 is meant for the first banner, so the pager must still be on item 0.
        assertEquals(0, pager.getCurrentItem());
        pager.getChildAt(0).performClick();
        return AppTestSupport.nextScreen(WebViewActivity.class);
    }

    /** The banner's page loads with the app's user agent and title; its JS calls reach the app's screens. */
    @Test
    public void bannerPageLoadsAndItsBridgeReachesTheApp() throws Exception {
        WebViewActivity page = openBannerPage();
        WebView web = findWebView(page.getWindow().getDecorView());
        String url = stub.fileUrl("home_activity.html");
        // The first banner links to home_activity.html served through stub, and the screen loads
        // that URL unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().contains("deviceType:android;app:knowledge;buildId:com.rallevel.knowledge"));
        // Robolectric's WebView renders nothing and reports no title, so the test feeds one to the
        // chrome client and waits for the text to appear on screen.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "年度物业服务培训季");
        AppTestSupport.waitText(page.getWindow().getDecorView(), "年度物业服务培训季");

        JsInterface android = (JsInterface) shadowOf(web).getJavascriptInterface("android");
        assertTrue(android.getUserInfo(null).contains("\"userId\":1"));
        String next = stub.fileUrl("live_notice_1.html");
        // The url in the JSON is loaded in the same WebView, which the wait confirms through the
        // last loaded URL.
        android.noticCourseBuy("{\"url\":\"" + next + "\"}", "noticCourseBuy");
        AppTestSupport.idleUntil(() -> next.equals(shadowOf(web).getLastLoadedUrl()), 2000);
        // Ends in a reload of the current page rather than a new screen, and the shadow counts the
        // reload.
        android.goLoginView(null, "goLoginView");
        AppTestSupport.idleUntil(() -> shadowOf(web).getReloadInvocations() > 0, 2000);

        // Drops any intents still queued, so nextStarted below sees only the screens these bridge
        // calls start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        android.goOrderDetails("{\"id\":5,\"type\":\"20\"}", "goOrderDetails");
        assertEquals(OrderDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
        android.showLiveView("{\"id\":1}", "showLiveView");
        Intent live = nextStarted();
        assertEquals(PCLivePlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(1L, live.getLongExtra("live_id", 0));
        android.payMoney("{\"id\":6,\"type\":\"20\"}", "payMoney");
        assertEquals(ConfirmPayLiveActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The page's share icon and its share dialog send to WeChat friends and Moments; ShareSDK answers. */
    @Test
    public void pageSharesToWeChatFriendsAndMoments() throws Exception {
        WebViewActivity page = openBannerPage();
        WebView web = findWebView(page.getWindow().getDecorView());
        JsInterface android = (JsInterface) shadowOf(web).getJavascriptInterface("android");
        String share = "{\"show\":true,\"title\":\"年度物业服务培训季\",\"desc\":\"精选课程限时免费\",\"imgUrl\":\""
                + stub.fileUrl("home_banner_1.png") + "\",\"link\":\"" + stub.fileUrl("home_activity.html") + "\"}";

        // Makes the right-hand icon appear, and tapping that icon opens the share dialog.
        android.showWebShareNav(share, "showWebShareNav");
        View icon = page.findViewById(R.id.sRightIvId);
        AppTestSupport.idleUntil(() -> icon.isShown(), 2000);
        icon.performClick();
        // Moments here, friends below, so both WeChat targets are exercised.
        shareFromDialog(R.id.mFriendsCircleBtn);

        // Opens the share dialog at once, with no icon to tap.
        android.showAppShareNav(share, "showAppShareNav");
        shareFromDialog(R.id.mWeChatFriendsBtn);
    }

    private static void shareFromDialog(int button) throws InterruptedException {
        // Clears earlier toasts so a success toast left by a previous share cannot satisfy this
        // wait.
        ShadowToast.reset();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // The ShareSDK Platform reports the share as complete on the main looper, and the app
        // answers with this toast.
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("分享成功"), 3000);
        dialog.dismiss();
        // Dismissing and resetting makes getLatestDialog null again, so the next call waits for
        // its own dialog instead of finding this one.
        ShadowDialog.reset();
    }

    private UpdateDialog updateDialogAtStart(int buildVersion, boolean forced) throws Exception {
        // a device's external storage: mounted, one place for the life of the process (the app keeps its path in a constant)
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.externalPath).getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Tells stub which build number to report and whether that update is forced.
        LoginMethods.setVersion(stub, buildVersion, forced);
        AppTestSupport.startAndLogin("E1001", "123456");
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 4000);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The release notes that come with the version appear in the dialog.
        assertNotNull(AppTestSupport.findText(dialog.getWindow().getDecorView(), "修复已知问题"));
        return dialog;
    }

    /** A newer build offers the update; "update now" downloads the apk from the stand-in and opens the installer. */
    @Test
    public void newerBuildDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Removes any apk left by an earlier run, so the file length checked below comes from this
        // download.
        new File(StoragePaths.externalPath, "download/WUKnowledge_v1000.apk").delete();
        UpdateDialog dialog = updateDialogAtStart(1000, false);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_later).getVisibility());
        dialog.findViewById(R.id.update_now).performClick();
        // Grants the permission request raised by "update now"; the requested permissions must
        // include writing external storage.
        assertTrue(AppTestSupport.answerPermissions(true).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Robolectric only records started services, so the captured intent is used to create
        // DownloadService and run onStartCommand with flags 0 and start id 1.
        Intent service = nextService();
        org.robolectric.Robolectric.buildService(com.rallevel.knowledge.manager.appupdate.download.DownloadService.class, service)
                .create().startCommand(0, 1);

        // Discards any other started screen and waits up to 10 s for the ACTION_VIEW intent that
        // opens the installer.
        AppTestSupport.idleUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (i != null && !Intent.ACTION_VIEW.equals(i.getAction())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return i != null;
        }, 10000);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("WUKnowledge_v1000.apk"));
        // The saved file must be as long as the apk stub serves, which shows the download ran to
        // the end.
        assertEquals(new File("stubs/server/files/app_update.apk").length(),
                new File(StoragePaths.externalPath, "download/WUKnowledge_v1000.apk").length());
        assertTrue(AppTestSupport.toasted("正在后台下载新版本"));
        // After the download, the same button offers to install instead.
        assertEquals("立即安装", ((TextView) dialog.findViewById(R.id.update_now)).getText().toString());
    }

    /**
     * Drops started services other than DownloadService, waits up to 3000 ms for it and then takes
     * it off the queue.
     */
    private static Intent nextService() throws InterruptedException {
        String name = com.rallevel.knowledge.manager.appupdate.download.DownloadService.class.getName();
        AppTestSupport.idleUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            if (i != null && !name.equals(i.getComponent().getClassName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return false;
            }
            return i != null;
        }, 3000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** A forced update offers no "later". */
    @Test
    public void forcedUpdateOffersNoLater() throws Exception {
        UpdateDialog dialog = updateDialogAtStart(1000, true);
        assertEquals(View.GONE, dialog.findViewById(R.id.update_later).getVisibility());
    }

    @Test
    public void sameBuildShowsNoUpdate() throws Exception {
        // Reports the app's own version code, so no update is due; 1200 ms of running gives the
        // check time to show a dialog if it were going to.
        LoginMethods.setVersion(stub, com.rallevel.knowledge.util.ListUtil.getVersionCode(RuntimeEnvironment.getApplication()), false);
        AppTestSupport.startAndLogin("E1001", "123456");
        AppTestSupport.runFor(1200);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
