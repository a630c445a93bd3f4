/*
 * Drives a four-column cascading category picker, where each column is a RecyclerView and picking
 * an item in one column loads that item's children into the next column and empties the columns
 * after it. createView must run first: it stores the context, the colon-separated id path and the
 * listener, then inflates the layout, wires the columns and restores the initial selection.
 * Selection state lives in two places, the isSelected flags on the shared category objects and the
 * selected index kept for each of the first three columns. The listener hears onCategoryDefault
 * during the restore and onCategoryChanged after the user picks an item that ends a path.
 */
package com.rallevel.knowledge.feature.course

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CourseCategoryResponse

/**
 * 课程分类Tab视图控制器
 */

class CourseTabView {
    /**
     * Assigned in createView before bindViews, which needs it to build the layout managers.
     */
    private lateinit var context: Context

    private var listener: CourseTabListener? = null
    /**
     * Colon-separated id path with one id per column, taken from the second part onward, because
     * restoreSelection skips the first part.
     */
    private var selectedIds: String? = null
    /**
     * Column data used by the restore pass; each deeper list is the children of the item matched
     * one level up in selectById.
     */
    private var levelOneItems: List<CourseCategoryResponse>? = null
    private var levelTwoItems: List<CourseCategoryResponse>? = null
    private var levelThreeItems: List<CourseCategoryResponse>? = null
    private var levelFourItems: List<CourseCategoryResponse>? = null
    /**
     * Positions of the current pick in columns one to three, which selectCategory reads to find
     * the previous pick whose subtree must be cleared.
     */
    private var selectedIndexOne = 0
    private var selectedIndexTwo = 0
    private var selectedIndexThree = 0


    private var levelOneList: RecyclerView? = null
    private var levelTwoList: RecyclerView? = null
    private var levelThreeList: RecyclerView? = null
    private var levelFourList: RecyclerView? = null
    private var levelOneAdapter: CourseCategoryAdapter? = null
    private var levelTwoAdapter: CourseCategoryAdapter? = null
    private var levelThreeAdapter: CourseCategoryAdapter? = null
    private var levelFourAdapter: CourseCategoryAdapter? = null

    private var backgroundView: View? = null


    /**
     * Returns the inflated root with the columns already holding the restored data.
     */
    fun createView(context: Context, selectedIds: String?, levelOneItems: List<CourseCategoryResponse>?, listener: CourseTabListener?): View {
        this.context = context
        this.levelOneItems = levelOneItems
        this.selectedIds = selectedIds
        this.listener = listener

        val view: View = View.inflate(this.context, R.layout.view_course_tab, null)
        bindViews(view)
        restoreSelection()
        return view
    }

    private fun bindViews(view: View) {
        levelOneList = view.findViewById(R.id.mRcvOne)
        levelOneList?.layoutManager = LinearLayoutManager(context)
        levelOneAdapter = CourseCategoryAdapter()
        levelOneList?.adapter = levelOneAdapter
        levelOneAdapter?.setOnItemClickListener { adapter, _, i ->
            val item = adapter.getItem(i) as CourseCategoryResponse
            selectCategory(i, levelOneAdapter, item)
        }

        levelTwoList = view.findViewById(R.id.mRcvTwo)
        levelTwoList?.layoutManager = LinearLayoutManager(context)
        levelTwoAdapter = CourseCategoryAdapter()
        levelTwoList?.adapter = levelTwoAdapter
        levelTwoAdapter?.setOnItemClickListener { adapter, _, i ->
            val item = adapter.getItem(i) as CourseCategoryResponse
            selectCategory(i, levelTwoAdapter, item)
        }

        levelThreeList = view.findViewById(R.id.mRcvThree)
        levelThreeList?.layoutManager = LinearLayoutManager(context)
        levelThreeAdapter = CourseCategoryAdapter()
        levelThreeList?.adapter = levelThreeAdapter
        levelThreeAdapter?.setOnItemClickListener { adapter, _, i ->
            val item = adapter.getItem(i) as CourseCategoryResponse
            selectCategory(i, levelThreeAdapter, item)
        }

        levelFourList = view.findViewById(R.id.mRcvFour)
        levelFourList?.layoutManager = LinearLayoutManager(context)
        levelFourAdapter = CourseCategoryAdapter()
        levelFourList?.adapter = levelFourAdapter
        // The last column has no further column to fill, so a pick there only moves the single
        // selection and always reports onCategoryChanged, while a repeated tap on the selected
        // item is ignored.
        levelFourAdapter?.setOnItemClickListener { adapter, _, i ->
            val item = adapter.getItem(i) as CourseCategoryResponse
            if (item.isSelected) {
                return@setOnItemClickListener
            }
            levelFourAdapter?.data?.forEach {
                it.isSelected = false
            }
            item.isSelected = true
            levelFourAdapter?.notifyDataSetChanged()
            listener?.onCategoryChanged(item)
        }

        backgroundView = view.findViewById<View?>(R.id.mViewBackground)
        // Setting a click listener makes the background clickable, so taps on it are taken by this
        // view instead of the views beneath it.
        backgroundView?.setOnClickListener(NoOpClickListener)

    }

