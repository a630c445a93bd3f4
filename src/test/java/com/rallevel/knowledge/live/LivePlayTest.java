/*
 * Drives the audience side of lives end to end under Robolectric. The open helper logs in,
 * searches the live square with LiveSquareTest's static helpers, clicks the row and builds the
 * activity that click queued; each test then polls the UI with LiveSquareTest.waitFor until the
 * expected state shows. The tests cover a PC live playing with chat and questions, an ended PC
 * live offering its replay, the older PC screen started directly, and phone-live notices (booking,
 * and a paid live that only offers buying). Two tests first call LiveMethods.publish(stub, 3) so
 * live 3 shows as running, and one then ends it with LiveMethods.stop. Chat contents are read from
 * the RecyclerView adapter's data, not from laid-out rows.
 */
package com.rallevel.knowledge.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.live.Message;
import com.rallevel.knowledge.feature.live.ConfirmPayLiveActivity;
import com.rallevel.knowledge.feature.live.PCLivePlayActivity;
import com.rallevel.knowledge.feature.live.PCLivePlayOldActivity;
import com.rallevel.knowledge.feature.live.PhoneLiveNoticeActivity;
import com.rallevel.knowledge.feature.live.PhoneLivePlayActivity;
import com.rallevel.library.widget.tablayout.SlidingTabLayout;
import com.rallevel.stub.LiveMethods;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** PC lives and replays with their chat, phone-live notices (book, buy) and watching a phone live until its host ends it. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest extends AppTestBase {

    /** From the app's start: the live square, searched for the name, its row clicked; the screen it opens. */
    private static <T extends android.app.Activity> T open(String name, Class<T> screen) throws InterruptedException {
        // Every call logs in as E1001 from the app's start, so each test walks the whole path to
        // its screen.
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        // Page 0 of the live tab's sliding tab is the square.
        View page = LiveSquareTest.openLiveTab(main, 0);
        // the first page of the list before the search, so that it cannot overwrite the search's
        LiveSquareTest.waitFor(() -> LiveSquareTest.row(page, "物业服务数字化转型直播") != null);
        // The search replaces the first page; clickRow then waits for the matching title and
        // climbs to the RecyclerView's direct child before clicking it.
        LiveSquareTest.search(page, name);
        LiveSquareTest.clickRow(page, name);
        // The row click only queues an intent, so this polls until one is queued. The caller's
        // class is then handed to startNext, which types the returned screen.
        LiveSquareTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppTestSupport.startNext(screen);
    }

    /**
     * This is an unchecked cast: the chat adapter must be a BaseQuickAdapter over Message, or the
     * cast throws at the first call.
     */
    private static List<Message> messages(RecyclerView list) {
        @SuppressWarnings("unchecked")
        List<Message> data = ((BaseQuickAdapter<Message, ?>) list.getAdapter()).getData();
        return data;
    }

    /**
     * Matches the inner message's text exactly. Entries with no inner message are skipped rather
     * than dereferenced.
     */
    private static boolean shows(RecyclerView list, String text) {
        for (Message m : messages(list)) {
            if (m.getMessage() != null && text.equals(m.getMessage().getMessage())) return true;
        }
        return false;
    }

    @Test
    public void pcLivePlaysAndItsChatTalksAndAsks() throws Exception {
        PCLivePlayActivity live = open("物业服务数字化转型直播", PCLivePlayActivity.class);
        // The player is visible and the info panel is gone; this pair is taken to mean the live is
        // playing.
        LiveSquareTest.waitFor(() -> live.findViewById(R.id.mLivePlayer).getVisibility() == View.VISIBLE
                && live.findViewById(R.id.mRlLiveInfo).getVisibility() == View.GONE);
        ((SlidingTabLayout) live.findViewById(R.id.mSlidingTab)).setCurrentTab(1);
        // The chat list sits on tab 1 of the sliding tab, selected just above. The history line
        // must arrive before anything is sent.
        RecyclerView chat = live.findViewById(R.id.rvChat);
        LiveSquareTest.waitFor(() -> shows(chat, "感谢老师"));
        // someone joining the room (the app's own socket) shows as an entry line
        LiveSquareTest.waitFor(() -> messages(chat).stream().anyMatch(m -> m.getMessageType() == 0));

        ((EditText) live.findViewById(R.id.et_content)).setText("请问有回放吗");
        // A plain message has to come back into the list through the room, not only be typed.
        live.findViewById(R.id.btn_send).performClick();
        LiveSquareTest.waitFor(() -> shows(chat, "请问有回放吗"));

        // Lets 1100 ms of the looper clock pass between the two sends.
        AppTestSupport.runFor(1100);
        ((CheckBox) live.findViewById(R.id.mCbQuestion)).setChecked(true);
        ((EditText) live.findViewById(R.id.et_content)).setText("平台怎么选型");
        live.findViewById(R.id.btn_send).performClick();
        // With the question box ticked, the same send must come back with type "question" and the
        // typed text.
        LiveSquareTest.waitFor(() -> messages(chat).stream().anyMatch(m -> "question".equals(m.getType())
                && m.getMessage() != null && "平台怎么选型".equals(m.getMessage().getMessage())));
        live.finish();
    }

    @Test
    public void endedLiveOffersItsReplay() throws Exception {
        // This seeded live has ended, so the end frame appears instead of the player.
        PCLivePlayActivity live = open("设施设备安全月度讲评", PCLivePlayActivity.class);
        LiveSquareTest.waitFor(() -> live.findViewById(R.id.mFlLiveEnd).getVisibility() == View.VISIBLE);
        assertEquals("设施设备安全月度讲评", ((TextView) live.findViewById(R.id.mTvTitle)).getText().toString());
        // Only the label's prefix is checked, so the duration value itself does not matter.
        assertTrue(((TextView) live.findViewById(R.id.mTvLiveTime)).getText().toString().startsWith("直播时长："));
        // Choosing the replay hides the end info and shows the player.
        live.findViewById(R.id.mTvWatchReplay).performClick();
        LiveSquareTest.waitFor(() -> live.findViewById(R.id.mRlLiveInfo).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, live.findViewById(R.id.mLivePlayer).getVisibility());
    }

    @Test
    public void olderPcLiveScreenStartedDirectlyShowsTheEnd() throws Exception {
        // nothing in the app opens it: started as the live list starts the newer one
        AppTestSupport.startAndLogin("E1001", "123456");
        // Built by hand with the live_id extra set to 5L, the same extra the list uses for the
        // newer screen. setup() then runs the activity through create, start and resume.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), PCLivePlayOldActivity.class)
                .putExtra("live_id", 5L);
        PCLivePlayOldActivity live = org.robolectric.Robolectric.buildActivity(PCLivePlayOldActivity.class, intent).setup().get();
        LiveSquareTest.waitFor(() -> live.findViewById(R.id.mFlLiveEnd).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, live.findViewById(R.id.mTvWatchReplay).getVisibility());
    }

    @Test
    public void noticeBooksAndRefreshes() throws Exception {
        // This live has not started yet: the button offers booking, the status reads "未开始" and the
        // countdown shows.
        PhoneLiveNoticeActivity notice = open("物业费催缴沟通技巧", PhoneLiveNoticeActivity.class);
        TextView enter = notice.findViewById(R.id.mTvEnterLive);
        LiveSquareTest.waitFor(() -> "立即预约".contentEquals(enter.getText()));
        assertEquals("未开始", ((TextView) notice.findViewById(R.id.mTvLiveStatus)).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.mLlCountDown).getVisibility());
        enter.performClick();
        // The booking dialog is the latest dialog Robolectric has recorded, and its fields are
        // filled through its decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View d = dialog.getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.mEtName)).setText("张三");
        ((EditText) d.findViewById(R.id.mEtCompany)).setText("物业公司");
        ((EditText) d.findViewById(R.id.mEtPhone)).setText("1380000");
        ((EditText) d.findViewById(R.id.mEtPosition)).setText("客服主管");
        // a wrong mobile number is not sent: the dialog stays
        d.findViewById(R.id.mTvSubmit).performClick();
        // The phone "1380000" has seven digits. Even 1100 ms later, the dialog still shows and the
        // button is unchanged.
        AppTestSupport.runFor(1100);
        assertTrue(dialog.isShowing());
        assertEquals("立即预约", enter.getText().toString());

        ((EditText) d.findViewById(R.id.mEtPhone)).setText("13800000001");
        // With an eleven-digit number the booking goes through. The button switches to entering
        // the room and the reserve info appears.
        d.findViewById(R.id.mTvSubmit).performClick();
        LiveSquareTest.waitFor(() -> "进入直播间".contentEquals(enter.getText()));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.mRlReserveInfo).getVisibility());
    }

    @Test
    public void paidNoticeOffersOnlyTheBuyButton() throws Exception {
        // For a paid notice the buy button replaces the enter button, and clicking it queues
        // ConfirmPayLiveActivity.
        PhoneLiveNoticeActivity notice = open("新员工入职培训直播", PhoneLiveNoticeActivity.class);
        View buy = notice.findViewById(R.id.mTvSingleBuy);
        LiveSquareTest.waitFor(() -> buy.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notice.findViewById(R.id.mTvEnterLive).getVisibility());
        buy.performClick();
        AppTestSupport.startNext(ConfirmPayLiveActivity.class);
    }

    @Test
    public void phoneLiveShowsChatLikesAndPpt() throws Exception {
        // After this call the notice for live 3 reads "直播中" with an "进入直播" button, as the next
        // lines wait for.
        LiveMethods.publish(stub, 3);
        PhoneLiveNoticeActivity notice = open("年终客户满意度提升", PhoneLiveNoticeActivity.class);
        TextView enter = notice.findViewById(R.id.mTvEnterLive);
        LiveSquareTest.waitFor(() -> "进入直播".contentEquals(enter.getText()));
        assertEquals("直播中", ((TextView) notice.findViewById(R.id.mTvLiveStatus)).getText().toString());
        enter.performClick();
        PhoneLivePlayActivity live = AppTestSupport.startNext(PhoneLivePlayActivity.class);
        // The chat view may not exist until the play screen's fragment has inflated, so this waits
        // for it before looking it up.
        LiveSquareTest.waitFor(() -> live.findViewById(R.id.mRcvChat) != null);
        RecyclerView chat = live.findViewById(R.id.mRcvChat);
        assertEquals("年终客户满意度提升", ((TextView) live.findViewById(R.id.mTvTitle)).getText().toString());
        // the history (the assistant's line goes to the top message instead)
        LiveSquareTest.waitFor(() -> shows(chat, "来了来了"));
        // The top bar must become visible and carry the assistant's line.
        LiveSquareTest.waitFor(() -> live.findViewById(R.id.mLlTopChat).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) live.findViewById(R.id.mTvTopContent)).getText().toString().contains("直播即将开始"));

        ((EditText) live.findViewById(R.id.mEtContent)).setText("老师好");
        live.findViewById(R.id.mTvSend).performClick();
        LiveSquareTest.waitFor(() -> shows(chat, "老师好"));

        // a like counts at once and reaches the room after the tapping stops
        live.findViewById(R.id.mRlLike).performClick();
        // One tap shows 13 at once. The count is still 13 after 1500 ms, once the like has gone
        // out, so it is not counted a second time.
        assertEquals("13", ((TextView) live.findViewById(R.id.mTvPraiseNum)).getText().toString());
        AppTestSupport.runFor(1500);
        assertEquals("13", ((TextView) live.findViewById(R.id.mTvPraiseNum)).getText().toString());

        assertEquals(View.VISIBLE, live.findViewById(R.id.mTvLookPPT).getVisibility());
        // The slides open as a dialog fragment tagged "pptDialog" in PhoneLiveFragment's child
        // fragment manager. The 100 ms run lets that transaction commit before the lookup.
        live.findViewById(R.id.mTvLookPPT).performClick();
        AppTestSupport.runFor(100);
        android.support.v4.app.Fragment ppt = null;
        // If more than one PhoneLiveFragment is found, the last match's lookup wins.
        for (android.support.v4.app.Fragment f : live.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.rallevel.knowledge.feature.live.PhoneLiveFragment) {
                ppt = f.getChildFragmentManager().findFragmentByTag("pptDialog");
            }
        }
        assertNotNull(ppt);
        live.finish();
    }

    @Test
    public void phoneLiveClosedByItsHostShowsTheEnd() throws Exception {
        LiveMethods.publish(stub, 3);
        PhoneLiveNoticeActivity notice = open("年终客户满意度提升", PhoneLiveNoticeActivity.class);
        TextView enter = notice.findViewById(R.id.mTvEnterLive);
        LiveSquareTest.waitFor(() -> "进入直播".contentEquals(enter.getText()));
        enter.performClick();
        PhoneLivePlayActivity live = AppTestSupport.startNext(PhoneLivePlayActivity.class);
        // in the room and playing
        LiveSquareTest.waitFor(() -> live.findViewById(R.id.mTvOnlineNum) != null
                && ((TextView) live.findViewById(R.id.mTvOnlineNum)).getText().toString().endsWith("人在线")
                && live.findViewById(R.id.mIvBg).getVisibility() == View.GONE);

        // Ending live 3 must reach the open play screen without any action from the test.
        LiveMethods.stop(stub, 3);
        TextView status = live.findViewById(R.id.mTvLiveStatus);
        LiveSquareTest.waitFor(() -> "直播已结束".contentEquals(status.getText()));
        // Once ended, the online label turns into a watched total. The replay button and the
        // background image come back.
        assertEquals("30人已观看", ((TextView) live.findViewById(R.id.mTvOnlineNum)).getText().toString());
        assertEquals(View.VISIBLE, live.findViewById(R.id.mTvLiveReplay).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.mIvBg).getVisibility());
        // The end view is a DialogFragment tagged "finishDialog" under PhoneLiveFragment, and its
        // counts are read from its dialog's decor view.
        android.support.v4.app.DialogFragment finished = null;
        for (android.support.v4.app.Fragment f : live.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.rallevel.knowledge.feature.live.PhoneLiveFragment) {
                finished = (android.support.v4.app.DialogFragment) f.getChildFragmentManager().findFragmentByTag("finishDialog");
            }
        }
        assertNotNull(finished);
        // the finished view: watched, likes, questions
        View counts = finished.getDialog().getWindow().getDecorView();
        // The end view repeats the 30 watchers and shows 12 likes.
        assertEquals("30", ((TextView) counts.findViewById(R.id.tv_members)).getText().toString());
        assertEquals("12", ((TextView) counts.findViewById(R.id.tv_admires)).getText().toString());
        live.finish();
    }
}
