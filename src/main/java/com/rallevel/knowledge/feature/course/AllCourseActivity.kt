/*
 * Lists course categories as swipeable tabs, each backed by a NewCourseListFragment holding that
 * category's children. initData reads an optional title and a Param from the intent. initViews
 * fetches the categories and switches the page between loading, content, empty and error states.
 * bindCategories then builds one tab per category. It preselects the tab named by the first
 * segment of the Param's path and passes the full path only to that tab's fragment. Tapping the
 * search bar opens SearchActivity with a flag marking this page as the caller.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.data.entity.Param
import com.rallevel.knowledge.data.entity.course.CourseCategoryResponse
import com.rallevel.knowledge.feature.search.SearchActivity
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_all_course.*
import org.jetbrains.anko.startActivity

class AllCourseActivity : WUBaseActivity() {

    private var title: String? = null
    private var params: Param? = null

    override fun initData(savedInstanceState: Bundle?) {
        // When the key is absent, the all-courses string resource is used as the title.
        title = intent.extras!!.getString("course_cate_title", getString(R.string.all_course))
        // A missing or non-Param value leaves params null, and then tab 0 is selected.
        params = intent.extras!!.getSerializable("course_cate_params") as? Param

        mLlSearchBar.setOnClickListener {
            startActivity<SearchActivity>("isFromAllCoursePage" to true)
        }

        mFlBack.setOnClickListener { finish() }
    }

    override fun getTitleText(): String? {
        return title
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_all_course
    }

    override fun disposeAll(): Boolean {
        return false
    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    @SuppressLint("CheckResult")
    private fun loadCategories() {
        CourseApi.fetchCourseCategories(0, 1).doOnSubscribe(Consumer {
            showLoading()
        }).subscribe(Consumer {
            // A null or empty list shows the empty state, so bindCategories is only reached with
            // data.
            if (ObjectUtils.isNotEmpty(it.data)) {
                showContent()
                bindCategories(it.data)
            } else {
                showEmpty()
            }
        }, Consumer {
            showError()
        }, EmptyAction, Consumer {
            addDisposable(it)
        })
    }

    override fun initViews() {
        loadCategories()
    }

    private object EmptyAction : Action {
        override fun run() {

        }
    }

    private fun bindCategories(categories: List<CourseCategoryResponse>?) {
        if (ObjectUtils.isNotEmpty(categories)) {
            val titles: Array<String?> = arrayOfNulls(categories?.size ?: 0)
            val fragments = ArrayList<Fragment>()
            var selectIndex = 0
            val path = params?.path
            if (path != null) {
                // For a path "12:34" the ids are ["12","34"], and the tab whose category id is 12
                // is selected. A single-segment path such as "12" keeps tab 0.
                val ids = path.split(":")
                if (ids.size > 1) {
                    selectIndex = categories?.indexOfFirst {
                        ids[0].toInt() == it.id
                    } ?: 0
                    // indexOfFirst returns -1 when no category matches, which is clamped to the
                    // first tab.
                    if (selectIndex < 0) {
                        selectIndex = 0
                    }
                }
            }
            categories?.forEachIndexed { index, categoryResponse ->
                titles[index] = categoryResponse.name
                // Only the preselected tab's fragment receives the path; every other fragment gets
                // an empty string.
                val selectPath = if (index == selectIndex) {
                    path
                } else {
                    ""
                }
                fragments.add(NewCourseListFragment.newInstance(selectPath, categoryResponse.childs))
            }
            // The offscreen limit equals the category count, so every tab's fragment stays alive
            // while swiping.
            mViewPager.offscreenPageLimit = categories?.size ?: 0
            mSlidingTab.setViewPager(mViewPager, titles, supportFragmentManager, fragments)
            mSlidingTab.setCurrentTab(selectIndex, false)
        }
    }
}
