/*
 * Shows the daily practice home: two answer statistics lines and a two-column grid of special
 * practice categories, each loaded from the exam service when the screen is set up. Tapping the
 * comprehensive exercise block opens DailyPracticeAnswerAct with exercise type "2". When a new
 * intent carrying answerCompletion arrives, as sent after the last question is answered, only the
 * statistics are fetched again. Request errors are ignored, so a failed load leaves the views as
 * they were.
 */
package com.rallevel.knowledge.feature.practiceevday;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.SpecialPracticeItemAdapter;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.ExamApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.dailypractice.AnswerCountResponse;
import com.rallevel.knowledge.feature.practiceevday.type.SpecialPracticeItem;
import com.rallevel.knowledge.widget.SpecialPracticeGridItemDecoration;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class DailyPracticeMainAct extends WUBaseActivity {
    
    @BindView(R.id.already_answered_content)
    TextView alreadyAnswerdTv;
    @BindView(R.id.cumulative_answer_content)
    TextView cumulativeAnswerdTV;
    @BindView(R.id.special_practice_recyclerview)
    RecyclerView specialPracticeRV;
    @BindView(R.id.comprehensive_exercises)
    RelativeLayout comprehensiveExercises;

    /**
     * Last non-null category list received; the same list is handed to the adapter.
     */
    private List<SpecialPracticeItem> specialPractices;
    private SpecialPracticeItemAdapter specialPracticeAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.daily_practice_layout;
    }
    
    @Override
    protected void initData(Bundle savedInstanceState){
        specialPracticeAdapter = new SpecialPracticeItemAdapter(this);
        // Two columns; item spacing comes from lib_dim15 through the grid decoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        specialPracticeRV.setLayoutManager(gridLayoutManager);
        specialPracticeRV.setNestedScrollingEnabled(false);
        specialPracticeRV.setAdapter(specialPracticeAdapter);
        specialPracticeRV.addItemDecoration(new SpecialPracticeGridItemDecoration(getResources().getDimension(R.dimen.lib_dim15), DailyPracticeMainAct.this));
        loadSpecialPractices();
    }
    
    @SuppressLint("CheckResult")
    private void loadSpecialPractices(){
        // Statistics and categories are requested separately, and neither waits for the other.
        loadAnswerCount();
        
        ExamApi.INSTANCE.fetchExamLibrary("").subscribe(new Observer() {
            @Override
            public void onNext(Object o){
                handleResponse((BaseResponse) o);
            }
            
            public void handleResponse(BaseResponse<List<SpecialPracticeItem>> baseResponse){
                List<SpecialPracticeItem> specialPracticeItems = baseResponse.data;
                
                // A null data list keeps the previous items; a non-null one replaces them and
                // redraws the whole grid.
                if (specialPracticeItems != null) {
                    specialPractices = specialPracticeItems;
                    specialPracticeAdapter.setItems(specialPractices);
                    specialPracticeAdapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void onComplete(){
            
            }
            
            // Failures are swallowed, and the grid stays as it was.
            @Override
            public void onError(Throwable e){
            
            }
            
            @Override
            public void onSubscribe(Disposable d){
            
            }
        });
    }
    
    private void loadAnswerCount(){
        
        ExamApi.INSTANCE.fetchAnswerStatistics()
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o){
                        handleResponse((BaseResponse) o);
                    }
                    
                    public void handleResponse(BaseResponse<AnswerCountResponse> baseResponse){
                        AnswerCountResponse answerCountResponse = baseResponse.data;
                        // Counts are shown only for code 1; any other code leaves the previous
                        // text in place.
                        if (baseResponse.code == 1) {
                            showAnswerCount(answerCountResponse);
                        }
                    }
                    
                    @Override
                    public void onComplete(){
                    
                    }
                    
                    @Override
                    public void onError(Throwable e){
                    
                    }
                    
                    @Override
                    public void onSubscribe(Disposable d){
                    
                    }
                });
    }
    
    private void showAnswerCount(AnswerCountResponse response){
        // The first line shows the last answer day's count with its ratio, and the second shows
        // the week's correct count with its ratio.
        alreadyAnswerdTv.setText(buildCountText(response.getLastAnswerDay(), "", response.getLastAnswerDayRatio()));
        cumulativeAnswerdTV.setText(buildCountText(response.getWeekCorrent(), "", response.getWeekCorrentRatio()));
    }
    
    /**
     * Builds count + divisor + ratio, writing "--" for a null count or an empty ratio. Everything
     * from one character past the divisor's first position to the end is then set at lib_txt24
     * size. With count 12, divisor "/" and ratio "80%", the text is "12/80%" and indexOf gives 2,
     * so the span covers indexes 3 to 6, which is "80%".
     */
    private SpannableString buildCountText(Integer integer, String divisor, String radio){
        String text = "";
        if (integer != null) {
            text += integer;
        } else {
            text += "--";
        }
        text += divisor;
        if (!TextUtils.isEmpty(radio)) {
            text+= "" + radio + "";
        } else {
            text += "--";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(text)) {
            // indexOf returns -1 when the divisor is absent, so the span starts at 0 and covers
            // the whole text.
            int index = text.indexOf(divisor) + 1;
            int endIndex = text.length();
            // false means the size is given in pixels, not device-independent units.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.lib_txt24), false);
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either of
            // its edges.
            span.setSpan(sizeSpan, index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
    
    
    @Override
    public void initViews(){
    
    }
    
    @OnClick(R.id.close_image)
    public void onClickClose(){
        finish();
    }
    
    /**
     * 综合练习
     */
    @OnClick(R.id.comprehensive_exercises)
    public void goComprehensiveExe(){
        Intent intent = new Intent(this, DailyPracticeAnswerAct.class);
        
        // Any value other than "1" makes DailyPracticeAnswerAct use the comprehensive question
        // request, and this value is sent with it.
        intent.putExtra("exercise_type", "2");
        startActivity(intent);
    }
    
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Only a completed session sets this extra; leaving through the exit screen does not, so
        // the counts stay unchanged.
        boolean answerCompletion = intent.getBooleanExtra("answerCompletion", false);
        if (answerCompletion) {
            loadAnswerCount();
        }
    }
    
    @Override
    public boolean isSwipeBackEnabled(){
        // Reports swipe-back as disabled for this screen.
        return false;
    }
}
