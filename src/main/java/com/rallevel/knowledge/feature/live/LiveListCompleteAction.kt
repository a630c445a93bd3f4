/*
 * Completion callback whose run does nothing.
 */
package com.rallevel.knowledge.feature.live

import io.reactivex.functions.Action

/**
 * desc   : 空的完成回调
 */
internal object LiveListCompleteAction : Action {
    override fun run() {

    }
}
