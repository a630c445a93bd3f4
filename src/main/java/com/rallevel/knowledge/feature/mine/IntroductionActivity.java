/*
 * Edits the user's sign text. When the title bar is ready, it fills the field with the stored sign
 * and turns the right-side text into a done action. Saving finishes at once when the trimmed text
 * is empty or unchanged. Otherwise it sends the text, shows a loading dialog until the request
 * ends, and on code 1 stores the returned user info and returns to AccountInforActivity.
 */
package com.rallevel.knowledge.feature.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.UserApi;
import com.rallevel.knowledge.data.bean.WuUserInfo;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.library.widget.TitleView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 简介
 *
 */
public class IntroductionActivity extends WUBaseActivity {
    /**
     * Filled with the current sign in onTitleViewReady.
     */
    @BindView(R.id.input_introducion)
    EditText inputIntroducionEt;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public String getTitleText() {
        return "简介";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.introduction_activity_layout;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onTitleViewReady(TitleView titleView) {
        // The sign read here is also captured by the click lambda, so the unchanged check compares
        // against the value first shown.
        String sign = AppHelper.INSTANCE.getUserInfo().getSign();
        inputIntroducionEt.setText(sign);
        // Places the cursor after the prefilled text.
        inputIntroducionEt.setSelection(inputIntroducionEt.getText().length());
        titleView.setRightText("完成");
        titleView.setRightTextColor(getResources().getColor(R.color.main_txt_black_color)).setRightTextSize(15);
        titleView.setRightTextClickListener(() -> saveIntroduction(sign));
    }

    private void saveIntroduction(String currentSign) {
        String introdution = inputIntroducionEt.getText().toString().trim();
        // An empty field does not clear the sign on the server; it just closes the screen, as
        // unchanged text does.
        if (TextUtils.isEmpty(introdution) || introdution.equals(currentSign)) {
            finish();
        } else {
            UserApi.INSTANCE.updateProfile(introdution)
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
                                Intent intent = new Intent(IntroductionActivity.this, AccountInforActivity.class);
                                // CLEAR_TOP brings back an AccountInforActivity already in the
                                // task and closes the screens above it, rather than stacking a new
                                // copy.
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
}
