/*
 * Shows a dialog that collects a star rating and comment text and submits them for targetId.
 * createView inflates the layout and caches its views, and initViews then wires the close and
 * submit buttons. A submit calls LearnPlanApi.addLearnPlanComment and shows the activity's loading
 * indicator while the request runs. On success it attaches CommentDismissListener and then
 * dismisses, so the event is posted only after a successful submit.
 */
package com.rallevel.knowledge.widget.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.api.LearnPlanApi
import com.rallevel.library.widget.StarBar
import com.rallevel.library.widget.dialog.animation.enter.EnterAnimation
import com.rallevel.library.widget.dialog.animation.exit.ExitAnimation
import com.rallevel.library.widget.dialog.base.BaseDialog

class CommentDialog(
        private val targetId: Long,
        context: Context?
) : BaseDialog<CommentDialog>(context) {

    private var commentEdit: EditText? = null
    private var closeButton: ImageView? = null
    private var starBar: StarBar? = null
    private var submitButton: TextView? = null

    override fun createView(): View {
        showAnim(EnterAnimation())
        dismissAnim(ExitAnimation())
        setAlpha(.8f)
        val view = View.inflate(mContext, R.layout.dialog_submit_comment, null)
        commentEdit = view.findViewById(R.id.mEtText)
        closeButton = view.findViewById(R.id.mIvClose)
        starBar = view.findViewById(R.id.mStarBar)
        submitButton = view.findViewById(R.id.mTvSubmitComment)
        return view
    }

    override fun initViews() {
        // Marks are whole numbers and start at 5, so starMark?.toInt() below sends a whole value,
        // for example 4f becomes 4.
        starBar?.setIntegerMark(true)
        starBar?.starMark = 5f

        closeButton?.setOnClickListener { dismiss() }

        submitButton?.setOnClickListener {
            // ObjectUtils.isNotEmpty rejects only a zero-length string, so a comment of just
            // spaces still submits.
            if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(commentEdit?.text.toString())) {
                // The dialog's context must be a WUBaseActivity, because every callback here casts
                // mContext to it. doFinally hides the loading indicator after success, error or
                // disposal alike.
                LearnPlanApi.addLearnPlanComment(targetId, starBar?.starMark?.toInt(), commentEdit?.text.toString())
                        .doOnSubscribe(io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> { (mContext as WUBaseActivity).showLoading() })
                        .doFinally(io.reactivex.functions.Action { (mContext as WUBaseActivity).hideLoading() })
                        .subscribe(io.reactivex.functions.Consumer<BaseResponse<Any>> {
                            // This is set before dismiss so that this dismissal posts the event.
                            // The close button never sets it, so closing posts nothing.
                            setOnDismissListener(CommentDismissListener)
                            dismiss()
                            ToastUtils.showShort("提交评论成功")
                        }, CommentErrorConsumer, CommentEmptyAction, io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> {
                            (mContext as WUBaseActivity).addSubscription(it)
                        })
            } else {
                ToastUtils.showShort("请输入评论")
            }
        }
    }

}
