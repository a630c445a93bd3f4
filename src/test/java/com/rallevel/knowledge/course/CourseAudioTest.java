package com.rallevel.knowledge.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse;
import com.rallevel.knowledge.feature.course.AudioPlayActivity;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.service.AudioPlayService;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.player.widget.AudioPlayer;
import com.rallevel.stub.CourseMethods;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Audio courses in the shared player, the background service's notification, the mini bar, the full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class CourseAudioTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // the player is one per process: start from a fresh one, as after the app's own release
        AudioPlayer.getInstance().release();
    }

    @After
    public void tearDown() {
        AudioPlayer.getInstance().release();
    }

    /** A free audio course plays; the notification steps chapters and pauses, also with no course screen open; the home bar toggles, records on close and opens the course. */
    @Test
    public void audioPlaysInTheBackgroundWithNotificationAndBar() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        ActivityController<CourseDetailActivity> screen = CourseStudyTest.openFromHome(main, "品牌推广入门", CourseDetailActivity.class);
        CourseDetailActivity detail = screen.get();
        AudioPlayer player = AudioPlayer.getInstance();
        play(detail);
        // it resumes where the history left it
        assertTrue(player.getCurrentPosition() >= 60000);
        assertEquals(401L, AppHelper.INSTANCE.getPlayingCourse().getPlayingChapterId());

        // the prepared audio hands over to the service, which shows the notification
        ServiceController<AudioPlayService> service = Robolectric.buildService(AudioPlayService.class,
                startedService("com.rallevel.knowledge.ACTION.TOGGLE")).create().startCommand(0, 1);
        View notice = notificationView();
        assertNotNull(AppTestSupport.findText(notice, "第一讲 品牌定位"));
        assertNotNull(AppTestSupport.findText(notice, "品牌推广入门"));

        // next, as the notification's button sends it: the open detail screen plays the second chapter
        service.withIntent(fromNotification("com.rallevel.knowledge.ACTION.PLAY_NEXT")).startCommand(0, 2);
        play(detail);
        waitPlaying(402L);
        AppTestSupport.idleUntil(() -> CourseMethods.watched(stub, 1, 402) == 0, 5000);

        // toggle from the notification pauses
        service.withIntent(fromNotification("com.rallevel.knowledge.ACTION.TOGGLE_SELF")).startCommand(0, 3);
        AppTestSupport.idleUntil(() -> player.getState() == 4, 3000);

        // the home screen's bar shows the playing course; its toggle plays again
        View bar = main.findViewById(R.id.mCoursePlayModeBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("品牌推广入门", ((TextView) bar.findViewById(R.id.mTvCourseLecture)).getText().toString());
        assertEquals("第二讲 社区活动策划", ((TextView) bar.findViewById(R.id.mTvCourseChapter)).getText().toString());
        bar.findViewById(R.id.mRlPlayState).performClick();
        AppTestSupport.idleUntil(() -> player.getState() == 3, 3000);
        AppTestSupport.runFor(1100);

        // closing the bar pauses and records the position reached
        bar.findViewById(R.id.mIvCloseBtn).performClick();
        AppTestSupport.idleUntil(() -> CourseMethods.watched(stub, 1, 402) > 0, 5000);
        assertEquals(4, player.getState());
        assertEquals(View.GONE, bar.getVisibility());

        // with no course screen open, previous plays the first chapter and the bar opens the same course
        screen.pause().stop().destroy();
        // the closed screen's player view no longer listens to the shared player
        java.lang.reflect.Field listeners = AudioPlayer.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((java.util.List<?>) listeners.get(player)).contains(detail.findViewById(R.id.mAudioPlayer)));
        service.withIntent(fromNotification("com.rallevel.knowledge.ACTION.PLAY_LAST")).startCommand(0, 4);
        waitPlaying(401L);
        bar.performClick();
        assertEquals(4L, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("course_id", 0));

        service.destroy();
    }

    /** The full-screen player of the playing course: slides, chapter list, locked next chapter, favourite. */
    @Test
    public void fullScreenPlayerShowsSlidesChaptersAndFavourite() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        ActivityController<CourseDetailActivity> screen = CourseStudyTest.openFromHome(main, "设施设备巡检要点", CourseDetailActivity.class);
        play(screen.get());
        CourseDetailResponse course = AppHelper.INSTANCE.getPlayingCourse().getCourseDetailResponse();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class);
        intent.putExtra("course_detail_info", course);
        ActivityController<AudioPlayActivity> full = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup();
        AudioPlayActivity audio = full.get();
        AppTestSupport.idleUntil(() -> audio.findViewById(R.id.mIvPlayStateBtn).isEnabled(), 5000);
        assertEquals(3, AudioPlayer.getInstance().getState());
        assertEquals("设施设备巡检要点", text(audio, R.id.mTvCourseName));
        assertEquals("1/3", text(audio, R.id.mTvListBtn));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.mLlPPT).getVisibility());
        assertEquals("1/2", text(audio, R.id.mTvPPTTitle));
        audio.findViewById(R.id.mIvRight).performClick();
        AppTestSupport.runFor(100);
        assertEquals("2/2", text(audio, R.id.mTvPPTTitle));

        // the play button pauses
        audio.findViewById(R.id.mIvPlayStateBtn).performClick();
        AppTestSupport.idleUntil(() -> AudioPlayer.getInstance().getState() == 4, 3000);

        // a chapter not bought stays locked, from the next button and from the chapter list
        audio.findViewById(R.id.mIvNextAudioBtn).performClick();
        assertTrue(AppTestSupport.toasted("购买课程后即可学习"));
        assertEquals("1/3", text(audio, R.id.mTvListBtn));
        audio.findViewById(R.id.mTvListBtn).performClick();
        AppTestSupport.runFor(100);
        android.app.Dialog list = ShadowDialog.getLatestDialog();
        TextView locked = AppTestSupport.waitText(list.getWindow().getDecorView(), "02.第二讲 电梯与消防");
        assertNotNull(AppTestSupport.findText(list.getWindow().getDecorView(), "03.第三讲 供配电系统"));
        CourseStudyTest.clickItem(locked);
        assertTrue(list.isShowing());
        assertEquals("1/3", text(audio, R.id.mTvListBtn));

        audio.findViewById(R.id.mTvLikeBtn).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("收藏成功"), 5000);

        full.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    /** An audio chapter played to its end: 重播 plays it again from the start. */
    @Test
    public void replayAfterTheEndPlaysFromTheStart() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CourseDetailActivity detail = CourseStudyTest.openFromHome(main, "品牌推广入门", CourseDetailActivity.class).get();
        play(detail);
        AudioPlayer player = AudioPlayer.getInstance();
        player.seekTo(player.getDuration() - 300);
        View audio = detail.findViewById(R.id.mAudioPlayer);
        AppTestSupport.waitFor(() -> AppTestSupport.findText(audio, "重播") != null && AppTestSupport.findText(audio, "重播").isShown());
        AppTestSupport.findText(audio, "重播").performClick();
        AppTestSupport.idleUntil(() -> player.getState() == 3, 3000);
        assertTrue(player.getCurrentPosition() < 5000);
    }

    /** On the mobile network the player asks first: 继续播放 starts the chapter; waits until it plays. */
    private static void play(CourseDetailActivity detail) throws InterruptedException {
        View audio = detail.findViewById(R.id.mAudioPlayer);
        AppTestSupport.idleUntil(() -> audio.getVisibility() == View.VISIBLE
                && AppTestSupport.findText(audio, "继续播放") != null && AppTestSupport.findText(audio, "继续播放").isShown(), 5000);
        assertEquals(View.GONE, detail.findViewById(R.id.mVideoPlayer).getVisibility());
        AppTestSupport.findText(audio, "继续播放").performClick();
        AppTestSupport.idleUntil(() -> AudioPlayer.getInstance().getState() == 3
                && AppHelper.INSTANCE.getPlayingCourse() != null, 5000);
    }

    /** Waits until the shared player plays the chapter the app keeps as playing. */
    private static void waitPlaying(long chapterId) throws InterruptedException {
        try {
            AppTestSupport.idleUntil(() -> AppHelper.INSTANCE.getPlayingCourse().getPlayingChapterId() == chapterId
                    && AudioPlayer.getInstance().getState() == 3, 5000);
        } catch (AssertionError e) {
            throw new AssertionError("state " + AudioPlayer.getInstance().getState() + " chapter "
                    + AppHelper.INSTANCE.getPlayingCourse().getPlayingChapterId() + " stack "
                    + com.blankj.utilcode.util.ActivityUtils.getActivityList());
        }
    }

    /** The service start the app asked for with this action. */
    private static Intent startedService(String action) {
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !action.equals(service.getAction()));
        assertNotNull("no service start " + action, service);
        return service;
    }

    /** Sends the notification button's PendingIntent (the one the service registered) and returns the start it makes. */
    private static Intent fromNotification(String action) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PendingIntent button = PendingIntent.getService(context, 0,
                new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_NO_CREATE);
        assertNotNull("the notification has no " + action, button);
        button.send();
        return startedService(action);
    }

    /** The ongoing notification's own view, as the status bar shows it. */
    private static View notificationView() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1192);
        assertNotNull(notification);
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(AudioPlayActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
