/*
 * PraiseCallback whose onCallback does nothing, exposed as one shared instance.
 */
package com.rallevel.knowledge.feature.live

import com.rallevel.library.widget.praise.PraiseCallback

internal class EmptyCallback2 : PraiseCallback {

    companion object {
        val instance = EmptyCallback2()
    }

    override fun onCallback() {

    }
}
