/*
 * No-op completion callback for the collect toggle request in WUCaseDetailsActivity.
 */
package com.rallevel.knowledge.feature.wuproposal

import io.reactivex.functions.Action

internal object CollectCompleteAction : Action {
    override fun run() {
    }
}