    /**
     * Shared click handler for columns one to three; the branch is chosen by item.level (2, 3 or 4
     * names the column that its children fill), not by which adapter was tapped.
     */
    private fun selectCategory(index: Int, adapter: CourseCategoryAdapter?, item: CourseCategoryResponse) {
        if (item.isSelected) {
            return
        }
        adapter?.data?.forEach {
            it.isSelected = false
        }
        item.isSelected = true
        adapter?.notifyDataSetChanged()
        // The listener hears the pick only when it ends a path, meaning the item named 全部 or an
        // item without children; otherwise the user has to keep drilling down.
        if (StringUtils.equals(item.name, "全部") || ObjectUtils.isEmpty(item.childs)) {
            listener?.onCategoryChanged(item)
        }
        when (item.level) {
            2 -> {
                if (ObjectUtils.isNotEmpty(item.childs)) {
                    // The adapter receives the children list itself, so flags set on those objects
                    // survive across picks, which is why the old subtree is cleared below.
                    levelTwoAdapter?.replaceData(item.childs)
                } else {
                    levelTwoAdapter?.replaceData(ArrayList())
                }
                levelThreeAdapter?.replaceData(ArrayList())
                levelFourAdapter?.replaceData(ArrayList())
                val adapterData = adapter?.data
                // Clears the flags under the previous pick before the index moves. For example,
                // switching from position 0 to 2 wipes every flag under item 0, so returning to it
                // shows nothing selected further down.
                deselectRecursive(adapterData?.get(selectedIndexOne)?.childs)
                selectedIndexOne = index
                // Reset to 0 to match the freshly loaded second column.
                selectedIndexTwo = 0
            }
            3 -> {
                if (ObjectUtils.isNotEmpty(item.childs)) {
                    levelThreeAdapter?.replaceData(item.childs)
                } else {
                    levelThreeAdapter?.replaceData(ArrayList())
                }
                levelFourAdapter?.replaceData(ArrayList())
                val adapterData = adapter?.data
                deselectRecursive(adapterData?.get(selectedIndexTwo)?.childs)
                selectedIndexTwo = index
                selectedIndexThree = 0
            }
            4 -> {
                if (ObjectUtils.isNotEmpty(item.childs)) {
                    levelFourAdapter?.replaceData(item.childs)
                } else {
                    levelFourAdapter?.replaceData(ArrayList())
                }
                val adapterData = adapter?.data
                deselectRecursive(adapterData?.get(selectedIndexThree)?.childs)
                selectedIndexThree = index
            }
        }

    }

    /**
     * Walks depth-first and clears isSelected on every node under the given list; null or empty
     * input does nothing.
     */
    private fun deselectRecursive(children: List<CourseCategoryResponse>?) {
        children?.forEach {
            it.isSelected = false
            if (ObjectUtils.isNotEmpty(it.childs)) {
                deselectRecursive(it.childs)
            }
        }
    }


