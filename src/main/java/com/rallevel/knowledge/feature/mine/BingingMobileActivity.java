/*
 * Lets the user bind or change a phone number. Text watchers keep the trimmed number and code in
 * fields, and the submit button is enabled only when both are present. The code button requests an
 * SMS code, and the submit button sends the number and code to the server. A completed code
 * request starts a 60-second countdown in CountdownHandler, which disables the code button through
 * the shared vcodeEnabled flag and re-enables it at zero. A successful bind stores the returned
 * user info and opens SuccessActivity before finishing, and the has_bind_mobile extra picks the
 * change-number labels over the bind labels.
 */
package com.rallevel.knowledge.feature.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.ApiService;
import com.rallevel.knowledge.data.api.UserApi;
import com.rallevel.knowledge.data.bean.WuUserInfo;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.util.AppHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 绑定手机号码
 *
 */
public class BingingMobileActivity extends WUBaseActivity {

    @BindView(R.id.input_mobile_num)
    EditText inputMobileNum;
    @BindView(R.id.input_mobile_vcode)
    EditText inputMobileVcode;
    @BindView(R.id.get_vcode_btn)
    TextView getVcodeBtn;
    @BindView(R.id.binding_mobile_button)
    TextView bindingMobileButton;
    /**
     * Seconds left on the resend countdown; CountdownHandler shows it, decrements it and resets it
     * to 60 once it reaches zero.
     */
    private int countdown = 60;
    /**
     * Created in initData, which must have run before sendVcode's completion posts to it.
     */
    private CountdownHandler handler;
    /**
     * Read from the has_bind_mobile intent extra; when true, the title, button and success texts
     * use the change-number wording.
     */
    private boolean hasBindMobile;
    /**
     * Gate read by onGetVcodeClick; only CountdownHandler changes it, clearing it while counting
     * and setting it again at zero.
     */
    private boolean vcodeEnabled = true;
    /**
     * Set by updateSubmitState; true only while both trimmed inputs are non-empty.
     */
    private boolean canSubmit = false;
    /**
     * Trimmed copies refreshed by updateSubmitState on every edit of either field; both stay null
     * until the first edit.
     */
    private String mobileNum;
    private String vcode;

    // Counts the resend button down once per second while message 1 is pending.
    private static class CountdownHandler extends Handler {
        /**
         * Holding the activity weakly lets it be collected while delayed messages are still
         * queued; handleMessage then does nothing.
         */
        private final WeakReference<BingingMobileActivity> activityRef;

