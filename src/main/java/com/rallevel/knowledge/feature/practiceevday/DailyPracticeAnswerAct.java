/*
 * Runs one practice session. It loads a list of exercises from the exam service, builds one
 * AnswerFragment per exercise inside a non-swiping pager, and moves forward each time a fragment
 * reports a next click. The intent's exercise_type chooses the request: special category questions
 * for "1", comprehensive questions otherwise. The same value is also passed to every fragment. A
 * loading animation shows until the first response or error arrives. The title view, which
 * onTitleViewReady hands over before data arrives, shows the position as current/total, and its
 * left button, like the back key, opens the exit confirmation screen.
 */
package com.rallevel.knowledge.feature.practiceevday;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.AnswerItemAdapter;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.ExamApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.dailypractice.ExercisesResponse;
import com.rallevel.knowledge.widget.NoScrollViewPager;
import com.rallevel.library.widget.TitleView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DailyPracticeAnswerAct extends WUBaseActivity implements AnswerFragment.OnNextListener,TitleView.LeftClickListener {
    
    @BindView(R.id.answer_viewpager)
    NoScrollViewPager answerViewPager;
    private TitleView titleView3;
    /**
     * Total number of loaded exercises, used as the denominator of the title's position text.
     */
    private int questionCount;
    //做题方式
    private String exerciseType = "";
    @BindView(R.id.load_dailypractice_an_progress_layout)
    LinearLayout progressLayout;
    
    @BindView(R.id.load_data_img)
    ImageView loadDataImg;
    /**
     * Frame animation taken from loadDataImg's drawable; startLoading and stopLoading both act on
     * its running state.
     */
    private AnimationDrawable loadingAnimation;
    
    /**
     * Stays null until the first non-null response, which is how showExercises builds the pages
     * only once; onNextClick reads its size to find the last page.
     */
    private List<AnswerFragment> answerFragments = null;
    private AnswerItemAdapter answerAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.dailypractice_an_layout;
    }
    
    @Override
    protected void initData(Bundle savedInstanceState){
        // The drawable must be read before startLoading, otherwise loadingAnimation is null and
        // the progress layout is never shown.
        loadingAnimation = (AnimationDrawable) loadDataImg.getDrawable();
        startLoading();
        
        exerciseType = getIntent().getStringExtra("exercise_type");
        // A missing category id becomes -1 and is sent as the string "-1"; the id is only used
        // when exercise_type is "1".
        int specialCatId = getIntent().getIntExtra("special_cate_id", -1);
        loadExercises(specialCatId + "");
    }
    
    private void loadExercises(String specialCatId){
        // One observer serves both request kinds; onSubscribe and onComplete do nothing, so all
        // the work happens in onNext and onError.
        Observer observer = new Observer() {
            @Override
            public void onNext(Object o){
                // The raw response is cast to BaseResponse and treated as carrying a list of
                // ExercisesResponse.
                handleResponse((BaseResponse) o);
            }
            
            public void handleResponse(BaseResponse<List<ExercisesResponse>> baseResponse){
                stopLoading();
                showExercises(baseResponse);
            }
            
            @Override
            public void onError(Throwable e){
                ToastUtils.showShort("");
                // The activity closes one second after the toast rather than at once; the Handler
                // is created on the thread that delivers the error.
                new Handler().postDelayed(this::handleError, 1000L);
            }
            
            private void handleError(){
                stopLoading();
                finish();
            }
            
            @Override
            public void onComplete(){
            
            }
            
            @Override
            public void onSubscribe(Disposable d){
            
            }
        };
        
        // "1" selects the special category request; any other value, including null, goes as-is to
        // the comprehensive request, as DailyPracticeMainAct does with "2".
        if ("1".equals(exerciseType)) {
            ExamApi.INSTANCE.fetchSpecialQuestions(specialCatId).subscribe(observer);
        } else {
            ExamApi.INSTANCE.fetchComprehensiveQuestions(exerciseType).subscribe(observer);
        }
    }
    
    @Override
    public void initViews(){
    
    }
    
    /**
     * Loading has already been stopped when this runs, so a null data list leaves the pager empty.
     */
    private void showExercises(BaseResponse<List<ExercisesResponse>> baseResponse){
        List<ExercisesResponse> responses = baseResponse.data;
        //只第一次加载数据
        if (responses != null && answerFragments == null) {
            questionCount = responses.size();
            answerFragments = new ArrayList<>();
            for (ExercisesResponse response : responses) {
                AnswerFragment answerFragment = new AnswerFragment();
                // Every fragment gets the total count along with its own exercise; a 10-question
                // list gives ten fragments, each told 10.
                answerFragment.setExercise(questionCount, response);
                answerFragment.setAnswer(exerciseType);
                answerFragments.add(answerFragment);
            }
            
            answerAdapter = new AnswerItemAdapter(getSupportFragmentManager(), this, answerFragments);
            answerViewPager.setAdapter(answerAdapter);
            answerViewPager.setCurrentItem(0);
            // titleView3 must already have been set by onTitleViewReady at this point.
            titleView3.setLeftClickListener(this);
            
            // Shows "1/10" for the first of ten questions.
            titleView3.setCenterText((answerViewPager.getCurrentItem()+1) + "/" + questionCount);
            
            setupPageListener();
        }
    }
    
    private void setupPageListener(){
        // The listener is added after setCurrentItem(0), so the initial selection is never
        // reported through onPageSelected.
        answerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
                // Because onPageSelected never announces page 0, the scroll callback gives that
                // fragment its position and this activity as its next listener. This can run many
                // times while page 0 is scrolled.
                if (position == 0) {
                    answerAdapter.getItem(position).setNavigation(position, DailyPracticeAnswerAct.this);
                }
            }
            
            @Override
            public void onPageSelected(int position){
                titleView3.setCenterText((position + 1) + "/" + questionCount);
                // Each newly selected fragment is wired to report back through onNextClick.
                answerAdapter.getItem(position).setNavigation(position, DailyPracticeAnswerAct.this);
            }
            
            @Override
            public void onPageScrollStateChanged(int state){
            
            }
        });
    }

    @Override
    public void onNextClick(){
        // Advances while pages remain; with 10 questions, items 0 to 8 move forward and item 9
        // ends the session.
        if (answerViewPager.getCurrentItem() < answerFragments.size() - 1) {
            answerViewPager.setCurrentItem(answerViewPager.getCurrentItem() + 1);
        } else if (answerViewPager.getCurrentItem() == answerFragments.size() - 1) {
            Intent intent = new Intent(this, DailyPracticeMainAct.class);
            // CLEAR_TOP returns to the DailyPracticeMainAct already in the task and removes the
            // activities above it; the answerCompletion extra is what its onNewIntent checks
            // before reloading the counts.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("answerCompletion", true);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back does not close the session; it opens the exit confirmation and returns true so the
        // key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //是否退出答题
            startActivity(new Intent(this, ExitExerciseActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture){
    
    }
    
    @Override
    public void onLeftClick(){
        startActivity(new Intent(this, ExitExerciseActivity.class));
    }
    
    @Override
    public void onTitleViewReady(TitleView titleView){
        // The only place titleView3 is assigned; showExercises and the page listener depend on it.
        titleView3 = titleView;
    }
    
    private void stopLoading(){
        // Hides the progress layout only if the animation was running, so a second call does
        // nothing.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
            progressLayout.setVisibility(View.GONE);
        }
    }
    
    private void startLoading(){
        // Shows the progress layout only if the animation exists and is idle.
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
            progressLayout.setVisibility(View.VISIBLE);
        }
    }
    
}
