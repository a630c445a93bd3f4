/*
 * Builds a vertical layout: a tab row 44dp tall above a FrameLayout that stacks the content, a
 * gray mask and the popup holder. They are added in that order, so the popup draws over the mask
 * and the mask over the content. setDropDownMenu rebuilds all three from the given lists.
 * switchMenu and closeMenu only toggle visibilities and tab colors, and currentTabPosition records
 * which tab is open.
 */
package com.rallevel.knowledge.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.rallevel.knowledge.R

/**
 * 下拉筛选菜单：顶部一排标签，点击标签在内容上方展开对应的菜单视图，再点或点遮罩收起
 */
class DropDownMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val tabMenuView = LinearLayout(context)
    private val containerView = FrameLayout(context)
    private val popupMenuViews = FrameLayout(context)
    private val maskView = View(context)
    // 当前展开的标签，-1 为收起
    private var currentTabPosition = -1
    // 最近一次点击的标签，setTabText(String) 改它的文字
    private var selectedTabPosition = 0

    /**
     * The tab row and the container are added only once, here; setDropDownMenu just empties and
     * refills them.
     */
    init {
        orientation = VERTICAL
        tabMenuView.orientation = HORIZONTAL
        tabMenuView.setBackgroundColor(Color.WHITE)
        addView(tabMenuView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(44F)))
        addView(containerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * tabTexts 与 popupViews 一一对应，contentView 为菜单下方的内容
     */
    fun setDropDownMenu(tabTexts: List<String>, popupViews: List<View?>, contentView: View) {
        // Checked before anything is removed, so a call with mismatched lists throws and leaves
        // the current menu in place.
        if (tabTexts.size != popupViews.size) {
            throw IllegalArgumentException("tabTexts.size() should be equal popupViews.size()")
        }
        tabMenuView.removeAllViews()
        containerView.removeAllViews()
        popupMenuViews.removeAllViews()
        tabTexts.forEachIndexed { index, text -> addTab(text, index) }

        containerView.addView(contentView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // 0x88888888 is a Long literal in Kotlin, so toInt() turns it into the ARGB int, with an
        // alpha of 0x88, about half opaque.
        maskView.setBackgroundColor(0x88888888.toInt())
        maskView.setOnClickListener { closeMenu() }
        maskView.visibility = View.GONE
        containerView.addView(maskView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        popupMenuViews.visibility = View.GONE
        containerView.addView(popupMenuViews, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Null entries are skipped and add no child to popupMenuViews.
        popupViews.forEach { view ->
            view?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                // A view can have only one parent. Detaching it first lets the same popup views be
                // passed in again on a later call.
                it.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.visibility = View.GONE
                popupMenuViews.addView(it)
            }
        }
        // Every popup and the mask were just added hidden, so the menu counts as closed.
        currentTabPosition = -1
    }

    private fun addTab(text: String, index: Int) {
        val tab = TextView(context)
        tab.gravity = Gravity.CENTER
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        tab.setTextColor(ContextCompat.getColor(context, R.color.fourth_txt_black_color))
        tab.text = text
        tab.setOnClickListener { switchMenu(index) }
        // A width of 0 with weight 1 gives each tab an equal share of the row.
        tabMenuView.addView(tab, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F))
    }

    private fun switchMenu(index: Int) {
        // Recorded before the toggle test, so even a click that closes the menu makes this tab the
        // one setTabText(String) changes.
        selectedTabPosition = index
        if (currentTabPosition == index) {
            closeMenu()
            return
        }
        // Shows only the popup child at the clicked index and hides all the others.
        for (i in 0 until popupMenuViews.childCount) {
            popupMenuViews.getChildAt(i).visibility = if (i == index) View.VISIBLE else View.GONE
        }
        // Turns the clicked tab red and resets every other tab to the normal color.
        for (i in 0 until tabMenuView.childCount) {
            (tabMenuView.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(context,
                if (i == index) R.color.main_txt_red_color else R.color.fourth_txt_black_color))
        }
        popupMenuViews.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        currentTabPosition = index
    }

    fun closeMenu() {
        if (currentTabPosition == -1) return
        (tabMenuView.getChildAt(currentTabPosition) as? TextView)?.setTextColor(
            ContextCompat.getColor(context, R.color.fourth_txt_black_color))
        popupMenuViews.visibility = View.GONE
        maskView.visibility = View.GONE
        currentTabPosition = -1
    }

    /**
     * 改最近点击的标签的文字
     */
    fun setTabText(text: String?) {
        setTabText(selectedTabPosition, text)
    }

    /**
     * getChildAt returns null for an index outside the row, so out-of-range indexes and children
     * that are not TextViews are ignored.
     */
    fun setTabText(index: Int, text: String?) {
        (tabMenuView.getChildAt(index) as? TextView)?.text = text
    }
}