    /**
     * 恢复默认选中的
     */
    private fun restoreSelection() {
        // Example: "0:12:34" gives three parts, so selectById runs for level 1 with id 12 and then
        // level 2 with id 34, each time told that the path ends at level 2.
        val ids = selectedIds?.split(":")
        if (ids != null && ids.size > 1) {
            for (i in ids.indices) {
                // Stops at the first level whose id is not found, or after level 4 because
                // selectById returns false there; each part after the first must parse as an Int,
                // or toInt throws NumberFormatException.
                if (i > 0 && !selectById(i, ids[i].toInt(), ids.size - 1)) {
                    return
                }
            }
        } else {
            // With no usable path (null, or no colon), the first top-level item is chosen, loaded
            // into column one and reported as the default.
            if (levelOneItems != null) {
                levelOneItems!![0].isSelected = true
                levelOneAdapter?.replaceData(levelOneItems)
                listener?.onCategoryDefault(levelOneItems!![0])
            }
        }

    }

    /**
     * Finds id in this level's list, stores the match's children as the next level's list and
     * marks the match; it returns true only on a match, which lets restoreSelection go on to the
     * next part.
     */
    private fun selectById(level: Int, id: Int, totalLevel: Int): Boolean {
        var selectedItem: CourseCategoryResponse? = null
        when (level) {
            1 -> {
                for ((index, responseItem) in levelOneItems.orEmpty().withIndex()) {
                    if (responseItem.id == id) {
                        levelTwoItems = responseItem.childs
                        // 如果次数选中已经是最后一级，判断其下累加的数组不为空，才取第一个进行选中
                        if (totalLevel == 1 && ObjectUtils.isNotEmpty(levelTwoItems)) {
                            levelTwoItems!![0].isSelected = true
                            selectedIndexTwo = 0
                        }
                        responseItem.isSelected = true
                        selectedIndexOne = index
                        selectedItem = responseItem
                        break
                    }
                }
            }
            2 -> {
                for ((index, responseItem) in levelTwoItems.orEmpty().withIndex()) {
                    if (responseItem.id == id) {
                        levelThreeItems = responseItem.childs
                        if (totalLevel == 2 && ObjectUtils.isNotEmpty(levelThreeItems)) {
                            levelThreeItems!![0].isSelected = true
                            selectedIndexThree = 0

                        }
                        responseItem.isSelected = true
                        selectedIndexTwo = index
                        selectedItem = responseItem
                        break
                    }
                }
            }
            3 -> {
                for ((index, responseItem) in levelThreeItems.orEmpty().withIndex()) {
                    if (responseItem.id == id) {
                        levelFourItems = responseItem.childs
                        responseItem.isSelected = true
                        // No index is recorded for the pre-selected fourth-column item, because
                        // the class keeps no selected index for that column.
                        if (totalLevel == 3 && ObjectUtils.isNotEmpty(levelFourItems)) {
                            levelFourItems!![0].isSelected = true
                        }
                        selectedIndexThree = index
                        selectedItem = responseItem
                        break
                    }
                }
            }
            // The fourth column has nothing below it, so the result is reported and false ends the
            // restore loop whether or not a match was found.
            4 -> {
                for (responseItem in levelFourItems.orEmpty()) {
                    if (responseItem.id == id) {
                        responseItem.isSelected = true
                        selectedItem = responseItem
                        break
                    }
                }
                listener?.onCategoryDefault(selectedItem)
                return false
            }
        }
        // Every loaded level is pushed to its adapter after each step, so the columns reflect all
        // levels matched so far.
        levelOneItems?.let { levelOneAdapter?.replaceData(it) }
        levelTwoItems?.let { levelTwoAdapter?.replaceData(it) }
        levelThreeItems?.let { levelThreeAdapter?.replaceData(it) }
        levelFourItems?.let { levelFourAdapter?.replaceData(it) }
        // Called once per processed level, so a path of two ids reports twice with the deeper item
        // last; selectedItem is null when the id was not found.
        listener?.onCategoryDefault(selectedItem)

        return selectedItem != null
    }

}
