/*
 * Wraps the learn-plan service calls. Each one is a POST: the service name goes to OkGo.post, form
 * parameters come from an HttpParams block, a converter is tied to the response type, and
 * ObservableBody turns the request into an Observable of that response. The methods hold no state
 * and do not call each other, so each call builds a fresh request. None of them subscribes, which
 * leaves the timing and threading of the call to the caller. The paged queries pass the caller's
 * pageNum and pageSize through unchanged.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.LearnPlan
import com.rallevel.knowledge.data.entity.learn.LearnPlanDetailsResponse
import com.rallevel.knowledge.data.entity.learn.UserCommentBean
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable

object LearnPlanApi {

    /**
     * service：learnPlanQueryHandler
     */
    fun queryLearnPlans(sortField: String?,
                        pageNum: Int,
                        pageSize: Int): Observable<BaseResponse<ListResponse<LearnPlan>>> =
            OkGo
                    .post<BaseResponse<ListResponse<LearnPlan>>>("learnPlanQueryHandler")
                    .params(HttpParams().apply {
                        this.put("pageNum", pageNum)
                        this.put("pageSize", pageSize)
                        // sortField and sortOrder are sent together or not at all. With sortField
                        // = "createTime" both keys are sent and the order is always desc; with
                        // sortField null neither key is sent.
                        sortField?.let {
                            this.put("sortField", it)
                            this.put("sortOrder", "desc")
                        }
                    })
                    .converter(LearnPlanListConverter())
                    .adapt(ObservableBody())

    /**
     * service：learnPlanDetail
     */
    fun queryLearnPlanDetail(id: Long?): Observable<BaseResponse<LearnPlanDetailsResponse>> =
            OkGo
                    .post<BaseResponse<LearnPlanDetailsResponse>>("learnPlanDetail")
                    .params(HttpParams().apply {
                        // Unlike sortField above, id is put without a null check, as are the other
                        // nullable ids and fields in this object.
                        this.put("id", id)
                    })
                    .converter(LearnPlanDetailConverter())
                    .adapt(ObservableBody())

    /**
     * service：learnPlanJoin
     */
    fun joinLearnPlan(id: Long?): Observable<BaseResponse<Any>> =
            OkGo
                    .post<BaseResponse<Any>>("learnPlanJoin")
                    .params(HttpParams().apply {
                        this.put("id", id)
                    })
                    .converter(LearnPlanJoinConverter())
                    .adapt(ObservableBody())

    /**
     * service：learnPlanCourseProgress
     */
    fun updateCourseProgress(id: Long?, time: Int): Observable<BaseResponse<Any>> =
            OkGo
                    .post<BaseResponse<Any>>("learnPlanCourseProgress")
                    .params(HttpParams().apply {
                        this.put("id", id)
                        this.put("time", time)
                    })
                    .converter(CourseProgressConverter())
                    .adapt(ObservableBody())

    /**
     * service：learnPlanCommentQuery
     */
    fun queryLearnPlanComments(learnPlanId: Long?,
                               pageNum: Int,
                               pageSize: Int): Observable<BaseResponse<ListResponse<UserCommentBean>>> =
            OkGo
                    .post<BaseResponse<ListResponse<UserCommentBean>>>("learnPlanCommentQuery")
                    .params(HttpParams().apply {
                        // learnPlanId chooses which plan's comments are paged, while pageNum and
                        // pageSize pass through as given.
                        this.put("learnPlanId", learnPlanId)
                        this.put("pageNum", pageNum)
                        this.put("pageSize", pageSize)
                    })
                    .converter(CommentListConverter())
                    .adapt(ObservableBody())

    /**
     * service：learnPlanCommentAdd
     */
    fun addLearnPlanComment(learnPlanId: Long?,
                            score: Int?,
                            content: String?): Observable<BaseResponse<Any>> =
            OkGo
                    .post<BaseResponse<Any>>("learnPlanCommentAdd")
                    .params(HttpParams().apply {
                        this.put("learnPlanId", learnPlanId)
                        this.put("score", score)
                        this.put("content", content)
                    })
                    .converter(CommentAddConverter())
                    .adapt(ObservableBody())

    /**
     * Each converter below is an empty subclass that only fixes ResponseCallback's type argument.
     * That argument must match the Observable type of the method that uses it, for example
     * LearnPlanListConverter with queryLearnPlans. The join, progress and comment-add converters
     * share the identical type BaseResponse<Any> but are still separate classes.
     */
    class LearnPlanListConverter : ResponseCallback<BaseResponse<ListResponse<LearnPlan>>>()

    class LearnPlanDetailConverter : ResponseCallback<BaseResponse<LearnPlanDetailsResponse>>()

    class LearnPlanJoinConverter : ResponseCallback<BaseResponse<Any>>()

    class CourseProgressConverter : ResponseCallback<BaseResponse<Any>>()

    class CommentListConverter : ResponseCallback<BaseResponse<ListResponse<UserCommentBean>>>()

    class CommentAddConverter : ResponseCallback<BaseResponse<Any>>()
}
