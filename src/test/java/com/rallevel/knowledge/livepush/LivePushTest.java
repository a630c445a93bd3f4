/*
 * Tests the host side of a phone live, where user 1 lectures live 3. openNotice walks from login
 * through the live tab to live 3's notice screen. openPush grants camera and microphone and fakes
 * the preview surface coming up, and the tests then drive the LivePushFragment inside
 * LivePushActivity. After each click the main looper is idled (the click helper), and conditions
 * are awaited with AppTestSupport.idleUntil and a timeout. The covered flows are starting the
 * push, chat, an empty send, the slides, the back-button prompt, finishing the live as the
 * still-open notice screen sees it, leaving before the push, and a refused permission.
 */
package com.rallevel.knowledge.livepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import android.widget.EditText;
import android.widget.TextView;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.live.LiveResponse;
import com.rallevel.knowledge.data.entity.live.Message;
import com.rallevel.knowledge.feature.live.LiveAdapter;
import com.rallevel.knowledge.feature.live.LiveChatAdapter;
import com.rallevel.knowledge.feature.live.LivePushActivity;
import com.rallevel.knowledge.feature.live.LivePushFragment;
import com.rallevel.knowledge.feature.live.PhoneLiveNoticeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The lecturer hosts a live from the phone (user 1 lectures live 3). */
@RunWith(RobolectricTestRunner.class)
public class LivePushTest extends AppTestBase {

    /**
     * Idling right after the click runs whatever the click posted, so the test can read the views
     * at once.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the app's start: the live tab, live 3 in the list, its notice, "开始直播". */
    private static PhoneLiveNoticeActivity openNotice() throws InterruptedException {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View tabs = main.findViewById(R.id.mTabLayout);
        // The "直播" label may not be clickable itself, so the climb stops at the first clickable
        // ancestor or at the root.
        View tab = AppTestSupport.findText(tabs, "直播");
        while (tab.getParent() != null && !tab.isClickable()) tab = (View) tab.getParent();
        click(tab);
        // liveList returns null until the list holds more than two items, so this waits for the
        // data, not just the view.
        AppTestSupport.idleUntil(() -> liveList(main.getWindow().getDecorView()) != null, 5000);
        RecyclerView lives = liveList(main.getWindow().getDecorView());
        int position = -1;
        List<?> data = ((LiveAdapter) lives.getAdapter()).getData();
        // The last row whose name matches wins. The header count is added because adapter
        // positions include headers: data index 4 with one header becomes position 5.
        for (int i = 0; i < data.size(); i++) {
            if ("年终客户满意度提升".equals(((LiveResponse) data.get(i)).getName())) position = i;
        }
        position += ((LiveAdapter) lives.getAdapter()).getHeaderLayoutCount();
        // findViewHolderForAdapterPosition only finds laid-out rows. The scroll and the 100 ms run
        // bring the row into layout first.
        lives.scrollToPosition(position);
        AppTestSupport.runFor(100);
        click(lives.findViewHolderForAdapterPosition(position).itemView);
        PhoneLiveNoticeActivity notice = AppTestSupport.nextScreen(PhoneLiveNoticeActivity.class);
        // For the host, the notice's mTvLookAll reads "开始直播" once loaded.
        AppTestSupport.idleUntil(() -> "开始直播".contentEquals(((TextView) notice.findViewById(R.id.mTvLookAll)).getText()), 5000);
        return notice;
    }

    /** The live square's list, once its items have come. */
    private static RecyclerView liveList(View root) {
        // The id, the LiveAdapter type and more than two items must all hold, so a list still
        // loading is passed over. The search is depth-first and returns the first match.
        if (root instanceof RecyclerView && root.getId() == R.id.mRcvList && ((RecyclerView) root).getAdapter() instanceof LiveAdapter
                && ((LiveAdapter) ((RecyclerView) root).getAdapter()).getData().size() > 2) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = liveList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static LivePushActivity openPush(PhoneLiveNoticeActivity notice) throws InterruptedException {
        click(notice.findViewById(R.id.mTvLookAll));
        // The request must ask for exactly camera and then audio, in that order. Passing true
        // grants both.
        assertEquals(java.util.Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                AppTestSupport.answerPermissions(true));
        LivePushActivity push = AppTestSupport.nextScreen(LivePushActivity.class);
        // the preview surface comes up (as the window system does), which starts the preview
        SurfaceView preview = push.findViewById(R.id.mSFVPreview);
        // Robolectric has no window system to create surfaces, so every registered callback is
        // told the surface was created and then sized to 720 by 1280.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 720, 1280);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return push;
    }

    private static LivePushFragment pushPage(LivePushActivity push) {
        // Returns the first LivePushFragment among the activity's fragments and fails the test if
        // there is none.
        for (Fragment f : push.getSupportFragmentManager().getFragments()) {
            if (f instanceof LivePushFragment) return (LivePushFragment) f;
        }
        throw new AssertionError("no push page");
    }

    private static View pushView(LivePushActivity push) {
        return pushPage(push).getView();
    }

    /** The showing dialog that holds the view with that id (the loading dialog may come and go before it). */
    private static View dialogWith(int id) throws InterruptedException {
        // A loading dialog can be the latest one for a while, so this polls for up to 10000 ms
        // until the showing dialog holds the id.
        AppTestSupport.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        }, 10000);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void hostStartsThePushChatsShowsThePptAndFinishesTheLive() throws Exception {
        PhoneLiveNoticeActivity notice = openNotice();
        LivePushActivity push = openPush(notice);
        View page = pushView(push);
        // Before the push the slides button shows and the chat panel is hidden. Starting swaps
        // this: the chat appears and the start button goes.
        assertEquals(View.VISIBLE, page.findViewById(R.id.mTvLookPPT).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mRlChatInfo).getVisibility());

