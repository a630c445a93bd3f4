package com.rallevel.library.widget.statelayout

import android.view.View

/**
 * Called once per state, right after that state's view is inflated and before it is shown.
 */
interface OnStateViewCreatedListener {

    fun onStateViewCreated(stateView: View?, state: Int)
}
