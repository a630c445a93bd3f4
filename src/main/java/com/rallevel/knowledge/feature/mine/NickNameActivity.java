/*
 * Edits the nickname. A text watcher keeps the trimmed text in nickname and shows the clear icon
 * only while that text is non-empty, and tapping the icon empties the field. The done text on the
 * title bar hides the keyboard and compares nickname with the stored one. Empty or unchanged input
 * just finishes; anything else is sent with a loading dialog, and code 1 stores the returned user
 * info and returns to AccountInforActivity.
 */
package com.rallevel.knowledge.feature.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.UserApi;
import com.rallevel.knowledge.data.bean.WuUserInfo;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.library.widget.TitleView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 昵称
 */
public class NickNameActivity extends WUBaseActivity {

    @BindView(R.id.input_nickname)
    EditText inputNickname;
    @BindView(R.id.clear_nickname)
    ImageView clearNickName;
    /**
     * Null until the first edit, so pressing done before typing closes the screen without a
     * request.
     */
    private String nickname;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inputNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nickname = inputNickname.getText().toString().trim();
                // Keeps the cursor at the end after each edit.
                inputNickname.setSelection(inputNickname.getText().length());
                // Whitespace-only text trims to empty, so the clear icon stays hidden for it.
                if (!TextUtils.isEmpty(inputNickname.getText().toString().trim())) {
                    clearNickName.setVisibility(View.VISIBLE);
                }else {
                    clearNickName.setVisibility(View.GONE);
                }
            }
        });
        // At most one clear per second; setText("") fires the watcher, which empties nickname and
        // hides the icon.
        RxView.clicks(clearNickName).throttleFirst(1L, TimeUnit.SECONDS).subscribe(this::clearNickname);
    }

    private void clearNickname(Object o) throws Exception {
        inputNickname.setText("");
    }

    @Override
    public String getTitleText() {
        return "昵称";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nickname_act_layout;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onTitleViewReady(TitleView titleView) {
        titleView.setRightText("完成");
        titleView.setRightTextColor(getResources().getColor(R.color.main_txt_black_color)).setRightTextSize(15);
    }

    @Override
    public void onTitleRightClick() {
        // The keyboard is hidden before either branch, so it is gone whether the screen closes now
        // or waits on the request.
        hideKeyboard();
        // Read at click time, so the check uses the nickname stored when done is pressed.
        String currentNickname = AppHelper.INSTANCE.getUserInfo().getNickname();
        // Because nickname is trimmed, the stored name plus trailing spaces equals the stored name
        // and sends no request.
        if (TextUtils.isEmpty(nickname) || nickname.equals(currentNickname)) {
            finish();
        } else {
            UserApi.INSTANCE.updateNickname(nickname)
                    .doOnSubscribe(this::onSaveSubscribe)
                    .doFinally(this::onSaveFinally)
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleResponse((BaseResponse) o);
                        }

                        public void handleResponse(BaseResponse<WuUserInfo> response) {
                            if (response.code == 1) {
                                AppHelper.INSTANCE.saveUserInfo(response.data);
                                Intent intent = new Intent(NickNameActivity.this, AccountInforActivity.class);
                                // CLEAR_TOP returns to an AccountInforActivity already in the task
                                // and closes the screens above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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

    private void onSaveSubscribe(Disposable disposable) throws Exception {
        showLoadingDialog(false);
    }

    private void onSaveFinally() throws Exception {
        hideLoading();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputNickname.getWindowToken(), 0);
    }
}
