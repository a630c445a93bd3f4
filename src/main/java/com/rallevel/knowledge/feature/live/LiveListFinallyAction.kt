/*
 * Finally callback whose run does nothing.
 */
package com.rallevel.knowledge.feature.live

import io.reactivex.functions.Action

internal object LiveListFinallyAction : Action {
    override fun run() {

    }
}
