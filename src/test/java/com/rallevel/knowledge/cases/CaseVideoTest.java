/*
 * Drives the 物管议案 case screens through Robolectric as user E1001. openList logs in, waits for the
 * home menu row and taps it to reach WuProposalActivity. openCase goes on from that list into
 * WUCaseDetailsActivity for one named case. Every wait polls a view condition through
 * AppTestSupport.idleUntil with a 5000 ms limit. Rows are found by their text and clicked on the
 * RecyclerView child that holds them. inList forces a tall layout first, so items below a screen's
 * height are bound before the search.
 */
package com.rallevel.knowledge.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.api.TopicApi;
import com.rallevel.knowledge.feature.wuproposal.WUCaseDetailsActivity;
import com.rallevel.knowledge.feature.wuproposal.WuProposalActivity;
import com.rallevel.player.widget.AliyunVodPlayerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Case videos from the home menu "物管议案": the list, a case (play, recommendations, favourite, share, paid gate), its comments. */
@RunWith(RobolectricTestRunner.class)
public class CaseVideoTest extends AppTestBase {

    /** The text in a list, laid out tall enough to bind every item. */
    private static TextView inList(View root, int listId, String text) {
        // Accepts either the list itself or a container that holds it under listId, so callers can
        // pass a decor view or a list they already found.
        RecyclerView rcv = root instanceof RecyclerView ? (RecyclerView) root : root.findViewById(listId);
        // Width is at least 320 px even when the list was never laid out and has width 0. Height
        // is fixed at 5000 px, so the adapter binds every item that fits in that height.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(Math.max(rcv.getWidth(), 320), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure with the same size; only then does the RecyclerView attach
        // the child views that findText searches.
        rcv.layout(rcv.getLeft(), rcv.getTop(), rcv.getLeft() + Math.max(rcv.getWidth(), 320), rcv.getTop() + 5000);
        return AppTestSupport.findText(rcv, text);
    }

