/*
 * Shows the user's profile from AppHelper's saved user info and redraws it on every resume. Each
 * row opens an edit screen or the image picker, with taps throttled. A picked avatar is copied to
 * the cache directory and uploaded; on success the returned user info is saved and shown, and the
 * copy is then deleted.
 */
package com.rallevel.knowledge.feature.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding2.view.RxView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.glide.GlideApp
import com.rallevel.knowledge.util.AppHelper
import kotlinx.android.synthetic.main.activity_account_infor.*
import org.jetbrains.anko.startActivity
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 个人信息：头像、昵称、简介、手机号。昵称和简介页保存后带 CLEAR_TOP 回到这里，页面按保存的用户信息重新显示
 */
class AccountInforActivity : WUBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_account_infor

    override fun getTitleText(): String = "个人信息"

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // throttleFirst keeps the first tap in each one-second window and drops the rest, so a
        // double tap opens one picker.
        RxView.clicks(mRlAvatar).throttleFirst(1, TimeUnit.SECONDS).subscribe { pickAvatar() }
        RxView.clicks(mRlNickName).throttleFirst(1, TimeUnit.SECONDS).subscribe { startActivity<NickNameActivity>() }
        RxView.clicks(mRlIntroduction).throttleFirst(1, TimeUnit.SECONDS).subscribe { startActivity<IntroductionActivity>() }
        RxView.clicks(mRlMobile).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // With a number already bound the binding page shows its "change number" wording.
            startActivity<BingingMobileActivity>("has_bind_mobile" to !TextUtils.isEmpty(AppHelper.getUserInfo()?.mobile))
        }
    }

    override fun initViews() {}

    override fun onResume() {
        super.onResume()
        // Redrawn on every resume because the nickname, introduction and mobile screens write the
        // saved user info and then come back here.
        showUserInfo()
    }

    private fun showUserInfo() {
        val userInfo = AppHelper.getUserInfo()
        mTvNickName.text = userInfo?.nickname
        // TextUtils.isEmpty treats null and empty alike, so both show the placeholder text.
        mTvIntroduction.text = if (TextUtils.isEmpty(userInfo?.sign)) "未填写" else userInfo?.sign
        mTvMobile.text = if (TextUtils.isEmpty(userInfo?.mobile)) "未绑定" else userInfo?.mobile
        // One drawable for placeholder, error and fallback, so waiting, a failed load and a null
        // avatar URL look the same.
        val requestOptions = RequestOptions()
        requestOptions.placeholder(R.drawable.personal_avatar_def)
        requestOptions.error(R.drawable.personal_avatar_def)
        requestOptions.fallback(R.drawable.personal_avatar_def)
        GlideApp.with(this).load(userInfo?.avatar).apply(requestOptions).into(mIvAvatar)
    }

    private fun pickAvatar() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        // Without a matching app startActivity would throw, so the intent is checked first.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, REQUEST_PICK_AVATAR)
        } else {
            ToastUtils.showShort("没有可选择图片的应用")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK) {
            val uri = data?.data ?: return
            // The picked image is copied first: the upload needs a File and the Uri may be temporary.
            val file = File(cacheDir, "avatar_" + System.currentTimeMillis() + ".jpg")
            // runCatching turns any read or write exception into false, and a null stream from
            // openInputStream also gives false, so both end in the toast below.
            val copied = runCatching {
                contentResolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                    true
                } ?: false
            }.getOrDefault(false)
            if (copied) {
                uploadAvatar(file)
            } else {
                ToastUtils.showShort("无法读取所选图片")
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadAvatar(file: File) {
        // doFinally closes the dialog and deletes the cached copy after success, error or disposal
        // alike.
        UserApi.updateAvatar(file)
                .doOnSubscribe { showLoadingDialog(false) }
                .doFinally {
                    hideLoading()
                    file.delete()
                }
                .subscribe({
                    // Only code 1 saves the returned user record and redraws from it.
                    if (it.code == 1) {
                        AppHelper.saveUserInfo(it.data)
                        showUserInfo()
                        ToastUtils.showShort("头像已更新")
                    } else {
                        ToastUtils.showShort("头像上传失败")
                    }
                }, {
                    ToastUtils.showShort("头像上传失败")
                }, {}, { addDisposable(it) })
    }

    companion object {
        /**
         * Ties onActivityResult back to pickAvatar.
         */
        private const val REQUEST_PICK_AVATAR = 1001
    }
}
