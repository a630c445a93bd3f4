/*
 * Drives the mine tab and the account screens reached from it through Robolectric, checking both
 * the views and the rows kept by the backend stub inherited from AppTestBase. Each test logs in,
 * or enters as a guest, and opens the fourth main tab with mineTab. It then taps views and waits
 * with the AppTestSupport helpers until a screen, dialog, toast or table change appears. Started
 * screens are read from the application's queue of started intents, and startedScreen skips
 * entries left there by earlier steps. tearDown clears the WeChat account that one test presets,
 * and MineOrdersTest reuses mineTab.
 */
package com.rallevel.knowledge.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.rallevel.library.widget.tablayout.CommonTabLayout;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.feedback.AdviceFeedbackActivity;
import com.rallevel.knowledge.feature.login.LoginActivity;
import com.rallevel.knowledge.feature.mine.AccountInforActivity;
import com.rallevel.knowledge.feature.mine.AccountSettingsActivity;
import com.rallevel.knowledge.feature.mine.BingingMobileActivity;
import com.rallevel.knowledge.feature.mine.HelpFeedbackActivity;
import com.rallevel.knowledge.feature.mine.IntroductionActivity;
import com.rallevel.knowledge.feature.mine.NickNameActivity;
import com.rallevel.knowledge.feature.mine.SuccessActivity;
import com.rallevel.knowledge.feature.mine.UserSettingActivity;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.feature.web.WebViewActivity;
import com.rallevel.stub.BackendStub;
import com.rallevel.stub.MineMethods;
import com.google.gson.JsonObject;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The mine tab's header, account info, phone, settings, WeChat, logout, feedback, sales call. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest extends AppTestBase {

    @After
    public void tearDown() {
        // ShareSDK keeps this account statically, so clearing it with nulls and a zero expiry
        // keeps the WeChat login preset in wechatBindsAndUnbinds out of the tests that run after
        // it.
        ShareSDK.setAccount(Wechat.NAME, null, 0, null, null, null);
    }

    /** MainActivity's fourth tab, tapped as the user does. */
    static View mineTab(MainActivity main) throws Exception {
        // Index 3 is the fourth tab. Clicking it goes through the tab's own listener as a user's
        // tap would, and 200 ms of run time then lets the switch take effect.
        CommonTabLayout tabs = main.findViewById(R.id.mTabLayout);
        tabs.getTab(3).performClick();
        AppTestSupport.runFor(200);
        // The root view of a view known to sit on the mine page is returned, so callers can look
        // up any of the page's views by id wherever they sit in the window.
        return main.findViewById(R.id.mine_setting_img).getRootView();
    }

    private static void tap(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        AppTestSupport.idleUntil(() -> true, 100);
    }

    private static void waitStarted() throws Exception {
        // Polls for up to 5000 ms until any activity start is queued on the application. It only
        // peeks, so the intent stays in the queue for startNext.
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
    }

    private static JsonObject user(BackendStub stub, long id) {
        // The stub's users row whose id field equals the given id, compared as a string: for
        // example, 1 is looked up as "1".
        return MineMethods.find(stub, "users", "id", String.valueOf(id));
    }

    private static void clickText(View root, String text) {
        TextView view = AppTestSupport.findText(root, text);
        // Fails with the wanted text in the message when nothing shows it, rather than with a null
        // pointer on the click.
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    private static void waitToast(String text) throws Exception {
        // Only a toast with exactly this text ends the wait. A toast with other text keeps it
        // polling up to the 5000 ms limit.
        AppTestSupport.idleUntil(() -> text.equals(AppTestSupport.toastText()), 5000);
    }

    /** The screen of that class among those started (earlier tests' screens may still start others, as login). */
    private static <T extends Activity> T startedScreen(Class<T> screen) throws Exception {
        AppTestSupport.idleUntil(() -> {
            Intent next;
            // Drops queued start intents from the head until one names the wanted class, and drops
            // intents with no component too. For example, a queue of LoginActivity then
            // MainActivity, asked for MainActivity, loses the login intent and stops with
            // MainActivity at the head.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                    && (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()))) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // True only once a matching intent is at the head of the queue. An empty queue keeps
            // the wait polling.
            return next != null;
        }, 5000);
        return AppTestSupport.startNext(screen);
    }

    /** The latest shown dialog that holds the views. */
    private static Dialog dialogWith(int... ids) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back, so when several dialogs hold the views, the
        // latest one wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            boolean all = true;
            // A dialog qualifies only if every id is found in it. With no ids at all, the newest
            // dialog is returned.
            for (int id : ids) all &= shown.get(i).findViewById(id) != null;
            if (all) return shown.get(i);
        }
        // Reached when no shown dialog holds every id, which includes the case where no dialog has
        // been shown.
        throw new AssertionError("no dialog shows that view");
    }

    @Test
    public void headerShowsTheUserAndTheUnreadDot() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View mine = mineTab(main);
        // Waiting for the unread dot first gives the page's loads up to 5000 ms before the header
        // texts are read.
        AppTestSupport.idleUntil(() -> mine.findViewById(R.id.message_red_dot).getVisibility() == View.VISIBLE, 5000);
        assertEquals("张三", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
        assertEquals("13800000001", ((TextView) mine.findViewById(R.id.user_mobile)).getText().toString());
        assertEquals("企业用户", ((TextView) mine.findViewById(R.id.mTvType)).getText().toString());
        assertEquals("已认证", ((TextView) mine.findViewById(R.id.certification_mark_tv)).getText().toString());
        // Only the suffix is checked, so the expiry date itself does not matter.
        assertTrue(((TextView) mine.findViewById(R.id.mTvExpireTime)).getText().toString().endsWith("到期"));
    }

    @Test
    public void guestIsShownAsTouristAndBindsAPhoneToCertify() throws Exception {
        LoginActivity login = AppTestSupport.startToLogin();
        // The tourist button enters as a guest. MainActivity is then found with startedScreen,
        // which skips any other starts the login screen queued.
        login.findViewById(R.id.mTouristBtn).performClick();
        MainActivity main = startedScreen(MainActivity.class);
        View mine = mineTab(main);
        assertEquals("游客", ((TextView) mine.findViewById(R.id.mTvType)).getText().toString());
        assertEquals("认证享受企业优惠价", ((TextView) mine.findViewById(R.id.certification_mark_tv)).getText().toString());

        // For a guest, the certification row opens a prompt dialog instead of a screen, and its
        // confirm button leads to the phone-binding screen.
        tap(mine, R.id.enterprise_user_auth_layout);
        Dialog prompt = dialogWith(R.id.mTvConfirm);
        assertEquals("去绑定手机", ((TextView) prompt.findViewById(R.id.mTvConfirm)).getText().toString());
        prompt.findViewById(R.id.mTvConfirm).performClick();
        BingingMobileActivity bind = AppTestSupport.startNext(BingingMobileActivity.class);
        ((TextView) bind.findViewById(R.id.input_mobile_num)).setText("13800000009");
        bind.findViewById(R.id.get_vcode_btn).performClick();
        // The stub keeps the SMS code per phone and purpose. Polling until it exists confirms that
        // the code request reached the stub.
        AppTestSupport.idleUntil(() -> stub.smsCode("13800000009", "update_mobile") != null, 5000);

        // a wrong code is refused by the server: the screen stays, nothing is bound
        ((TextView) bind.findViewById(R.id.input_mobile_vcode)).setText("0000".equals(stub.smsCode("13800000009", "update_mobile")) ? "1111" : "0000");
        // The code typed is whichever of 0000 and 1111 differs from the real one. If the stub sent
        // 0000, 1111 is typed; otherwise 0000 is typed. Either way the submission is wrong.
        bind.findViewById(R.id.binding_mobile_button).performClick();
        waitToast("验证码错误");
        // A refused code must change nothing: no success screen, no mobile on the app's cached
        // user, and no users row holding the new number.
        assertTrue(!AppTestSupport.started(SuccessActivity.class));
        assertNull(AppHelper.INSTANCE.getUserInfo().getMobile());
        assertTrue(!MineMethods.table(stub, "users").toString().contains("13800000009"));

        ((TextView) bind.findViewById(R.id.input_mobile_vcode)).setText(stub.smsCode("13800000009", "update_mobile"));
        // With the real code now typed, 1100 ms pass before the same button is pressed a second
        // time.
        AppTestSupport.runFor(1100);
        bind.findViewById(R.id.binding_mobile_button).performClick();
        SuccessActivity success = startedScreen(SuccessActivity.class);
        assertNotNull(AppTestSupport.findText(success.getWindow().getDecorView(), "绑定成功"));
        assertEquals("13800000009", AppHelper.INSTANCE.getUserInfo().getMobile());
    }

    @Test
    public void accountInfoSavesNicknameIntroductionAndAvatar() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        tap(mineTab(main), R.id.personal_avatar);
        AccountInforActivity info = AppTestSupport.startNext(AccountInforActivity.class);
        assertEquals("张三", ((TextView) info.findViewById(R.id.mTvNickName)).getText().toString());

        // Nickname and introduction each open their own screen, whose done button returns to the
        // account screen. startedScreen then fetches the newly started AccountInforActivity, whose
        // labels are checked.
        info.findViewById(R.id.mRlNickName).performClick();
        NickNameActivity nick = AppTestSupport.startNext(NickNameActivity.class);
        ((TextView) nick.findViewById(R.id.input_nickname)).setText("张小三");
        clickText(nick.getWindow().getDecorView(), "完成");
        info = startedScreen(AccountInforActivity.class);
        assertEquals("张小三", ((TextView) info.findViewById(R.id.mTvNickName)).getText().toString());
        // The change must show both on screen and in the stub's users row 1, the row of the
        // account logged in as E1001.
        assertEquals("张小三", user(stub, 1).get("nickname").getAsString());

        AppTestSupport.runFor(1100);
        info.findViewById(R.id.mRlIntroduction).performClick();
        IntroductionActivity intro = AppTestSupport.startNext(IntroductionActivity.class);
        ((TextView) intro.findViewById(R.id.input_introducion)).setText("物业经理");
        clickText(intro.getWindow().getDecorView(), "完成");
        info = startedScreen(AccountInforActivity.class);
        assertEquals("物业经理", ((TextView) info.findViewById(R.id.mTvIntroduction)).getText().toString());
        // reopened, the screen holds the saved introduction
        AppTestSupport.runFor(1100);
        info.findViewById(R.id.mRlIntroduction).performClick();
        intro = AppTestSupport.startNext(IntroductionActivity.class);
        // The edit field comes back filled with the saved value, not just the account screen's
        // label.
        assertEquals("物业经理", ((TextView) intro.findViewById(R.id.input_introducion)).getText().toString());
        // Closed without pressing done, so the introduction is not saved again.
        intro.finish();

        // the avatar: the picker answers with an image, which is uploaded as a file
        AppTestSupport.runFor(1100);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.example.gallery";
        picker.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(pick, picker);
        info.findViewById(R.id.mRlAvatar).performClick();
        AppTestSupport.idleUntil(() -> true, 100);
        // The picker request is taken from the account screen's queue of starts made for a result,
        // so the answer below can be delivered against it.
        Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        // A small temp file with a .png suffix serves as the picked image. receiveResult hands its
        // file Uri back as a RESULT_OK answer to the request.
        File png = File.createTempFile("avatar", ".png");
        Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0});
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload is confirmed in the stub's users row, whose avatar must end with .png, before
        // the toast and the app's cached user are checked.
        AppTestSupport.idleUntil(() -> user(stub, 1).has("avatar") && user(stub, 1).get("avatar").getAsString().endsWith(".png"), 5000);
        waitToast("头像已更新");
        assertTrue(AppHelper.INSTANCE.getUserInfo().getAvatar().endsWith(".png"));
    }

    @Test
    public void settingsOpenPagesAndAgreements() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        tap(mineTab(main), R.id.mine_setting_img);
        UserSettingActivity settings = AppTestSupport.startNext(UserSettingActivity.class);

        settings.findViewById(R.id.about_us_layout).performClick();
        // Each tap queues one start on the application. getNextStartedActivity removes them in
        // order, so each web page is checked right after its own tap.
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("https://h5.learning.example/h5/about", about.getStringExtra("web_url"));
        settings.findViewById(R.id.private_policy_layout).performClick();
        assertEquals("https://h5.learning.example/h5/privacy_protocol",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("web_url"));

        settings.findViewById(R.id.clear_cache_layout).performClick();
        // After the cache is cleared, the test waits until the size label shows some text.
        AppTestSupport.runFor(300);
        AppTestSupport.idleUntil(() -> ((TextView) settings.findViewById(R.id.clear_cache_value)).getText().length() > 0, 5000);

        settings.findViewById(R.id.account_settings_layout).performClick();
        AccountSettingsActivity account = AppTestSupport.startNext(AccountSettingsActivity.class);
        assertNotNull(AppTestSupport.findText(account.getWindow().getDecorView(), "13800000001"));
    }

    @Test
    public void wechatBindsAndUnbinds() throws Exception {
        Map<String, String> extra = new HashMap<>();
        extra.put("openid", "wx-open-1");
        extra.put("unionid", "wx-union-1");
        // Presets ShareSDK's WeChat account with a token, a 7200 s expiry, and openid and unionid
        // extras, so the bind flow reads these without a real WeChat login.
        ShareSDK.setAccount(Wechat.NAME, "token-1", 7200, "张三微信", "", extra);
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        tap(mineTab(main), R.id.mine_setting_img);
        UserSettingActivity settings = AppTestSupport.startNext(UserSettingActivity.class);
        TextView value = settings.findViewById(R.id.bind_wechat_value);
        assertEquals("未绑定", value.getText().toString());

        settings.findViewById(R.id.bind_wechat_layout).performClick();
        // contentEquals compares directly with the label's CharSequence. The wait ends once the
        // label shows the bound text.
        AppTestSupport.idleUntil(() -> "已绑定".contentEquals(value.getText()), 5000);
        // The unionid from the preset extras must reach both the stub's users row and the app's
        // cached user.
        assertEquals("wx-union-1", user(stub, 1).get("unionId").getAsString());
        assertEquals("wx-union-1", AppHelper.INSTANCE.getUserInfo().getUnionId());

        AppTestSupport.runFor(1100);
        // Tapping the row while bound asks for confirmation. Its positive button unbinds, after
        // which the stub's row has no unionId field at all.
        settings.findViewById(R.id.bind_wechat_layout).performClick();
        dialogWith(R.id.mTvPositive).findViewById(R.id.mTvPositive).performClick();
        AppTestSupport.idleUntil(() -> "未绑定".contentEquals(value.getText()), 5000);
        assertTrue(!user(stub, 1).has("unionId"));
    }

    @Test
    public void logoutEndsTheSessionAndShowsLogin() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        // Read before logging out, so that afterwards the stub can be checked for having dropped
        // this session.
        String session = AppHelper.INSTANCE.getSessionId();
        tap(mineTab(main), R.id.mine_setting_img);
        UserSettingActivity settings = AppTestSupport.startNext(UserSettingActivity.class);
        settings.findViewById(R.id.logout_layout).performClick();
        // Waits up to 1000 ms for any dialog, then picks the one that holds the logout button.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 1000);
        dialogWith(R.id.mTvLogout).findViewById(R.id.mTvLogout).performClick();
        waitStarted();
        // the audio service is told to stop first, then the login screen opens
        assertTrue("login screen not opened", AppTestSupport.started(LoginActivity.class));
        // Logging out clears the cached user entirely, not just its fields.
        assertNull(AppHelper.INSTANCE.getUserInfo());
        assertTrue(!MineMethods.hasSession(stub, session));
    }

    @Test
    public void feedbackIsRefusedEmptyAndKeptWhenSent() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        tap(mineTab(main), R.id.feedback_help_layout);
        HelpFeedbackActivity feedback = AppTestSupport.startNext(HelpFeedbackActivity.class);
        ((TextView) feedback.findViewById(R.id.input_contact_info_text)).setText("13800000001");
        // Submitting with only the contact filled in must be refused with a toast.
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitToast("反馈内容不能为空");
        // 300 ms more run time lets any request that might still go out reach the stub before the
        // table is checked empty.
        AppTestSupport.runFor(300);
        assertEquals(0, MineMethods.table(stub, "feedbacks").size());

        // The bug option is chosen before the content is typed. The stored row's type is then
        // expected to be feedback.
        feedback.findViewById(R.id.bug_feedback).performClick();
        AppTestSupport.idleUntil(() -> true, 100);
        ((TextView) feedback.findViewById(R.id.input_feedback_text)).setText("视频播放偶尔卡顿");
        feedback.findViewById(R.id.feedback_submit).performClick();
        SuccessActivity success = startedScreen(SuccessActivity.class);
        assertNotNull(AppTestSupport.findText(success.getWindow().getDecorView(), "提交成功"));
        // Index 0 is read because the table was shown to be empty before this submission.
        JsonObject kept = MineMethods.table(stub, "feedbacks").get(0).getAsJsonObject();
        assertEquals("feedback", kept.get("type").getAsString());
        assertEquals("视频播放偶尔卡顿", kept.get("content").getAsString());
    }

    @Test
    public void adviceFeedbackSubmitsOnlyWithBothFields() throws Exception {
        AppTestSupport.startAndLogin("E1001", "123456");
        // The advice screen is built directly with Robolectric after login, not reached by tapping
        // through the app.
        AdviceFeedbackActivity advice = org.robolectric.Robolectric.buildActivity(AdviceFeedbackActivity.class).setup().get();
        View submit = advice.findViewById(R.id.mBtnSubmit);
        // Submit stays disabled until both fields are filled: disabled with neither, still
        // disabled with the content alone, enabled with both.
        assertTrue(!submit.isEnabled());
        ((TextView) advice.findViewById(R.id.mEtContent)).setText("希望增加夜间模式");
        assertTrue(!submit.isEnabled());
        ((TextView) advice.findViewById(R.id.mEtContactType)).setText("13800000001");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The returned screen is not used. The call only waits until the success screen is queued
        // and started.
        startedScreen(SuccessActivity.class);
        JsonObject kept = MineMethods.table(stub, "feedbacks").get(0).getAsJsonObject();
        assertEquals("advice", kept.get("type").getAsString());
        assertEquals("希望增加夜间模式", kept.get("content").getAsString());
    }

    @Test
    public void salesCallAsksForThePermissionThenDials() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View mine = mineTab(main);
        tap(mine, R.id.en_group_purchase_contact_layout);
        // The call dialog is found by its three views, and its content is the number that is
        // dialled later.
        Dialog dialog = dialogWith(R.id.mTvRight, R.id.mTvLeft, R.id.mTvContent);
        assertEquals("0000-00000000", ((TextView) dialog.findViewById(R.id.mTvContent)).getText().toString());
        dialog.findViewById(R.id.mTvRight).performClick();
        // Without CALL_PHONE granted, the confirm button asks for that permission with request
        // code 1009 instead of dialling.
        assertEquals(1009, shadowOf(main).getLastRequestedPermission().requestCode);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        // The permission request is the only queued start, so no call was placed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Once the permission is granted, a second pass through the same dialog starts ACTION_CALL
        // with a tel: Uri built from the dialog's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppTestSupport.runFor(1100);
        tap(mine, R.id.en_group_purchase_contact_layout);
        dialogWith(R.id.mTvRight, R.id.mTvLeft, R.id.mTvContent).findViewById(R.id.mTvRight).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-00000000", call.getData().toString());
    }
}
