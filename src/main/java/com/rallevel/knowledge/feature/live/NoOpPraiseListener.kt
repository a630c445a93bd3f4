/*
 * Private OnPraiseListener whose empty onPraise ignores every praise event.
 */
package com.rallevel.knowledge.feature.live

import com.rallevel.library.widget.praise.OnPraiseListener

private object NoOpPraiseListener : OnPraiseListener {
    override fun onPraise() {
    }
}
