package com.rallevel.knowledge.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.course.PaySuccessActivity;
import com.rallevel.knowledge.feature.live.ConfirmPayLiveActivity;
import com.rallevel.knowledge.feature.web.JsInterface;
import com.rallevel.knowledge.feature.web.WebViewActivity;
import com.rallevel.stub.BackendStub;
import com.rallevel.stub.PayMethods;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J70 buy a live from its page: coins are refused until the test's own call sets a balance. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static boolean toasted(String text) {
        if (ShadowToast.showedToast(text)) return true;
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null && AppTestSupport.findText(t.getView(), text) != null) return true;
        }
        return false;
    }

    private static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    private static void confirm(Activity screen, int payWay) throws InterruptedException {
        screen.findViewById(payWay).performClick();
        screen.findViewById(R.id.mTvConfirmToBuy).performClick();
    }

    @Test
    public void liveBoughtFromItsPageWithCoins() throws Exception {
        AppTestSupport.startAndLogin("E1001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("web_url", stub.fileUrl("live_notice_1.html"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
        JsInterface android = (JsInterface) shadowOf(web).getJavascriptInterface("android");
        android.payMoney("{\"id\":6,\"type\":\"20\"}", "payMoney");
        AppTestSupport.idleUntil(PayTest::started, 3000);
        ConfirmPayLiveActivity screen = AppTestSupport.startNext(ConfirmPayLiveActivity.class);
        waitShown(screen, "确认购买");

        confirm(screen, R.id.mLlWeCoinPay);
        AppTestSupport.idleUntil(() -> toasted("余额不足"), 5000);
        assertFalse(started());
        PayMethods.setCoins(stub, 1, 1000);
        AppTestSupport.runFor(1100);
        screen.findViewById(R.id.mTvConfirmToBuy).performClick();
        AppTestSupport.idleUntil(PayTest::started, 5000);
        AppTestSupport.startNext(PaySuccessActivity.class);
        assertEquals(1000 - 199, PayMethods.coins(stub, 1));
    }

    private static void waitShown(Activity screen, String text) throws InterruptedException {
        try {
            AppTestSupport.idleUntil(() -> AppTestSupport.findText(screen.getWindow().getDecorView(), text) != null, 5000);
        } catch (AssertionError e) {
            StringBuilder sb = new StringBuilder();
            AppTestSupport.dump(screen.getWindow().getDecorView(), "", sb);
            throw new AssertionError("no " + text + " in\n" + sb);
        }
    }

    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
