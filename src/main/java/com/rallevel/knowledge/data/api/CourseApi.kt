/*
 * Builds the course-related network calls. Each function packs its arguments into an HttpParams
 * form, posts it to a named server action through OkGo, and returns an Observable carrying the
 * response body parsed into a BaseResponse of the matching entity type. The private converter
 * classes at the end fix that target type, one per call, and add no logic of their own. Paged
 * calls share the pageNum and pageSize keys. Four calls post to the same courseQuery action and
 * differ only in the filter, sort or item type they use. The object holds no state, and nothing
 * here requires calls in a given order.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.CommentBean
import com.rallevel.knowledge.data.entity.course.CourseBean
import com.rallevel.knowledge.data.entity.course.CourseCategoryResponse
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.data.entity.course.CourseLatestResponse
import com.rallevel.knowledge.data.entity.course.CourseRecord
import com.rallevel.knowledge.data.entity.course.DanMuResponse
import com.rallevel.knowledge.data.entity.course.PlayAuthResponse
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable

object CourseApi {

    /**
     * Posts to courseCateQuery and yields a plain list of categories, not a paged one. The
     * caller's values are passed through unchanged under the server's names: courseType as pid and
     * enableStatus as isChild.
     */
    fun fetchCourseCategories(courseType: Int, enableStatus: Int): Observable<BaseResponse<List<CourseCategoryResponse>>> {
        val params = HttpParams()
        params.put("pid", courseType)
        params.put("isChild", enableStatus)

        return OkGo.post<BaseResponse<List<CourseCategoryResponse>>>("courseCateQuery")
                .params(params)
                .converter(CourseCategoryConverter())
                .adapt(ObservableBody())
    }

    /**
     * Pages through courseQuery for one category and sends no sort keys, so ordering is left to
     * the server. categoryId is nullable and is handed to put as is.
     */
    fun fetchCourseList(categoryId: Int?, page: Int, pageSize: Int): Observable<BaseResponse<ListResponse<CourseRecord>>> =
            OkGo.post<BaseResponse<ListResponse<CourseRecord>>>("courseQuery")
                    .params(
                            HttpParams().apply {
                                put("cateId", categoryId)
                                put("pageNum", page)
                                put("pageSize", pageSize)
                            }
                    )
                    .converter(CourseListConverter())
                    .adapt(ObservableBody())

    /**
     * Same paging shape as fetchCourseList, but against homeConfigItemQuery and keyed by id
     * instead of cateId. It is parsed into the same CourseRecord list type, so callers can treat
     * both results alike.
     */
    fun fetchHomeConfigItems(id: Int?, page: Int, pageSize: Int): Observable<BaseResponse<ListResponse<CourseRecord>>> =
            OkGo.post<BaseResponse<ListResponse<CourseRecord>>>("homeConfigItemQuery")
                    .params(
                            HttpParams().apply {
                                put("id", id)
                                put("pageNum", page)
                                put("pageSize", pageSize)
                            }
                    )
                    .converter(HomeConfigItemConverter())
                    .adapt(ObservableBody())

    /**
     * Like fetchCourseList, but with optional server-side sorting on the same courseQuery action.
     */
    fun fetchSortedCourseList(categoryId: Int?, sortField: String?, page: Int, pageSize: Int): Observable<BaseResponse<ListResponse<CourseRecord>>> {
        val params = HttpParams()
        params.put("cateId", categoryId)
        params.put("pageNum", page)
        params.put("pageSize", pageSize)
        // Sort keys are added only for a non-null sortField, and the order is always descending.
        // For example, sortField = "browse_count" adds sortField=browse_count and sortOrder=desc,
        // while null sends just cateId, pageNum and pageSize, matching fetchCourseList.
        sortField?.let {
            params.put("sortField", sortField)
            params.put("sortOrder", "desc")
        }

        return OkGo.post<BaseResponse<ListResponse<CourseRecord>>>("courseQuery")
                .params(params)
                .converter(SortedCourseListConverter())
                .adapt(ObservableBody())
    }

    /**
     * Filters courseQuery by payType alone, with no category. It parses into CourseBean rather
     * than CourseRecord, so the same action yields a different item type here.
     */
    fun fetchCoursesByPayType(payType: Int, page: Int, pageSize: Int): Observable<BaseResponse<ListResponse<CourseBean>>> =
            OkGo.post<BaseResponse<ListResponse<CourseBean>>>("courseQuery")
                    .params(
                            HttpParams().apply {
                                put("payType", payType)
                                put("pageNum", page)
                                put("pageSize", pageSize)
                            }
                    )
                    .converter(CoursesByPayTypeConverter())
                    .adapt(ObservableBody())

    /**
     * Keyword search over courseQuery. The order is fixed here to browse_count descending and
     * cannot be chosen by the caller.
     */
    fun searchCourses(keyword: String, page: Int, pageSize: Int): Observable<BaseResponse<ListResponse<CourseBean>>> =
            OkGo.post<BaseResponse<ListResponse<CourseBean>>>("courseQuery")
                    .params(
                            HttpParams().apply {
                                put("keyword", keyword)
                                put("pageNum", page)
                                put("pageSize", pageSize)
                                put("sortField", "browse_count")
                                put("sortOrder", "desc")
                            }
                    )
                    .converter(SearchCourseConverter())
                    .adapt(ObservableBody())

    /**
     * Posts courseDetailQuery with the course id under the id key and returns a single
     * CourseDetailResponse.
     */
    fun redirectToLogin(courseId: Long?): Observable<BaseResponse<CourseDetailResponse>> =
            OkGo.post<BaseResponse<CourseDetailResponse>>("courseDetailQuery")
                    .params(
                            HttpParams().apply {
                                put("id", courseId)
                            }
                    )
                    .converter(CourseDetailConverter())
                    .adapt(ObservableBody())

    /**
     * Records viewing of one chapter. progress is sent under the duration key, and the reply is
     * typed as Any, so callers get no structured data back.
     */
    fun addWatchHistory(chapterId: Long?, progress: Int): Observable<BaseResponse<Any>> =
            OkGo.post<BaseResponse<Any>>("userCourseHistoryAdd")
                    .params(
                            HttpParams().apply {
                                put("courseChapterId", chapterId)
                                put("duration", progress)
                            }
                    )
                    .converter(AddWatchHistoryConverter())
                    .adapt(ObservableBody())

    /**
     * Asks userCourseHistoryLatestQuery for the latest watch record of one course, keyed by
     * courseId.
     */
    fun fetchLatestWatchHistory(courseId: Long?): Observable<BaseResponse<CourseLatestResponse>> =
            OkGo.post<BaseResponse<CourseLatestResponse>>("userCourseHistoryLatestQuery")
                    .params(
                            HttpParams().apply {
                                put("courseId", courseId)
                            }
                    )
                    .converter(LatestWatchHistoryConverter())
                    .adapt(ObservableBody())

    /**
     * Pages the comments of one course. courseId is non-null here, unlike in the detail and
     * history calls.
     */
    fun fetchCourseComments(courseId: Long, page: Int, pageSize: Int): Observable<BaseResponse<ListResponse<CommentBean>>> =
            OkGo.post<BaseResponse<ListResponse<CommentBean>>>("courseCommentQuery")
                    .params(
                            HttpParams().apply {
                                put("courseId", courseId)
                                put("pageNum", page)
                                put("pageSize", pageSize)
                            }
                    )
                    .converter(CommentListConverter())
                    .adapt(ObservableBody())

    /**
     * Sends the comment text exactly as given, with no trimming or length check before the
     * request. The reply is typed as Any.
     */
    fun addComment(courseId: Long, content: String): Observable<BaseResponse<Any>> =
            OkGo.post<BaseResponse<Any>>("userCourseCommentAdd")
                    .params(
                            HttpParams().apply {
                                put("courseId", courseId)
                                put("content", content)
                            }
                    )
                    .converter(AddCommentConverter())
                    .adapt(ObservableBody())

    /**
     * Requests playback authorization for one video. type is passed through as a string that this
     * code does not check.
     */
    fun fetchPlayAuth(videoId: Long, type: String): Observable<BaseResponse<PlayAuthResponse>> =
            OkGo.post<BaseResponse<PlayAuthResponse>>("vodPlayAuthQuery")
                    .params(
                            HttpParams().apply {
                                put("id", videoId)
                                put("type", type)
                            }
                    )
                    .converter(PlayAuthConverter())
                    .adapt(ObservableBody())

    /**
     * Fetches a plain, unpaged list of danmu for one video, keyed by id.
     */
    fun fetchDanmu(videoId: Long): Observable<BaseResponse<List<DanMuResponse>>> =
            OkGo.post<BaseResponse<List<DanMuResponse>>>("courseBarrageQuery")
                    .params(
                            HttpParams().apply {
                                put("id", videoId)
                            }
                    )
                    .converter(DanmuListConverter())
                    .adapt(ObservableBody())

    /**
     * Sends the given id to userCourseHistoryDel under the courseChapterId key, the same key
     * addWatchHistory uses.
     */
    fun deleteWatchHistory(courseId: Long): Observable<BaseResponse<Any>> =
            OkGo.post<BaseResponse<Any>>("userCourseHistoryDel")
                    .params(
                            HttpParams().apply {
                                put("courseChapterId", courseId)
                            }
                    )
                    .converter(DeleteWatchHistoryConverter())
                    .adapt(ObservableBody())

    /**
     * Adds one danmu to a video. videoId is sent as objectId and totalTime as time, and color goes
     * as a string; all are passed unchanged.
     */
    fun addDanmu(videoId: Long, content: String, totalTime: Long, color: String): Observable<BaseResponse<Any>> =
            OkGo.post<BaseResponse<Any>>("courseBarrageAdd")
                    .params(
                            HttpParams().apply {
                                put("objectId", videoId)
                                put("content", content)
                                put("time", totalTime)
                                put("color", color)
                            }
                    )
                    .converter(AddDanmuConverter())
                    .adapt(ObservableBody())

    /**
     * Each converter below is an empty subclass that only fixes ResponseCallback's type argument
     * for one call, so any parsing comes from ResponseCallback itself. If a call's return type
     * changes, its converter's type argument must change to match.
     */
    private class AddDanmuConverter : ResponseCallback<BaseResponse<Any>>()

    private class AddCommentConverter : ResponseCallback<BaseResponse<Any>>()

    private class AddWatchHistoryConverter : ResponseCallback<BaseResponse<Any>>()

    private class DeleteWatchHistoryConverter : ResponseCallback<BaseResponse<Any>>()

    private class DanmuListConverter : ResponseCallback<BaseResponse<List<DanMuResponse>>>()

    private class CourseCategoryConverter : ResponseCallback<BaseResponse<List<CourseCategoryResponse>>>()

    /**
     * SortedCourseListConverter, CourseListConverter and HomeConfigItemConverter all target the
     * same type, but they stay separate classes, one per call.
     */
    private class SortedCourseListConverter : ResponseCallback<BaseResponse<ListResponse<CourseRecord>>>()

    private class CommentListConverter : ResponseCallback<BaseResponse<ListResponse<CommentBean>>>()

    private class CourseDetailConverter : ResponseCallback<BaseResponse<CourseDetailResponse>>()

    private class LatestWatchHistoryConverter : ResponseCallback<BaseResponse<CourseLatestResponse>>()

    private class CourseListConverter : ResponseCallback<BaseResponse<ListResponse<CourseRecord>>>()

    /**
     * CoursesByPayTypeConverter and SearchCourseConverter both parse to CourseBean lists, unlike
     * the CourseRecord converters.
     */
    private class CoursesByPayTypeConverter : ResponseCallback<BaseResponse<ListResponse<CourseBean>>>()

    private class SearchCourseConverter : ResponseCallback<BaseResponse<ListResponse<CourseBean>>>()

    private class PlayAuthConverter : ResponseCallback<BaseResponse<PlayAuthResponse>>()

    private class HomeConfigItemConverter : ResponseCallback<BaseResponse<ListResponse<CourseRecord>>>()

}
