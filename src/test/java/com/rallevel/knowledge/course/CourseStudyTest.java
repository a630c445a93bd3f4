/*
 * Exercises the video course detail screen end to end. Each test logs in, opens a named course
 * through openFromHome, then clicks views and polls with AppTestSupport.idleUntil until the
 * screen, the player or the backend data reached through CourseMethods on the inherited stub
 * reaches the expected state. The player's video id and danmaku texts live in private fields, so
 * vid and danmaku read them by reflection. openFromHome and clickItem are package-visible so that
 * CoursePdfTest can open PDF courses the same way.
 */
package com.rallevel.knowledge.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.aliyun.player.source.VidAuth;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.widget.PPTImageViewerPopupView;
import com.rallevel.player.widget.AliyunVodPlayerView;
import com.rallevel.stub.CourseMethods;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.ui.widget.DanmakuView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A video course's detail screen opened from the home screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseStudyTest extends AppTestBase {

    /** Resumes at the chapter of the latest history, plays it, switches chapter, records the position. */
    @Test
    public void studyResumesPlaysAnotherChapterAndRecordsHistory() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        ActivityController<CourseDetailActivity> screen = openFromHome(main, "物业客户服务实务", CourseDetailActivity.class);
        CourseDetailActivity detail = screen.get();
        View root = detail.getWindow().getDecorView();
        AliyunVodPlayerView player = detail.findViewById(R.id.mVideoPlayer);
        // vid returns null while the player has no VidAuth, so the id assertion has to wait until
        // one is set.
        AppTestSupport.idleUntil(() -> vid(player) != null, 5000);
        assertEquals("vid-course-102", vid(player));
        assertNotNull(AppTestSupport.findText(root, "3.第三讲 回访与满意度"));
        assertNotNull(AppTestSupport.findText(root, "总时长：31分钟"));

        AppTestSupport.findText(root, "继续播放").performClick();
        // A position of at least 125000 is expected soon after the click, so playing goes on from
        // a point well into the video rather than from its start.
        AppTestSupport.idleUntil(() -> player.getCurrentPosition() >= 125000, 5000);

        clickItem(AppTestSupport.findText(root, "3.第三讲 回访与满意度"));
        // Clicking the chapter's row gives the player a new VidAuth, which is why the wait watches
        // vid change to that chapter's video id.
        AppTestSupport.idleUntil(() -> "vid-course-103".equals(vid(player)), 5000);
        AppTestSupport.findText(root, "继续播放").performClick();
        // The order matters: the backend first reports a watched value of 0 for chapter 103. The
        // player is then let reach state 3 and run for 1200 ms so its position grows. Only the
        // pause below is expected to store a value above 0.
        AppTestSupport.idleUntil(() -> CourseMethods.watched(stub, 1, 103) == 0, 5000);
        AppTestSupport.idleUntil(() -> player.getPlayerState() == 3, 5000);
        AppTestSupport.runFor(1200);

        // Pausing through the ActivityController runs the screen's onPause, the step whose history
        // write the next wait checks.
        screen.pause();
        AppTestSupport.idleUntil(() -> CourseMethods.watched(stub, 1, 103) > 0, 5000);
    }

    /** A paid course not bought shows its price and keeps its chapters locked, except the free-try one. */
    @Test
    public void paidCourseStaysLockedButTheTryChapterPlays() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CourseDetailActivity detail = openFromHome(main, "销售谈判十讲", CourseDetailActivity.class).get();
        View root = detail.getWindow().getDecorView();
        AliyunVodPlayerView player = detail.findViewById(R.id.mVideoPlayer);
        AppTestSupport.idleUntil(() -> vid(player) != null, 5000);
        // Being unbought does not stop the player from loading vid-course-501 on open.
        assertEquals("vid-course-501", vid(player));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mFlBottomBuy).getVisibility());
        assertEquals("现价¥149", ((TextView) detail.findViewById(R.id.mTvPrice)).getText().toString());

        clickItem(AppTestSupport.findText(root, "2.第二讲 报价与让步"));
        // The locked click should only toast, so time is run briefly and the player must still
        // hold the same video id afterwards.
        AppTestSupport.runFor(300);
        assertTrue(AppTestSupport.toasted("购买课程后即可学习"));
        assertEquals("vid-course-501", vid(player));
        assertEquals(View.GONE, detail.findViewById(R.id.mTvWriteMessage).getVisibility());
        // Its slides sit under the lock overlay
        showSlides(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mFlLock).getVisibility());
        // The label is the page index plus one over the page count, so a single slide reads 1/1.
        assertEquals("1/1", ((TextView) detail.findViewById(R.id.mTvPageNo)).getText().toString());
    }

    /** Favourite, then on the next visit the stand-in's state shows and unfavourite works. */
    @Test
    public void favouriteIsKeptAndCanBeUndone() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CourseDetailActivity detail = openFromHome(main, "物业客户服务实务", CourseDetailActivity.class).get();
        // The test waits until the favourite view has a click listener, because performClick on a
        // view without one does nothing.
        AppTestSupport.idleUntil(() -> detail.findViewById(R.id.mTvNewCollect).hasOnClickListeners(), 5000);
        detail.findViewById(R.id.mTvNewCollect).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("收藏成功"), 5000);

        // A second screen for the same course reads the favourite state back, so the same click
        // now toasts an undo; this shows the first click was stored.
        CourseDetailActivity again = openFromHome(main, "物业客户服务实务", CourseDetailActivity.class).get();
        AppTestSupport.idleUntil(() -> again.findViewById(R.id.mTvNewCollect).hasOnClickListeners(), 5000);
        again.findViewById(R.id.mTvNewCollect).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("取消收藏"), 5000);
    }

    /** The chapter's stored danmaku are in the player on open, and one sent goes onto the stand-in. */
    @Test
    public void danmakuIsSent() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CourseDetailActivity detail = openFromHome(main, "业主投诉处理技巧", CourseDetailActivity.class).get();
        View root = detail.getWindow().getDecorView();
        AliyunVodPlayerView player = detail.findViewById(R.id.mVideoPlayer);
        AppTestSupport.idleUntil(() -> vid(player) != null, 5000);
        AppTestSupport.findText(root, "继续播放").performClick();
        // The danmaku button is only waited on after play is started, and the stored texts are
        // then read out of the player's danmaku layer.
        AppTestSupport.idleUntil(() -> detail.findViewById(R.id.mRlDanMu).getVisibility() == View.VISIBLE, 5000);
        AppTestSupport.idleUntil(() -> danmaku(player).contains("说得对"), 5000);
        detail.findViewById(R.id.mRlDanMu).performClick();
        View input = detail.findViewById(R.id.mLlInput);
        assertEquals("弹幕", ((TextView) input.findViewById(R.id.mTvTitle)).getText().toString());
        ((TextView) input.findViewById(R.id.mEtText)).setText("讲得好");
        input.findViewById(R.id.mIvSend).performClick();
        // Sending is checked on the backend side, where CourseMethods.barrages for id 201 must
        // list the new text.
        AppTestSupport.idleUntil(() -> CourseMethods.barrages(stub, 201).contains("讲得好"), 5000);
    }

    /** The comments tab lists the course's comments; one written there is kept and shown at the top. */
    @Test
    public void commentsAreListedAndANewOneIsAdded() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CourseDetailActivity detail = openFromHome(main, "物业客户服务实务", CourseDetailActivity.class).get();
        View root = detail.getWindow().getDecorView();
        View tabs = detail.findViewById(R.id.mSlidingTab);
        // The found tab title is a text view inside the tab, so clickable climbs to the ancestor
        // that holds the click listener.
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(tabs, "留言") != null, 5000);
        clickable(AppTestSupport.findText(tabs, "留言")).performClick();
        AppTestSupport.waitText(root, "报修流程那一讲可以再细一些。");
        RecyclerView comments = detail.findViewById(R.id.mRcvList);
        // findText can only see rows the RecyclerView has bound, so the list is scrolled to
        // position 1 before the second comment is looked for.
        comments.scrollToPosition(1);
        AppTestSupport.waitText(root, "讲得很实用，前台同事都在学。");

        View write = detail.findViewById(R.id.mTvWriteMessage);
        assertEquals(View.VISIBLE, write.getVisibility());
        write.performClick();
        View input = detail.findViewById(R.id.mLlInput);
        assertEquals("留言", ((TextView) input.findViewById(R.id.mTvTitle)).getText().toString());
        ((TextView) input.findViewById(R.id.mEtText)).setText("案例讲解很清楚，收获很大");
        input.findViewById(R.id.mIvSend).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("留言成功"), 5000);
        // The new comment is expected at position 0, and the emptied input shows that the send
        // completed.
        comments.scrollToPosition(0);
        AppTestSupport.waitText(root, "案例讲解很清楚，收获很大");
        assertEquals("", ((TextView) input.findViewById(R.id.mEtText)).getText().toString());
    }

    /** Back from the comments tab to the intro tab, whose page view the pager had taken down: it is built again. */
    @Test
    public void introTabOpensAgainAfterTheCommentsTab() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CourseDetailActivity detail = openFromHome(main, "物业客户服务实务", CourseDetailActivity.class).get();
        View tabs = detail.findViewById(R.id.mSlidingTab);
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(tabs, "留言") != null, 5000);
        clickable(AppTestSupport.findText(tabs, "留言")).performClick();
        // Each tab switch gets 300 ms to run before the next step, so the intro page must come
        // back as item 0 after the pager dropped it.
        AppTestSupport.runFor(300);
        clickable(AppTestSupport.findText(tabs, "简介")).performClick();
        AppTestSupport.runFor(300);
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.mViewPager)).getCurrentItem());
    }

    /** The catalogue's slides page forward and back and open full screen; the viewer's page moves the slides. */
    @Test
    public void slidesPageAndOpenFullScreen() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CourseDetailActivity detail = openFromHome(main, "物业客户服务实务", CourseDetailActivity.class).get();
        View root = detail.getWindow().getDecorView();
        showSlides(detail);
        TextView pageNo = detail.findViewById(R.id.mTvPageNo);
        ViewPager slides = detail.findViewById(R.id.mVp);
        // Item 1 reads 2/3 and item 2 reads 3/3 by the same index-plus-one rule.
        assertEquals("1/3", pageNo.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.mFlLock).getVisibility());
        detail.findViewById(R.id.mIvNext).performClick();
        AppTestSupport.runFor(300);
        assertEquals("2/3", pageNo.getText().toString());
        // Back then forward, with no time run between the two clicks, must end on item 1 again.
        detail.findViewById(R.id.mIvPre).performClick();
        detail.findViewById(R.id.mIvNext).performClick();
        AppTestSupport.runFor(300);
        assertEquals(1, slides.getCurrentItem());

        // The pager's second child view is clicked, and the full-screen viewer must open at
        // position 1.
        slides.getChildAt(1).performClick();
        AppTestSupport.runFor(100);
        // The viewer popup is the first child of the latest dialog's content view.
        PPTImageViewerPopupView viewer = (PPTImageViewerPopupView)
                ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(viewer.isShow());
        assertEquals(1, viewer.getCurrentPosition());
        ViewPager pages = null;
        // The viewer's own pager is searched for among its direct children; if more than one is a
        // ViewPager, the last one wins.
        for (int i = 0; i < viewer.getChildCount(); i++) {
            if (viewer.getChildAt(i) instanceof ViewPager) pages = (ViewPager) viewer.getChildAt(i);
        }
        // Jumping the viewer to page 2 without animation must move the catalogue's slides to item
        // 2 and set the label to 3/3.
        pages.setCurrentItem(2, false);
        AppTestSupport.runFor(100);
        assertEquals(2, slides.getCurrentItem());
        assertEquals("3/3", pageNo.getText().toString());
    }

    /** Scrolls the catalogue down to its courseware slides. */
    private static void showSlides(CourseDetailActivity detail) throws InterruptedException {
        // The adapter must hold more than one item before the last one, where the slides sit, is
        // scrolled into view.
        AppTestSupport.idleUntil(() -> detail.findViewById(R.id.mRcvCatalog) != null, 5000);
        RecyclerView catalog = detail.findViewById(R.id.mRcvCatalog);
        AppTestSupport.idleUntil(() -> catalog.getAdapter() != null && catalog.getAdapter().getItemCount() > 1, 5000);
        catalog.scrollToPosition(catalog.getAdapter().getItemCount() - 1);
        // The page label exists only once the slides row has been bound, which is what this final
        // wait shows.
        AppTestSupport.idleUntil(() -> detail.findViewById(R.id.mTvPageNo) != null, 3000);
    }

    /** The view (or the parent) that takes the click. */
    private static View clickable(View view) {
        // The walk starts at the given view itself, which is returned unchanged when it already
        // has a listener.
        View v = view;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private static String vid(AliyunVodPlayerView player) {
        try {
            // vidAuth is a private field of the player, so it is read by reflection; a null field
            // yields null, which the callers' waits treat as not yet loaded.
            Field f = AliyunVodPlayerView.class.getDeclaredField("vidAuth");
            f.setAccessible(true);
            VidAuth auth = (VidAuth) f.get(player);
            return auth == null ? null : auth.getVid();
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown as an AssertionError, so the test fails without the
            // helper declaring a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The texts the player's danmaku layer holds. */
    private static List<String> danmaku(AliyunVodPlayerView player) {
        try {
            Field view = AliyunVodPlayerView.class.getDeclaredField("danmakuView");
            view.setAccessible(true);
            Field items = DanmakuView.class.getDeclaredField("danmakus");
            items.setAccessible(true);
            List<String> texts = new ArrayList<>();
            // subList over the times 0 to Long.MAX_VALUE takes every danmaku the layer holds;
            // String.valueOf turns a null text into the string null.
            for (BaseDanmaku d : ((IDanmakus) items.get(view.get(player))).subList(0, Long.MAX_VALUE)) texts.add(String.valueOf(d.text));
            return texts;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the list item that holds the view. */
    static void clickItem(View inItem) {
        // The walk stops at the direct child of the RecyclerView, so the click goes to the whole
        // row rather than to the inner view found by its text.
        View item = inItem;
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
    }

    /** Clicks the course's item on the home screen and creates the screen it opens. */
    static <T extends Activity> ActivityController<T> openFromHome(MainActivity main, String name, Class<T> screen)
            throws InterruptedException {
        View root = main.getWindow().getDecorView();
        // Waits until the course name is on the home screen, then clicks the row that holds it.
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, name) != null, 5000);
        clickItem(AppTestSupport.findText(root, name));
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
        // getNextStartedActivity removes the intent from the queue, unlike the peek above, so
        // later checks by the caller do not see it again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started screen must be of the expected class before it is built from that very
        // intent, which keeps its extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup moves the activity through create, start and resume. The controller is returned so
        // that a test can drive later lifecycle steps such as pause.
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
