/*
 * Tests the daily-practice flow: logging in, opening 每日一练 from the home menu, the statistics and
 * question-bank list, answering a bank or the mixed set, and leaving through the exit screen.
 * Robolectric only records the intents the app starts. started() takes the next recorded intent,
 * and each step checks its target class and extras before building that activity from it. Sent
 * answers are checked by reading the practiceAnswers table through MineMethods, keeping only user
 * 1's recent rows. setUp runs before each test and turns a static ButterKnife flag back on, so
 * clicks aren't dropped.
 */
package com.rallevel.knowledge.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.adapter.AnswerItemAdapter;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.practiceevday.DailyPracticeAnswerAct;
import com.rallevel.knowledge.feature.practiceevday.DailyPracticeMainAct;
import com.rallevel.knowledge.feature.practiceevday.ExitExerciseActivity;
import com.rallevel.stub.MineMethods;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Daily practice home (statistics, banks), answering a bank or mixed practice, the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is static and re-enabled by a post a finished test never ran
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // setBoolean is given null as its instance because the field is static; without this, the
        // ButterKnife-bound clicks in the test that follows could be ignored.
        enabled.setBoolean(null, true);
    }

    /**
     * findText runs once inside the wait and once more to return the view; once the wait has
     * passed, the second lookup finds the view again.
     */
    private static TextView waitText(View root, String text) throws Exception {
        AppTestSupport.waitFor(() -> AppTestSupport.findText(root, text) != null);
        return AppTestSupport.findText(root, text);
    }

    /**
     * peekNextStartedActivity leaves the intent queued while waiting, and getNextStartedActivity
     * then removes it, so each call consumes one started intent in order.
     */
    private static Intent started() throws Exception {
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** utilcode's toasts carry their text in their own view. */
    private static void waitToast(String text) throws Exception {
        // Uses waitFor's default wait until toasted reports this text.
        AppTestSupport.waitFor(() -> AppTestSupport.toasted(text));
    }

    /**
     * Climbs from a view inside a list row to the row itself, the RecyclerView's direct child,
     * which is what gets clicked.
     */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only rows with userId 1 whose time is within the last 60_000 ms, so only answers sent
     * during this test remain, in the table's order; for example, a row stamped 30 s ago counts
     * and one from 2 minutes ago does not.
     */
    private JsonArray answers() {
        JsonArray mine = new JsonArray();
        for (JsonElement e : MineMethods.table(stub, "practiceAnswers")) {
            // the seeded answers are a day old or more
            if (e.getAsJsonObject().get("userId").getAsLong() == 1
                    && e.getAsJsonObject().get("time").getAsLong() > System.currentTimeMillis() - 60_000) {
                mine.add(e);
            }
        }
        return mine;
    }

    /** From the start: log in, then the home menu's 每日一练. */
    private static ActivityController<DailyPracticeMainAct> openPractice() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        // The empty loop removes every intent started during login, so started() below returns the
        // one the menu click starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only what the menu starts counts
        }
        row(waitText(main.getWindow().getDecorView(), "每日一练")).performClick();
        Intent intent = started();
        assertEquals(DailyPracticeMainAct.class.getName(), intent.getComponent().getClassName());
        // The controller is returned, not just the activity, so a test can later deliver a new
        // intent to the same home screen.
        return Robolectric.buildActivity(DailyPracticeMainAct.class, intent).setup();
    }

    private static DailyPracticeAnswerAct openAnswers() throws Exception {
        Intent intent = started();
        assertEquals(DailyPracticeAnswerAct.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DailyPracticeAnswerAct.class, intent).setup().get();
    }

    /**
     * Waits for the pager's adapter, then for the current item's fragment to have a view whose
     * option list has at least one child; options can only be clicked by position after that.
     * current is read once, so this is the page shown when the method is called.
     */
    private static View page(DailyPracticeAnswerAct answer) throws Exception {
        ViewPager pager = answer.findViewById(R.id.answer_viewpager);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        AnswerItemAdapter adapter = (AnswerItemAdapter) pager.getAdapter();
        int current = pager.getCurrentItem();
        AppTestSupport.waitFor(() -> adapter.getItem(current).getView() != null && ((RecyclerView) adapter.getItem(current).getView()
                .findViewById(R.id.option_recyclerview)).getChildCount() > 0);
        return adapter.getItem(current).getView();
    }

    /** Taps the options by position, then 确定 (which submits), waiting for the explanation. */
    private static View answer(DailyPracticeAnswerAct answer, int... options) throws Exception {
        View page = page(answer);
        RecyclerView list = page.findViewById(R.id.option_recyclerview);
        for (int option : options) {
            // Option positions index the list's laid-out children, with 0 as the first;
            // runFor(100) lets the work posted by each tap run before the next tap.
            list.getChildAt(option).performClick();
            AppTestSupport.runFor(100);
        }
        page.findViewById(R.id.sure_next).performClick();
        // A non-empty resolve_prompt is taken as the sign that the answer was submitted.
        AppTestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.resolve_prompt)).getText().length() > 0);
        return page;
    }

    @Test
    public void homeShowsStatisticsAndBanks() throws Exception {
        DailyPracticeMainAct home = openPractice().get();
        AppTestSupport.waitFor(() -> text(home, R.id.already_answered_content).length() > 0);
        // Only the start and end of each line are checked: the answered line must start with 2 and
        // end with 50%, and the cumulative line must start with 3 and end with 75%.
        assertTrue(text(home, R.id.already_answered_content).startsWith("2"));
        assertTrue(text(home, R.id.already_answered_content).endsWith("50%"));
        assertTrue(text(home, R.id.cumulative_answer_content).startsWith("3"));
        assertTrue(text(home, R.id.cumulative_answer_content).endsWith("75%"));

        View banks = home.findViewById(R.id.special_practice_recyclerview);
        waitText(banks, "客户服务");
        assertNotNull(AppTestSupport.findText(banks, "设施设备"));
        assertNotNull(AppTestSupport.findText(banks, "法律法规"));
        // Tapping the 消防安全 bank must start the answer screen with exercise_type "1" and
        // special_cate_id 3.
        row(AppTestSupport.findText(banks, "消防安全")).performClick();
        Intent bank = started();
        assertEquals(DailyPracticeAnswerAct.class.getName(), bank.getComponent().getClassName());
        assertEquals("1", bank.getStringExtra("exercise_type"));
        assertEquals(3, bank.getIntExtra("special_cate_id", -1));
    }

    @Test
    public void answeringABankShowsTheRightAnswersAndUpdatesTheStatistics() throws Exception {
        // The controller is kept so the return intent can later be delivered to this same home
        // activity.
        ActivityController<DailyPracticeMainAct> controller = openPractice();
        DailyPracticeMainAct home = controller.get();
        row(waitText(home.findViewById(R.id.special_practice_recyclerview), "客户服务")).performClick();
        DailyPracticeAnswerAct answer = openAnswers();
        View root = answer.getWindow().getDecorView();
        waitText(root, "1/3");
        TextView sure = page(answer).findViewById(R.id.sure_next);
        assertEquals("确定", sure.getText().toString());
        // 确定 with no option chosen must be refused with the 请至少选择一个选项 toast.
        sure.performClick();
        waitToast("请至少选择一个选项");

        // The second option (position 1) is chosen on the first question; kept[0] later confirms
        // it was marked correct.
        View first = answer(answer, 1);
        assertEquals("接听业主来电时，第一句话应当是？", ((TextView) first.findViewById(R.id.topic_content)).getText().toString());
        assertEquals("规范的问候语并报出单位与姓名，便于业主确认。", ((TextView) first.findViewById(R.id.resolve_prompt)).getText().toString());
        // the right answer and the explanation show once answered
        assertTrue(first.findViewById(R.id.correct_answer).isShown());
        assertTrue(first.findViewById(R.id.resolve_prompt).isShown());
        first.findViewById(R.id.sure_next).performClick();
        waitText(root, "2/3");

        // Positions 0, 1 and 3 are options A, B and D, which match the expected correct answer
        // ABD.
        View second = answer(answer, 0, 1, 3);
        assertEquals("多选题", ((TextView) second.findViewById(R.id.topic_type_text)).getText().toString());
        assertEquals("ABD", ((TextView) second.findViewById(R.id.correct_answer)).getText().toString());
        second.findViewById(R.id.sure_next).performClick();
        waitText(root, "3/3");

        // Position 0 on the third question is recorded as wrong (kept[2]), and that option's
        // answer_result marker must become visible.
        View third = answer(answer, 0);
        RecyclerView options = third.findViewById(R.id.option_recyclerview);
        assertEquals(View.VISIBLE, options.getChildAt(0).findViewById(R.id.answer_result).getVisibility());
        JsonArray kept = answers();
        // Three rows for three questions, in answer order: correct, correct, wrong.
        assertEquals(3, kept.size());
        assertTrue(kept.get(0).getAsJsonObject().get("correct").getAsBoolean());
        assertTrue(kept.get(1).getAsJsonObject().get("correct").getAsBoolean());
        assertFalse(kept.get(2).getAsJsonObject().get("correct").getAsBoolean());

        // the last 确定 returns to the home screen, which reloads the statistics
        third.findViewById(R.id.sure_next).performClick();
        // The last 确定 must start the home screen with answerCompletion set to true and finish the
        // answer screen.
        Intent back = started();
        assertEquals(DailyPracticeMainAct.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("answerCompletion", false));
        assertTrue(answer.isFinishing());
        // newIntent hands the return intent to the existing home activity, which must then show 3
        // answered ending in 67%.
        controller.newIntent(back);
        AppTestSupport.waitFor(() -> text(home, R.id.already_answered_content).startsWith("3"));
        assertTrue(text(home, R.id.already_answered_content).endsWith("67%"));
    }

    @Test
    public void mixedPracticeNeedsAChoiceAndBackOffersToLeave() throws Exception {
        DailyPracticeMainAct home = openPractice().get();
        home.findViewById(R.id.comprehensive_exercises).performClick();
        DailyPracticeAnswerAct answer = openAnswers();
        // The mixed set is opened with exercise_type "2", where a bank uses "1".
        assertEquals("2", answer.getIntent().getStringExtra("exercise_type"));
        View root = answer.getWindow().getDecorView();
        waitText(root, "1/8");
        View page = page(answer);
        assertEquals("接听业主来电时，第一句话应当是？", ((TextView) page.findViewById(R.id.topic_content)).getText().toString());

        // 确定 with nothing chosen is refused and sends nothing
        page.findViewById(R.id.sure_next).performClick();
        waitToast("请至少选择一个选项");
        // An empty answers() shows the refused 确定 sent nothing.
        assertEquals(0, answers().size());

        answer(answer, 1);
        assertEquals(1, answers().size());

        // back asks first: continue stays, quit goes home
        answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the answer screen must start ExitExerciseActivity; continue_challenge must
        // finish only that exit screen and leave the answer screen running.
        ExitExerciseActivity exit = AppTestSupport.startNext(ExitExerciseActivity.class);
        exit.findViewById(R.id.continue_challenge).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(answer.isFinishing());

        answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back gives a new exit screen, and exit_exercise is tried this time.
        exit = AppTestSupport.startNext(ExitExerciseActivity.class);
        exit.findViewById(R.id.exit_exercise).performClick();
        Intent leave = started();
        assertEquals(DailyPracticeMainAct.class.getName(), leave.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set, which clears the activities above an existing home
        // screen.
        assertTrue((leave.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(exit.isFinishing());
    }
}
