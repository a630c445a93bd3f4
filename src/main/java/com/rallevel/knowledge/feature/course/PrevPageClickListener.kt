/*
 * Moves the given pager back one page with smooth scrolling on click, doing nothing when the first
 * page is already shown.
 */
package com.rallevel.knowledge.feature.course

import android.support.v4.view.ViewPager
import android.view.View

class PrevPageClickListener constructor(private val pager: ViewPager) : View.OnClickListener {

    override fun onClick(v: View) {
        val item = pager.currentItem
        if (item != 0) {
            pager.setCurrentItem(item - 1,true)
        }
    }
}