        public CountdownHandler(BingingMobileActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BingingMobileActivity activity = activityRef.get();
            super.handleMessage(msg);
            if (activity != null) {
                // Worked count: the first message shows 60 and leaves 59, and each later message
                // one second apart shows one less. The message that finds 0 re-enables the button
                // and resets to 60, so the button is locked for about 60 seconds while 60 down to
                // 1 is shown.
                switch (msg.what) {
                    case 1: {
                        if (activity.countdown > 0) {
                            activity.vcodeEnabled = false;
                            activity.getVcodeBtn.setText("重新发送(" + activity.countdown + ")");
                            activity.countdown--;
                            // Reposts through the activity's own handler field, so the loop
                            // continues until countdown reaches zero.
                            activity.handler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            activity.vcodeEnabled = true;
                            activity.countdown = 60;
                            activity.getVcodeBtn.setText("重新发送");
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 初始化数据方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        hasBindMobile = getIntent().getBooleanExtra("has_bind_mobile", false);
        handler = new CountdownHandler(this);
        getVcodeBtn.setText("获取验证码");
        bindingMobileButton.setText(hasBindMobile ? "提交" : "绑定手机");
        bindInputWatchers();
        // throttleFirst passes only the first click in each one-second window, so a double tap
        // yields at most one call; the flag checks below then decide whether the click acts.
        RxView.clicks(getVcodeBtn).throttleFirst(1L, TimeUnit.SECONDS).subscribe(this::onGetVcodeClick);
        RxView.clicks(bindingMobileButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(this::onBindClick);
    }

    /**
     * Clicks are ignored while the countdown runs.
     */
    private void onGetVcodeClick(Object o) throws Exception {
        if (vcodeEnabled) {
            sendVcode();
        }
    }

    /**
     * Clicks are ignored until both fields hold non-blank text.
     */
    private void onBindClick(Object o) throws Exception {
        if (canSubmit) {
            bindMobile();
        }
    }

    @Override
    public String getTitleText() {
        return hasBindMobile ? "修改手机号码" : getResources().getString(R.string.binding_mobile_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.binging_mobile_activity_layout;
    }

    @Override
    public void initViews() {

    }

    /**
     * Sends the trimmed values from the last updateSubmitState call; the loading dialog appears on
     * subscribe and doFinally hides it after success or error.
     */
    private void bindMobile() {
        UserApi.INSTANCE.bindMobile(mobileNum, vcode)
                .doOnSubscribe(this::onBindSubscribe)
                .doFinally(this::onBindFinally)
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    public void handleResponse(BaseResponse<WuUserInfo> response) {
                        // Only code 1 counts as success; any other code leaves the screen open
                        // with no message.
                        if (response.code == 1) {
                            // Replaces the locally stored user info with the copy returned by the
                            // server.
                            AppHelper.INSTANCE.saveUserInfo(response.data);
                            Intent intent = new Intent(BingingMobileActivity.this, SuccessActivity.class);
                            intent.putExtra("title", hasBindMobile ? "修改手机号码" : "绑定手机");
                            intent.putExtra("content", hasBindMobile ? "修改成功" : "绑定成功");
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

    private void onBindSubscribe(Disposable disposable) throws Exception {
        showLoadingDialog(false);
    }

    private void onBindFinally() throws Exception {
        hideLoading();
    }

    private void sendVcode() {
        // mobileNum is null if the phone field was never edited, so isEmpty also covers that case.
        // Otherwise the number must pass RegexUtils.isMobileSimple, or the pl_input_correct_phone text goes to ToastUtils.showShort.
        if (!TextUtils.isEmpty(mobileNum) && RegexUtils.isMobileSimple(mobileNum)) {
            // The same "update_mobile" purpose is sent whether the user is binding a first number
            // or changing one.
            ApiService.INSTANCE.sendSmsCode(mobileNum, "update_mobile")
                    .doOnSubscribe(this::onSendCodeSubscribe)
                    .doFinally(this::onSendCodeFinally)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleResponse((BaseResponse) o);
                        }

                        public void handleResponse(BaseResponse<Object> response) {

                        }

                        @Override
                        public void onComplete() {
                            // The countdown starts only once the request completes; on error no
                            // message is posted and the button stays usable.
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                    });
        } else {
            ToastUtils.showShort(getString(R.string.pl_input_correct_phone));
        }
    }

    private void onSendCodeSubscribe(Disposable disposable) throws Exception {
        showLoadingDialog(false);
    }

    private void onSendCodeFinally() throws Exception {
        hideLoading();
    }

    private void bindInputWatchers() {
        inputMobileNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the cursor back to the end after every edit, then recomputes the submit
                // state.
                inputMobileNum.setSelection(inputMobileNum.getText().length());
                updateSubmitState();
            }
        });
        inputMobileVcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputMobileVcode.setSelection(inputMobileVcode.getText().length());
                updateSubmitState();
            }
        });
    }

    /**
     * Runs after each edit of either field, so both values are re-read together. For example, a
     * typed number with an empty code gives the default background and canSubmit false, and the
     * first character typed into the code field flips both.
     */
    private void updateSubmitState() {
        mobileNum = inputMobileNum.getText().toString().trim();
        vcode = inputMobileVcode.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(vcode)) {
            bindingMobileButton.setBackgroundResource(R.drawable.binging_moblie_defbg_shape);
            canSubmit = false;
        } else {
            bindingMobileButton.setBackgroundResource(R.drawable.binging_moblie_canclickbg_shape);
            canSubmit = true;
        }
    }
}
