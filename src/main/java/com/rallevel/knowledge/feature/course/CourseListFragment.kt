/*
 * Reads a serialized category list and two ids from the fragment arguments in initData, then fills
 * mViewPager with CourseListChildFragment pages and binds it to the mSlidingTab strip. With no
 * categories it shows one untitled page built from parentId and hides the tab strip and line.
 * Otherwise each category becomes a titled page, and the tab whose id equals childId is selected,
 * falling back to the first tab. initView, initLazyView and onDestroyView add no behaviour of
 * their own.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.course.CourseCategoryResponse
import kotlinx.android.synthetic.main.fragment_course_list.*

class CourseListFragment : WUBaseFragment() {

    companion object {

    }

    private var courseList: List<CourseCategoryResponse>? = null

    private var parentId: Int = 0
    private var childId: Int? = null

    override fun getLayoutId() = R.layout.fragment_course_list

    override fun initView() {

    }

    @SuppressLint("CheckResult")
    override fun initLazyView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The safe cast yields null when the argument is absent or not a List; the element type is
        // not checked at runtime.
        courseList = arguments?.getSerializable("course_list") as? List<CourseCategoryResponse>
        parentId = arguments?.getInt("course_parent_id") ?: 0
        // Bundle.getInt returns 0 for a missing key, and the elvis also gives 0 when arguments is
        // null, so childId ends up 0 rather than null.
        childId = arguments?.getInt("course_child_id") ?: 0
        // Keeps every category page alive off screen; with a null list the limit is 1.
        mViewPager.offscreenPageLimit = courseList?.size ?: 1
        // When ObjectUtils.isNotEmpty is false, only one untitled page for parentId is shown, and the tab strip and
        // line are hidden.
        if (!ObjectUtils.isNotEmpty(courseList)) {
            mSlidingTab.visibility = View.GONE
            mLine.visibility = View.GONE
            val titlesStr = arrayOf("")
            val fragmentList = arrayListOf<Fragment>(CourseListChildFragment.newInstance(parentId))
            mSlidingTab.setViewPager(mViewPager, titlesStr, childFragmentManager, fragmentList)
        } else {
            mSlidingTab.visibility = View.VISIBLE
            mLine.visibility = View.VISIBLE
            // Titles are filled in the same order as fragmentList, so tab i labels page i.
            val titlesStr = arrayOfNulls<String>(courseList?.size ?: 0)
            val fragmentList = arrayListOf<Fragment>()
            courseList?.forEachIndexed { index, value ->
                titlesStr[index] = value.name
                // A category with a null id gets a page for id 0.
                fragmentList.add(CourseListChildFragment.newInstance(value.id ?: 0))
            }
            mSlidingTab.setViewPager(mViewPager, titlesStr, childFragmentManager, fragmentList)

            // indexOfFirst gives -1 when nothing matches, e.g. childId 0 with ids 5 and 7, and
            // that case is reset to the first tab.
            var position = courseList?.indexOfFirst { it.id == childId }
            if (position == null || position < 0)
                position = 0
            mSlidingTab.setCurrentTab(position, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
