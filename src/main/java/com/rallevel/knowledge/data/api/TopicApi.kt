/*
 * Wraps the case-topic and comment endpoints as Rx observables in the same way as ExamApi2. Each
 * method fills an HttpParams form, posts it with OkGo to a relative endpoint and decodes the body
 * through a private ResponseCallback subclass declared at the foot of the object. It then adapts
 * the call into an Observable, and no state is kept between calls. Read calls return typed
 * payloads, some paged through ListResponse, while share counting, commenting and replying decode
 * into BaseResponse<Any>.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.CommentBean
import com.rallevel.knowledge.data.entity.wuproposal.AllReplyResponse
import com.rallevel.knowledge.data.entity.wuproposal.CaseDetailsResponse
import com.rallevel.knowledge.data.entity.wuproposal.RecommendBean
import com.rallevel.knowledge.data.entity.wuproposal.WuProposalResponse
import com.rallevel.knowledge.feature.wuproposal.CaseTopicQuery
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable

object TopicApi {

    /**
     * 获取案例话题列表
     * @param enter 请求体
     */
    fun getCaseTopics(enter: CaseTopicQuery): Observable<BaseResponse<WuProposalResponse>> {
        val params = HttpParams().run {
            // Only these four fields of the query object are read; any other field it carries is
            // not sent.
            put("pageSize", enter.pageSize)
            put("pageNum", enter.pageNum)
            put("sortField", enter.sortField)
            put("sortOrder", enter.sortOrder)
            this
        }
        return OkGo.post<BaseResponse<WuProposalResponse>>("videoCaseTopicQuery")
                .params(params)
                .converter(CaseTopicListConverter())
                .adapt(ObservableBody())
    }

    /**
     * 获取案例详情
     */
    fun getCaseDetail(id: Long): Observable<BaseResponse<CaseDetailsResponse>> {
        val params = HttpParams().run {
            put("id", id)
            this
        }
        return OkGo.post<BaseResponse<CaseDetailsResponse>>("videoCaseTopicDetail")
                .params(params)
                .converter(CaseDetailConverter())
                .adapt(ObservableBody())
    }

    /**
     * 案例话题分享统计
     */
    fun countCaseShare(id: Long): Observable<BaseResponse<Any>> {
        val params = HttpParams().run {
            put("id", id)
            this
        }
        return OkGo.post<BaseResponse<Any>>("videoCaseTopicShareCount")
                .params(params)
                .converter(CaseShareCountConverter())
                .adapt(ObservableBody())
    }

    /**
     * 3.根据案例话题id获取推荐视频列表
     */
    fun getCaseRecommendations(id: Long, pageNum: Int, pageSize: Int): Observable<BaseResponse<ListResponse<RecommendBean>>> {
        // Paging order here is id, pageNum, pageSize, the reverse of ExamApi2's list calls, so
        // getCaseRecommendations(7, 1, 20) asks for page 1 with 20 items for case 7.
        val params = HttpParams().run {
            put("id", id)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            this
        }
        return OkGo.post<BaseResponse<ListResponse<RecommendBean>>>("videoCaseRecommendQuery")
                .params(params)
                .converter(RecommendListConverter())
                .adapt(ObservableBody())
    }

    /**
     * 4.查询话题评论
     */
    fun getTopicComments(id: Long, pageNum: Int, pageSize: Int): Observable<BaseResponse<ListResponse<CommentBean>>> {
        // Comments are looked up by the topic id under the key id, whereas getCommentChildren keys
        // its page by commentId.
        val params = HttpParams().run {
            put("id", id)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            this
        }
        return OkGo.post<BaseResponse<ListResponse<CommentBean>>>("topicCommentQuery")
                .params(params)
                .converter(TopicCommentListConverter())
                .adapt(ObservableBody())
    }

    /**
     * 5.评论，添加话题评论
     */
    fun addTopicComment(id: Long, content: String): Observable<BaseResponse<Any>> {
        // A new top-level comment names the topic by id; answering an existing comment goes
        // through replyComment instead.
        val params = HttpParams().run {
            put("id", id)
            put("content", content)
            this
        }
        return OkGo.post<BaseResponse<Any>>("userTopicCommentAdd")
                .params(params)
                .converter(AddTopicCommentConverter())
                .adapt(ObservableBody())
    }

    /**
     * 6.评论，回复评论
     */
    fun replyComment(replyCommentId: Long, content: String): Observable<BaseResponse<Any>> {
        val params = HttpParams().run {
            put("replyCommentId", replyCommentId)
            put("content", content)
            // module is the only value in this object not taken from an argument, so replies made
            // here are always tagged TOPIC. The reply names just the comment being answered, not
            // the topic.
            put("module", "TOPIC")
            this
        }
        return OkGo.post<BaseResponse<Any>>("userCommentReply")
                .params(params)
                .converter(CommentReplyConverter())
                .adapt(ObservableBody())
    }

    /**
     * 7.获取展开所有回复列表
     */
    fun getCommentChildren(commentId: Long, pageNum: Int, pageSize: Int): Observable<BaseResponse<AllReplyResponse>> {
        // Pages through the replies under one comment; the result is AllReplyResponse rather than
        // a ListResponse, unlike the other paged lists here.
        val params = HttpParams().run {
            put("commentId", commentId)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            this
        }
        return OkGo.post<BaseResponse<AllReplyResponse>>("commentChildQuery")
                .params(params)
                .converter(CommentChildConverter())
                .adapt(ObservableBody())
    }

    /**
     * Converters are nested private classes declared after their use, which Kotlin allows. Each is
     * an empty subclass that fixes one response type in its superclass declaration, where it
     * survives erasure, and that type must match the one given to OkGo.post in the method using
     * it.
     */
    private class CaseTopicListConverter : ResponseCallback<BaseResponse<WuProposalResponse>>()

    private class CaseDetailConverter : ResponseCallback<BaseResponse<CaseDetailsResponse>>()

    /**
     * Share count, add comment and reply all decode into BaseResponse<Any> yet keep separate
     * converter classes.
     */
    private class CaseShareCountConverter : ResponseCallback<BaseResponse<Any>>()

    private class RecommendListConverter : ResponseCallback<BaseResponse<ListResponse<RecommendBean>>>()

    private class TopicCommentListConverter : ResponseCallback<BaseResponse<ListResponse<CommentBean>>>()

    private class AddTopicCommentConverter : ResponseCallback<BaseResponse<Any>>()

    private class CommentReplyConverter : ResponseCallback<BaseResponse<Any>>()

    private class CommentChildConverter : ResponseCallback<BaseResponse<AllReplyResponse>>()

}
