/*
 * Hosts the answer screen. It reads the exam detail id and name from the Intent, starts a frame
 * animation as the loading indicator, and requests the exam paper for that id. Both the success
 * and error paths stop the animation, and on success only the response timestamp is kept, in
 * serverTime. The back icon finishes the activity, with taps throttled to one per second.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.ExamApi2;
import com.rallevel.knowledge.data.entity.BaseResponse;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 考试流程
 */
public class WUExamAnswerActivity extends WUBaseActivity {

    @BindView(R.id.return_img)
    ImageView returnIv;
    @BindView(R.id.answer_sheet)
    TextView answerSheet;
    @BindView(R.id.answer_countdown)
    TextView answerCountdown;

    @BindView(R.id.load_dailypractice_an_progress_layout)
    LinearLayout progressLayout;
    @BindView(R.id.load_data_img)
    ImageView loadDataImg;
    private AnimationDrawable loadAnimation;
    @BindView(R.id.exam_name)
    TextView examNameTv;
    @BindView(R.id.exam_questions_num)
    TextView examQuestionsNum;
    private long serverTime;
    private long examDetailId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wuexam_answer_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // -1 is used when the extra is missing and is passed to getExamPaper unchanged.
        examDetailId = getIntent().getLongExtra("wuExamDetailId", -1);
        String examName = getIntent().getStringExtra("wuExamName");
        examNameTv.setText(examName);
        // The cast needs the image's drawable to be an AnimationDrawable; any other drawable
        // throws here.
        loadAnimation = (AnimationDrawable) loadDataImg.getDrawable();
        showLoading2();
        RxView.clicks(returnIv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onBackClick);
        RxView.clicks(answerSheet)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(WUExamAnswerActivity::onSheetClick);
    }

    private void onBackClick(Object o) throws Exception {
        finish();
    }

    private static void onSheetClick(Object o) throws Exception {

    }

    @Override
    public void initViews() {
        // The subscription is passed to addDisposable through onLoadSubscribed when it starts.
        ExamApi2.INSTANCE.getExamPaper(examDetailId)
                .subscribe(this::onExamLoaded, this::onLoadError, WUExamAnswerActivity::onLoadFinally, this::onLoadSubscribed);
    }

    private static void onLoadFinally() throws Exception {

    }

    private void onExamLoaded(BaseResponse response) throws Exception {
        serverTime = response.timestamp;
        hideLoading2();
    }

    private void onLoadError(Throwable throwable) throws Exception {
        hideLoading2();
    }

    private void onLoadSubscribed(Disposable disposable) throws Exception {
        addDisposable(disposable);
    }

    /**
     * Both loading helpers act only when the animation's running state differs from the wanted
     * one, so repeated calls change nothing, and a null loadAnimation leaves the layout's
     * visibility untouched.
     */
    private void hideLoading2() {
        if (loadAnimation != null && loadAnimation.isRunning()) {
            loadAnimation.stop();
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void showLoading2() {
        if (loadAnimation != null && !loadAnimation.isRunning()) {
            loadAnimation.start();
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean disposeAll() {
        return false;
    }
}
