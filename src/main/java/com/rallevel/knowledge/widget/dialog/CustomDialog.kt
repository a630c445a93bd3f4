/*
 * A modal confirm dialog built with chained setters. setTexts and setListener store the text and a
 * callback. createView inflates the layout and caches its views, and initViews copies the stored
 * text into them and wires the buttons. Because initViews reads the stored fields, the setters
 * must be called before the dialog builds its views.
 */
package com.rallevel.knowledge.widget.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.library.widget.dialog.animation.dialogenter.DialogEnterAnim
import com.rallevel.library.widget.dialog.animation.dialogexit.DialogExitAnim
import com.rallevel.library.widget.dialog.base.BaseDialog

/**
 * 自定义Dialog的封装
 *
 */
class CustomDialog(context: Context) : BaseDialog<CustomDialog>(context) {

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var positiveView: TextView? = null
    private var negativeView: TextView? = null
    private var buttonLayout: LinearLayout? = null

    /**
     * Held until initViews, so the text can be set before the views exist.
     */
    private var titleText: String? = null
    private var contentText: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    /**
     * Optional; when it is null, the positive button only dismisses.
     */
    private var listener: PositiveClickListener? = null

    fun setTexts(title: String?, content: String?,
                 positive: String?, negative: String?): CustomDialog {
        this.titleText = title
        this.contentText = content
        this.positiveText = positive
        this.negativeText = negative
        return this
    }

    fun setListener(listener: PositiveClickListener?): CustomDialog {
        this.listener = listener
        return this
    }

    override fun createView(): View {
        showAnim(DialogEnterAnim())
        dismissAnim(DialogExitAnim())
        // With both flags false, neither an outside touch nor the back key closes the dialog; only
        // the buttons do.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        dimAmount(0.8f)
        val view = View.inflate(context, R.layout.dialog_custom, null)
        titleView = view?.findViewById(R.id.mTvTitle)
        contentView = view?.findViewById(R.id.mTvContent)
        positiveView = view?.findViewById(R.id.mTvPositive)
        negativeView = view?.findViewById(R.id.mTvNegative)
        return view
    }

    override fun initViews() {
        titleView?.setText(titleText)
        contentView?.setText(contentText)
        positiveView?.setText(positiveText)
        negativeView?.setText(negativeText)

        //只显示一个按钮
        if (ObjectUtils.isEmpty(negativeText)) {
            negativeView?.setVisibility(View.GONE)
        }

        //全部隐藏
        if (ObjectUtils.isEmpty(negativeText) && ObjectUtils.isEmpty(positiveText)) {
            buttonLayout?.setVisibility(View.GONE)
        }

        // The listener runs before dismiss, so it is called while the dialog is still showing.
        positiveView?.setOnClickListener(View.OnClickListener {
            if (listener != null) {
                listener?.onPositiveClick()
            }
            dismiss()
        })

        // The negative button has no callback; it only closes the dialog.
        negativeView?.setOnClickListener(View.OnClickListener { dismiss() })
    }

    /**
     * Callback for the positive choice only, invoked from initViews' click handler.
     */
    interface PositiveClickListener {
        fun onPositiveClick()
    }
}
