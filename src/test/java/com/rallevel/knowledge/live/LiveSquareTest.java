package com.rallevel.knowledge.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.live.PCLivePlayActivity;
import com.rallevel.library.widget.tablayout.CommonTabLayout;
import com.rallevel.library.widget.tablayout.SlidingTabLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The live square (filter, search, a password live) and my lives, on the home screen's live tab. */
@RunWith(RobolectricTestRunner.class)
public class LiveSquareTest extends AppTestBase {

    /** Logs in and opens the live tab; returns the page of the sliding tab given (0 square, 1 mine). */
    static View openLiveTab(MainActivity main, int page) throws InterruptedException {
        ((CommonTabLayout) main.findViewById(R.id.mTabLayout)).getTab(1).performClick();
        ViewPager pager = main.findViewById(R.id.mViewPager);
        waitFor(() -> pager.getAdapter() != null);
        if (page != 0) {
            SlidingTabLayout tabs = main.findViewById(R.id.mSlidingTab);
            tabs.setCurrentTab(page);
        }
        waitFor(() -> ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView() != null);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    static void search(View page, String keyword) {
        EditText search = page.findViewById(R.id.mEtSearch);
        search.setText(keyword);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Runs the main looper with its clock until the condition holds (lists lay out on frames, dialogs close after their animation). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The list row's title that shows the text, or null. */
    static View row(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == R.id.mTvLiveTitle && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = row(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the list row that shows the text. */
    static void clickRow(View page, String text) throws InterruptedException {
        waitFor(() -> row(page, text) != null);
        View item = row(page, text);
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) item = (View) item.getParent();
        item.performClick();
    }

    @Test
    public void squareFiltersBySearchAndStatus() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View page = openLiveTab(main, 0);
        waitFor(() -> row(page, "物业服务数字化转型直播") != null);
        assertNotNull(AppTestSupport.findText(page, "直播中"));

        page.findViewById(R.id.mTvSearchType).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        AppTestSupport.findText(filter.getWindow().getDecorView(), "未开始").performClick();
        waitFor(() -> row(page, "物业服务数字化转型直播") == null
                && row(page, "业主沟通实战公开课") != null);
        assertEquals("未开始", ((TextView) page.findViewById(R.id.mTvSearchType)).getText().toString());

        search(page, "招商");
        waitFor(() -> row(page, "业主沟通实战公开课") == null);
        // the status filter stays: the replay is not "not started", so nothing is listed
        assertNull(row(page, "招商谈判案例复盘"));
        page.findViewById(R.id.mTvSearchType).performClick();
        AppTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全部").performClick();
        waitFor(() -> row(page, "招商谈判案例复盘") != null);
        assertNotNull(AppTestSupport.findText(page, "可回看"));
    }

    @Test
    public void passwordLiveRefusesAWrongPasswordAndOpensWithTheRightOne() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View page = openLiveTab(main, 0);
        clickRow(page, "业主沟通实战公开课");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View d = dialog.getWindow().getDecorView();
        // an empty password is not sent; a wrong one is refused by the stand-in: the dialog stays and nothing opens
        d.findViewById(R.id.mTvSure).performClick();
        ((EditText) d.findViewById(R.id.mEtPassword)).setText("1234");
        d.findViewById(R.id.mTvSure).performClick();
        AppTestSupport.runFor(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(dialog.isShowing());

        ((EditText) d.findViewById(R.id.mEtPassword)).setText("8888");
        d.findViewById(R.id.mTvSure).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PCLivePlayActivity live = AppTestSupport.startNext(PCLivePlayActivity.class);
        // not started: the countdown to its start
        waitFor(() -> live.findViewById(R.id.mLlCountDown).getVisibility() == View.VISIBLE);
        AppTestSupport.runFor(300);
        assertEquals("00", ((TextView) live.findViewById(R.id.mTvHours)).getText().toString());
        // the seed's start is whole minutes about an hour ahead
        String minutes = ((TextView) live.findViewById(R.id.mTvMinutes)).getText().toString();
        assertTrue(minutes, minutes.equals("58") || minutes.equals("59"));
    }

    @Test
    public void aLaterPageFoundEmptyKeepsTheListAndEndsLoadMore() throws Exception {
        // 11 lives: the square shows 10; then the 4 added are taken down, so the next page comes back empty
        List<JsonObject> added = AppTestSupport.addCopies(stub, "lives", 4);
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View page = openLiveTab(main, 0);
        RecyclerView list = page.findViewById(R.id.mRcvList);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitFor(() -> adapter.getData().size() == 10);
        // the load-more footer goes once the empty page arrives
        AppTestSupport.emptyTheNextPage(stub, "lives", added, list);
        assertTrue(list.isShown());
        assertEquals(10, adapter.getData().size());
        assertFalse(adapter.isLoading());
    }

    @Test
    public void myLivesListTheLivesIHost() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View page = openLiveTab(main, 1);
        android.support.v7.widget.RecyclerView list = page.findViewById(R.id.mRcvList);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object item : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((com.rallevel.knowledge.data.entity.live.LiveResponse) item).getName());
        }
        // the lives hosted (and any bought), not the others
        assertTrue(names.containsAll(java.util.Arrays.asList("年终客户满意度提升", "设施设备安全月度讲评")));
        assertFalse(names.contains("业主沟通实战公开课"));
    }
}
