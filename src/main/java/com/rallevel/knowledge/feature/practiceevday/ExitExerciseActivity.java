/*
 * Asks whether to leave a practice session midway. Continuing just closes this screen and returns
 * to the answer pager underneath. Exiting goes back to DailyPracticeMainAct and clears everything
 * above it, without the answerCompletion extra, so no statistics refresh is requested.
 */
package com.rallevel.knowledge.feature.practiceevday;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;

/**
 * 答题中途退出
 */
public class ExitExerciseActivity extends WUBaseActivity {
    @BindView(R.id.continue_challenge)
    TextView continueChallenge;
    @BindView(R.id.exit_exercise)
    TextView exitExercise;
    @BindView(R.id.exit_prompt_content)
    TextView exitPrompt_content;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.answer_exit_activity_layout;
    }
    
    @Override
    protected void initData(Bundle savedInstanceState){
        exitPrompt_content.setText(getResources().getString(R.string.exit_exercise_content_text).replace("", "\n"));
    }
    
    @Override
    public void initViews(){
    
    }

    @Override
    public boolean isSwipeBackEnabled(){
        // Reports swipe-back as disabled for this screen.
        return false;
    }
    
    @OnClick(R.id.continue_challenge)
    public void onClickContinueChallenge(){
        // Finishing alone leaves DailyPracticeAnswerAct and its current page intact.
        finish();
    }
    @OnClick(R.id.exit_exercise)
    public void onClickExitExercise(){
        Intent intent = new Intent(this, DailyPracticeMainAct.class);
        // CLEAR_TOP removes the answer activity from the task along with this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
