/*
 * Robolectric tests of learning plans reached from the home screen, run against the stub server
 * held in the inherited stub field. openList logs in, taps "查看更多" and waits until the list has
 * titles. openPlan goes on from there to open one plan, and openTask opens one of the plan's task
 * dialogs. The tests check the list order and its sort, then join a plan and study a course task.
 * One test feeds a study report through EventBus and checks that the stub recorded it. Others open
 * an exam task, write a review, and check that an empty later page leaves the list unchanged.
 */
package com.rallevel.knowledge.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.data.entity.learn.TaskEvent;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.feature.learn.LearnPlanAdapter;
import com.rallevel.knowledge.feature.learn.LearnPlanDetailsActivity;
import com.rallevel.knowledge.feature.learn.LearnPlanListActivity;
import com.rallevel.library.event.Event;
import com.rallevel.library.widget.StarBar;
import com.rallevel.stub.LearnMethods;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Learning plans from the home screen: the list and its sort, a plan's tasks and progress, its reviews. */
@RunWith(RobolectricTestRunner.class)
public class LearnPlanTest extends AppTestBase {

    /** Home "学习地图 › 查看更多" → the plan list, as E1001 (joined plan 2 only). */
    private static LearnPlanListActivity openList() throws Exception {
        // Each call starts a fresh MainActivity and logs in, so every test begins from the home
        // screen.
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View root = main.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "查看更多") != null, 5000);
        AppTestSupport.findText(root, "查看更多").performClick();
        LearnPlanListActivity list = AppTestSupport.startNext(LearnPlanListActivity.class);
        // A non-empty titles string means the first page of plans is bound.
        AppTestSupport.idleUntil(() -> titles(list).length() > 0, 5000);
        return list;
    }

    /**
     * Joins the title of each attached row, each followed by ';'; three rows give "a;b;c;". Only
     * rows currently laid out count, and children without a title view are skipped.
     */
    private static String titles(Activity list) {
        RecyclerView rcv = list.findViewById(R.id.mRcvList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rcv.getChildCount(); i++) {
            TextView t = rcv.getChildAt(i).findViewById(R.id.mTvLearnPlanTitle);
            if (t != null) sb.append(t.getText()).append(';');
        }
        return sb.toString();
    }

    private static LearnPlanDetailsActivity openPlan(String name) throws Exception {
        LearnPlanListActivity list = openList();
        // Climbs from the title text to its RecyclerView row so the row's click handler fires.
        View item = AppTestSupport.findText(list.findViewById(R.id.mRcvList), name);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        LearnPlanDetailsActivity plan = AppTestSupport.startNext(LearnPlanDetailsActivity.class);
        // contentEquals compares the String with the CharSequence the TextView holds. The wait
        // ends once the detail shows this plan's title.
        AppTestSupport.idleUntil(() -> name.contentEquals(((TextView) plan.findViewById(R.id.mTvTitle)).getText()), 5000);
        return plan;
    }

    /** Taps the task row showing the target name and returns the task dialog it opens. */
    private static Dialog openTask(Activity plan, String targetName) throws Exception {
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(plan.getWindow().getDecorView(), targetName) != null, 5000);
        View row = AppTestSupport.findText(plan.getWindow().getDecorView(), targetName);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The dialog from before the tap is kept, so the wait ends only when a new dialog with a
        // start button appears. Without it, a dialog from an earlier openTask would end the wait
        // at once.
        Dialog before = ShadowDialog.getLatestDialog();
        row.performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.mTvStart) != null, 3000);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // Assumes the id exists in the dialog and belongs to a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void planListSortsByProgress() throws Exception {
        LearnPlanListActivity list = openList();
        // Default order of the three plans.
        assertEquals("新员工入职学习计划;客服技能提升计划;营销能力进阶计划;", titles(list));
        assertNotNull(AppTestSupport.findText(list.findViewById(R.id.mRcvList), "有效期：永久"));

        // Sorting by progress puts "客服技能提升计划", at 16%, first.
        list.findViewById(R.id.mTvProgress).performClick();
        AppTestSupport.idleUntil(() -> titles(list).startsWith("客服技能提升计划;"), 5000);
        assertNotNull(AppTestSupport.findText(list.findViewById(R.id.mRcvList), "进度：16%"));
    }

    @Test
    public void aLaterPageFoundEmptyKeepsTheList() throws Exception {
        // 12 plans: the list shows 10; then 9 are withdrawn, so the next page comes back empty
        List<JsonObject> added = AppTestSupport.addCopies(stub, "learnPlans", 9);
        LearnPlanListActivity list = openList();
        RecyclerView rcv = list.findViewById(R.id.mRcvList);
        AppTestSupport.idleUntil(() -> ((LearnPlanAdapter) rcv.getAdapter()).getData().size() == 10, 5000);
        // Withdraws the copies and has the list load its next page, which now comes back empty.
        AppTestSupport.emptyTheNextPage(stub, "learnPlans", added, rcv);
        assertTrue(rcv.isShown());
        // The 10 loaded items remain and the list stays visible.
        assertEquals(10, rcv.getAdapter().getItemCount());
    }

    @Test
    public void joinPlanThenStudyACourseTaskRecordsProgress() throws Exception {
        LearnPlanDetailsActivity plan = openPlan("新员工入职学习计划");
        assertEquals("3关卡", ((TextView) plan.findViewById(R.id.mTvNum)).getText().toString());
        // A plan that has not been joined starts at 0% and lists 3 stages.
        assertEquals("进度0%", ((TextView) plan.findViewById(R.id.mTvProgress)).getText().toString());

        Dialog dialog = openTask(plan, "物业客户服务实务");
        assertEquals("第1关", text(dialog, R.id.mTvTaskNo));
        assertEquals("加入学习计划", text(dialog, R.id.mTvStart));
        dialog.findViewById(R.id.mTvStart).performClick();
        // After joining, the same button's label changes to "开始学习".
        AppTestSupport.idleUntil(() -> "开始学习".equals(text(dialog, R.id.mTvStart)), 5000);

        dialog.findViewById(R.id.mTvStart).performClick();
        Intent course = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(1L, course.getLongExtra("course_id", 0));
        // The course task passes its course id, 1, and its stage id, 111, to the course screen.
        assertEquals(111L, course.getLongExtra("stageId", 0));

        // The course screen reports the seconds studied as it closes (CourseDetailActivity.onDestroy).
        EventBus.getDefault().post(new Event<>(2460, new TaskEvent(111L, 600)));
        // The stub keeps the study time in milliseconds: 600 seconds × 1000 = 600000 for plan 1,
        // stage 111.
        AppTestSupport.idleUntil(() -> LearnMethods.studyTime(stub, 1, 111) == 600000L, 5000);
        // Gives the plan screen 800 ms to load the new progress before the dialog is opened again.
        AppTestSupport.runFor(800);
        Dialog again = openTask(plan, "物业客户服务实务");
        assertEquals("进度：33%", text(again, R.id.mTvTaskProgress));
        // With time recorded, the task reads 33% and its button "继续学习".
        assertEquals("继续学习", text(again, R.id.mTvStart));
    }

    @Test
    public void examTaskOfAJoinedPlanOpensTheExam() throws Exception {
        LearnPlanDetailsActivity plan = openPlan("客服技能提升计划");
        Dialog dialog = openTask(plan, "客户投诉处理专项测验");
        assertEquals("考试", text(dialog, R.id.mTvType));
        assertEquals("进入考试", text(dialog, R.id.mTvStart));
        dialog.findViewById(R.id.mTvStart).performClick();
        Intent exam = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(exam.getComponent().getClassName().endsWith("ExamDetailsActivity"));
        // An exam task opens the exam screen with exam id 2 under "wuExamDetailId".
        assertEquals(2L, exam.getLongExtra("wuExamDetailId", 0));
    }

    @Test
    public void writeAReviewWithStars() throws Exception {
        LearnPlanDetailsActivity plan = openPlan("新员工入职学习计划");
        ((ViewPager) plan.findViewById(R.id.mViewPager)).setCurrentItem(2);
        View root = plan.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "考核题目贴近实际，希望多一些案例。") != null, 5000);
        TextView write = plan.findViewById(R.id.mTvWriteComment);
        assertEquals("写评论", write.getText().toString());

        write.performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.mTvSubmitComment) != null, 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mTvSubmitComment).performClick();
        // an empty review is not sent
        AppTestSupport.runFor(200);
        // With no stars and no text, submitting sends nothing and the dialog stays open.
        assertTrue(dialog.isShowing());

        ((StarBar) dialog.findViewById(R.id.mStarBar)).setStarMark(3f);
        ((EditText) dialog.findViewById(R.id.mEtText)).setText("阶段划分清楚，考核有用。");
        dialog.findViewById(R.id.mTvSubmitComment).performClick();
        // Three stars and text are submitted; the new review then appears on the page.
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "阶段划分清楚，考核有用。") != null, 5000);
    }
}
