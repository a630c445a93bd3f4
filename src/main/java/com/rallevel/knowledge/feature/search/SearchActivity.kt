/*
 * Search screen: the keyword comes from the typed text or the stored hint, and each search runs
 * showSearchResult. That method builds fresh course and market-data fragments for the keyword and
 * binds them to the sliding tabs and pager. The isFromAllCoursePage extra, kept in fromAllCourse,
 * hides the tab strip and divider and passes false to the pager's setScroll. About 300 ms after
 * setup, the soft keyboard is raised on the main thread.
 */
package com.rallevel.knowledge.feature.search

import android.annotation.SuppressLint
import android.support.v4.app.Fragment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.widget.NoScrollViewPager
import com.rallevel.library.widget.ClearEditText
import com.rallevel.library.widget.tablayout.SlidingTabLayout

import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import android.os.Bundle

/**
 * @desc   搜索
 */
class SearchActivity : WUBaseActivity() {
    private var fromAllCourse = false

    override fun disposeAll(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initViews() {
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        fromAllCourse = intent.getBooleanExtra("isFromAllCoursePage", false)
        findViewById<TextView>(R.id.mTvCancel).setOnClickListener { finish() }
        // Typed text takes priority, then the hint (the stored keyword); with both blank, ToastUtils.showShort is
        // called with a prompt instead of searching.
        findViewById<ClearEditText>(R.id.mEtSearch).setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (ObjectUtils.isNotEmpty(findViewById<ClearEditText>(R.id.mEtSearch).text.toString())) {
                    showSearchResult(findViewById<ClearEditText>(R.id.mEtSearch).text.toString())
                } else if (ObjectUtils.isNotEmpty(findViewById<ClearEditText>(R.id.mEtSearch).hint.toString())) {
                    showSearchResult(findViewById<ClearEditText>(R.id.mEtSearch).hint.toString())
                } else {
                    ToastUtils.showShort("请输入搜索关键字")
                }
            }
            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still runs after the search.
            false
        }
        // The stored SEARCH_KEYWORD becomes the hint that the listener above falls back to; with
        // the default empty string and no typed text, only the prompt toast appears.
        val hint = SPStaticUtils.getString("SEARCH_KEYWORD", "")
        findViewById<ClearEditText>(R.id.mEtSearch).hint = hint
        // Keeps up to two pages on each side of the current one, so both result fragments stay
        // alive while switching tabs.
        findViewById<NoScrollViewPager>(R.id.mViewPager).setOffscreenPageLimit(2)
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).setTabSpaceEqual(false)// 是否将tab均分屏幕或填充空间
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).setTabPadding(25f)
        // showSearchResult always selects tab 0, the course list, so with the strip hidden that is
        // the page shown.
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).visibility = if (fromAllCourse) View.GONE else View.VISIBLE
        findViewById<View>(R.id.mViewLine).visibility = if (fromAllCourse) View.GONE else View.VISIBLE
        findViewById<NoScrollViewPager>(R.id.mViewPager).setScroll(!fromAllCourse)
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).setPadding(SizeUtils.dp2px(25f), 0, SizeUtils.dp2px(25f), 0)
        // after 300 ms, call KeyboardUtils.showSoftInput on the main thread
        io.reactivex.Observable.timer(300.toLong(), TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
            override fun accept(aLong: Long?) {
                KeyboardUtils.showSoftInput(this@SearchActivity)
            }
        })
    }

    /**
     * Each call replaces the pager's fragments with new instances for keyWord, and the tab is
     * reset to position 0 before rebinding, so results open on the course list.
     */
    private fun showSearchResult(keyWord: String) {
        findViewById<LinearLayout>(R.id.mLlSearchResult).visibility = View.VISIBLE
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).setCurrentTabPos(0)
        val titles = arrayOf("课程", "市场数据")
        val fragmentList = listOf<Fragment>(SearchCourseListFragment.newInstance(keyWord), SearchMarketFragment.newInstance(keyWord))
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).setViewPager(findViewById<NoScrollViewPager>(R.id.mViewPager), titles, supportFragmentManager, fragmentList)
    }
}
