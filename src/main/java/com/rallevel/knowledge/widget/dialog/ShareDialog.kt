/*
 * Shows a bottom dialog with two share options and a cancel button. Clicks on each option are
 * throttled to one per second. Each option calls the matching ShareListener method when a listener
 * was given, then dismisses, while cancel only dismisses.
 */
package com.rallevel.knowledge.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.rallevel.knowledge.R
import com.rallevel.library.widget.dialog.animation.enter.EnterAnimation
import com.rallevel.library.widget.dialog.animation.exit.ExitAnimation
import com.rallevel.library.widget.dialog.base.BottomDialog
import java.util.concurrent.TimeUnit

class ShareDialog(
        context: Context,
        private val shareListener: ShareListener?
) : BottomDialog<ShareDialog>(context) {

    /**
     * Each callback runs before the dialog dismisses, and with a null listener the options still
     * close the dialog.
     */
    interface ShareListener {

        /**
         * 微信好友选项点击回调
         */
        fun onWeChatFriendsClick()

        /**
         * 朋友圈选项点击回调
         */
        fun onFriendsCircleClick()

    }

    override fun createView(): View {
        showAnim(EnterAnimation())
        dismissAnim(ExitAnimation())
        return View.inflate(context, R.layout.dialog_share, null)
    }

    @SuppressLint("CheckResult")
    override fun initViews() {
        // findViewById searches the dialog's content, so the view from createView must already be
        // set. throttleFirst drops repeated taps within one second.
        com.jakewharton.rxbinding2.view.RxView.clicks(findViewById<View>(R.id.mWeChatFriendsBtn)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(io.reactivex.functions.Consumer<Any> {
                    shareListener?.onWeChatFriendsClick()
                    dismiss()
                })

        com.jakewharton.rxbinding2.view.RxView.clicks(findViewById<View>(R.id.mFriendsCircleBtn)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(io.reactivex.functions.Consumer<Any> {
                    shareListener?.onFriendsCircleClick()
                    dismiss()
                })

        com.jakewharton.rxbinding2.view.RxView.clicks(findViewById<View>(R.id.mCancelBtn)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(io.reactivex.functions.Consumer<Any> { dismiss() })
    }

}
