/*
 * Each function forwards its arguments to one CourseApi call and returns that Observable
 * untouched; nothing here adds scheduling, retries, caching or mapping, so subscribers see the raw
 * BaseResponse wrappers and errors.
 */
package com.rallevel.knowledge.data.remote.repository

import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.data.entity.course.CourseLatestResponse
import com.rallevel.knowledge.data.entity.course.DanMuResponse
import com.rallevel.knowledge.data.entity.course.PlayAuthResponse
import io.reactivex.Observable

/**
 * 课程详情页的数据：详情、最近学习记录、播放凭证、弹幕、学习进度
 */
object WUKnowledgeRepository {

    /**
     * 课程最近一次的学习记录（章节id和进度）
     */
    fun getCourseLatested(courseId: Long?): Observable<BaseResponse<CourseLatestResponse>> =
            CourseApi.fetchLatestWatchHistory(courseId)

    /**
     * The course detail comes from CourseApi.redirectToLogin, called with the course id alone.
     */
    fun getCourseDetail(courseId: Long?): Observable<BaseResponse<CourseDetailResponse>> =
            CourseApi.redirectToLogin(courseId)

    /**
     * 章节的播放凭证，type 为 "COURSE"
     */
    fun getPlayAuth(chapterId: Long, type: String): Observable<BaseResponse<PlayAuthResponse>> =
            CourseApi.fetchPlayAuth(chapterId, type)

    /**
     * The whole list for the chapter comes in one response; there is no paging parameter.
     */
    fun getDanMuList(chapterId: Long): Observable<BaseResponse<List<DanMuResponse>>> =
            CourseApi.fetchDanmu(chapterId)

    /**
     * Arguments go to CourseApi.addDanmu in the same order; the body is typed Any, so callers can
     * only check the wrapper.
     */
    fun addDanmu(chapterId: Long, content: String, time: Long, color: String): Observable<BaseResponse<Any>> =
            CourseApi.addDanmu(chapterId, content, time, color)

    /**
     * 上传章节的学习进度
     */
    fun addVideoProgressWithCourse(chapterId: Long?, progress: Int): Observable<BaseResponse<Any>> =
            CourseApi.addWatchHistory(chapterId, progress)
}
