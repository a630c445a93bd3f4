/*
 * Free-course list: pay type 0 picks the API filter, free labels and free title.
 */
package com.rallevel.knowledge.feature.course

/**
 * 免费课程列表
 */
class FreeCourseListActivity : FeaturedCourseActivity() {
    override fun getPayType(): Int = 0
}
