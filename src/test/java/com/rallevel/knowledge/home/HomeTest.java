/*
 * Robolectric tests of the home MainActivity after login as E1001. They cover tab switching, the
 * EventBus codes that move between tabs, the mini player bar and the double Back exit. They also
 * check the course feed and where its items lead. Which page is visible is read from the fragment
 * manager (shown), and where a tap leads is read from the next started Intent. The player bar's
 * state comes from a JSON string put into SharedPreferences before an event asks the bar to
 * refresh.
 */
package com.rallevel.knowledge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.blankj.utilcode.util.SPStaticUtils;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.feature.course.CourseFragment;
import com.rallevel.knowledge.feature.course.CoursePDFDetailActivity;
import com.rallevel.knowledge.feature.live.NewLiveFragment;
import com.rallevel.knowledge.feature.mine.MineFragment;
import com.rallevel.library.widget.tablayout.CommonTabLayout;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home shell (tabs, events 492/1476, the mini player bar, double Back) and the course feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTest extends AppTestBase {

    /** The list item (the child of a RecyclerView) that holds the view. */
    static View itemOf(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        // Climbs parents until the parent is a RecyclerView. The view must be inside one;
        // otherwise the climb fails with an exception.
        return v;
    }

    private static boolean startsWith(View root, String prefix) {
        // Depth-first search that stops at the first TextView whose text starts with the prefix.
        // It is used where a fixed prefix is followed by a changing tail, such as a countdown.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (startsWith(((ViewGroup) root).getChildAt(i), prefix)) return true;
            }
        }
        return false;
    }

    static Intent nextStarted() {
        // Each call removes the oldest recorded start request, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean shown(MainActivity main, Class<?> fragment) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given class decides the answer. If no such fragment has
            // been added, the result is false.
            if (fragment.isInstance(f)) return !f.isHidden();
        }
        return false;
    }

    @Test
    public void tabsSwitchAndTheMeetingTabStaysHidden() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CommonTabLayout tabs = main.findViewById(R.id.mTabLayout);
        // Tab 2 exists in the layout but stays GONE.
        assertEquals(View.GONE, tabs.getTab(2).getVisibility());
        assertTrue(shown(main, CourseFragment.class));

        tabs.getTab(3).performClick();
        // Idling runs the pending main-thread work, so the fragment switch is applied before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, MineFragment.class));
        assertFalse(shown(main, CourseFragment.class));

        // 492 (from the mine tab) returns to the course tab
        EventBus.getDefault().post(new MessageEvent(492, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(shown(main, CourseFragment.class));
        assertFalse(shown(main, MineFragment.class));

        // 1476 shows the live tab, from whichever tab is current
        EventBus.getDefault().post(new MessageEvent(1476, null));
        // The switch to the live tab is given 500 ms of looper time, not a single idle.
        AppTestSupport.runFor(500);
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(shown(main, NewLiveFragment.class));
        assertFalse(shown(main, CourseFragment.class));
    }

    @Test
    public void miniPlayerBarShowsThePlayingCourseAndOpensIt() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View bar = main.findViewById(R.id.mCoursePlayModeBar);
        assertEquals(View.GONE, bar.getVisibility());

        // The stored state has shouldShow set to true and course id 3 (both playingCourseId and
        // courseDetailResponse.id). It also gives playingAudioDuration 60000 and playingAudioPos
        // 1000.
        SPStaticUtils.put("playing_course", "{\"courseDetailResponse\":{\"id\":3,\"name\":\"设施设备巡检要点\"},"
                + "\"shouldShow\":true,\"playingCourseId\":3,\"playingAudioDuration\":60000,\"playingAudioPos\":1000}");
        // Event 246 makes the bar read the stored state again; before it the bar is GONE.
        EventBus.getDefault().post(new MessageEvent(246, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNotNull(AppTestSupport.findText(bar, "设施设备巡检要点"));

        bar.performClick();
        Intent intent = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The course id in the Intent, 3, comes from the stored playing course.
        assertEquals(3L, intent.getLongExtra("course_id", 0));
    }

    @Test
    public void backOnceStaysBackTwiceLeaves() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        main.onBackPressed();
        // The first Back only shows the "再按一次退出" toast, awaited for up to 2000 ms, and the
        // activity keeps running.
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("再按一次退出"), 2000);
        assertFalse(main.isFinishing());
        // A second Back soon after the toast finishes the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedShowsItsPartsAndOpensCoursesByContentType() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View root = main.findViewById(R.id.mFlContent);
        AppTestSupport.waitText(root, "精品课程");
        AppTestSupport.waitText(root, "学习地图");
        // The progress text sits in the same list row as the plan title, so the lookup goes
        // through itemOf.
        assertEquals("进度：16%", ((TextView) itemOf(AppTestSupport.waitText(root, "客服技能提升计划")).findViewById(R.id.mTvLearnPlanProgress)).getText().toString());
        assertEquals("市场营销", ((TextView) main.findViewById(R.id.mTvSearchKeyword)).getText().toString());
        assertNotNull(AppTestSupport.findText(root, "热门课程"));
        // lives: one on air, one starting within two hours counts down
        AppTestSupport.waitText(root, "物业服务数字化转型直播");
        assertNotNull(AppTestSupport.findText(root, "正在直播"));
        // The upcoming live's label starts with "即将开始" followed by a countdown, so only the prefix
        // is matched.
        assertTrue(startsWith(root, "即将开始"));

        // a PDF course (contentType 2) opens the PDF detail, a video course the course detail
        itemOf(AppTestSupport.waitText(root, "物业服务标准手册")).performClick();
        Intent pdf = nextStarted();
        assertEquals(CoursePDFDetailActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF course's id, 6, reaches the PDF detail under "course_id".
        assertEquals(6L, pdf.getLongExtra("course_id", 0));

        itemOf(AppTestSupport.waitText(root, "业主投诉处理技巧")).performClick();
        Intent video = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(2L, video.getLongExtra("course_id", 0));
    }
}
