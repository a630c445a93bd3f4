/*
 * Fragment listing courses under a drop-down category menu with two mutually exclusive sort
 * toggles. The category list and path arrive through the arguments set by newInstance. updateViews
 * builds a CourseListView as the menu's content and a CourseTabView as the popup of its single
 * tab, passing this fragment as the CourseTabListener. Category callbacks rename the tab and hand
 * the category id to the list controller, and the sort toggles hand it a keyword. An empty or
 * missing category list shows the empty state instead.
 */
package com.rallevel.knowledge.feature.course

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.ViewTreeObserver
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.course.CourseCategoryResponse
import kotlinx.android.synthetic.main.fragment_new_course_list.*
import java.io.Serializable

/**
 * @desc 课程列表
 */

class NewCourseListFragment : WUBaseFragment(), CourseTabListener {

    private var courseController: CourseListView? = null
    private var categoryMenu: CourseTabView? = null
    private var courseCategories: List<CourseCategoryResponse>? = null
    private var coursePath: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_course_list
    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    override fun initData(bundle: Bundle?) {
        // as? checks only that the value is a List; because of type erasure, the element type is
        // not checked.
        courseCategories = arguments?.getSerializable("course_list")  as? List<CourseCategoryResponse>
        coursePath = arguments?.getString("course_child_path")
    }

    override fun initListeners() {

    }

    override fun updateViews() {
        if (ObjectUtils.isNotEmpty(courseCategories)) {
            disposeAll()
            courseController = CourseListView()
            val controlView = courseController?.createView(_mActivity as WUBaseActivity)
            // 加载标签菜单
            categoryMenu = CourseTabView()
            val tabView = categoryMenu?.createView(_mActivity, coursePath, courseCategories, this)
            controlView?.let {
                // The menu gets one tab titled "全部" with tabView as its popup; if createView
                // returned null, no menu is set up.
                mDropDownMenu.setDropDownMenu(mutableListOf("全部"), mutableListOf(tabView), it)
            }
            // 发布时间
            mTvPublish.isSelected = false
            mTvHot.isSelected = false
            // Clicking toggles publish, resets hot to unselected and grey, and sends
            // "publish_time", or null when toggled off; e.g. with publish on, tapping hot leaves
            // hot selected, publish cleared and the keyword "course_hot".
            mTvPublish.setOnClickListener {
                mTvPublish.isSelected = !mTvPublish.isSelected
                mTvHot.setTextColor(ContextCompat.getColor(_mActivity, R.color.fourth_txt_black_color))
                mTvPublish.setTextColor(ContextCompat.getColor(_mActivity, if (mTvPublish.isSelected) R.color.main_txt_red_color else R.color.fourth_txt_black_color))
                mTvHot.isSelected = false
                courseController?.setKeyword(if (mTvPublish.isSelected) "publish_time" else null)
            }
            // 热度
            mTvHot.setOnClickListener {
                mTvHot.isSelected = !mTvHot.isSelected
                mTvPublish.setTextColor(ContextCompat.getColor(_mActivity, R.color.fourth_txt_black_color))
                mTvHot.setTextColor(ContextCompat.getColor(_mActivity, if (mTvHot.isSelected) R.color.main_txt_red_color else R.color.fourth_txt_black_color))
                mTvPublish.isSelected = false
                courseController?.setKeyword(if (mTvHot.isSelected) "course_hot" else null)
            }
        } else {
            showEmpty()
        }
    }


    /**
     * 更改课程分类标题
     */
    override fun onCategoryChanged(response: CourseCategoryResponse?) {
        // A "全部" entry shows its parent's name pname on the tab, and any other entry shows its own
        // name; a null response or id sends category 0.
        mDropDownMenu?.setTabText(if (StringUtils.equals(response?.name, "全部")) response?.pname else response?.name)
        mDropDownMenu?.closeMenu()
        // 刷新
        courseController?.setCategoryId(response?.id ?: 0)
    }

    /**
     * 默认分类
     */
    override fun onCategoryDefault(response: CourseCategoryResponse?) {
        // The tab title at index 0 is set on the next global layout pass, and the listener removes
        // itself so it runs once; the category id is sent right away.
        mDropDownMenu?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mDropDownMenu?.setTabText(0, if (StringUtils.equals(response?.name, "全部")) response?.pname else response?.name)
                mDropDownMenu?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
        courseController?.setCategoryId(response?.id ?: 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(path: String?, responses: List<CourseCategoryResponse>?): NewCourseListFragment {
            val fragment = NewCourseListFragment()
            val bundle = Bundle()
            // A list that isn't Serializable is stored as null, which makes updateViews show the
            // empty state.
            bundle.putSerializable("course_list", responses as? Serializable)
            bundle.putString("course_child_path", path)
            fragment.arguments = bundle
            return fragment
        }
    }
}
