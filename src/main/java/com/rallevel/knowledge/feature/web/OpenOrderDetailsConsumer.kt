/*
 * Copies the id and type from JSData into a new BoughtOrderBean and starts OrderDetailsActivity
 * from the received Activity with it as extra "live_order_info".
 */
package com.rallevel.knowledge.feature.web

import android.app.Activity
import com.rallevel.knowledge.feature.mine.OrderDetailsActivity
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderBean
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class OpenOrderDetailsConsumer(private val data: JSData?) : Consumer<Any?> {
    override fun accept(t: Any?) {
        openOrderDetails(t as Activity)
    }

    private fun openOrderDetails(activity: Activity) {
        val bean = BoughtOrderBean().also {
            // Null data yields order id 0 and a null target type.
            it.id = data?.id ?: 0
            it.targetType = data?.type
        }
        activity.startActivity<OrderDetailsActivity>("live_order_info" to bean)
    }
}
