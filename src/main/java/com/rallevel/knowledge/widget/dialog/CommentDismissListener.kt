/*
 * Posts a MessageEvent with code 2214 on the default EventBus when the dialog it is attached to is
 * dismissed.
 */
package com.rallevel.knowledge.widget.dialog

import android.content.DialogInterface
import com.rallevel.library.event.MessageEvent

object CommentDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        org.greenrobot.eventbus.EventBus.getDefault().post(MessageEvent(2214))
    }

}
