/*
 * No-op completion callback for the play credential request in WUCaseDetailsActivity.
 */
package com.rallevel.knowledge.feature.wuproposal

import io.reactivex.functions.Action

internal object PlayAuthCompleteAction : Action {
    override fun run() {
    }
}
