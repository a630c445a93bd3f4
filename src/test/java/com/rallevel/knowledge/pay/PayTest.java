/*
 * Drives the app's purchase screens under Robolectric: a course is reached from the home list
 * after logging in and paid on its confirm screen with coins or WeChat, and a live is bought from
 * a web page's JavaScript bridge. Each test first shows a payment refused. It then changes the
 * account or order on `stub` through PayMethods and repeats the same confirm, so success can only
 * follow that change. weChatAnswers plays WeChat's part by starting WXPayEntryActivity with a
 * built intent. confirm, waitShown and successShown are the clicks and checks the tests share.
 */
package com.rallevel.knowledge.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.course.AddOrderResponse;
import com.rallevel.knowledge.feature.course.ConfirmPayCourseActivity;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.feature.course.PaySuccessActivity;
import com.rallevel.knowledge.feature.live.ConfirmPayLiveActivity;
import com.rallevel.knowledge.feature.web.JsInterface;
import com.rallevel.knowledge.feature.web.WebViewActivity;
import com.rallevel.knowledge.wxapi.WXPayEntryActivity;
import com.rallevel.stub.PayMethods;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buy a course, buy a live, the WeChat pay result: nothing is paid unless the test's own call pays it. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTestBase {

    /** The success screen says so and its button has its word. */
    private static void successShown(PaySuccessActivity success) {
        // findText searches the whole decor view, so the check holds wherever the layout puts the
        // text; isShown also requires every ancestor to be visible, so a hidden container fails
        // it.
        assertTrue(AppTestSupport.findText(success.getWindow().getDecorView(), "支付成功").isShown());
        TextView confirm = success.findViewById(R.id.mTvConfirm);
        assertTrue(confirm.isShown());
        assertEquals("完成", confirm.getText().toString());
    }

    /**
     * The pay-method row is clicked before mTvConfirmToBuy so that the buy click comes after a
     * method has been chosen; payWay is a view id such as mLlWeCoinPay or mLlWeChatPay.
     */
    private static void confirm(Activity screen, int payWay) throws InterruptedException {
        screen.findViewById(payWay).performClick();
        screen.findViewById(R.id.mTvConfirmToBuy).performClick();
    }

    /** From the home screen to a paid course (¥149 after discount, not bought) and its confirm screen. */
    private static ConfirmPayCourseActivity confirmCourse(CourseDetailActivity[] detailOut) throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View root = main.getWindow().getDecorView();
        AppTestSupport.waitText(root, "销售谈判十讲");
        // The found text is a view inside a list row; the loop climbs parents until it reaches the
        // RecyclerView's direct child, and the click goes to that row.
        View item = AppTestSupport.findText(root, "销售谈判十讲");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        CourseDetailActivity detail = AppTestSupport.nextScreen(CourseDetailActivity.class);
        View buy = detail.findViewById(R.id.mTvDiscountBuyBtn);
        // Waits up to 5000 ms until the discount button is both visible and has a listener, so the
        // click isn't sent to a button with nothing bound to it yet.
        AppTestSupport.idleUntil(() -> buy.isShown() && buy.hasOnClickListeners(), 5000);
        buy.performClick();
        ConfirmPayCourseActivity confirm = AppTestSupport.nextScreen(ConfirmPayCourseActivity.class);
        // 1490 coins for the ¥149 price is 149 × 10; waiting for this label shows the confirm
        // screen has its amount before any pay method is tried.
        waitShown(confirm, "金币支付(1490个)");
        // detailOut lets a caller keep the detail screen and check it after payment; pass null
        // when it isn't needed.
        if (detailOut != null) detailOut[0] = detail;
        return confirm;
    }

    /** Coins are refused without a balance; with the test's own balance the course is paid and unlocks. */
    @Test
    public void courseBoughtWithCoinsUnlocks() throws Exception {
        CourseDetailActivity[] detail = new CourseDetailActivity[1];
        ConfirmPayCourseActivity screen = confirmCourse(detail);
        // No balance has been set yet, so this first coin payment must end in the 余额不足 toast, with
        // no success screen started.
        confirm(screen, R.id.mLlWeCoinPay);
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("余额不足"), 5000);
        assertFalse(AppTestSupport.started(PaySuccessActivity.class));

        // Gives account 1 a balance of 2000 coins, which covers the 1490 price.
        PayMethods.setCoins(stub, 1, 2000);
        // Advancing the clock 1100 ms puts more than a second between the refused click and the
        // next click on the same button.
        AppTestSupport.runFor(1100);
        screen.findViewById(R.id.mTvConfirmToBuy).performClick();
        successShown(AppTestSupport.nextScreen(PaySuccessActivity.class));
        // 2000 − 1490 leaves 510 coins, which shows the price was taken exactly once.
        assertEquals(2000 - 1490, PayMethods.coins(stub, 1));
        // the success screen tells the detail screen, which reloads the course as bought
        AppTestSupport.idleUntil(() -> detail[0].findViewById(R.id.mFlBottomBuy).getVisibility() == View.GONE, 5000);
    }

    /** WeChat answers the pay request: it starts WXPayEntryActivity with its token, checksum and the PayResp's extras. */
    private static void weChatAnswers(int errCode) {
        // toBundle writes the PayResp, including errCode, into the bundle, so WXPayEntryActivity
        // reads the answer from the extras just as it would from WeChat.
        Context app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://pay";
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The _mmessage_checksum value comes from passing the same content, SDK version and
        // package as the other extras, so changing any of them here means changing that call's
        // arguments too.
        Intent intent = new Intent().setClassName(app.getPackageName(), WXPayEntryActivity.class.getName())
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
        // setup takes the activity through create, start and resume. Each call builds a new
        // WXPayEntryActivity, so calling weChatAnswers three times delivers three separate
        // answers.
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    /** WeChat's answer reaches the course's pay screen, which asks the stand-in: unpaid until the test pays the order. */
    @Test
    public void weChatResultIsCheckedWithTheServer() throws Exception {
        ConfirmPayCourseActivity screen = confirmCourse(null);
        // The confirm screen was started with its AddOrderResponse in order_response; its out
        // trade number is the order the test marks paid later.
        String outTradeNo = ((AddOrderResponse) screen.getIntent().getSerializableExtra("order_response")).getOutTradeNo();
        confirm(screen, R.id.mLlWeChatPay);
        // WeChat isn't installed under Robolectric, so the WeChat option only shows this toast;
        // the answers below are then delivered by hand.
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("您未安装微信或者微信版本过低"), 5000);

        // A cancelled answer only toasts 取消支付.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("取消支付"), 2000);
        // ERR_OK alone is not enough: while the order is unpaid, the screen toasts 订单未支付 and
        // starts no success screen.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("订单未支付"), 5000);
        assertFalse(AppTestSupport.started(PaySuccessActivity.class));

        // After the order is marked paid, the same ERR_OK answer leads to the success screen.
        PayMethods.markPaid(stub, outTradeNo);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        successShown(AppTestSupport.nextScreen(PaySuccessActivity.class));
    }

    /** The live page's JS payMoney opens the pay screen; coins are refused until the test's own call sets a balance. */
    @Test
    public void liveBoughtFromItsPageWithCoins() throws Exception {
        AppTestSupport.startAndLogin("E1001", "123456");
        // The live page is opened directly by passing its file URL in web_url, not through the
        // app's menus.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("web_url", stub.fileUrl("live_notice_1.html"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
        // The object registered as "android" is fetched from Robolectric's WebView shadow and
        // called from Java, the way the page's script would call it; the JSON asks for id 6 with
        // type "20".
        JsInterface android = (JsInterface) shadowOf(web).getJavascriptInterface("android");
        android.payMoney("{\"id\":6,\"type\":\"20\"}", "payMoney");
        ConfirmPayLiveActivity screen = AppTestSupport.nextScreen(ConfirmPayLiveActivity.class);
        // This live costs 199 coins.
        waitShown(screen, "金币支付(199个)");

        confirm(screen, R.id.mLlWeCoinPay);
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("余额不足"), 5000);
        assertFalse(AppTestSupport.started(PaySuccessActivity.class));
        // 1000 coins covers 199; after the purchase 1000 − 199 = 801 must be left.
        PayMethods.setCoins(stub, 1, 1000);
        AppTestSupport.runFor(1100);
        screen.findViewById(R.id.mTvConfirmToBuy).performClick();
        successShown(AppTestSupport.nextScreen(PaySuccessActivity.class));
        assertEquals(1000 - 199, PayMethods.coins(stub, 1));
    }

    /**
     * When idleUntil fails with an AssertionError after 5000 ms, the error is replaced by one
     * naming the missing text and listing what dump writes of the screen's views.
     */
    private static void waitShown(Activity screen, String text) throws InterruptedException {
        try {
            AppTestSupport.idleUntil(() -> AppTestSupport.findText(screen.getWindow().getDecorView(), text) != null, 5000);
        } catch (AssertionError e) {
            StringBuilder sb = new StringBuilder();
            AppTestSupport.dump(screen.getWindow().getDecorView(), "", sb);
            throw new AssertionError("no " + text + " in\n" + sb);
        }
    }

    /**
     * Depth-first search over the view tree that returns the first WebView in child order, or null
     * when there is none.
     */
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
