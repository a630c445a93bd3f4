/*
 * Exercises the wallet, bills and bought-items screens reached from the mine tab, with orders and
 * coin balances kept in the stub's tables. Helpers read and edit the orders table, and the two
 * that change it hold the stub's monitor while they do. Pay outcomes are produced by calling the
 * listener the wallet registers with CallbackManager. List rows are tapped through tapRow, which
 * falls back to synthetic touches when a row has no click listener. The load-more test breaks and
 * restores the stored host, as MineListsTest does.
 */
package com.rallevel.knowledge.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.listener.CallbackManager;
import com.rallevel.knowledge.feature.mine.BillsDetailsActivity;
import com.rallevel.knowledge.feature.mine.MyBillsActivity;
import com.rallevel.knowledge.feature.mine.MyWalletActivity;
import com.rallevel.knowledge.feature.mine.OrderDetailsActivity;
import com.rallevel.knowledge.feature.mine.bought.BoughtActivity;
import com.rallevel.knowledge.feature.course.PaySuccessActivity;
import com.rallevel.stub.MineMethods;
import com.rallevel.stub.PayMethods;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The coin balance and an unpaid recharge, bills, what was bought, an order's details and linked lives. */
@RunWith(RobolectricTestRunner.class)
public class MineOrdersTest extends AppTestBase {

    private static <T extends Activity> T open(View mine, int row, Class<T> screen) throws Exception {
        mine.findViewById(row).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return AppTestSupport.startNext(screen);
    }

