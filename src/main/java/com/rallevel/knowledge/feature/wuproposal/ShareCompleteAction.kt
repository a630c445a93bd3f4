/*
 * No-op completion callback for the share count request that follows a completed share.
 */
package com.rallevel.knowledge.feature.wuproposal

import io.reactivex.functions.Action

internal object ShareCompleteAction : Action {
    override fun run() {
    }
}
