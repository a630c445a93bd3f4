package com.rallevel.knowledge.feature.search

import android.annotation.SuppressLint
import android.support.v4.app.Fragment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.j
import com.blankj.utilcode.util.m
import com.blankj.utilcode.util.q
import com.blankj.utilcode.util.u
import com.blankj.utilcode.util.y
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.widget.NoScrollViewPager
import com.rallevel.library.widget.ClearEditText
import com.rallevel.library.widget.tablayout.SlidingTabLayout

import io.reactivex.a.e
import io.reactivex.android.b.a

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
        // Typed text takes priority, then the hint (the stored keyword); with both blank, y.a is
        // called with a prompt instead of searching.
        findViewById<ClearEditText>(R.id.mEtSearch).setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (m.b(findViewById<ClearEditText>(R.id.mEtSearch).text.toString())) {
                    showSearchResult(findViewById<ClearEditText>(R.id.mEtSearch).text.toString())
                } else if (m.b(findViewById<ClearEditText>(R.id.mEtSearch).hint.toString())) {
                    showSearchResult(findViewById<ClearEditText>(R.id.mEtSearch).hint.toString())
                } else {
                    y.a("请输入搜索关键字")
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
        // The hint comes from the stored SEARCH_KEYWORD, defaulting to empty.
        val hint = q.b("SEARCH_KEYWORD", "")
        findViewById<ClearEditText>(R.id.mEtSearch).hint = hint
        // A limit of 2 keeps both result pages alive when switching tabs.
        findViewById<NoScrollViewPager>(R.id.mViewPager).setOffscreenPageLimit(2)
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).setTabSpaceEqual(false)// 是否将tab均分屏幕或填充空间
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).setTabPadding(25f)
        // From the all-course page, the tabs and divider are hidden and paging is off. Since each
        // search resets to tab 0, only the course results can be reached there.
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).visibility = if (fromAllCourse) View.GONE else View.VISIBLE
        findViewById<View>(R.id.mViewLine).visibility = if (fromAllCourse) View.GONE else View.VISIBLE
        findViewById<NoScrollViewPager>(R.id.mViewPager).setScroll(!fromAllCourse)
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).setPadding(u.a(25f), 0, u.a(25f), 0)
        // after 300 ms, call j.a on the main thread
        io.reactivex.e.b(300.toLong(), TimeUnit.MILLISECONDS).a(a.a()).b(object : e<Long> {
            override fun accept(aLong: Long?) {
                j.a(this@SearchActivity)
            }
        })
    }

    /**
     * Every search builds new fragments for the keyword and rebinds the tabs. Tab 0 is selected
     * first.
     */
    private fun showSearchResult(keyWord: String) {
        findViewById<LinearLayout>(R.id.mLlSearchResult).visibility = View.VISIBLE
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).setCurrentTabPos(0)
        val titles = arrayOf("课程", "市场数据")
        val fragmentList = listOf<Fragment>(SearchCourseListFragment.newInstance(keyWord), SearchMarketFragment.newInstance(keyWord))
        findViewById<SlidingTabLayout>(R.id.mSlidingTab).a(findViewById<NoScrollViewPager>(R.id.mViewPager), titles, supportFragmentManager, fragmentList)
    }
}
