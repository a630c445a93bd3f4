/*
 * Drives the login screen through Robolectric against `stub`. It covers SMS-code, employee-number,
 * guest and WeChat logins, the tenant list, the host dialog behind a long press on the logo, the
 * session check that ends a login when the same account signs in again, the action held until
 * login, and crash-report setup. Most tests click views by id, then wait with `idleUntil` for a
 * queued activity, a toast or a `stub` state before asserting on the user `AppHelper` stores.
 * `started()` only peeks at the next started activity, leaving the intent queued for the following
 * `startNext` call. `tearDown` clears the WeChat account that one test installs, so it does not
 * reach later tests.
 */
package com.rallevel.knowledge.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import com.blankj.utilcode.util.SPStaticUtils;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.WXInfo;
import com.rallevel.knowledge.feature.login.BindMobileActivity;
import com.rallevel.knowledge.feature.login.LoginActivity;
import com.rallevel.knowledge.feature.login.SelectTenantActivity;
import com.rallevel.knowledge.service.CheckLoginService;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.LogicCodeBlock;
import com.rallevel.stub.LoginMethods;
import com.tencent.bugly.crashreport.CrashReport;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login screen's ways in, the host setting, the session check and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @After
    public void tearDown() {
        // Passes nulls and a zero expiry through the same `setAccount` call that
        // `unknownWeChatUserBindsAPhoneAndEntersHome` uses to install its account.
        ShareSDK.setAccount(Wechat.NAME, null, 0, null, null, null);
    }

    private static boolean started() {
        // Polled through `idleUntil`. Peeking leaves the intent in place, so a test can still read
        // or launch it after the wait.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /**
     * `setText` fires the field's text watchers just as typing would. The assertions on the login
     * button's enabled state rely on that.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Asks for an SMS code on the screen and returns the code the stand-in issued. */
    private String requestCode(Activity a, String mobile, String action) throws InterruptedException {
        type(a, R.id.mEtPhoneNo, mobile);
        a.findViewById(R.id.mGetVerifyCodeBtn).performClick();
        // Waits up to 5000 ms for `stub` to hold a code for this mobile and action pair. The
        // action ("login", "bind_wechat") must match the one the screen requests, or no code is
        // found under it.
        AppTestSupport.idleUntil(() -> stub.smsCode(mobile, action) != null, 5000);
        return stub.smsCode(mobile, action);
    }

    @Test
    public void smsLoginOpensHomeAndPrefillsThePhoneNextTime() throws Exception {
        LoginActivity login = AppTestSupport.startToLogin();
        String code = requestCode(login, "13800000001", "login");
        type(login, R.id.mEtVerifyCode, code);
        assertTrue(login.findViewById(R.id.mLoginBtn).isEnabled());
        login.findViewById(R.id.mLoginBtn).performClick();
        // `started()` turns true once login queues the home screen. `startNext` then launches that
        // queued `MainActivity`.
        AppTestSupport.idleUntil(LoginTest::started, 5000);
        MainActivity main = AppTestSupport.startNext(MainActivity.class);
        assertNotNull(main.findViewById(R.id.mTabLayout));
        // The account behind 13800000001 has user id 1 and the nickname checked next.
        assertEquals(Long.valueOf(1), AppHelper.INSTANCE.getUserInfo().getUserId());
        assertEquals("张三", AppHelper.INSTANCE.getUserInfo().getNickname());

        // A fresh `LoginActivity`, built with no intent, shows the phone number of the last SMS
        // login, so the number outlives the earlier screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", ((TextView) again.findViewById(R.id.mEtPhoneNo)).getText().toString());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = AppTestSupport.startToLogin();
        assertFalse("no code typed: login stays disabled", login.findViewById(R.id.mLoginBtn).isEnabled());
        String code = requestCode(login, "13800000001", "login");
        // Always differs from the issued code: "1111" when the real code is "0000", otherwise
        // "0000".
        type(login, R.id.mEtVerifyCode, code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.mLoginBtn).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("验证码错误"), 5000);
        // No screen started and no user stored, so the refused login leaves `AppHelper` empty.
        assertFalse(started());
        assertNull(AppHelper.INSTANCE.getUserInfo());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = AppTestSupport.startToLogin();
        // Switches the form to employee-number login. From here the login button needs both the
        // number and the password.
        login.findViewById(R.id.mBtnEmployeeLogin).performClick();
        type(login, R.id.mEtEmployeeNo, "E1001");
        assertFalse("no password typed: login stays disabled", login.findViewById(R.id.mLoginBtn).isEnabled());
        // 654321 is not 123456, the password that logs E1001 in elsewhere in this class.
        type(login, R.id.mEtPwd, "654321");
        login.findViewById(R.id.mLoginBtn).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("工号或密码错误"), 5000);
        assertFalse(started());
    }

    @Test
    public void employeeLoginStoresTheUserAndTheEmployeeNumber() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        assertNotNull(main);
        assertEquals("华东分公司", AppHelper.INSTANCE.getUserInfo().getCorpName());
        // The employee number is kept in `SPStaticUtils` under "login_no".
        assertEquals("E1001", SPStaticUtils.getString("login_no"));
    }

    @Test
    public void guestLoginOpensHome() throws Exception {
        // Fixes the device's ANDROID_ID before the guest click, so the value read during guest
        // login is the same on every run.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LoginActivity login = AppTestSupport.startToLogin();
        login.findViewById(R.id.mTouristBtn).performClick();
        AppTestSupport.idleUntil(LoginTest::started, 5000);
        AppTestSupport.startNext(MainActivity.class);
        assertEquals("游客", AppHelper.INSTANCE.getUserInfo().getNickname());
        // A guest still gets a session id, unlike the refused logins above, which store no user.
        assertNotNull(AppHelper.INSTANCE.getSessionId());
    }

    @Test
    public void unknownWeChatUserBindsAPhoneAndEntersHome() throws Exception {
        Map<String, String> extra = new HashMap<>();
        extra.put("openid", "wx-open-9");
        extra.put("refresh_token", "wx-refresh-9");
        extra.put("unionid", "wx-union-9");
        // The extras carry openid, refresh token and unionid. The nickname passed here is the one
        // the bind screen shows later.
        ShareSDK.setAccount(Wechat.NAME, "wx-token-9", 7200, "微信用户9", null, extra);
        LoginActivity login = AppTestSupport.startToLogin();
        // The test expects no account with unionid wx-union-9, so the WeChat click leads to
        // `BindMobileActivity` rather than home.
        login.findViewById(R.id.mIvWeChatLogin).performClick();
        AppTestSupport.idleUntil(LoginTest::started, 5000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The `WXInfo` in the intent carries the unionid taken from the ShareSDK account extras.
        assertEquals("wx-union-9", ((WXInfo) intent.getSerializableExtra("wx_info")).getUnionId());
        BindMobileActivity bind = AppTestSupport.startNext(BindMobileActivity.class);
        assertEquals("微信用户9", ((TextView) bind.findViewById(R.id.mTvWXNickName)).getText().toString());

        // Binding requests its code under its own action, "bind_wechat", so the lookup must use
        // that action too.
        String code = requestCode(bind, "13800000009", "bind_wechat");
        type(bind, R.id.mEtVerifyCode, code);
        bind.findViewById(R.id.mBindBtn).performClick();
        AppTestSupport.idleUntil(LoginTest::started, 5000);
        AppTestSupport.startNext(MainActivity.class);
        // After binding, the stored user holds both the bound phone and the WeChat unionid.
        assertEquals("13800000009", AppHelper.INSTANCE.getUserInfo().getMobile());
        assertEquals("wx-union-9", AppHelper.INSTANCE.getUserInfo().getUnionId());
    }

    @Test
    public void severalTenantsAreListedAndTheChosenOneIsStored() throws Exception {
        LoginActivity login = AppTestSupport.startToLogin();
        login.findViewById(R.id.mBtnEmployeeLogin).performClick();
        // E1002 belongs to more than one tenant, so login opens the tenant list rather than home.
        type(login, R.id.mEtEmployeeNo, "E1002");
        type(login, R.id.mEtPwd, "123456");
        login.findViewById(R.id.mLoginBtn).performClick();
        AppTestSupport.idleUntil(LoginTest::started, 5000);
        SelectTenantActivity select = AppTestSupport.startNext(SelectTenantActivity.class);
        // The list fills asynchronously. Waiting up to 2000 ms for the second tenant's name comes
        // before checking the first.
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(select.getWindow().getDecorView(), "华南分公司") != null, 2000);
        assertNotNull(AppTestSupport.findText(select.getWindow().getDecorView(), "华东分公司"));
        // Starts from the matched `TextView` and climbs to the `RecyclerView`'s direct child, the
        // whole row, which is what gets clicked.
        View item = AppTestSupport.findText(select.getWindow().getDecorView(), "华南分公司");
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) item = (View) item.getParent();
        item.performClick();
        AppTestSupport.idleUntil(LoginTest::started, 5000);
        AppTestSupport.startNext(MainActivity.class);
        assertEquals("华南分公司", AppHelper.INSTANCE.getUserInfo().getCorpName());
        // Picking the second tenant stores its corp name and user id 2, not the first tenant's.
        assertEquals(Long.valueOf(2), AppHelper.INSTANCE.getUserInfo().getUserId());
    }

    @Test
    public void hostTypedInTheLogoDialogTakesTheNextRequest() throws Exception {
        LoginActivity login = AppTestSupport.startToLogin();
        String good = stub.apiUrl();
        // Replaces only the first ":port" in `stub`'s URL with ":1". For example, host:8080/api
        // becomes host:1/api, a port nothing listens on.
        String dead = good.replaceFirst(":\\d+", ":1");
        setHost(login, dead);
        // The dialog saves the typed host to `SPStaticUtils` under "app_host".
        assertEquals(dead, SPStaticUtils.getString("app_host"));
        type(login, R.id.mEtPhoneNo, "13800000001");
        login.findViewById(R.id.mGetVerifyCodeBtn).performClick();
        // Runs 1000 ms so the request can go out. `stub` then holds no code, which shows the
        // request used the typed host.
        AppTestSupport.runFor(1000);
        assertNull("the request went to the typed host", stub.smsCode("13800000001", "login"));

        // Restoring `stub`'s own URL lets the next code request reach it again.
        setHost(login, good);
        requestCode(login, "13800000001", "login");
    }

    private static void setHost(LoginActivity login, String host) throws InterruptedException {
        // A long press on the logo opens the host dialog. `ShadowDialog.getLatestDialog` returns
        // the most recently shown dialog.
        login.findViewById(R.id.mAppLogo).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.mEtHost)).setText(host);
        dialog.findViewById(R.id.mSureBtn).performClick();
        // The confirm click must close the dialog within 2000 ms.
        AppTestSupport.idleUntil(() -> !dialog.isShowing(), 2000);
    }

    @Test
    public void loggingInElsewhereEndsThisSessionAndReturnsToLogin() throws Exception {
        AppTestSupport.startAndLogin("E1001", "123456");
        String session = AppHelper.INSTANCE.getSessionId();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips any other services home started, until the `CheckLoginService` intent turns up or
        // the queue runs out.
        while (service != null && !CheckLoginService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("home starts the session check", service);
        // Robolectric does not run started services itself, so the test creates
        // `CheckLoginService` from the captured intent.
        Robolectric.buildService(CheckLoginService.class, service).create();
        // The second login below only matters once this session's socket is open, so the test
        // waits for `LoginMethods.socketOpen`.
        AppTestSupport.idleUntil(() -> LoginMethods.socketOpen(stub, session), 5000);

        // the same account logs in on another device
        com.rallevel.knowledge.data.api.UserApi.INSTANCE.employeeLogin("E1001", "123456").subscribe(r -> { }, e -> { });
        // The repeat login of E1001, made straight through `UserApi`, must clear the stored user
        // within 5000 ms and then queue `LoginActivity`.
        AppTestSupport.idleUntil(() -> AppHelper.INSTANCE.getUserInfo() == null, 5000);
        AppTestSupport.idleUntil(LoginTest::started, 2000);
        AppTestSupport.startNext(LoginActivity.class);
    }

    @Test
    public void loginRunsTheActionThatAskedForIt() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        // With no user stored, `requireLogin` queues `LoginActivity` carrying the logic code and
        // holds the callback.
        AppHelper.INSTANCE.requireLogin(LogicCodeBlock.LogicState.MESSAGECENTER.value, () -> ran.set(true));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogicCodeBlock.LogicState.MESSAGECENTER.value, intent.getIntExtra("logic_code", -1));
        // Builds the login screen from that exact intent, so the `logic_code` extra reaches it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.mBtnEmployeeLogin).performClick();
        type(login, R.id.mEtEmployeeNo, "E1001");
        type(login, R.id.mEtPwd, "123456");
        // The held action must not run before the login click.
        assertFalse(ran.get());
        login.findViewById(R.id.mLoginBtn).performClick();
        AppTestSupport.idleUntil(ran::get, 5000);
    }

    @Test
    public void crashReportsAreSetUpAtStart() throws Exception {
        AppTestSupport.startToLogin();
        // The app id and channel read back from `CrashReport` are set during app start, so opening
        // the login screen is enough to check them.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("examplecorp", CrashReport.getAppChannel());
        // Posting a caught exception must return without throwing.
        CrashReport.postCatchedException(new IllegalStateException("reported quietly"));
    }
}
