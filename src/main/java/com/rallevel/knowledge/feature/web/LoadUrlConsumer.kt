/*
 * Loads JSData.url into the AgentWeb item it receives; a null agentWeb or urlLoader skips the
 * load.
 */
package com.rallevel.knowledge.feature.web

import com.just.agentweb.AgentWeb
import io.reactivex.functions.Consumer

class LoadUrlConsumer(private val data: JSData?) : Consumer<Any?> {
    override fun accept(t: Any?) {
        loadUrl(t as AgentWeb?)
    }

    private fun loadUrl(agentWeb: AgentWeb?) {
        agentWeb?.urlLoader?.loadUrl(data?.url)
    }
}