    private static void clickRow(View root, String text) {
        View row = AppTestSupport.findText(root, text);
        // Falls back to the case list when root has no laid-out view with this text yet.
        if (row == null) row = inList(root, R.id.wuproposal_recyclerview, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The click goes to the row, the direct RecyclerView child the loop above climbs to, not
        // the inner TextView that matched.
        row.performClick();
    }

    private static WuProposalActivity openList() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View root = main.getWindow().getDecorView();
        // The menu row appears only after the home screen has loaded, so its text is polled before
        // the click.
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "物管议案") != null, 5000);
        clickRow(root, "物管议案");
        WuProposalActivity list = AppTestSupport.startNext(WuProposalActivity.class);
        // The list counts as loaded once the known title 公共收益使用公示议案 is shown.
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(list.getWindow().getDecorView(), "公共收益使用公示议案") != null, 5000);
        return list;
    }

    private static WUCaseDetailsActivity openCase(String name) throws Exception {
        WuProposalActivity list = openList();
        clickRow(list.getWindow().getDecorView(), name);
        WUCaseDetailsActivity details = AppTestSupport.startNext(WUCaseDetailsActivity.class);
        // contentEquals compares the requested String with the CharSequence from getText, so this
        // waits until the details screen shows this case.
        AppTestSupport.idleUntil(() -> name.contentEquals(((TextView) details.findViewById(R.id.mTvCaseName)).getText()), 5000);
        return details;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void caseListShowsTheCasesNewestFirst() throws Exception {
        WuProposalActivity list = openList();
        RecyclerView rcv = list.findViewById(R.id.wuproposal_recyclerview);
        // Four cases are expected, and the first child row must be 物业服务合同续聘议案.
        assertEquals(4, rcv.getAdapter().getItemCount());
        assertEquals("物业服务合同续聘议案", ((TextView) rcv.getChildAt(0).findViewById(R.id.video_name)).getText().toString());
        clickRow(rcv, "公共收益使用公示议案");
        // The tapped case must start the details screen with case_id 3. A missing extra yields the
        // default 0 and fails the check.
        assertEquals(3L, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("case_id", 0));
    }

    @Test
    public void freeCasePlaysWithRecommendationsFavouriteAndShare() throws Exception {
        // on Wi-Fi (on mobile data the player asks first)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before openCase, so the network is already Wi-Fi when the details screen starts the
        // player.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WUCaseDetailsActivity details = openCase("老旧小区加装电梯议案");
        AliyunVodPlayerView player = details.findViewById(R.id.mVideoPlayer);
        // Playback must begin on its own, with the buy panel mFlBuyInfo gone, as for a free case.
        AppTestSupport.idleUntil(player::isPlaying, 5000);
        assertEquals(View.GONE, details.findViewById(R.id.mFlBuyInfo).getVisibility());
        RecyclerView recommend = details.findViewById(R.id.mRcvRelatedRecommend);
        // Recommendations fill in separately, so the list is polled until it holds 3 items.
        AppTestSupport.idleUntil(() -> recommend.getAdapter().getItemCount() == 3, 5000);

        // mTvLike must show a plain number for parseLong. For example, "12" should become "11"
        // after the first tap and "12" again after the second.
        String likes = text(details, R.id.mTvLike);
        details.findViewById(R.id.mTvLike).performClick();
        // E1001 had it in the favourites: the tap takes it out, a second tap puts it back
        String less = String.valueOf(Long.parseLong(likes) - 1);
        AppTestSupport.idleUntil(() -> less.equals(text(details, R.id.mTvLike)), 5000);
        details.findViewById(R.id.mTvLike).performClick();
        AppTestSupport.idleUntil(() -> likes.equals(text(details, R.id.mTvLike)), 5000);

        assertEquals("36", text(details, R.id.mTvShare));
        details.findViewById(R.id.mTvShare).performClick();
        // The share tap opens a dialog, taken here as the latest one shown; its friends button
        // then raises the count from 36 to 37.
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.mWeChatFriendsBtn).performClick();
        AppTestSupport.idleUntil(() -> "37".equals(text(details, R.id.mTvShare)), 5000);
    }

    @Test
    public void paidCaseNotBoughtStaysLocked() throws Exception {
        WUCaseDetailsActivity details = openCase("物业服务合同续聘议案");
        assertEquals(View.VISIBLE, details.findViewById(R.id.mFlBuyInfo).getVisibility());
        assertEquals("¥29.9付费观看", text(details, R.id.mTvBuyAmount));
        AliyunVodPlayerView player = details.findViewById(R.id.mVideoPlayer);
        assertEquals(View.GONE, player.getVisibility());
        // runFor(300) lets posted work run before the check that the hidden player has not
        // started.
        AppTestSupport.runFor(300);
        assertTrue(!player.isPlaying());
    }

    @Test
    public void commentsListPostAndReply() throws Exception {
        WUCaseDetailsActivity details = openCase("老旧小区加装电梯议案");
        details.findViewById(R.id.mTvComment).performClick();
        View comments = details.findViewById(R.id.mViewCommentList);
        // Tapping mTvComment shows the comment list; it counts as loaded once this known comment
        // is present.
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(comments, "低层业主的意见征集环节讲得很细。") != null, 5000);
        // inList lays the list out tall, so a row showing 2回复 is found even if it sits below the
        // visible area.
        assertNotNull(inList(comments, R.id.mRecyclerView, "2回复"));

        View input = details.findViewById(R.id.mCommentView);
        EditText edit = input.findViewById(R.id.mEtText);
        edit.setText("电梯维护费用也应写进议案。");
        input.findViewById(R.id.mIvSend).performClick();
        AppTestSupport.idleUntil(() -> inList(comments, R.id.mRecyclerView, "电梯维护费用也应写进议案。") != null, 5000);

        // replying to one's own comment is blocked
        inList(comments, R.id.mRecyclerView, "电梯维护费用也应写进议案。").performClick();
        // Tapping one's own new comment must leave the input without a 回复@ hint.
        assertTrue(!edit.getHint().toString().startsWith("回复@"));

        inList(comments, R.id.mRecyclerView, "低层业主的意见征集环节讲得很细。").performClick();
        // Tapping another user's comment sets the hint to 回复@ plus that name, so the next send
        // becomes a reply to it.
        assertEquals("回复@王五", edit.getHint().toString());
        edit.setText("我们也是分三次征集的。");
        input.findViewById(R.id.mIvSend).performClick();
        // After the reply, a row showing 1回复 must appear; tapping it opens mViewReplyList, which
        // must contain the new reply.
        AppTestSupport.idleUntil(() -> inList(comments, R.id.mRecyclerView, "1回复") != null, 5000);
        inList(comments, R.id.mRecyclerView, "1回复").performClick();
        View replies = details.findViewById(R.id.mViewReplyList);
        AppTestSupport.idleUntil(() -> inList(replies, R.id.mRcvComment, "我们也是分三次征集的。") != null, 5000);
    }

    /** A comment with more replies than a page holds (10): its reply list loads the next page at the end. */
    @Test
    public void replyListLoadsTheNextPage() throws Exception {
        WuProposalActivity list = openList();
        // Nine replies go to comment 1 through TopicApi, and the list must then show 11回复. With 10
        // replies per page, the reply list needs a second page.
        for (int i = 1; i <= 9; i++) {
            boolean[] sent = {false};
            // Each send is subscribed and awaited before the next one, so replies are posted one
            // at a time and in order. The one-element array lets the lambda set the flag.
            TopicApi.INSTANCE.replyComment(1L, "第" + i + "条回复").subscribe(r -> sent[0] = true);
            AppTestSupport.idleUntil(() -> sent[0], 5000);
        }
        // The list opened before the posts is reused here, because openCase would log in again and
        // open a new list.
        clickRow(list.getWindow().getDecorView(), "老旧小区加装电梯议案");
        WUCaseDetailsActivity details = AppTestSupport.startNext(WUCaseDetailsActivity.class);
        details.findViewById(R.id.mTvComment).performClick();
        View comments = details.findViewById(R.id.mViewCommentList);
        AppTestSupport.idleUntil(() -> inList(comments, R.id.mRecyclerView, "11回复") != null, 5000);
        inList(comments, R.id.mRecyclerView, "11回复").performClick();
        View replies = details.findViewById(R.id.mViewReplyList);
        // Both waits must pass. With 11 replies and 10 per page, one of these replies can appear
        // only after the list fetches its next page at the end.
        AppTestSupport.idleUntil(() -> inList(replies, R.id.mRcvComment, "第8条回复") != null, 5000);
        AppTestSupport.idleUntil(() -> inList(replies, R.id.mRcvComment, "第9条回复") != null, 5000);
    }
}