    private static void waitText(Activity screen, String text) throws Exception {
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(screen.getWindow().getDecorView(), text) != null, 5000);
    }

    /** A tap on the row as the finger gives it: these lists read their item clicks from the touch. */
    private static void tapRow(RecyclerView list, int position) throws Exception {
        // getChildAt indexes laid-out children, not adapter positions, so the test first waits
        // until a child exists at that index.
        AppTestSupport.idleUntil(() -> list.getChildCount() > position, 5000);
        View row = list.getChildAt(position);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            // Row bounds are relative to the list, so this centre is already in the list's
            // coordinates, which is what dispatchTouchEvent on the list takes.
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            // UP follows DOWN 50 ms later at the same point, giving a short tap for lists that
            // read item clicks from touches.
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        // Both paths end by waiting up to 5000 ms for a screen start to be queued.
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
    }

    private JsonObject latestCoinOrder() {
        JsonObject found = null;
        for (JsonElement e : MineMethods.table(stub, "orders")) {
            JsonObject o = e.getAsJsonObject();
            // found is overwritten on each match, so the last matching row in table order is
            // returned, or null when user 1 has no order with targetType 40.
            if (o.get("userId").getAsLong() == 1 && o.get("targetType").getAsInt() == 40) found = o;
        }
        return found;
    }

    /** Sets the state of the user's live orders in the stand-in: 1 paid, as the bought list asks for them. */
    private void setLivesState(int state) {
        synchronized (stub) {
            for (JsonElement e : MineMethods.table(stub, "orders")) {
                JsonObject o = e.getAsJsonObject();
                // Only user 1's rows with targetType 20 change, and the state is set in place on
                // the stub's own objects.
                if (o.get("userId").getAsLong() == 1 && o.get("targetType").getAsInt() == 20) o.addProperty("state", state);
            }
        }
    }

    /** Adds paid live orders bought before the others, named 往期直播1, 往期直播2, ... from the latest. */
    private void addPastLives(int count) {
        synchronized (stub) {
            // Order 102 is the template. Each deep copy keeps its other fields and gets a new id,
            // title and age.
            JsonObject live = MineMethods.find(stub, "orders", "id", "102");
            for (int i = 1; i <= count; i++) {
                JsonObject o = live.deepCopy();
                o.addProperty("id", 1000 + i);
                o.addProperty("title", "往期直播" + i);
                // For example, a count of 2 gives ids 1001 and 1002 with minutesAgo 20001 and
                // 20002, so the second copy is the older one.
                o.addProperty("minutesAgo", 20000 + i);
                MineMethods.table(stub, "orders").add(o);
            }
        }
    }

    /** Logs in and opens the bought lives' tab once the given live shows. */
    private BoughtActivity openBoughtLives(String title) throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        BoughtActivity bought = open(MineAccountTest.mineTab(main), R.id.bought_layout, BoughtActivity.class);
        // Switches to the lives tab, then waits until the given title shows.
        bought.findViewById(R.id.live_root_layout).performClick();
        waitText(bought, title);
        return bought;
    }

    private static void waitToast(String text) throws Exception {
        AppTestSupport.idleUntil(() -> text.equals(AppTestSupport.toastText()), 5000);
    }

    @Test
    public void walletShowsTheBalanceAndARechargeStaysUnpaid() throws Exception {
        // User 1 starts with 500 coins, so both the shown balance and the unchanged balance at the
        // end can be checked.
        PayMethods.setCoins(stub, 1, 500);
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        MyWalletActivity wallet = open(MineAccountTest.mineTab(main), R.id.wallet_layout, MyWalletActivity.class);
        // The 60-coin text shows once the face values have loaded.
        waitText(wallet, "60云币");
        assertEquals("500云币", ((TextView) wallet.findViewById(R.id.mTvNum)).getText().toString());
        int ordersBefore = MineMethods.table(stub, "orders").size();

        // Recharging before any face value is picked is refused with a toast.
        wallet.findViewById(R.id.mTvRecharge).performClick();
        waitToast("请选择充值的面值");

        RecyclerView coins = wallet.findViewById(R.id.mRcvCoin);
        // The second face value is picked, and 1100 ms pass before recharge is pressed.
        coins.getChildAt(1).performClick();
        AppTestSupport.runFor(1100);
        wallet.findViewById(R.id.mTvRecharge).performClick();
        // A registered listener shows the order request has finished. The stub must then hold
        // exactly one more order, and the newest coin order must be in state 0.
        AppTestSupport.idleUntil(() -> CallbackManager.getInstance().getListener() != null, 5000);
        assertEquals(ordersBefore + 1, MineMethods.table(stub, "orders").size());
        JsonObject order = latestCoinOrder();
        assertEquals(0, order.get("state").getAsInt());

        // WeChat's answers reach the listener the wallet registered: cancelled, then failed
        CallbackManager.getInstance().getListener().onClose();
        waitToast("取消支付");
        CallbackManager.getInstance().getListener().onError();
        waitToast("支付失败");
        AppTestSupport.runFor(300);
        // After both failures no screen has been started, and the stub's balance is still 500.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(500, MineMethods.find(stub, "users", "id", "1").get("coin").getAsInt());
    }

    @Test
    public void paidRechargeOpensTheSuccessScreen() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        MyWalletActivity wallet = open(MineAccountTest.mineTab(main), R.id.wallet_layout, MyWalletActivity.class);
        waitText(wallet, "60云币");
        ((RecyclerView) wallet.findViewById(R.id.mRcvCoin)).getChildAt(0).performClick();
        wallet.findViewById(R.id.mTvRecharge).performClick();
        AppTestSupport.idleUntil(() -> CallbackManager.getInstance().getListener() != null, 5000);
        // The order is marked paid on the stub before onOpen is delivered. The success screen must
        // then open and the balance must read 60.
        PayMethods.markPaid(stub, latestCoinOrder().get("outTradeNo").getAsString());
        CallbackManager.getInstance().getListener().onOpen();
        AppTestSupport.runFor(300);
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        PaySuccessActivity success = AppTestSupport.startNext(PaySuccessActivity.class);
        AppTestSupport.waitText(success.getWindow().getDecorView(), "支付成功");
        assertEquals(60, MineMethods.find(stub, "users", "id", "1").get("coin").getAsInt());
    }

    @Test
    public void billsListAndOneBillsDetails() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        MyWalletActivity wallet = open(MineAccountTest.mineTab(main), R.id.wallet_layout, MyWalletActivity.class);
        // The bills screen is opened from the wallet view showing that label.
        AppTestSupport.findText(wallet.getWindow().getDecorView(), "账单").performClick();
        MyBillsActivity bills = AppTestSupport.startNext(MyBillsActivity.class);
        waitText(bills, "业主投诉处理技巧");
        waitText(bills, "120云币");
        assertNotNull(AppTestSupport.findText(bills.getWindow().getDecorView(), "¥69"));

        RecyclerView list = bills.findViewById(R.id.mRcvList);
        // At least three rows must be laid out before the last of them is tapped. Its details show
        // that bill's trade number, amount, payment way and title.
        AppTestSupport.idleUntil(() -> list.getChildCount() >= 3, 5000);
        tapRow(list, list.getChildCount() - 1);
        BillsDetailsActivity detail = AppTestSupport.startNext(BillsDetailsActivity.class);
        assertEquals("20261101093000000001", ((TextView) detail.findViewById(R.id.mTvTradeNo)).getText().toString());
        assertEquals("¥69", ((TextView) detail.findViewById(R.id.mTvTip)).getText().toString());
        assertEquals("微信", ((TextView) detail.findViewById(R.id.mTvTradeWay)).getText().toString());
        assertEquals("消费", ((TextView) detail.findViewById(R.id.mTvTitle)).getText().toString());
    }

    @Test
    public void boughtCoursesLivesAndVideosAndALivesOrder() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        BoughtActivity bought = open(MineAccountTest.mineTab(main), R.id.bought_layout, BoughtActivity.class);
        waitText(bought, "业主投诉处理技巧");
        waitText(bought, "高效沟通表达");

        // Switches to the videos tab.
        bought.findViewById(R.id.video_rooot_layout).performClick();
        waitText(bought, "停车位收费标准调整议案");

        bought.findViewById(R.id.live_root_layout).performClick();
        waitText(bought, "招商谈判案例复盘");
        waitText(bought, "物业服务数字化转型直播");
        RecyclerView lives = bought.findViewById(R.id.live_recyclerview);
        // The second laid-out live row opens its order details, including a list with exactly one
        // linked live.
        tapRow(lives, 1);
        OrderDetailsActivity order = AppTestSupport.startNext(OrderDetailsActivity.class);
        waitText(order, "订单编号：20261205190000000005");
        assertEquals("招商谈判案例复盘", ((TextView) order.findViewById(R.id.mTvTitle)).getText().toString());
        assertEquals("¥49", ((TextView) order.findViewById(R.id.mTvDiscountPrice)).getText().toString());
        assertEquals("微信", ((TextView) order.findViewById(R.id.mTvPayType)).getText().toString());
        RecyclerView linked = order.findViewById(R.id.mRcvLinkLive);
        AppTestSupport.idleUntil(() -> linked.getChildCount() == 1, 5000);
        assertEquals("招商谈判案例复盘", ((TextView) linked.getChildAt(0).findViewById(R.id.mTvLiveTitle)).getText().toString());
    }

    /** The lives are pulled down once none are paid, then again once they are: the empty page, then the lives. */
    @Test
    public void livesPulledDownToNoneAndBackShowTheEmptyPageThenTheLives() throws Exception {
        BoughtActivity bought = openBoughtLives("招商谈判案例复盘");
        RecyclerView lives = bought.findViewById(R.id.live_recyclerview);
        SmartRefreshLayout refresh = (SmartRefreshLayout) lives.getParent();
        View empty = bought.findViewById(R.id.live_empty_layout);

        // With no paid lives left, a pull-down refresh must show the empty page.
        setLivesState(0);
        refresh.autoRefresh();
        AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // translationY back at 0 means the pull-down has finished moving the list, and no rows may
        // remain in it.
        AppTestSupport.waitFor(() -> lives.getTranslationY() == 0 && lives.getChildCount() == 0);

        // Marking the lives paid again and refreshing brings the title back and hides the empty
        // page.
        setLivesState(1);
        refresh.autoRefresh();
        waitText(bought, "招商谈判案例复盘");
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** A load-more of the lives fails; pulled up again, it fetches the page that failed. */
    @Test
    public void livesLoadMoreAfterAFailedOneFetchesThePageThatFailed() throws Exception {
        // Ten extra past lives give load-more further rows to fetch after the first page.
        addPastLives(10);
        BoughtActivity bought = openBoughtLives("物业服务数字化转型直播");
        RecyclerView lives = bought.findViewById(R.id.live_recyclerview);
        SmartRefreshLayout refresh = (SmartRefreshLayout) lives.getParent();
        // The error view is looked up in the refresh layout's parent.
        View error = ((View) refresh.getParent()).findViewById(R.id.net_error_layout);

        String host = SPStaticUtils.getString("app_host");
        SPStaticUtils.put("app_host", host.replaceFirst(":\\d+", ":1"), true);
        // This load-more runs against the broken host, so it fails and the error view appears.
        refresh.autoLoadMore();
        AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);

        SPStaticUtils.put("app_host", host, true);
        refresh.autoLoadMore();
        // With the host restored, the next load-more brings the adapter to 12 items. Scrolling to
        // index 11, the last, brings the oldest added live on screen.
        AppTestSupport.waitFor(() -> lives.getAdapter().getItemCount() == 12);
        lives.scrollToPosition(11);
        waitText(bought, "往期直播10");
    }
}
