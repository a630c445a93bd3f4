/*
 * Collects user feedback. Two toggle buttons choose between a feature suggestion and a bug report,
 * and text watchers keep trimmed copies of the feedback and contact fields. The submit click
 * checks both fields and then sends them. The functionSelected flag links the toggles to the
 * submit call: true sends "advice" and false sends "feedback". On server code 1 it opens
 * SuccessActivity with fixed title and content extras and finishes.
 */
package com.rallevel.knowledge.feature.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.MineApi;
import com.rallevel.knowledge.data.entity.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class HelpFeedbackActivity extends WUBaseActivity {

    @BindView(R.id.function_feedback)
    TextView functionFeedback;
    @BindView(R.id.bug_feedback)
    TextView bugFeedBack;
    @BindView(R.id.input_feedback_text)
    EditText inputFeedbackEd;
    @BindView(R.id.input_contact_info_text)
    EditText inputContactInfoEd;
    /**
     * Starts true, so the suggestion type is the default; only the two toggle handlers change it.
     */
    private boolean functionSelected = true;
    /**
     * Null until the field is first edited; TextUtils.isEmpty in onClickSubmit treats null and
     * empty the same.
     */
    private String feedbackContent;
    private String contactInfo;

    /**
     * 初始化数据方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        inputContactInfoEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after each edit, then stores the trimmed text that
                // onClickSubmit checks and sends.
                inputContactInfoEd.setSelection(inputContactInfoEd.getText().length());
                contactInfo = inputContactInfoEd.getText().toString().trim();
            }
        });
        inputFeedbackEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputFeedbackEd.setSelection(inputFeedbackEd.getText().length());
                feedbackContent = inputFeedbackEd.getText().toString().trim();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.helpfeedback_layout;
    }

    @Override
    public void initViews() {

    }

    @Override
    public String getTitleText() {
        return "帮助与反馈";
    }

    @OnClick(R.id.function_feedback)
    public void onClickfunctionBt() {
        // Acts only when switching away from bug report, so repeated taps on the chosen button
        // change nothing. The chosen button gets the red background and selected text color, and
        // the other gets the defaults.
        if (!functionSelected) {
            functionFeedback.setBackgroundResource(R.drawable.feedback_select_redbg_shape);
            bugFeedBack.setBackgroundResource(R.drawable.feedback_select_defbg_shape);
            functionFeedback.setTextColor(getResources().getColor(R.color.tab_txt_sel_color));
            bugFeedBack.setTextColor(getResources().getColor(R.color.second_txt_black_color));
            functionSelected = true;
        }
    }

    @OnClick(R.id.bug_feedback)
    public void onClickBugBt() {
        // Mirror of onClickfunctionBt: swaps the highlights and clears functionSelected only when
        // the suggestion was selected.
        if (functionSelected) {
            bugFeedBack.setBackgroundResource(R.drawable.feedback_select_redbg_shape);
            functionFeedback.setBackgroundResource(R.drawable.feedback_select_defbg_shape);
            bugFeedBack.setTextColor(getResources().getColor(R.color.tab_txt_sel_color));
            functionFeedback.setTextColor(getResources().getColor(R.color.second_txt_black_color));
            functionSelected = false;
        }
    }

    @OnClick(R.id.feedback_submit)
    public void onClickSubmit() {
        // Contact info is checked before content, so when both are empty only the contact message
        // appears.
        if (TextUtils.isEmpty(contactInfo)) {
            ToastUtils.showShort("联系方式不能为空");
            return;
        } else if (TextUtils.isEmpty(feedbackContent)) {
            ToastUtils.showShort("反馈内容不能为空");
            return;
        }
        // The type string follows functionSelected; no loading dialog wraps this request.
        MineApi.INSTANCE.submitFeedback(functionSelected ? "advice" : "feedback", feedbackContent, contactInfo)
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    public void handleResponse(BaseResponse<Object> response) {
                        // Any code other than 1 leaves the screen open with the entered text
                        // intact.
                        if (response.code == 1) {
                            Intent intent = new Intent(HelpFeedbackActivity.this, SuccessActivity.class);
                            intent.putExtra("title", "帮助与反馈");
                            intent.putExtra("content", "提交成功");
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }
}
