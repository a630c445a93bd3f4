/*
 * Checks the list screens opened from rows of the mine tab against the stub's tables: favourites,
 * learning history and the message centre. Each test logs in through openFromMine and waits for
 * known texts to show. It then acts on a row found by its text, and waits for both the stub's
 * table and the list to show the change. The reload test cuts requests off by replacing the first
 * colon-and-digits in the stored host with :1, and later restores the host.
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
import com.rallevel.knowledge.feature.mine.collect.CollectActivity;
import com.rallevel.knowledge.feature.mine.learninghistory.LearningHistoryActivity;
import com.rallevel.knowledge.feature.mine.messagecenter.MessageCenterActivity;
import com.rallevel.knowledge.feature.mine.messagecenter.MessageDetailsActivity;
import com.rallevel.library.widget.tablayout.CommonTabLayout;
import com.rallevel.stub.MineMethods;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites with removal, learning history with deletion, system and interaction messages. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest extends AppTestBase {

    private static <T extends Activity> T openFromMine(int row, Class<T> screen) throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CommonTabLayout tabs = main.findViewById(R.id.mTabLayout);
        // Same steps as MineAccountTest.mineTab. The row is then clicked through MainActivity,
        // whose window holds the mine page's views.
        tabs.getTab(3).performClick();
        AppTestSupport.runFor(200);
        main.findViewById(row).performClick();
        // Waits only until some start is queued. startNext then builds the requested screen.
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return AppTestSupport.startNext(screen);
    }

    private static void waitText(Activity screen, String text) throws Exception {
        // Polls the whole window for up to 5000 ms until some view shows the text.
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(screen.getWindow().getDecorView(), text) != null, 5000);
    }

    private static View rowOf(Activity screen, String text) {
        View v = AppTestSupport.findText(screen.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private int count(String table, String key, String value) {
        int n = 0;
        for (JsonElement e : MineMethods.table(stub, table)) {
            JsonObject o = e.getAsJsonObject();
            // Only rows of userId 1 count, and the field is compared as a string, so a numeric 401
            // matches "401".
            if (o.get("userId").getAsLong() == 1 && o.get(key).getAsString().equals(value)) n++;
        }
        return n;
    }

    @Test
    public void favouritesShowCoursesAndVideosAndRemoveOne() throws Exception {
        CollectActivity collect = openFromMine(R.id.collect_layout, CollectActivity.class);
        waitText(collect, "业主投诉处理技巧");
        waitText(collect, "物业服务标准手册");
        waitText(collect, "高效沟通表达");
        // The course count before removal. The wait below expects exactly one fewer.
        int courses = count("collections", "collectibleType", "COURSE");

        rowOf(collect, "业主投诉处理技巧").findViewById(R.id.cancel_collect).performClick();
        AppTestSupport.idleUntil(() -> count("collections", "collectibleType", "COURSE") == courses - 1, 5000);
        assertNull(AppTestSupport.findText(collect.getWindow().getDecorView(), "业主投诉处理技巧"));

        // Tapping the tab label switches the screen to the video favourites.
        AppTestSupport.findText(collect.getWindow().getDecorView(), "视频").performClick();
        waitText(collect, "老旧小区加装电梯议案");
        waitText(collect, "公共收益使用公示议案");
    }

    /** A second tap on cancel while the row is going leaves the other favourites in place. */
    @Test
    public void favouriteCancelledTwiceQuicklyIsRemovedOnce() throws Exception {
        CollectActivity collect = openFromMine(R.id.collect_layout, CollectActivity.class);
        waitText(collect, "业主投诉处理技巧");
        waitText(collect, "物业服务标准手册");
        int courses = count("collections", "collectibleType", "COURSE");

        View cancel = rowOf(collect, "业主投诉处理技巧").findViewById(R.id.cancel_collect);
        cancel.performClick();
        // The second tap comes 50 ms after the first, while the first removal may still be under
        // way.
        AppTestSupport.runFor(50);
        cancel.performClick();
        AppTestSupport.idleUntil(() -> count("collections", "collectibleType", "COURSE") == courses - 1, 5000);
        // 500 ms more after the count drops gives a second removal time to show before the other
        // course is checked to still be listed.
        AppTestSupport.runFor(500);
        assertNull(AppTestSupport.findText(collect.getWindow().getDecorView(), "业主投诉处理技巧"));
        assertNotNull(AppTestSupport.findText(collect.getWindow().getDecorView(), "物业服务标准手册"));
    }

    @Test
    public void learningHistoryShowsChaptersAndDeletesOne() throws Exception {
        LearningHistoryActivity history = openFromMine(R.id.learning_history_layout, LearningHistoryActivity.class);
        waitText(history, "物业客户服务实务");
        waitText(history, "品牌推广入门");

        // The history rows' delete control carries the same cancel_collect id as the favourites
        // rows.
        rowOf(history, "品牌推广入门").findViewById(R.id.cancel_collect).performClick();
        AppTestSupport.runFor(400);
        // The stub must lose every watchHistory row of chapter 401 for user 1, and only then is
        // the title expected to leave the list.
        AppTestSupport.idleUntil(() -> count("watchHistory", "courseChapterId", "401") == 0, 5000);
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(history.getWindow().getDecorView(), "品牌推广入门") == null, 5000);
        assertNotNull(AppTestSupport.findText(history.getWindow().getDecorView(), "物业客户服务实务"));
    }

    /** A load-more fails; the error page's reload shows the first page once, in place of the loading page. */
    @Test
    public void reloadAfterAFailedLoadMoreShowsTheHistoryOnce() throws Exception {
        LearningHistoryActivity history = openFromMine(R.id.learning_history_layout, LearningHistoryActivity.class);
        waitText(history, "品牌推广入门");
        RecyclerView list = history.findViewById(R.id.learning_history_recyclerview);
        // Number of laid-out rows after the first page, compared again after the reload.
        int rows = list.getChildCount();

        String host = SPStaticUtils.getString("app_host");
        // The third argument commits the preference at once, so the load-more that follows already
        // uses the failing host.
        SPStaticUtils.put("app_host", host.replaceFirst(":\\d+", ":1"), true);
        ((SmartRefreshLayout) history.findViewById(R.id.refresh_layout)).autoLoadMore();
        AppTestSupport.idleUntil(() -> history.findViewById(R.id.mTvClickToRefresh) != null
                && history.findViewById(R.id.mTvClickToRefresh).isShown(), 5000);

        // The host is restored before the reload is pressed. The same row count afterwards shows
        // the first page appears once, instead of being added to the rows already there.
        SPStaticUtils.put("app_host", host, true);
        history.findViewById(R.id.mTvClickToRefresh).performClick();
        AppTestSupport.waitFor(list::isShown);
        AppTestSupport.runFor(300);
        assertEquals(rows, list.getChildCount());
    }

    @Test
    public void messagesOfBothKindsOpenTheirDetailsAndAreMarkedRead() throws Exception {
        MessageCenterActivity center = openFromMine(R.id.mine_msg_img, MessageCenterActivity.class);
        waitText(center, "系统将于本周六凌晨2:00-4:00进行维护升级，届时暂停服务。");
        // Interaction messages sit on another tab, so this one is not shown yet.
        assertNull(AppTestSupport.findText(center.getWindow().getDecorView(), "王五 回复了你的评论"));
        assertEquals(View.VISIBLE, center.findViewById(R.id.system_message_red_dot).getVisibility());

        rowOf(center, "系统将于本周六凌晨2:00-4:00进行维护升级，届时暂停服务。").findViewById(R.id.message_item_layout).performClick();
        // Opening the system message sets readTime on the stub's notification 2 before the details
        // screen is taken.
        AppTestSupport.idleUntil(() -> !MineMethods.find(stub, "notifications", "id", "2").get("readTime").isJsonNull(), 5000);
        MessageDetailsActivity details = AppTestSupport.startNext(MessageDetailsActivity.class);
        assertEquals("系统将于本周六凌晨2:00-4:00进行维护升级，届时暂停服务。",
                ((TextView) details.findViewById(R.id.mTvMessageContent)).getText().toString());
        // A system message's details hide the look-details link. The interaction message's details
        // below show it.
        assertEquals(View.GONE, details.findViewById(R.id.mTvLookDetails).getVisibility());

        center.findViewById(R.id.interactive_message_layout).performClick();
        waitText(center, "王五 回复了你的评论");
        assertNotNull(AppTestSupport.findText(center.getWindow().getDecorView(), "每季度公示一次，工作量会不会太大？"));
        rowOf(center, "王五 回复了你的评论").findViewById(R.id.message_item_layout).performClick();
        // The interaction row starts its details screen, and the test waits for that start to be
        // queued.
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        details = AppTestSupport.startNext(MessageDetailsActivity.class);
        assertEquals(View.VISIBLE, details.findViewById(R.id.mTvLookDetails).getVisibility());
    }
}
