/*
 * Bottom sheet with three actions: cancel, leave room and end room. Each room action closes the
 * dialog first and then calls the matching LeaveRoomListener method, so the listener runs after
 * dismiss has been requested. With a null listener, both actions simply close the dialog.
 */
package com.rallevel.knowledge.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.rallevel.knowledge.R
import com.rallevel.library.widget.dialog.animation.bottomenter.BottomEnterAnimation
import com.rallevel.library.widget.dialog.animation.bottomexit.BottomExitAnimation
import com.rallevel.library.widget.dialog.base.BottomBaseDialog

class LeaveRoomDialog(context: Context, private var listener: LeaveRoomListener?) : BottomBaseDialog<LeaveRoomDialog>(context) {


    private var leaveRoomView: TextView? = null
    private var endRoomView: TextView? = null
    private var cancelView: TextView? = null


    override fun onCreateView(): View {
        showAnim(BottomEnterAnimation())
        dismissAnim(BottomExitAnimation())
        val view = View.inflate(context, R.layout.dialog_leave_room, null)
        cancelView = view.findViewById(R.id.mTvCancel)
        endRoomView = view.findViewById(R.id.mTvEndRoom)
        leaveRoomView = view.findViewById(R.id.mTvLeaveRoom)
        return view
    }


    /**
     * Listeners are set here rather than in onCreateView; cancel only dismisses and never reaches
     * the listener.
     */
    override fun setUiBeforeShow() {

        cancelView?.setOnClickListener { dismiss() }

        leaveRoomView?.setOnClickListener {
            dismiss()
            listener?.onLeaveRoom()
        }

        endRoomView?.setOnClickListener {
            dismiss()
            listener?.onEndRoom()
        }

    }

    /**
     * Implemented by the caller to act on whichever room option was chosen.
     */
    interface LeaveRoomListener {
        fun onLeaveRoom()
        fun onEndRoom()
    }

}
