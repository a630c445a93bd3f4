/*
 * Posts MessageEvent 3321 on the default EventBus when dismissed. ReserveDialog attaches it only
 * after a successful reservation request.
 */
package com.rallevel.knowledge.widget.dialog

import android.content.DialogInterface
import com.rallevel.library.event.MessageEvent

object ReserveDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        org.greenrobot.eventbus.EventBus.getDefault().post(MessageEvent(3321))
    }

}
