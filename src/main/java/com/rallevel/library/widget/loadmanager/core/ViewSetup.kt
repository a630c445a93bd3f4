/*
 * Single-method callback that LoadLayout calls with the state view being shown.
 */
package com.rallevel.library.widget.loadmanager.core

import android.content.Context
import android.view.View

/**
 * 状态页视图设置，每次显示该状态页时调用
 */
fun interface ViewSetup {

    fun setup(context: Context, view: View)
}
