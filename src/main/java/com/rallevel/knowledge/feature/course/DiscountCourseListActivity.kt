/*
 * Reuses FeaturedCourseActivity with getPayType returning 1.
 */
package com.rallevel.knowledge.feature.course

class DiscountCourseListActivity : FeaturedCourseActivity() {
    override fun getPayType(): Int
        = 1
}
