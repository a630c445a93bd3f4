/*
 * Wraps the live-streaming service calls. Each method builds a POST with OkGo.post, fills an
 * HttpParams block, attaches a converter whose type argument matches the returned Observable, and
 * adapts it with ObservableBody. None of them subscribes, so running the request is left to the
 * caller. Three methods share the liveChatQuery service and differ only in the type, assistant
 * flag and paging keys they send. queryLiveList takes its service name from the caller instead.
 * The only outside state read is the user id from AppHelper when reserving.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.live.LiveChatHistory
import com.rallevel.knowledge.data.entity.live.LiveNoticeResponse
import com.rallevel.knowledge.data.entity.live.LivePlayResponse
import com.rallevel.knowledge.data.entity.live.LiveResponse
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable

object LiveApi {

    /**
     * service：liveNoticeQuery
     * 通告查询接口
     */
    fun queryLiveNotice(): Observable<BaseResponse<LiveNoticeResponse>> =
            OkGo
                    .post<BaseResponse<LiveNoticeResponse>>("liveNoticeQuery")
                    .converter(LiveNoticeConverter())
                    .adapt(ObservableBody())

    /**
     * service：liveChatQuery
     * type：chat
     */
    fun queryLiveChatHistory(liveId: String?, id: Long?, timestamp: Long?): Observable<BaseResponse<LiveChatHistory>> =
            OkGo
                    .post<BaseResponse<LiveChatHistory>>("liveChatQuery")
                    .params(HttpParams().apply {
                        // timestamp and id are added only when non-null, so the same method serves
                        // a call with neither, either or both of them set.
                        timestamp?.let { this.put("timestamp", it) }
                        id?.let { this.put("id", it) }
                        this.put("liveId", liveId)
                        this.put("type", "chat")
                        // Paging is fixed at page 1 with 10 items and callers cannot change it, so
                        // the only inputs that differ between calls are liveId, id and timestamp.
                        this.put("pageSize", 10)
                        this.put("pageNum", 1)
                    })
                    .converter(LiveChatConverter())
                    .adapt(ObservableBody())

    /**
     * service：liveChatQuery
     * type：chat
     */
    fun queryAssistantChat(liveId: String?): Observable<BaseResponse<LiveChatHistory>> =
            OkGo
                    .post<BaseResponse<LiveChatHistory>>("liveChatQuery")
                    .params(HttpParams().apply {
                        // The timestamp comes from the device clock when the request is built, not
                        // from the caller. The request is marked with isAssistant as the string
                        // "1" and asks for a page of size 1.
                        this.put("timestamp", System.currentTimeMillis())
                        this.put("liveId", liveId)
                        this.put("type", "chat")
                        this.put("isAssistant", "1")
                        this.put("pageSize", 1)
                        this.put("pageNum", 1)
                    })
                    .converter(LiveAssistantChatConverter())
                    .adapt(ObservableBody())

    /**
     * service：liveChatQuery
     * type: question
     */
    fun queryLiveQuestions(liveId: String?, id: Long?, timestamp: Long?): Observable<BaseResponse<LiveChatHistory>> =
            OkGo
                    .post<BaseResponse<LiveChatHistory>>("liveChatQuery")
                    .params(HttpParams().apply {
                        timestamp?.let { this.put("timestamp", it) }
                        id?.let { this.put("id", it) }
                        this.put("liveId", liveId)
                        // Apart from type being question, this matches queryLiveChatHistory; it
                        // uses its own converter, and both parse into LiveChatHistory.
                        this.put("type", "question")
                        this.put("pageSize", 10)
                        this.put("pageNum", 1)
                    })
                    .converter(LiveQuestionConverter())
                    .adapt(ObservableBody())

    /**
     * service: livePlay
     */
    fun queryLivePlay(id: Long?): Observable<BaseResponse<LivePlayResponse>> =
            OkGo
                    .post<BaseResponse<LivePlayResponse>>("livePlay")
                    .params(HttpParams().apply { this.put("id", id) })
                    .converter(LivePlayConverter())
                    .adapt(ObservableBody())

    /**
     * service：liveStop
     */
    fun stopLive(id: String?): Observable<BaseResponse<Any>> =
            OkGo
                    .post<BaseResponse<Any>>("liveStop")
                    .params(HttpParams().apply {
                        // stopLive takes its id as a String, while queryLivePlay takes a Long id.
                        this.put("id", id)
                    })
                    .converter(LiveStopConverter())
                    .adapt(ObservableBody())

    /**
     * service：livePasswordValid
     */
    fun validateLivePassword(liveId: Long?, password: String?): Observable<BaseResponse<Boolean>> =
            OkGo
                    .post<BaseResponse<Boolean>>("livePasswordValid")
                    .params(HttpParams().apply {
                        // liveId and password are put without null checks, and the reply is parsed
                        // as BaseResponse<Boolean>.
                        this.put("liveId", liveId)
                        this.put("password", password)
                    })
                    .converter(LivePasswordConverter())
                    .adapt(ObservableBody())

    /**
     * service: 由参数 url 指定
     */
    fun queryLiveList(pageNum: Int,
                      pageSize: Int,
                      url: String,
                      status: Int?,
                      keyword: String?): Observable<BaseResponse<ListResponse<LiveResponse>>> =
            OkGo
                    .post<BaseResponse<ListResponse<LiveResponse>>>(url)
                    .params(HttpParams().apply {
                        // status and keyword are optional filters sent only when non-null. For
                        // example, status = 1 with keyword = null sends status, pageSize and
                        // pageNum. Because the service is whatever url names, any service whose
                        // reply fits ListResponse of LiveResponse can be queried through this
                        // method.
                        status?.let { this.put("status", it) }
                        keyword?.let { this.put("keyword", it) }
                        this.put("pageSize", pageSize)
                        this.put("pageNum", pageNum)
                    })
                    .converter(LiveListConverter())
                    .adapt(ObservableBody())

    /**
     * service: liveQueryByNotice
     * 根据通告ID查询直播列表
     */
    fun queryLiveByNotice(liveNoticeId: Long): Observable<BaseResponse<List<LiveResponse>>> =
            OkGo
                    .post<BaseResponse<List<LiveResponse>>>("liveQueryByNotice")
                    .params(HttpParams().apply { this.put("liveNoticeId", liveNoticeId) })
                    .converter(LiveByNoticeConverter())
                    .adapt(ObservableBody())

    /**
     * service: liveReserve
     */
    fun reserveLive(liveId: Long,
                    mobile: String, /*手机号*/
                    name: String, /*姓名*/
                    companyName: String, /*公司名称*/
                    position: String/*职位*/): Observable<BaseResponse<Any>> =
            OkGo
                    .post<BaseResponse<Any>>("liveReserve")
                    .params(HttpParams().apply {
                        // Unlike the other fields, userId is not a parameter; it is read from
                        // AppHelper each time the request is built.
                        this.put("liveId", liveId)
                        this.put("userId", AppHelper.getUserId())
                        this.put("mobile", mobile)
                        this.put("name", name)
                        this.put("companyName", companyName)
                        this.put("position", position)
                    })
                    .converter(LiveReserveConverter())
                    .adapt(ObservableBody())

    /**
     * These are empty converter subclasses that only fix ResponseCallback's type argument for each
     * method. LiveChatConverter, LiveQuestionConverter and LiveAssistantChatConverter share one
     * type but stay separate classes, as do LiveStopConverter and LiveReserveConverter.
     */
    class LiveNoticeConverter : ResponseCallback<BaseResponse<LiveNoticeResponse>>()

    class LiveChatConverter : ResponseCallback<BaseResponse<LiveChatHistory>>()

    class LiveQuestionConverter : ResponseCallback<BaseResponse<LiveChatHistory>>()

    class LiveAssistantChatConverter : ResponseCallback<BaseResponse<LiveChatHistory>>()

    class LivePlayConverter : ResponseCallback<BaseResponse<LivePlayResponse>>()

    class LiveListConverter : ResponseCallback<BaseResponse<ListResponse<LiveResponse>>>()

    class LiveStopConverter : ResponseCallback<BaseResponse<Any>>()

    class LivePasswordConverter : ResponseCallback<BaseResponse<Boolean>>()

    /**
     * Parses a plain List rather than a ListResponse, matching the declared return type of
     * queryLiveByNotice, which has no paging wrapper.
     */
    class LiveByNoticeConverter : ResponseCallback<BaseResponse<List<LiveResponse>>>()

    class LiveReserveConverter : ResponseCallback<BaseResponse<Any>>()
}
