/*
 * Starts the app the way the home screen does. launch() resolves the package's launch intent,
 * checks that it targets LaunchActivity, and builds that activity through setup(). Each test idles
 * until Robolectric records the next activity start, then passes it to AppTestSupport.startNext to
 * build the login screen. The first test also reads two settings from SPStaticUtils.
 */
package com.rallevel.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import com.blankj.utilcode.util.SPStaticUtils;
import com.rallevel.knowledge.feature.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its launcher, stores the backend's settings and routes to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    private LaunchActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher entry no longer points at LaunchActivity, so the intent
        // used below is the real launcher intent.
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    @Test
    public void countdownEndsOnTheLoginScreenWithTheSettingsStored() throws Exception {
        launch();
        // The settings are read only after a start has been recorded, so they must already be
        // stored by the time the countdown routes onward.
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        assertEquals("课程一经购买，不支持退款。", SPStaticUtils.getString("PURCHASE_NOTES"));
        assertEquals("市场营销", SPStaticUtils.getString("SEARCH_KEYWORD"));
        LoginActivity login = AppTestSupport.startNext(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.mLoginBtn));
    }

    @Test
    public void skipOpensTheLoginScreenAtOnce() throws Exception {
        LaunchActivity launcher = launch();
        launcher.findViewById(R.id.mTvSkipBtn).performClick();
        // Skip gets a 500 ms limit instead of 10000, so the login start must follow the click
        // almost at once.
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 500);
        AppTestSupport.startNext(LoginActivity.class);
    }
}
