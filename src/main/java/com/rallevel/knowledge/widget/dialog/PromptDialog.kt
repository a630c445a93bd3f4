/*
 * A BaseDialog with a title, a content text and one confirm button. The three texts live in
 * properties whose setters also write to the matching TextView once createView has found it.
 * Before that the view fields are null, the write is skipped, and initViews copies the stored
 * values in. Either way the latest value set is the one shown.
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
 * 标题、内容和一个确认按钮的提示框。文字可在显示前后修改，已创建的视图随之更新
 */
class PromptDialog(context: Context, title: String?, content: String?, confirmText: String?) : BaseDialog<PromptDialog>(context) {

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var confirmView: TextView? = null
    private var listener: PromptConfirmListener? = null

    /**
     * Initialised straight from the constructor parameter. A Kotlin property initializer does not
     * run the custom setter, which is why initViews writes all three texts itself.
     */
    var title: String? = title
        set(value) {
            field = value
            titleView?.text = value
        }

    var content: String? = content
        set(value) {
            field = value
            contentView?.text = value
        }

    var confirmText: String? = confirmText
        set(value) {
            field = value
            confirmView?.text = value
        }

    /**
     * Without a listener the button only closes the dialog.
     */
    fun setOnClickConfirmListener(listener: PromptConfirmListener?) {
        this.listener = listener
    }

    override fun createView(): View {
        showAnim(DialogEnterAnim())
        dismissAnim(DialogExitAnim())
        setCanceledOnTouchOutside(true)
        dimAmount(0.5f)
        widthScale(0.8f)
        val view = View.inflate(context, R.layout.dialog_prompt, null)
        titleView = view.findViewById(R.id.mTvTitle)
        contentView = view.findViewById(R.id.mTvContent)
        confirmView = view.findViewById(R.id.mTvConfirm)
        return view
    }

    override fun initViews() {
        titleView?.text = title
        contentView?.text = content
        confirmView?.text = confirmText
        confirmView?.setOnClickListener {
            // The dialog closes first and the listener, if any, is told afterwards.
            dismiss()
            listener?.onConfirm()
        }
    }

    interface PromptConfirmListener {
        fun onConfirm()
    }
}