        click(page.findViewById(R.id.mTvStartPush));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mRlChatInfo).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mTvStartPush).getVisibility());
        // the chat room: the host is in it, and a message goes round through the socket
        AppTestSupport.idleUntil(() -> "1人在线".contentEquals(((TextView) page.findViewById(R.id.mTvOnlineNum)).getText()), 5000);
        ((EditText) page.findViewById(R.id.mEtContent)).setText("大家好，直播开始了");
        click(page.findViewById(R.id.mTvSend));
        // chatTexts is polled, so the message counts only once it is in the adapter's data.
        AppTestSupport.idleUntil(() -> chatTexts(page).contains("大家好，直播开始了"), 5000);
        ((EditText) page.findViewById(R.id.mEtContent)).setText("");
        // The box is cleared and 1100 ms of clock passes before the empty send. That send must
        // only raise the "请输入内容" toast.
        AppTestSupport.runFor(1100);
        click(page.findViewById(R.id.mTvSend));
        assertEquals("请输入内容", AppTestSupport.toastText());

        // the slides: three pages
        click(page.findViewById(R.id.mTvLookPPT));
        // The indicator's text must end with the page count 3.
        TextView indicator = dialogWith(R.id.mTvIndicator).findViewById(R.id.mTvIndicator);
        assertTrue(indicator.getText().toString(), indicator.getText().toString().endsWith("3"));
        // The slides dialog is dismissed and the looper idled, so the back press below meets the
        // push screen and not the dialog.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // back while pushing asks first; "取消" stays
        push.onBackPressed();
        // While pushing, back brings up a confirm dialog instead of closing, and its negative
        // button keeps the activity open.
        View confirm = dialogWith(R.id.mTvNegative);
        assertEquals("是否暂时离开直播间，后续可继续直播？", ((TextView) confirm.findViewById(R.id.mTvContent)).getText().toString());
        click(confirm.findViewById(R.id.mTvNegative));
        assertFalse(push.isFinishing());

        // finish: the live ends on the server, the summary shows, the notice screen hears 1845
        click(page.findViewById(R.id.mTvFinishLive));
        // Confirming the finish must add a "finishedDialog" fragment under the push page. The
        // notice screen, still open behind it, must switch its status to "已结束".
        click(dialogWith(R.id.mTvPositive).findViewById(R.id.mTvPositive));
        LivePushFragment pushPage = pushPage(push);
        AppTestSupport.idleUntil(() -> pushPage.getChildFragmentManager().findFragmentByTag("finishedDialog") != null, 5000);
        AppTestSupport.idleUntil(() -> "已结束".contentEquals(((TextView) notice.findViewById(R.id.mTvLiveStatus)).getText()), 5000);
    }

    @Test
    public void backBeforeThePushClosesTheScreenAndTheLiveStaysOn() throws Exception {
        PhoneLiveNoticeActivity notice = openNotice();
        LivePushActivity push = openPush(notice);
        // Before the push starts, back closes the screen at once with no prompt, and the notice
        // still reads "未开始".
        push.onBackPressed();
        assertTrue(push.isFinishing());
        assertEquals("未开始", ((TextView) notice.findViewById(R.id.mTvLiveStatus)).getText().toString());
    }

    @Test
    public void cameraRefusedOpensNoPushScreen() throws Exception {
        PhoneLiveNoticeActivity notice = openNotice();
        click(notice.findViewById(R.id.mTvLookAll));
        // Refusing the permissions must raise a toast and start no push screen.
        AppTestSupport.answerPermissions(false);
        assertEquals("请打开相机和麦克风权限", AppTestSupport.toastText());
        assertFalse(AppTestSupport.started(LivePushActivity.class));
    }

    /**
     * Returns an empty list while the chat has no adapter, so polling it before the chat is set up
     * is harmless. String.valueOf turns a null inner text into "null" instead of failing.
     */
    private static List<String> chatTexts(View page) {
        List<String> texts = new ArrayList<>();
        RecyclerView chat = page.findViewById(R.id.mRcvChat);
        if (chat.getAdapter() == null) return texts;
        for (Object o : ((LiveChatAdapter) chat.getAdapter()).getData()) {
            Message m = (Message) o;
            if (m.getMessage() != null) texts.add(String.valueOf(m.getMessage().getMessage()));
        }
        return texts;
    }
}
