/*
 * Advances the given pager one page with smooth scrolling on click; the list is consulted only for
 * its size.
 */
package com.rallevel.knowledge.feature.course

import android.support.v4.view.ViewPager
import android.view.View

class NextPageClickListener constructor(private val pager: ViewPager, private val list: ArrayList<String>) : View.OnClickListener {

    override fun onClick(v: View) {
        val item = pager.currentItem
        if (item != list.size) {
            pager.setCurrentItem(item + 1,true)
        }
    }
}
