/*
 * Centered dialog that asks for a password before entering a live room. It cannot be dismissed by
 * back or by an outside touch, and it never dismisses itself. Both buttons therefore only forward
 * to PasswordLiveListener, which must close the dialog. The prompt comes from message, which is
 * read when the UI is set up before showing.
 */
package com.rallevel.knowledge.widget.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.rallevel.knowledge.R
import com.rallevel.library.widget.dialog.animation.enter.EnterAnimation
import com.rallevel.library.widget.dialog.animation.exit.ExitAnimation
import com.rallevel.library.widget.dialog.base.BaseDialog

class PasswordLiveDialog(context: Context, private val listener: PasswordLiveListener?)
    : BaseDialog<PasswordLiveDialog>(context) {


    private var sureView: TextView? = null
    private var closeView: TextView? = null
    private var passwordInput: EditText? = null
    private var messageView: TextView? = null
    private var message: String = "请输入密码进入直播间"


    override fun onCreateView(): View {
        showAnim(EnterAnimation())
        dismissAnim(ExitAnimation())
        widthScale(0.8f)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val view = View.inflate(context, R.layout.dialog_password_live, null)
        sureView = view.findViewById(R.id.mTvSure)
        closeView = view.findViewById(R.id.mTvCancel)
        passwordInput = view.findViewById(R.id.mEtPassword)
        messageView = view.findViewById(R.id.mTvMessage)
        return view
    }

    /**
     * Call this before showing, because setUiBeforeShow copies message into the view.
     */
    fun setMessage(msg: String) {
        message = msg
    }


    override fun setUiBeforeShow() {
        messageView?.text = message
        closeView?.setOnClickListener {
            listener?.onClose()
        }
        sureView?.setOnClickListener {
            // Sends the raw text, untrimmed and possibly empty; no check is made here.
            listener?.onSubmit(passwordInput?.text.toString())
        }
    }

    interface PasswordLiveListener {
        fun onClose()
        fun onSubmit(password: String)
    }

}
