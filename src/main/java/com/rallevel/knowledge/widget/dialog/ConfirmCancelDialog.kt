/*
 * Shows texts fixed in the constructor. createView applies the enter and exit animations, a 0.5
 * dim and 0.8 width, then inflates the layout. initViews then copies the texts and wires both
 * buttons. Each button dismisses the dialog before calling its listener method. A tap outside also
 * closes the dialog, but then neither listener method runs.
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
 * 一段提示文字加左右两个按钮，两个按钮都会关闭对话框
 */
class ConfirmCancelDialog(context: Context, private val content: String?,
                          private val leftText: String?, private val rightText: String?) : BaseDialog<ConfirmCancelDialog>(context) {

    private var contentView: TextView? = null
    private var leftView: TextView? = null
    private var rightView: TextView? = null
    private var listener: ConfirmCancelListener? = null

    /**
     * May be set again before each show; the latest listener is called.
     */
    fun setOnClickButtonListener(listener: ConfirmCancelListener?) {
        this.listener = listener
    }

    override fun createView(): View {
        showAnim(DialogEnterAnim())
        dismissAnim(DialogExitAnim())
        setCanceledOnTouchOutside(true)
        dimAmount(0.5f)
        widthScale(0.8f)
        val view = View.inflate(context, R.layout.dialog_confirm_cancel, null)
        contentView = view.findViewById(R.id.mTvContent)
        leftView = view.findViewById(R.id.mTvLeft)
        rightView = view.findViewById(R.id.mTvRight)
        return view
    }

    override fun initViews() {
        // Relies on createView having found the views; ?. skips any id the layout does not
        // contain.
        contentView?.text = content
        leftView?.text = leftText
        rightView?.text = rightText
        leftView?.setOnClickListener {
            // The listener is read when the button is clicked, so one set after show still
            // receives the click.
            dismiss()
            listener?.onLeftClicked()
        }
        rightView?.setOnClickListener {
            dismiss()
            listener?.onRightClicked()
        }
    }

    interface ConfirmCancelListener {
        fun onLeftClicked()
        fun onRightClicked()
    }
}
