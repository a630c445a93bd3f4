/*
 * Adapts a title and two icon resource ids to the tab layout's TabEntity interface; each getter
 * returns its constructor value unchanged.
 */
package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep
import com.rallevel.library.widget.tablayout.listener.TabEntity

/**
 * 首页底部 tab
 */
@Keep
data class MainTabEntity(val title: String, val unSelectedIcon: Int, val selectedIcon: Int) : TabEntity {

    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
