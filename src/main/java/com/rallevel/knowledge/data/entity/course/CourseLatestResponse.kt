/*
 * Holds a course's latest playback record: the chapter, when it was last updated, and the time
 * played against the chapter's length.
 */
package com.rallevel.knowledge.data.entity.course

import android.support.annotation.Keep

/**
 * Unlike the other course entities, this class is not Serializable, and courseChapterName has no
 * default value, so it must always be passed.
 */
@Keep
data class CourseLatestResponse(
        //课程章ID
        var courseChapterId: Long = 0,
        //课程章名称
        var courseChapterName: String?,
        //上次更新时间
        var updatedDate: Long = 0,
        //课程历史播放时长
        var courseHistoryDuration: Int = 0,
        //课程章时长
        var courseChapterDuration: Int = 0
)
