/*
 * Bottom sheet for acting on a meeting: edit it, cancel it or close the sheet. The edit and
 * cancel-meeting buttons dismiss the sheet and then call MeetingOperationListener; with a null
 * listener they only dismiss.
 */
package com.rallevel.knowledge.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.rallevel.knowledge.R
import com.rallevel.library.widget.dialog.animation.bottomenter.BottomEnterAnimation
import com.rallevel.library.widget.dialog.animation.bottomexit.BottomExitAnimation
import com.rallevel.library.widget.dialog.base.BottomBaseDialog

class MeetingOperationDialog(context: Context, private var listener: MeetingOperationListener?) : BottomBaseDialog<MeetingOperationDialog>(context) {

    private var editView: TextView? = null
    private var cancelView: TextView? = null
    private var closeView: TextView? = null


    override fun onCreateView(): View {
        showAnim(BottomEnterAnimation())
        dismissAnim(BottomExitAnimation())
        val view = View.inflate(context, R.layout.dialog_meeting_operation, null)
        // closeView takes mTvCancel and only dismisses, while cancelView takes mTvCancelMeeting
        // and triggers onCancel.
        closeView = view.findViewById(R.id.mTvCancel)
        editView = view.findViewById(R.id.mTvEditMeeting)
        cancelView = view.findViewById(R.id.mTvCancelMeeting)
        return view
    }


    override fun setUiBeforeShow() {

        closeView?.setOnClickListener { dismiss() }

        editView?.setOnClickListener {
            dismiss()
            listener?.onEdit()
        }

        // onCancel is the meeting cancel action, separate from the plain close button.
        cancelView?.setOnClickListener {
            dismiss()
            listener?.onCancel()
        }

    }

    interface MeetingOperationListener {
        fun onEdit()
        fun onCancel()
    }

}
