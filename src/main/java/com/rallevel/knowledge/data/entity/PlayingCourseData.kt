package com.rallevel.knowledge.data.entity

import android.support.annotation.Keep

import com.rallevel.knowledge.data.entity.course.CourseDetailResponse

import java.io.Serializable

/**
 * PlayingCourseData.kt
 */
@Keep
data class PlayingCourseData(
    var courseDetailResponse: CourseDetailResponse? = null,
    var shouldShow: Boolean = false,
    var playingAudioDuration: Long = 0,
    var playingCourseId: Long = 0,
    var playingChapterId: Long = 0,
    var playingAudioPos: Long = 0
) : Serializable
