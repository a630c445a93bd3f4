/*
 * Keeps the texts and the listener in fields until the view exists. createView inflates the layout
 * and finds four text views, then initViews copies the stored texts onto them and wires the two
 * buttons. Each button dismisses the dialog, then calls its listener method. With no listener set,
 * a click only dismisses.
 */
package com.rallevel.knowledge.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.library.widget.dialog.animation.dialogenter.DialogEnterAnim
import com.rallevel.library.widget.dialog.animation.dialogexit.DialogExitAnim
import com.rallevel.library.widget.dialog.base.BaseDialog

/**
 * 标题、内容、确定/取消：setContent 和 setOnDialogClickListener 可链式调用后 show()
 */
class ConfirmDialog(context: Context) : BaseDialog<ConfirmDialog>(context) {

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var positiveView: TextView? = null
    private var negativeView: TextView? = null

    private var titleText: String? = null
    private var contentText: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var listener: OnDialogClickListener? = null

    /**
     * Any argument may be null; only the title is hidden when empty, and the other texts are set
     * as given. Returns this for chaining.
     */
    fun setContent(title: String?, content: String?, positive: String?, negative: String?): ConfirmDialog {
        this.titleText = title
        this.contentText = content
        this.positiveText = positive
        this.negativeText = negative
        return this
    }

    /**
     * Returns this for chaining; passing null removes the listener.
     */
    fun setOnDialogClickListener(listener: OnDialogClickListener?): ConfirmDialog {
        this.listener = listener
        return this
    }

    override fun createView(): View {
        showAnim(DialogEnterAnim())
        dismissAnim(DialogExitAnim())
        // Only the two buttons close it, so the caller always hears which one was chosen.
        setCanceledOnTouchOutside(false)
        dimAmount(0.5f)
        widthScale(0.8f)
        val view = View.inflate(context, R.layout.dialog_confirm, null)
        titleView = view.findViewById(R.id.mTvTitle)
        contentView = view.findViewById(R.id.mTvContent)
        positiveView = view.findViewById(R.id.mTvPositive)
        negativeView = view.findViewById(R.id.mTvNegative)
        return view
    }

    override fun initViews() {
        titleView?.text = titleText
        // ObjectUtils.isEmpty counts both null and an empty string as empty, so the title view
        // collapses with GONE.
        titleView?.visibility = if (ObjectUtils.isEmpty(titleText)) View.GONE else View.VISIBLE
        contentView?.text = contentText
        positiveView?.text = positiveText
        negativeView?.text = negativeText
        positiveView?.setOnClickListener {
            dismiss()
            listener?.onPositiveClick()
        }
        negativeView?.setOnClickListener {
            dismiss()
            listener?.onNegativeClick()
        }
    }

    interface OnDialogClickListener {
        fun onPositiveClick()

        /**
         * Has an empty default body, so an implementer that only needs the confirmation can
         * implement onPositiveClick alone.
         */
        fun onNegativeClick() {}
    }
}
