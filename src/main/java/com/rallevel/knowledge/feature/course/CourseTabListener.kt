/*
 * Receives the picked category: onCategoryDefault for the initial restored selection,
 * onCategoryChanged for later user picks.
 */
package com.rallevel.knowledge.feature.course

import com.rallevel.knowledge.data.entity.course.CourseCategoryResponse

interface CourseTabListener {
    /**默认选中项*/
    fun onCategoryDefault(responseItem: CourseCategoryResponse?)
    /**条件筛选后数据选中项*/
    fun onCategoryChanged(responseItem: CourseCategoryResponse?)
}
