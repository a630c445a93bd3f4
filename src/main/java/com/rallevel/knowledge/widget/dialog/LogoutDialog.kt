/*
 * Builds the dialog's look in createView and keeps the two buttons it finds in the inflated
 * layout. initViews then sets their click listeners. If initViews ran before createView, both view
 * fields would still be null and the null-safe calls would set no listener at all. The listener is
 * read only at click time, so it can be set or replaced any time before a click.
 */
package com.rallevel.knowledge.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.rallevel.knowledge.R
import com.rallevel.library.widget.dialog.animation.dialogenter.DialogEnterAnim
import com.rallevel.library.widget.dialog.animation.dialogexit.DialogExitAnim
import com.rallevel.library.widget.dialog.base.BaseDialog

/**
 * 退出登录确认：确定后由监听者结束会话，取消只关闭对话框
 */
class LogoutDialog(context: Context) : BaseDialog<LogoutDialog>(context) {

    private var confirmView: TextView? = null
    private var cancelView: TextView? = null
    private var listener: LogoutListener? = null

    fun setOnLogoutListener(listener: LogoutListener?) {
        this.listener = listener
    }

    override fun createView(): View {
        showAnim(DialogEnterAnim())
        dismissAnim(DialogExitAnim())
        setCanceledOnTouchOutside(true)
        dimAmount(0.5f)
        widthScale(0.8f)
        val view = View.inflate(context, R.layout.dialog_logout, null)
        confirmView = view.findViewById(R.id.mTvLogout)
        cancelView = view.findViewById(R.id.mTvCancel)
        return view
    }

    override fun initViews() {
        confirmView?.setOnClickListener {
            // The dialog is dismissed first and the listener is told afterwards; with no listener
            // set, the button only closes the dialog.
            dismiss()
            listener?.onLogout()
        }
        cancelView?.setOnClickListener { dismiss() }
    }

    interface LogoutListener {
        fun onLogout()
    }
}
