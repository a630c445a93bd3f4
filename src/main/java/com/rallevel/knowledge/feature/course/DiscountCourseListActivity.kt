package com.rallevel.knowledge.feature.course

/**
 * Same list as FeaturedCourseActivity, with payType fixed at 1.
 */
class DiscountCourseListActivity : FeaturedCourseActivity() {
    override val payType: Int
        get() = 1
}
