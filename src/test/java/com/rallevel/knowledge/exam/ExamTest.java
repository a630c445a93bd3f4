/*
 * Tests the exam flow that starts from the mine tab: pending and finished lists, an exam's detail
 * with enrolment, attachment and linked course, answering and handing in a paper, the result with
 * rank and retake, and the notes and countdown screens. The helpers chain into one path,
 * openMyExams to openExam to startPaper, then answer and handIn. Each helper waits for the next
 * screen's start and builds it with AppTestSupport.startNext. Outcomes are checked on screen and
 * in backend tables read through MineMethods on the inherited stub, mostly with record for user 1.
 * Started intents collect in one shared queue, so dropStarted runs before steps whose start a test
 * then looks for.
 */
package com.rallevel.knowledge.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.WUMineExamListAdapter;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.feature.web.WebViewActivity;
import com.rallevel.knowledge.feature.wuexam.ExamAnswerActivity;
import com.rallevel.knowledge.feature.wuexam.ExamDetailsActivity;
import com.rallevel.knowledge.feature.wuexam.ExamNotesActivity;
import com.rallevel.knowledge.feature.wuexam.ExamResultActivity;
import com.rallevel.knowledge.feature.wuexam.StartExamCountdownAct;
import com.rallevel.knowledge.feature.wuexam.WUExamAnswerActivity;
import com.rallevel.knowledge.feature.wuexam.WUExamCompletedFragment;
import com.rallevel.knowledge.feature.wuexam.WUExamMainActivity;
import com.rallevel.knowledge.feature.wuexam.WUExamPendingFragment;
import com.rallevel.library.widget.tablayout.CommonTabLayout;
import com.rallevel.stub.MineMethods;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My exams, an exam's detail, answering a paper, the result and rank, the notes and countdown. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest extends AppTestBase {

    /**
     * Waits until the text is found and then looks it up again, since waitFor keeps no result from
     * its condition.
     */
    private static TextView waitText(View root, String text) throws Exception {
        AppTestSupport.waitFor(() -> AppTestSupport.findText(root, text) != null);
        return AppTestSupport.findText(root, text);
    }

    private static Intent waitStarted() throws Exception {
        // Peeking leaves the intent queued, so a later startNext or getNextStartedActivity can
        // still take it; a start left over from an earlier step would satisfy this wait at once.
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Forgets the starts the test has looked past (Robolectric hands out the latest first). */
    private static void dropStarted() {
        // Each call removes one queued intent, so the loop ends once the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop
        }
    }

    /** utilcode's toasts carry their text in their own view. */
    private static void waitToast(String text) throws Exception {
        AppTestSupport.waitFor(() -> AppTestSupport.toasted(text));
    }

    private static View root(FragmentActivity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the type among those the support manager
        // holds; that view can still be null, and no match fails the test with the type's name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list row that holds the view (what the user taps). */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Scans examRecords in order and returns the first record matching both ids, or null when none
     * does.
     */
    private JsonObject record(long userId, long examId) {
        for (JsonElement e : MineMethods.table(stub, "examRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("userId").getAsLong() == userId && r.get("examId").getAsLong() == examId) return r;
        }
        return null;
    }

    /** From the start: log in, the mine tab, "my exams". */
    private static WUExamMainActivity openMyExams() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        // Starts queued during login are dropped so that waitStarted below can only see the start
        // caused by the my-exams entry.
        dropStarted();
        CommonTabLayout tabs = main.findViewById(R.id.mTabLayout);
        // The entry is clicked only after 200 ms have let the tab switch run.
        tabs.getTab(3).performClick();
        AppTestSupport.runFor(200);
        main.findViewById(R.id.my_exam_layout).performClick();
        waitStarted();
        return AppTestSupport.startNext(WUExamMainActivity.class);
    }

    /** My exams, then the pending exam with this name. */
    private static ExamDetailsActivity openExam(String name) throws Exception {
        WUExamMainActivity exams = openMyExams();
        // The exam is searched for in the pending fragment only, so a finished exam cannot be
        // opened through this helper.
        row(waitText(fragmentView(exams, WUExamPendingFragment.class), name)).performClick();
        ExamDetailsActivity detail = AppTestSupport.startNext(ExamDetailsActivity.class);
        // Waiting for the name on the detail page means its data has loaded before callers read
        // its fields.
        waitText(root(detail), name);
        return detail;
    }

    private static ExamAnswerActivity startPaper(ExamDetailsActivity detail) throws Exception {
        // The enrolment test shows this button changing from 开始报名 to 开始考试 after enrolling, so a
        // caller with an unenrolled exam clicks the button once before calling this.
        AppTestSupport.waitFor(() -> "开始考试".equals(text(detail, R.id.exam_button1)));
        detail.findViewById(R.id.exam_button1).performClick();
        waitStarted();
        return AppTestSupport.startNext(ExamAnswerActivity.class);
    }

    /** Taps the options (by position) of the paper's current question, then the next button. */
    private static void answer(ExamAnswerActivity paper, int... options) throws Exception {
        ViewPager pager = paper.findViewById(R.id.mVPExam);
        int page = pager.getCurrentItem();
        // The adapter hands out the fragment for the current page, whose option list may not be
        // laid out yet; hence the wait for at least one child row.
        Fragment fragment = ((ExamAnswerActivity.AnswerItemAdapter) pager.getAdapter()).getFragment(page);
        AppTestSupport.waitFor(() -> fragment.getView() != null
                && ((RecyclerView) fragment.getView().findViewById(R.id.mRcvOptions)).getChildCount() > 0);
        RecyclerView list = fragment.getView().findViewById(R.id.mRcvOptions);
        for (int option : options) {
            // Options are picked by child index in the list, which matches an option's position
            // only while the rows are laid out from the top.
            list.getChildAt(option).performClick();
            AppTestSupport.runFor(100);
        }
        paper.findViewById(R.id.mTvNext).performClick();
        AppTestSupport.idleUntil(() -> true, 100);
    }

    /** The answer sheet's hand-in button and the confirm dialog; returns the result screen. */
    private static ExamResultActivity handIn(ExamAnswerActivity paper) throws Exception {
        // The finish click opens a confirm dialog, taken as the latest dialog, and its positive
        // button hands the paper in.
        paper.findViewById(R.id.mTvFinish).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.mTvPositive).performClick();
        waitStarted();
        ExamResultActivity result = AppTestSupport.startNext(ExamResultActivity.class);
        // The helper returns only once the rank text begins with 排名, so callers can read the rank
        // at once.
        AppTestSupport.waitFor(() -> text(result, R.id.mTvRank).startsWith("排名"));
        return result;
    }

    @Test
    public void myExamsListPendingAndFinished() throws Exception {
        WUExamMainActivity exams = openMyExams();
        View pending = fragmentView(exams, WUExamPendingFragment.class);
        TextView first = waitText(pending, "物业服务基础知识考试");
        assertEquals("未报名", ((TextView) row(first).findViewById(R.id.exam_state)).getText().toString());
        TextView second = AppTestSupport.findText(pending, "客户投诉处理专项测验");
        assertEquals("进行中", ((TextView) row(second).findViewById(R.id.exam_state)).getText().toString());
        assertTrue(((TextView) row(second).findViewById(R.id.exam_time)).getText().toString().startsWith("考试时间："));
        assertNotNull(AppTestSupport.findText(pending, "消防安全知识竞赛"));
        // The finished exam must not show on the pending tab, and the in-progress exam must not
        // show on the finished tab below.
        assertNull(AppTestSupport.findText(pending, "2025年度岗位技能考核"));

        ((ViewPager) exams.findViewById(R.id.mineExamViewPager)).setCurrentItem(1);
        // After the pager moves to item 1, the finished-exams fragment's list is waited on.
        View finished = fragmentView(exams, WUExamCompletedFragment.class);
        TextView done = waitText(finished, "2025年度岗位技能考核");
        assertEquals("已交卷", ((TextView) row(done).findViewById(R.id.exam_state)).getText().toString());
        assertTrue(((TextView) row(done).findViewById(R.id.exam_time)).getText().toString().startsWith("交卷时间："));
        assertNull(AppTestSupport.findText(finished, "客户投诉处理专项测验"));
    }

    /** Adds copies of an exam (and of the user's record of it, if any) under new ids. */
    private List<JsonObject> addCopies(long examId, int count, long firstId) {
        JsonArray exams = MineMethods.table(stub, "exams");
        List<JsonObject> added = new ArrayList<>();
        // The additions are made while holding the stub's monitor, so code that also synchronises
        // on the stub sees all of them or none.
        synchronized (stub) {
            JsonObject exam = null;
            // If several exams share the id, the last one is copied; an id that is not present
            // leaves exam null.
            for (JsonElement e : exams) if (e.getAsJsonObject().get("id").getAsLong() == examId) exam = e.getAsJsonObject();
            JsonObject record = record(1, examId);
            for (int i = 0; i < count; i++) {
                // Example: examId 1, count 9, firstId 100 adds exams 100 to 108, each a deep copy
                // of exam 1. Each new id also gets a copy of user 1's record for exam 1 when that
                // record exists.
                JsonObject copy = exam.deepCopy();
                copy.addProperty("id", firstId + i);
                exams.add(copy);
                added.add(copy);
                if (record != null) {
                    JsonObject r = record.deepCopy();
                    r.addProperty("examId", firstId + i);
                    MineMethods.table(stub, "examRecords").add(r);
                }
            }
        }
        return added;
    }

    @Test
    public void aLaterPageFoundEmptyKeepsTheExamLists() throws Exception {
        // 12 pending and 11 finished exams: each tab shows 10; then the copies go, so the next pages come back empty
        List<JsonObject> pendingCopies = addCopies(1, 9, 100);
        // Nine copies of exam 1 and ten of exam 4 push each list past one page of 10, so each list
        // has a later page to request.
        List<JsonObject> finishedCopies = addCopies(4, 10, 200);
        WUExamMainActivity exams = openMyExams();
        RecyclerView pending = fragmentView(exams, WUExamPendingFragment.class).findViewById(R.id.exam_town_rcv_list);
        AppTestSupport.waitFor(() -> ((WUMineExamListAdapter) pending.getAdapter()).getData().size() == 10);
        // Once emptyTheNextPage has run, the list must still be shown with its 10 rows, so an
        // empty later page neither clears nor hides what was loaded.
        AppTestSupport.emptyTheNextPage(stub, "exams", pendingCopies, pending);
        assertTrue(pending.isShown());
        assertEquals(10, pending.getAdapter().getItemCount());

        ((ViewPager) exams.findViewById(R.id.mineExamViewPager)).setCurrentItem(1);
        // The finished tab's list has its own id, examPendingRcvList, distinct from
        // exam_town_rcv_list on the pending tab.
        RecyclerView finished = fragmentView(exams, WUExamCompletedFragment.class).findViewById(R.id.examPendingRcvList);
        AppTestSupport.waitFor(() -> ((WUMineExamListAdapter) finished.getAdapter()).getData().size() == 10);
        AppTestSupport.emptyTheNextPage(stub, "exams", finishedCopies, finished);
        assertTrue(finished.isShown());
        assertEquals(10, finished.getAdapter().getItemCount());
    }

    @Test
    public void examDetailEnrolsOpensAttachmentAndCourseAndStarts() throws Exception {
        ExamDetailsActivity detail = openExam("物业服务基础知识考试");
        assertEquals("考试范围：全体一线员工", text(detail, R.id.exam_range));
        assertEquals("时长：30分钟", text(detail, R.id.exam_duration));
        assertEquals("数量：5题", text(detail, R.id.exam_questions_num));
        assertEquals("考试要求：独立完成，不得查阅资料。", text(detail, R.id.exam_requirements));
        assertEquals("开始报名", text(detail, R.id.exam_button1));
        assertNotNull(AppTestSupport.findText(root(detail), "复习资料.pdf"));
        assertNotNull(AppTestSupport.findText(root(detail), "物业服务标准手册"));

        // Enrolling is checked three ways: the button label, the toast, and the enrolled flag on
        // user 1's record for exam 1.
        detail.findViewById(R.id.exam_button1).performClick();
        AppTestSupport.waitFor(() -> "开始考试".equals(text(detail, R.id.exam_button1)));
        waitToast("报名成功");
        assertTrue(record(1, 1).get("enrolled").getAsBoolean());

        // The attachment row must write the file into the external cache dir under its own name
        // and open it with an ACTION_VIEW intent that carries a content URI.
        row(AppTestSupport.findText(root(detail), "复习资料.pdf")).performClick();
        Intent viewer = waitStarted();
        // All queued starts are dropped, so the getNextStartedActivity below returns the start
        // from the course row.
        dropStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        assertTrue(new java.io.File(detail.getExternalCacheDir(), "复习资料.pdf").length() > 0);

        row(AppTestSupport.findText(root(detail), "物业客户服务实务")).performClick();
        // No wait is used here, so the course row's start must already be queued when performClick
        // returns.
        Intent course = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        // course_id is read with a default of 0, so a missing extra fails the check against 1.
        assertEquals(1L, course.getLongExtra("course_id", 0));

        ExamAnswerActivity paper = startPaper(detail);
        assertEquals("1/5", text(paper, R.id.mExamNo));
        // Starting the paper must set the record's paperStatus to 2, the same value the retake
        // test expects after a retake.
        assertEquals(2, record(1, 1).get("paperStatus").getAsInt());
    }

    @Test
    public void answeringAPaperAndHandingItIn() throws Exception {
        ExamAnswerActivity paper = startPaper(openExam("客户投诉处理专项测验"));
        assertEquals("客户投诉处理专项测验", text(paper, R.id.mExamName));
        assertEquals("1/4", text(paper, R.id.mExamNo));

        // next without a choice stays on the question
        paper.findViewById(R.id.mTvNext).performClick();
        waitToast("请选择答案");
        assertEquals("1/4", text(paper, R.id.mExamNo));

        answer(paper, 0);
        assertEquals("2/4", text(paper, R.id.mExamNo));
        // The first answer must be saved while the paper is still open, under key 6 of the
        // record's answers with the value 601.
        AppTestSupport.waitFor(() -> record(1, 2).getAsJsonObject("answers").has("6"));
        assertEquals("601", record(1, 2).getAsJsonObject("answers").get("6").getAsString());
        answer(paper, 1);
        // The third question is answered with three options, tapped one after another before next.
        answer(paper, 0, 1, 3);
        answer(paper, 2);
        // After the fourth answer the answer-sheet view must be shown, and handIn then clicks
        // finish on it.
        assertEquals(View.VISIBLE, paper.findViewById(R.id.mViewAnswerSheet).getVisibility());

        ExamResultActivity result = handIn(paper);
        // The score is checked in both places: 75 in the record and the same figure on the result
        // screen.
        assertEquals(3, record(1, 2).get("paperStatus").getAsInt());
        assertEquals(75, record(1, 2).get("score").getAsInt());
        assertEquals("75", text(result, R.id.mTvScore));
        assertEquals("考试合格", text(result, R.id.mTvResultStr));
    }

    @Test
    public void anUntimedPaperOffersNoAnswerSheetButton() throws Exception {
        // durationType is set to 2 on exam 2 in the backend before the paper opens, and the paper
        // screen must then hide the answer-sheet button.
        MineMethods.find(stub, "exams", "id", "2").addProperty("durationType", 2);
        ExamAnswerActivity paper = startPaper(openExam("客户投诉处理专项测验"));
        assertEquals("1/4", text(paper, R.id.mExamNo));
        assertEquals(View.GONE, paper.findViewById(R.id.mTvAnswerSheet).getVisibility());
    }

    @Test
    public void resultShowsRankAndAnswersAndRetakes() throws Exception {
        ExamDetailsActivity detail = openExam("物业服务基础知识考试");
        // Exam 1 is listed as 未报名, so it is enrolled here before startPaper waits for the start
        // label.
        detail.findViewById(R.id.exam_button1).performClick();
        ExamAnswerActivity paper = startPaper(detail);
        answer(paper, 1);
        answer(paper, 0);
        answer(paper, 0);
        answer(paper, 0);
        answer(paper, 3);

        ExamResultActivity result = handIn(paper);
        // The answers 1, 0, 0, 0, 3 must give 40 out of 100, a failing result and third place in
        // the rank list.
        assertEquals("40", text(result, R.id.mTvScore));
        assertEquals("/100", text(result, R.id.mTvTotalScore));
        assertEquals("考试不合格", text(result, R.id.mTvResultStr));
        assertEquals("排名：3", text(result, R.id.mTvRank));
        View ranks = result.findViewById(R.id.mRcvRank);
        waitText(ranks, "李四");
        assertNotNull(AppTestSupport.findText(ranks, "张三"));

        assertEquals("查看答案", text(result, R.id.examButton2));
        result.findViewById(R.id.examButton2).performClick();
        // Viewing the answers must open a WebViewActivity whose web_url extra contains
        // exam_answer.html.
        Intent answers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), answers.getComponent().getClassName());
        assertTrue(answers.getStringExtra("web_url").contains("exam_answer.html"));

        // The retake label shows 2 left; using a retake must record retakes 1, set paperStatus
        // back to 2 and finish the result screen.
        assertEquals("重考(剩余2次)", text(result, R.id.examButton1));
        result.findViewById(R.id.examButton1).performClick();
        waitStarted();
        ExamAnswerActivity retake = AppTestSupport.startNext(ExamAnswerActivity.class);
        assertEquals("1/5", text(retake, R.id.mExamNo));
        assertEquals(1, record(1, 1).get("retakes").getAsInt());
        assertEquals(2, record(1, 1).get("paperStatus").getAsInt());
        assertTrue(result.isFinishing());
    }

    @Test
    public void notesThenCountdownOpenThePaper() throws Exception {
        AppTestSupport.startAndLogin("E1001", "123456");
        dropStarted();
        // The notes screen is built straight from an intent with the exam id and note text,
        // skipping the list and detail screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamNotesActivity.class)
                .putExtra("wuExamDetailId", 2L)
                .putExtra("wuexamNoteContent", "请独立完成");
        ExamNotesActivity notes = Robolectric.buildActivity(ExamNotesActivity.class, intent).setup().get();
        assertEquals("请独立完成", text(notes, R.id.exam_notes_text));
        notes.findViewById(R.id.already_read_notes_btton).performClick();
        waitStarted();
        StartExamCountdownAct countdown = AppTestSupport.startNext(StartExamCountdownAct.class);
        assertEquals("客户投诉处理专项测验", text(countdown, R.id.exam_name));
        assertEquals("1/4", text(countdown, R.id.exam_questions_num));
        // The countdown shows 3, and after 2200 ms of run time it must have started the paper
        // screen on its own.
        assertEquals("3", text(countdown, R.id.countdown_time_text));
        AppTestSupport.runFor(2200);
        ExamAnswerActivity paper = AppTestSupport.startNext(ExamAnswerActivity.class);
        assertEquals("1/4", text(paper, R.id.mExamNo));

        // the title's back ends the countdown at once
        Intent again = new Intent(RuntimeEnvironment.getApplication(), StartExamCountdownAct.class)
                .putExtra("exam_paper_info", countdown.getIntent().getSerializableExtra("exam_paper_info"));
        // A second countdown is built from the first one's exam_paper_info extra. Clicking the
        // back icon's parent must then start the paper and finish the countdown without any time
        // being run.
        StartExamCountdownAct second = Robolectric.buildActivity(StartExamCountdownAct.class, again).setup().get();
        ((View) second.findViewById(R.id.sLeftIvId).getParent()).performClick();
        AppTestSupport.startNext(ExamAnswerActivity.class);
        assertTrue(second.isFinishing());

        // the older answer screen, opened directly, loads the paper and drops its loading view
        Intent older = new Intent(RuntimeEnvironment.getApplication(), WUExamAnswerActivity.class)
                .putExtra("wuExamDetailId", 2L).putExtra("wuExamName", "客户投诉处理专项测验");
        // The older answer screen is built directly from the exam id and name extras; its loading
        // layout must be gone once the paper has loaded.
        WUExamAnswerActivity answer = Robolectric.buildActivity(WUExamAnswerActivity.class, older).setup().get();
        assertEquals("客户投诉处理专项测验", text(answer, R.id.exam_name));
        AppTestSupport.waitFor(() -> answer.findViewById(R.id.load_dailypractice_an_progress_layout).getVisibility() == View.GONE);
    }

    @Test
    public void anExamNotYetOpenCannotBeStarted() throws Exception {
        ExamDetailsActivity detail = openExam("消防安全知识竞赛");
        detail.findViewById(R.id.exam_button1).performClick();
        // After the click, exam 3's button must read a label starting with 未开始 and be disabled.
        AppTestSupport.waitFor(() -> text(detail, R.id.exam_button1).startsWith("未开始"));
        assertFalse(detail.findViewById(R.id.exam_button1).isEnabled());

        // the server's refusal is shown and the notes page stays
        dropStarted();
        // The queue is cleared first, so the null check below can only be broken by a start from
        // the notes button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamNotesActivity.class)
                .putExtra("wuExamDetailId", 3L);
        ExamNotesActivity notes = Robolectric.buildActivity(ExamNotesActivity.class, intent).setup().get();
        notes.findViewById(R.id.already_read_notes_btton).performClick();
        waitToast("考试未开始");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(notes.isFinishing());
        // paperStatus stays 1 for exam 3, so the refused start left the backend record unchanged.
        assertEquals(1, record(1, 3).get("paperStatus").getAsInt());
    }
}
