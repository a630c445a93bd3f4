/*
 * Shows the exam notes text passed in the launching Intent and, once the read button is tapped,
 * starts the exam on the server and then requests its paper before opening the countdown screen.
 * initData reads the extras and wires a click stream that accepts at most one tap per second.
 * startExamFlow chains the start call into the paper request with flatMap, so the paper is
 * requested only after the start call emits. The loading dialog covers the whole chain, and the
 * paper data and its server timestamp go to StartExamCountdownAct before this screen finishes.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.ExamApi2;
import com.rallevel.knowledge.data.entity.BaseResponse;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableSource;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * 考试须知页
 */
public class ExamNotesActivity extends WUBaseActivity {

    @BindView(R.id.exam_notes_text)
    TextView examNotesTv;
    @BindView(R.id.already_read_notes_btton)
    TextView alreadyReadBotton;

    private String noteContent;
    private long examDetailId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exam_notes_layout;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData(Bundle savedInstanceState) {
        noteContent = getIntent().getStringExtra("wuexamNoteContent");
        // -1 is the fallback when the extra is absent, and it is sent to the API unchanged.
        examDetailId = getIntent().getLongExtra("wuExamDetailId", -1);
        // A null or empty note leaves the text view as the layout defines it.
        if (!TextUtils.isEmpty(noteContent)) {
            examNotesTv.setText(noteContent);
        }
        // 点击“已阅读”后开始考试流程
        RxView.clicks(alreadyReadBotton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onAlreadyReadClick);
    }

    private void onAlreadyReadClick(Object o) throws Exception {
        startExamFlow();
    }

    @SuppressLint("CheckResult")
    private void startExamFlow() {
        // The start response's content is ignored by requestExamPaper, and an error from either
        // call goes to onRequestError without opening the countdown; the subscription is handed to
        // addDisposable as soon as it starts.
        ExamApi2.INSTANCE.startExam(examDetailId)
                .flatMap(this::requestExamPaper)
                .doOnSubscribe(this::onRequestSubscribed)
                .doFinally(this::onRequestFinally)
                .subscribe(this::startCountdown, ExamNotesActivity::onRequestError, ExamNotesActivity::onRequestComplete, this::addDisposable);
    }

    private ObservableSource<? extends BaseResponse> requestExamPaper(BaseResponse response) throws Exception {
        return ExamApi2.INSTANCE.getExamPaper(examDetailId);
    }

    private void onRequestSubscribed(Disposable disposable) throws Exception {
        showLoadingDialog(false);
    }

    private void onRequestFinally() throws Exception {
        hideLoading();
    }

    private void startCountdown(BaseResponse response) throws Exception {
        Intent intent = new Intent(this, StartExamCountdownAct.class);
        // The cast needs response.data to be Serializable, and StartExamCountdownAct reads it back
        // as a WUExamPaperResponse.
        intent.putExtra("exam_paper_info", (Serializable) response.data);
        intent.putExtra("server_time", response.timestamp);
        startActivity(intent);
        // Finishing here means leaving the countdown does not return to the notes.
        finish();
    }

    private static void onRequestError(Throwable throwable) throws Exception {

    }

    private static void onRequestComplete() throws Exception {

    }

    @Override
    public void initViews() {

    }

    @Override
    public int getEmptyIconRes() {
        return R.drawable.empty_learning_history;
    }

    @Override
    public String getTitleText() {
        return "考试须知";
    }
}
