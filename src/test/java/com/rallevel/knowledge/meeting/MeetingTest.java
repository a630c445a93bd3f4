/*
 * Exercises meetings with Robolectric. It covers the `MeetingFragment` list that `MainActivity`
 * keeps behind a hidden tab, joining by number with a room password, booking and editing through
 * `ReserveMeetingActivity` and its day-and-time picker, meeting details with cancel, and the two
 * video-room screens. Every test first logs in as E1001 through `openMeetings`, which also waits
 * for a known meeting to reach the list. `names` reads the list through its adapter, and `row`
 * turns a name into an on-screen row. Results are checked both on screen and in `stub` through
 * `MeetingMethods`, which reports rooms, their members, a closed flag and saved plans.
 */
package com.rallevel.knowledge.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.meeting.EnterRoomEntity;
import com.rallevel.knowledge.data.entity.meeting.MeetingPlanEntity;
import com.rallevel.knowledge.feature.meeting.JoinMeetingActivity;
import com.rallevel.knowledge.feature.meeting.MeetingDetailsActivity;
import com.rallevel.knowledge.feature.meeting.MeetingFragment;
import com.rallevel.knowledge.feature.meeting.NewRTCActivity;
import com.rallevel.knowledge.feature.meeting.RTCActivity;
import com.rallevel.knowledge.feature.meeting.ReserveMeetingActivity;
import com.rallevel.knowledge.feature.meeting.ReserveMeetingAdapter;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.stub.MeetingMethods;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Meetings (behind the hidden tab, its fragment shown directly) and the video room. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // Grants camera, microphone and storage before each test, so runtime permission checks in
        // the room screens pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The names the meeting list holds (its adapter's items). */
    private static List<String> names(MeetingFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.mRcvList);
        List<String> names = new ArrayList<>();
        // Names come out in adapter order, which is the order the first test asserts.
        for (Object o : ((ReserveMeetingAdapter) list.getAdapter()).getData()) names.add(((MeetingPlanEntity) o).getName());
        return names;
    }

    /** The list's row for that meeting, scrolled into view. */
    private static View row(MeetingFragment fragment, String name) throws InterruptedException {
        RecyclerView list = fragment.getView().findViewById(R.id.mRcvList);
        // Adapter position is the name's index in the data plus the header count. For example,
        // with one header the second meeting is at position 2. A missing name yields -1 plus
        // headers and fails below.
        int position = names(fragment).indexOf(name) + ((ReserveMeetingAdapter) list.getAdapter()).getHeaderLayoutCount();
        list.scrollToPosition(position);
        // `scrollToPosition` only takes effect on a layout pass, so the looper runs 100 ms before
        // `findViewHolderForAdapterPosition`, which returns null for rows not laid out.
        AppTestSupport.runFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs in from the app's start and shows the meeting fragment that MainActivity keeps behind its hidden tab. */
    private static MeetingFragment openMeetings() throws InterruptedException {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        MeetingFragment fragment = main.findFragment(MeetingFragment.class);
        assertNotNull(fragment);
        // Shows the fragment directly, since its tab is hidden.
        main.showHideFragment(fragment);
        // Checks `getView` first because `names` would fail before the view exists. Then it waits
        // for the first page to contain the known meeting.
        AppTestSupport.idleUntil(() -> fragment.getView() != null && names(fragment).contains("客服部周例会"), 5000);
        return fragment;
    }

    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs work the click posted, such as showing dialogs or queuing
        // activities, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The showing dialog that holds the view with that id (the loading dialog may come and go before it). */
    private static View dialogWith(int id) throws InterruptedException {
        // Polls because a loading dialog may be the latest one for a while. Only a showing dialog
        // holding the id counts, and its whole decor view is returned.
        AppTestSupport.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        }, 10000);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The text of a row the user sees. */
    private static String shown(TextView row) {
        // Fails if the view or any ancestor is hidden, so only text the user can see is compared.
        assertTrue(row.isShown());
        return row.getText().toString();
    }

    private static void waitToast(String text) throws InterruptedException {
        // Waits up to 5000 ms for the latest toast to equal the text. It is used for messages that
        // arrive after a server reply.
        AppTestSupport.idleUntil(() -> text.equals(AppTestSupport.toastText()), 5000);
    }

    @Test
    public void myMeetingsListedAndAnInstantMeetingOpensTheVideoRoom() throws Exception {
        MeetingFragment fragment = openMeetings();
        View root = fragment.getView();
        // The three plans come back in this fixed order.
        assertEquals(java.util.Arrays.asList("客服部周例会", "年终述职评审会", "项目复盘会"), names(fragment));
        assertNotNull(AppTestSupport.findText(root, "客服部周例会"));
        assertEquals("张三", ((TextView) root.findViewById(R.id.mTvUserName)).getText().toString());

        click(root.findViewById(R.id.mTvStartMeeting));
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        EnterRoomEntity entity = (EnterRoomEntity) intent.getSerializableExtra("enter_room_info");
        assertNotNull(entity.getMRoomId());
        assertTrue(entity.getMUserSig().startsWith("sig."));
        JsonObject room = MeetingMethods.room(stub, entity.getMRoomId());
        // When the start intent is queued, `stub`'s room has exactly one member, the creator.
        assertEquals(1, room.getAsJsonArray("members").size());
        AppTestSupport.nextScreen(NewRTCActivity.class);
    }

    @Test
    public void aLaterPageFoundEmptyKeepsTheList() throws Exception {
        // 12 meetings: the list shows 10; then 9 are cancelled elsewhere, so the next page comes back empty
        List<JsonObject> added = AppTestSupport.addCopies(stub, "rtcPlans", 9);
        // There are 3 base plans plus 9 copies, 12 in all. The first page holds 10, and after the
        // copies go, 3 remain, so the page at offset 10 is empty.
        MeetingFragment fragment = openMeetings();
        assertEquals(10, names(fragment).size());
        RecyclerView list = fragment.getView().findViewById(R.id.mRcvList);
        AppTestSupport.emptyTheNextPage(stub, "rtcPlans", added, list);
        // An empty later page must neither hide the list nor drop the 10 rows already loaded.
        assertTrue(list.isShown());
        assertEquals(10, names(fragment).size());
    }

    @Test
    public void joinByNumberAndTheRoomPasswordIsChecked() throws Exception {
        MeetingFragment fragment = openMeetings();
        click(fragment.getView().findViewById(R.id.mTvJoinMeeting));
        JoinMeetingActivity join = AppTestSupport.nextScreen(JoinMeetingActivity.class);
        // The name field is prefilled with the nickname. Join stays disabled until a meeting
        // number is typed.
        assertEquals("张三", ((EditText) join.findViewById(R.id.mEtUserName)).getText().toString());
        assertFalse(join.findViewById(R.id.mJoinBtn).isEnabled());

        // another user's room with a password: a wrong one is refused, the right one lets in
        ((EditText) join.findViewById(R.id.mEtMeetingNo)).setText("545678901");
        assertTrue(join.findViewById(R.id.mJoinBtn).isEnabled());
        click(join.findViewById(R.id.mJoinBtn));
        // The password dialog appears after a lookup, so `dialogWith` waits past any loading
        // dialog.
        View dialog = dialogWith(R.id.mEtPassword);
        ((EditText) dialog.findViewById(R.id.mEtPassword)).setText("0000");
        click(dialog.findViewById(R.id.mTvSure));
        // A wrong password gives a toast and starts no screen. The same dialog stays open for the
        // retry below.
        assertEquals("密码错误", AppTestSupport.toastText());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.mEtPassword)).setText("6688");
        click(dialog.findViewById(R.id.mTvSure));
        NewRTCActivity room = AppTestSupport.nextScreen(NewRTCActivity.class);
        EnterRoomEntity entity = (EnterRoomEntity) room.getIntent().getSerializableExtra("enter_room_info");
        assertEquals("545678901", entity.getMRoomId());
        // Entering the room finishes the join screen.
        assertTrue(join.isFinishing());
    }

    @Test
    public void anEndedOrUnknownMeetingIsRefusedWithTheServersMessage() throws Exception {
        MeetingFragment fragment = openMeetings();
        click(fragment.getView().findViewById(R.id.mTvJoinMeeting));
        JoinMeetingActivity join = AppTestSupport.nextScreen(JoinMeetingActivity.class);
        ((EditText) join.findViewById(R.id.mEtMeetingNo)).setText("534567890");
        click(join.findViewById(R.id.mJoinBtn));
        // Waits for the toast because it follows the server's reply for this ended meeting.
        waitToast("会议已结束");
        // Lets 1100 ms pass before the second attempt, as before every repeated click on one
        // button in this class.
        AppTestSupport.runFor(1100);
        ((EditText) join.findViewById(R.id.mEtMeetingNo)).setText("100");
        click(join.findViewById(R.id.mJoinBtn));
        waitToast("会议号不存在");
        // Neither refusal starts a screen or closes the join screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(join.isFinishing());
    }

    @Test
    public void scheduleWithThePickerThenEdit() throws Exception {
        MeetingFragment fragment = openMeetings();
        click(fragment.getView().findViewById(R.id.mTvReserveMeeting));
        ReserveMeetingActivity reserve = AppTestSupport.nextScreen(ReserveMeetingActivity.class);
        EditText subject = reserve.findViewById(R.id.mEtMeetingSubject);
        assertEquals("张三预定的会议", subject.getText().toString());
        // The subject is prefilled from the nickname, and the calendar switch starts on.
        assertTrue(((android.widget.Switch) reserve.findViewById(R.id.mSwitchCalendar)).isChecked());

        // the picker's days run from today, each the day after the one before (also past a year's end)
        click(reserve.findViewById(R.id.mTvStartTime));
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are collected depth-first in child order. Below, index 0 is the day, 1 the hour
        // and 2 the minute.
        collectWheels(picker, wheels);
        Calendar day = Calendar.getInstance();
        for (String entry : wheels.get(0).getDisplayedValues()) {
            // Each entry is month+1, 月, date, 日, then `onResult` of the weekday. `Calendar.add`
            // rolls the month and year, so 12月31日 is followed by 1月1日.
            assertEquals((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DATE) + "日"
                    + AppHelper.INSTANCE.onResult(day.get(Calendar.DAY_OF_WEEK)), entry);
            day.add(Calendar.DATE, 1);
        }
        // start on the last day at 09:30; the end follows 30 minutes later; the picker reopens on that day
        wheels.get(0).setValue(30);
        wheels.get(1).setValue(9);
        wheels.get(2).setValue(2);
        click(AppTestSupport.findText(picker, "确定"));
        // The loop left `day` one past the last entry, so stepping back one day gives the chosen
        // date.
        day.add(Calendar.DATE, -1);
        String start = ((TextView) reserve.findViewById(R.id.mTvStartTime)).getText().toString();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()) + " 09:30", start);
        // With no end picked, the end is set 30 minutes after the 09:30 start.
        assertTrue(((TextView) reserve.findViewById(R.id.mTvEndTime)).getText().toString().endsWith(" 10:00"));
        AppTestSupport.runFor(1100);
        click(reserve.findViewById(R.id.mTvStartTime));
        // `wheels` still refers to the first dialog's pickers, so this passes only if the reopened
        // picker reuses them with the chosen day kept.
        assertEquals(30, wheels.get(0).getValue());
        ShadowDialog.getLatestDialog().dismiss();

        subject.setText("安全生产周会");
        click(reserve.findViewById(R.id.mSwitchPwd));
        ((EditText) reserve.findViewById(R.id.mEtMeetingPwd)).setText("4321");
        click(reserve.findViewById(R.id.mFinishBtn));
        MeetingDetailsActivity details = AppTestSupport.nextScreen(MeetingDetailsActivity.class);
        // The details screen gets the new plan's id, which is then looked up in `stub`.
        long id = details.getIntent().getLongExtra("meeting_id", 0);
        assertEquals("安全生产周会", MeetingMethods.plan(stub, id).get("name").getAsString());
        AppTestSupport.idleUntil(() -> "安全生产周会".contentEquals(((TextView) details.findViewById(R.id.mTvMeetingSubject)).getText()), 5000);
        assertEquals("4321", ((TextView) details.findViewById(R.id.mTvMeetingPwd)).getText().toString());
        // The 30-minute length follows from the 09:30 start and the 10:00 end.
        assertEquals("30分钟", ((TextView) details.findViewById(R.id.mTvMeetingLength)).getText().toString());
        // the list heard 2829 and shows the new meeting
        AppTestSupport.idleUntil(() -> names(fragment).contains("安全生产周会"), 5000);

        // edit: 操作 → 修改会议, the details heard 3075
        details.onTitleRightClick();
        // `dialogWith` waits for the action sheet holding the edit entry, and that entry is
        // clicked.
        click(dialogWith(R.id.mTvEditMeeting).findViewById(R.id.mTvEditMeeting));
        ReserveMeetingActivity edit = AppTestSupport.nextScreen(ReserveMeetingActivity.class);
        // Opened for editing, the reserve screen labels its finish button differently from a new
        // booking.
        assertEquals("确认修改", ((TextView) edit.findViewById(R.id.mFinishBtn)).getText().toString());
        ((EditText) edit.findViewById(R.id.mEtMeetingSubject)).setText("安全生产月度会");
        click(edit.findViewById(R.id.mFinishBtn));
        AppTestSupport.idleUntil(() -> "安全生产月度会".contentEquals(((TextView) details.findViewById(R.id.mTvMeetingSubject)).getText()), 5000);
        // Saving finishes the edit screen. Only the subject changed, so the plan keeps password
        // 4321.
        assertTrue(edit.isFinishing());
        assertEquals("4321", MeetingMethods.plan(stub, id).get("password").getAsString());
    }

    private static void collectWheels(View v, List<NumberPicker> out) {
        // Does not look inside a `NumberPicker`, so a picker's own child views are never
        // collected.
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void theFieldsAreCheckedAndTheServersRefusalIsShown() throws Exception {
        MeetingFragment fragment = openMeetings();
        click(fragment.getView().findViewById(R.id.mTvReserveMeeting));
        ReserveMeetingActivity reserve = AppTestSupport.nextScreen(ReserveMeetingActivity.class);
        EditText subject = reserve.findViewById(R.id.mEtMeetingSubject);
        subject.setText("");
        click(reserve.findViewById(R.id.mFinishBtn));
        // An empty subject is refused with a toast that is already showing right after the click.
        assertEquals("请输入会议主题", AppTestSupport.toastText());

        subject.setText("周会");
        click(reserve.findViewById(R.id.mSwitchPwd));
        ((EditText) reserve.findViewById(R.id.mEtMeetingPwd)).setText("12");
        AppTestSupport.runFor(1100);
        click(reserve.findViewById(R.id.mFinishBtn));
        assertEquals("密码应为4~6位数字", AppTestSupport.toastText());

        // Switches the password off again, which drops the short-password check.
        click(reserve.findViewById(R.id.mSwitchPwd));
        // 31 characters, one over the 30 allowed. This refusal is awaited with `waitToast` rather
        // than read at once.
        subject.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        AppTestSupport.runFor(1100);
        click(reserve.findViewById(R.id.mFinishBtn));
        waitToast("会议主题不能超过30个字");
        // None of the refusals leaves this screen or opens another.
        assertFalse(reserve.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void detailsThenCancel() throws Exception {
        MeetingFragment fragment = openMeetings();
        // `row` scrolls the second meeting into view before the click.
        click(row(fragment, "年终述职评审会"));
        MeetingDetailsActivity details = AppTestSupport.nextScreen(MeetingDetailsActivity.class);
        AppTestSupport.idleUntil(() -> "年终述职评审会".contentEquals(((TextView) details.findViewById(R.id.mTvMeetingSubject)).getText()), 5000);
        // Plan 2, deleted later in this test, shows its number, its password, a 90-minute length
        // and a not-started status.
        assertEquals("523456789", ((TextView) details.findViewById(R.id.mTvMeetingNo)).getText().toString());
        assertEquals("1234", ((TextView) details.findViewById(R.id.mTvMeetingPwd)).getText().toString());
        assertEquals("1小时30分钟", ((TextView) details.findViewById(R.id.mTvMeetingLength)).getText().toString());
        assertEquals("未开始", ((TextView) details.findViewById(R.id.mTvStatus)).getText().toString());
        // the title bar's words are dark on its light bar
        assertEquals("会议详情", shown(details.getTitleView().getTvCenter()));
        assertNotEquals(Color.WHITE, details.getTitleView().getTvCenter().getCurrentTextColor());
        assertEquals("操作", shown(details.getTitleView().getTvRight()));
        assertNotEquals(Color.WHITE, details.getTitleView().getTvRight().getCurrentTextColor());

        details.onTitleRightClick();
        View sheet = dialogWith(R.id.mTvCancelMeeting);
        assertEquals("取消", shown(sheet.findViewById(R.id.mTvCancel)));
        assertEquals("修改会议", shown(sheet.findViewById(R.id.mTvEditMeeting)));
        assertEquals("取消会议", shown(sheet.findViewById(R.id.mTvCancelMeeting)));
        click(sheet.findViewById(R.id.mTvCancelMeeting));
        // Cancelling asks for confirmation, and that dialog's `mTvRight` confirms it.
        click(dialogWith(R.id.mTvRight).findViewById(R.id.mTvRight));
        AppTestSupport.idleUntil(details::isFinishing, 5000);
        // Cancelling deletes plan 2 in `stub` and removes only that meeting from the list.
        assertNull(MeetingMethods.plan(stub, 2));
        AppTestSupport.idleUntil(() -> !names(fragment).contains("年终述职评审会"), 5000);
        assertTrue(names(fragment).contains("客服部周例会"));
    }

    @Test
    public void enterFromTheDetails() throws Exception {
        MeetingFragment fragment = openMeetings();
        click(row(fragment, "客服部周例会"));
        MeetingDetailsActivity details = AppTestSupport.nextScreen(MeetingDetailsActivity.class);
        AppTestSupport.idleUntil(() -> "客服部周例会".contentEquals(((TextView) details.findViewById(R.id.mTvMeetingSubject)).getText()), 5000);
        // This meeting has no password, so its password row is gone.
        assertEquals(View.GONE, details.findViewById(R.id.mLlMeetingPwd).getVisibility());
        click(details.findViewById(R.id.mEnterBtn));
        NewRTCActivity room = AppTestSupport.nextScreen(NewRTCActivity.class);
        // The room title is the meeting number. Entering finishes the details screen and leaves
        // the user as the room's only member.
        assertEquals("512345678", ((TextView) room.findViewById(R.id.mTvTitle)).getText().toString());
        assertTrue(details.isFinishing());
        assertEquals(1, MeetingMethods.room(stub, "512345678").getAsJsonArray("members").size());
    }

    @Test
    public void videoRoomMuteCameraAndMicThenEndForAll() throws Exception {
        MeetingFragment fragment = openMeetings();
        click(fragment.getView().findViewById(R.id.mTvStartMeeting));
        NewRTCActivity room = AppTestSupport.nextScreen(NewRTCActivity.class);
        String code = ((EnterRoomEntity) room.getIntent().getSerializableExtra("enter_room_info")).getMRoomId();
        // The room counts as ready once its loading view is gone.
        AppTestSupport.idleUntil(() -> room.findViewById(R.id.mTvLoading).getVisibility() == View.GONE, 5000);
        assertEquals(code, ((TextView) room.findViewById(R.id.mTvTitle)).getText().toString());
        View layout = room.findViewById(R.id.mVideoLayoutManager);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // one tile, the user's own; the creator enters with the camera off and the mic on
        assertEquals(1, ((ViewGroup) layout).getChildCount());
        assertNotNull(AppTestSupport.findText(layout, "1（我）"));
        TextView cameraOff = AppTestSupport.findText(layout, "摄像头已关闭");
        assertEquals(View.VISIBLE, cameraOff.getVisibility());
        ImageView mic = room.findViewById(R.id.mIvMuteAudio);
        assertEquals(R.mipmap.rtc_mic_on, shadowOf(mic.getDrawable()).getCreatedFromResId());

        click(room.findViewById(R.id.mIvMuteVideo));
        // Turning the camera on hides the camera-off label in the user's own tile.
        assertEquals(View.GONE, cameraOff.getVisibility());
        click(mic);
        // Tapping the mic swaps its icon to the off drawable.
        assertEquals(R.mipmap.rtc_mic_off, shadowOf(mic.getDrawable()).getCreatedFromResId());

        click(room.findViewById(R.id.mIvBack));
        // The back button opens the sheet with end, leave and cancel choices.
        View sheet = dialogWith(R.id.mTvEndRoom);
        assertEquals("取消", shown(sheet.findViewById(R.id.mTvCancel)));
        assertEquals("结束会议", shown(sheet.findViewById(R.id.mTvEndRoom)));
        assertEquals("离开会议", shown(sheet.findViewById(R.id.mTvLeaveRoom)));
        click(sheet.findViewById(R.id.mTvEndRoom));
        // Ending for all finishes the room screen at once. `stub` marks the room closed
        // asynchronously, hence the wait.
        assertTrue(room.isFinishing());
        AppTestSupport.idleUntil(() -> MeetingMethods.room(stub, code).get("closed").getAsBoolean(), 5000);
    }

    @Test
    public void theOlderRoomScreenStartedDirectly() throws Exception {
        MeetingFragment fragment = openMeetings();
        click(fragment.getView().findViewById(R.id.mTvStartMeeting));
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        // Takes the enter-room data from the instant meeting's start intent, consuming that
        // intent. It is then rebuilt into the `room_id`, `user_id` and `user_sig` extras for
        // `RTCActivity`.
        EnterRoomEntity entity = (EnterRoomEntity) shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getSerializableExtra("enter_room_info");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RTCActivity.class)
                .putExtra("room_id", entity.getMRoomId())
                .putExtra("user_id", entity.getMUserId())
                .putExtra("user_sig", entity.getMUserSig());
        RTCActivity room = Robolectric.buildActivity(RTCActivity.class, intent).setup().get();
        // Idling runs work that setup posted, so the title check sees it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(entity.getMRoomId(), ((TextView) room.findViewById(R.id.mTvTitle)).getText().toString());
        // the camera starts off: its cover shows until the camera is turned on
        assertEquals(View.VISIBLE, room.findViewById(R.id.mLlMuteVideoShow).getVisibility());
        click(room.findViewById(R.id.mIvMuteVideo));
        assertEquals(View.GONE, room.findViewById(R.id.mLlMuteVideoShow).getVisibility());
        ImageView mic = room.findViewById(R.id.mIvMuteAudio);
        click(mic);
        assertEquals(R.mipmap.rtc_mic_off, shadowOf(mic.getDrawable()).getCreatedFromResId());

        room.onBackPressed();
        // On this screen, back opens the sheet, and the leave entry is clicked.
        click(dialogWith(R.id.mTvLeaveRoom).findViewById(R.id.mTvLeaveRoom));
        AppTestSupport.idleUntil(room::isFinishing, 5000);
        // After leaving, `stub` must report the room closed within 5000 ms.
        AppTestSupport.idleUntil(() -> MeetingMethods.room(stub, entity.getMRoomId()).get("closed").getAsBoolean(), 5000);
    }
}
