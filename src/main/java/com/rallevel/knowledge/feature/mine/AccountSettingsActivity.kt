/*
 * Shows the bound mobile number and company name from AppHelper's saved user info, with
 * placeholder text when either is empty. Its one action opens the binding screen with a flag for
 * whether a number is already bound.
 */
package com.rallevel.knowledge.feature.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import com.jakewharton.rxbinding2.view.RxView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.util.AppHelper
import kotlinx.android.synthetic.main.activity_account_settings.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

/**
 * 账号设置：手机号（绑定或更换）和所属企业
 */
class AccountSettingsActivity : WUBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_account_settings

    override fun getTitleText(): String = "账号设置"

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Taps are throttled to one per second; has_bind_mobile is worked out at tap time, so it
        // reflects the latest saved info.
        RxView.clicks(mRlMobile).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            startActivity<BingingMobileActivity>("has_bind_mobile" to !TextUtils.isEmpty(AppHelper.getUserInfo()?.mobile))
        }
    }

    override fun initViews() {}

    /**
     * Read again on every return, so a number bound on the next page shows at once.
     */
    override fun onResume() {
        super.onResume()
        val userInfo = AppHelper.getUserInfo()
        mTvMobile.text = if (TextUtils.isEmpty(userInfo?.mobile)) "未绑定" else userInfo?.mobile
        // An empty or null company name shows the "not certified" placeholder text.
        mTvCorpName.text = if (TextUtils.isEmpty(userInfo?.corpName)) "未认证" else userInfo?.corpName
    }
}
