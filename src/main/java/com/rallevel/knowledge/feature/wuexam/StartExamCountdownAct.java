/*
 * Shows the exam name and question count from the paper sent by ExamNotesActivity, then counts
 * down before opening ExamAnswerActivity with the same paper and server time. CountdownHandler
 * drives the count by reposting message 1 every second, reading and decrementing remainingSeconds
 * on the activity. The title's left button skips the rest of the count. Queued messages are
 * removed before that jump and in onDestroy, so no tick runs after the screen is gone.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import butterknife.BindView;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.entity.wuexam.WUExamPaperResponse;

import java.lang.ref.WeakReference;

/**
 * 开始考试倒计时页
 */
public class StartExamCountdownAct extends WUBaseActivity {

    @BindView(R.id.exam_name)
    TextView examNameTv;
    @BindView(R.id.exam_questions_num)
    TextView examQuestionsNumTv;
    @BindView(R.id.countdown_time_text)
    TextView countdownTimeTv;

    /**
     * With 3, the ticks show 3, then 2, then 1, and the third tick opens the answer screen about
     * two seconds after the first.
     */
    private int remainingSeconds = 3;
    private CountdownHandler countdownHandler;
    private WUExamPaperResponse examPaper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_examcountdown_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        examPaper = (WUExamPaperResponse) getIntent().getSerializableExtra("exam_paper_info");
        examNameTv.setText(examPaper.getName());
        // The question count reads 1 out of the list size; an empty list shows 1/0.
        examQuestionsNumTv.setText("1/" + examPaper.getQuestionList().size());
        countdownHandler = new CountdownHandler(this);
        countdownHandler.sendEmptyMessage(1);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onTitleLeftClick() {
        onCountdownFinished();
    }

    public void onCountdownFinished() {
        // Clearing queued ticks first keeps a pending message from calling goToAnswerActivity a
        // second time.
        countdownHandler.removeCallbacksAndMessages(null);
        goToAnswerActivity();
    }

    private void goToAnswerActivity() {
        Intent intent = new Intent(this, ExamAnswerActivity.class);
        intent.putExtra("exam_paper_info", examPaper);
        // Passes on the server time from the incoming Intent, or 0 when it is absent.
        intent.putExtra("server_time", getIntent().getLongExtra("server_time", 0));
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    private static class CountdownHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while a delayed tick is still queued;
         * once it is cleared, handleMessage does nothing.
         */
        private WeakReference<StartExamCountdownAct> activityRef;

        public CountdownHandler(StartExamCountdownAct activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StartExamCountdownAct activity = activityRef.get();
            super.handleMessage(msg);
            if (activity == null) {
                return;
            }
            if (msg.what == 1) {
                // Above 1, the count is shown, decremented, and the next tick is scheduled for one
                // second later; at 1, the last value is shown and the answer screen opens without
                // rescheduling.
                if (activity.remainingSeconds > 1) {
                    activity.countdownTimeTv.setText("" + activity.remainingSeconds);
                    activity.remainingSeconds--;
                    sendEmptyMessageDelayed(1, 1000);
                } else {
                    activity.countdownTimeTv.setText("" + activity.remainingSeconds);
                    activity.goToAnswerActivity();
                }
            }
        }
    }
}
