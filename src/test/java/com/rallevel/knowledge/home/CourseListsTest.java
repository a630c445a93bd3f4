/*
 * Robolectric tests that log in as user E1001 and reach course screens in two ways: through the
 * module router (AppHelper.openModule) or by tapping items on the home screen. Each test then
 * checks either the next started Intent or the course titles shown in the view tree. Start
 * requests are taken one at a time from the application shadow, so each assertion consumes the
 * Intent it reads. Asynchronous loads are awaited with AppTestSupport waits or with settle, which
 * pumps the paused main looper.
 */
package com.rallevel.knowledge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.ModuleData;
import com.rallevel.knowledge.data.entity.Param;
import com.rallevel.knowledge.feature.course.AllCourseActivity;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.feature.course.CourseListActivity;
import com.rallevel.knowledge.feature.course.CourseListFragment;
import com.rallevel.knowledge.feature.course.CoursePDFDetailActivity;
import com.rallevel.knowledge.feature.course.DiscountCourseListActivity;
import com.rallevel.knowledge.feature.course.FreeCourseListActivity;
import com.rallevel.knowledge.feature.live.NewLiveFragment;
import com.rallevel.knowledge.feature.live.PhoneLiveNoticeActivity;
import com.rallevel.knowledge.feature.search.SearchActivity;
import com.rallevel.knowledge.feature.wuexam.ExamDetailsActivity;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.library.widget.tablayout.CommonTabLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The module router and the course lists it opens: by category with sort, by section,
 *  free / discounted, a category's child lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CourseListsTest extends AppTestBase {

    /**
     * Runs 40 rounds. Each round moves the main looper's clock forward 20 ms and runs what is due,
     * then sleeps 10 ms of real time so background work can post its result back. That gives about
     * 800 ms of looper time and 400 ms of wall time in all.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Returns the row that holds the view, so a click reaches the row's own listener. The view
     * must sit inside a RecyclerView; otherwise the climb runs past the window root, where the
     * cast or getParent fails with an exception.
     */
    private static View itemOf(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The course titles the lists show, in order. */
    private static List<String> titles(View root) {
        // The walk is depth-first in child order, so titles come out in layout order; for a
        // vertical list that is the on-screen order.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false if the view or any ancestor is hidden, so titles in invisible lists or
        // items are left out. The cast assumes that every view with this id is a TextView.
        if (v.getId() == R.id.mTvCourseTitle && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Removes and returns the oldest recorded start request, or null if none is left. Tests
     * therefore read Intents in the order the activities were started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void open(String module, Param param) {
        // The module key selects the screen; the two empty strings, the title "标题" and the Param
        // make up the rest of the ModuleData.
        AppHelper.INSTANCE.openModule(new ModuleData(module, "", "", "标题", param), false);
    }

    @Test
    public void routerReachesEachScreen() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        // Each row pairs a module key with the activity class the router must start for it.
        Object[][] routes = {
                {"course_list", CourseListActivity.class},
                {"course_hot_list", CourseListActivity.class},
                {"course_cate_list", AllCourseActivity.class},
                {"course_detail", CourseDetailActivity.class},
                {"market_report_list", com.rallevel.knowledge.feature.marketdata.MarketDataMainActivity.class},
                {"video_case_list", com.rallevel.knowledge.feature.wuproposal.WuProposalActivity.class},
                {"video_case_detail", com.rallevel.knowledge.feature.wuproposal.WUCaseDetailsActivity.class},
                {"exam_home", com.rallevel.knowledge.feature.practiceevday.DailyPracticeMainAct.class},
                {"exam_detail", ExamDetailsActivity.class},
                {"live_notice_detail", PhoneLiveNoticeActivity.class},
        };
        for (Object[] route : routes) {
            // Every route gets the same Param, whose first value is the id 7.
            open((String) route[0], new Param(7L, 1, 0, "", false, ""));
            Intent intent = nextStarted();
            // The module key is the assertion message, so a failure names the route that broke.
            assertNotNull(route[0].toString(), intent);
            assertEquals(route[0].toString(), ((Class<?>) route[1]).getName(), intent.getComponent().getClassName());
        }
        // the exam id reaches the screen that reads it
        open("exam_detail", new Param(7L, 0, 0, "", false, ""));
        // The default of -1 makes a missing "wuExamDetailId" extra fail instead of passing as 0.
        assertEquals(7L, nextStarted().getLongExtra("wuExamDetailId", -1));
        // Routing starts other screens on top of the home; the home must not finish.
        assertFalse(main.isFinishing());
    }

    @Test
    public void liveRoutesKeepTheHomeOpenAndShowTheLiveTab() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        // "live_detail" starts no activity; the home itself switches tabs, which the checks below
        // verify.
        open("live_detail", new Param(1L, 0, 0, "", false, ""));
        AppTestSupport.runFor(500);
        assertFalse(main.isFinishing());
        CommonTabLayout tabs = main.findViewById(R.id.mTabLayout);
        // The live tab is index 1.
        assertEquals(1, tabs.getCurrentTab());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // For each SupportFragment the check is the same: it is visible exactly when it is the
            // NewLiveFragment. So only the live page shows.
            if (f instanceof me.yokeyword.fragmentation.SupportFragment) assertEquals(f.getClass().getSimpleName(), f instanceof NewLiveFragment, !f.isHidden());
        }
    }

    @Test
    public void allCoursesByCategoryWithSort() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View home = main.findViewById(R.id.mFlContent);
        // Taps the whole row that holds the "全部课程" text, because the click handler sits on the
        // row.
        itemOf(AppTestSupport.waitText(home, "全部课程")).performClick();
        AllCourseActivity all = AppTestSupport.startNext(AllCourseActivity.class);
        View root = all.getWindow().getDecorView();
        AppTestSupport.waitText(root, "物业管理");
        assertNotNull(AppTestSupport.findText(root, "市场营销"));
        AppTestSupport.waitText(root, "设施设备巡检要点");
        // In the default order the first title is "设施设备巡检要点", with price ¥49 on the same row.
        assertEquals("设施设备巡检要点", titles(root).get(0));
        assertEquals("¥49", ((TextView) itemOf(AppTestSupport.findText(root, "设施设备巡检要点")).findViewById(R.id.mTvPrice)).getText().toString());

        // The hot sort reloads the list asynchronously, so the looper is pumped before the first
        // title is checked again.
        all.findViewById(R.id.mTvHot).performClick();
        settle();
        assertEquals("业主投诉处理技巧", titles(root).get(0));

        // the search bar opens the search without the market tab
        all.findViewById(R.id.mLlSearchBar).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The "isFromAllCoursePage" extra tells the search screen to leave out the market tab.
        assertTrue(search.getBooleanExtra("isFromAllCoursePage", false));
    }

    @Test
    public void categoryPathSelectsItsDeepestLevel() throws Exception {
        AppTestSupport.startAndLogin("E1001", "123456");
        // The Param carries the colon-separated category path "1:11:112"; the screen should select
        // its last, third-level entry.
        open("course_cate_list", new Param(0L, 0, 0, "1:11:112", false, ""));
        View root = AppTestSupport.startNext(AllCourseActivity.class).getWindow().getDecorView();
        // the menu's tab names the level-three category of the path, and the list holds its course
        AppTestSupport.waitText(root, "前台接待");
        AppTestSupport.waitText(root, "物业客户服务实务");
    }

    @Test
    public void sectionMoreListsItsCoursesAndOpensThem() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View home = main.findViewById(R.id.mFlContent);
        // Taps the first "更多" link found on the home feed, which opens that section's course list.
        AppTestSupport.waitText(home, "更多").performClick();
        CourseListActivity list = AppTestSupport.startNext(CourseListActivity.class);
        View root = list.getWindow().getDecorView();
        AppTestSupport.waitText(root, "业主投诉处理技巧");
        // At least three titles are needed; the first two must come in this order.
        assertTrue(titles(root).size() >= 3);
        assertEquals("业主投诉处理技巧", titles(root).get(0));
        assertEquals("高效沟通表达", titles(root).get(1));
        assertNotNull(AppTestSupport.findText(root, "热门课程"));
        itemOf(AppTestSupport.waitText(root, "物业服务标准手册")).performClick();
        // "物业服务标准手册" is a PDF course, so it opens the PDF detail, not the video detail.
        assertEquals(CoursePDFDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unknownSectionShowsTheServerMessage() throws Exception {
        AppTestSupport.startAndLogin("E1001", "123456");
        // Section id 99 is given as the second Param value; the stub has no such section and
        // answers with an error message.
        open("course_list", new Param(0L, 99, 0, "", false, ""));
        CourseListActivity list = AppTestSupport.startNext(CourseListActivity.class);
        // Polls for up to 5000 ms until a toast shows the server's message.
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("栏目不存在"), 5000);
        assertTrue(titles(list.getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void freeAndDiscountedLists() throws Exception {
        AppTestSupport.startAndLogin("E1001", "123456");
        // Built directly with Robolectric rather than through the router. The login above still
        // applies.
        Activity free = Robolectric.buildActivity(FreeCourseListActivity.class).setup().get();
        View root = free.getWindow().getDecorView();
        AppTestSupport.waitText(root, "物业客户服务实务");
        assertNotNull(AppTestSupport.findText(root, "免费课程"));
        // The free list leaves out the discounted course, and the discounted list below leaves out
        // the free one.
        assertNull(AppTestSupport.findText(root, "业主投诉处理技巧"));

        Activity discount = Robolectric.buildActivity(DiscountCourseListActivity.class).setup().get();
        root = discount.getWindow().getDecorView();
        itemOf(AppTestSupport.waitText(root, "业主投诉处理技巧")).performClick();
        assertNotNull(AppTestSupport.findText(root, "特惠课程"));
        assertNull(AppTestSupport.findText(root, "物业客户服务实务"));
        Intent intent = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The Intent carries the tapped course's id, 2, under "course_id".
        assertEquals(2L, intent.getLongExtra("course_id", 0));
    }

    @Test
    public void childListsOfACategory() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        // The parent category id 1 is passed in the arguments as "course_parent_id".
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putInt("course_parent_id", 1);
        fragment.setArguments(args);
        // commitNow applies the transaction at once, so getView on the next line already returns
        // the inflated view.
        main.getSupportFragmentManager().beginTransaction().add(R.id.mFlContent, fragment).commitNow();
        View root = fragment.getView();
        AppTestSupport.waitText(root, "物业客户服务实务");
        assertTrue(titles(root).contains("物业服务标准手册"));
    }
}
