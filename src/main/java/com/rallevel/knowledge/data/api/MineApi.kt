/*
 * Builds the requests for the personal area: submitting feedback, paged queries for collections,
 * learning history, purchases and notifications, toggling a collection, marking a notification
 * read and fetching the unread count. Every function follows one chain: fill an HttpParams with
 * form fields, start an OkGo POST to an endpoint path, attach the matching converter and adapt
 * with ObservableBody to return an Observable of the parsed BaseResponse. Two functions copy
 * fields out of request beans instead of taking plain arguments, and several fields go out with
 * fixed values. No state is shared between calls and nothing here subscribes.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.minemodule.BoughtOrderResponse
import com.rallevel.knowledge.data.entity.minemodule.CollectionListResponse
import com.rallevel.knowledge.data.entity.minemodule.LearningHistoryResponse
import com.rallevel.knowledge.data.entity.minemodule.MessageNoticesResponse
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderRequest
import com.rallevel.knowledge.feature.mine.messagecenter.bean.MessageNoticeQuery
import com.rallevel.knowledge.feature.mine.messagecenter.bean.NoticeUnreadCountBean
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable

/**
 * 我的模块接口管理类
 */
object MineApi {

    /**
     * Each class is an empty subclass that fixes its payload type in the superclass declaration,
     * where it stays readable at runtime. The three Any converters serve calls whose payload is
     * left untyped.
     */
    class CollectionListConverter : ResponseCallback<BaseResponse<CollectionListResponse>>()

    class CollectionActionConverter : ResponseCallback<BaseResponse<Any>>()

    class FeedbackConverter : ResponseCallback<BaseResponse<Any>>()

    class LearningHistoryConverter : ResponseCallback<BaseResponse<LearningHistoryResponse>>()

    class OrderPageConverter : ResponseCallback<BaseResponse<BoughtOrderResponse>>()

    class NotificationQueryConverter : ResponseCallback<BaseResponse<MessageNoticesResponse>>()

    class NotificationReadConverter : ResponseCallback<BaseResponse<Any>>()

    class UnreadCountConverter : ResponseCallback<BaseResponse<NoticeUnreadCountBean>>()

    /**
     * All three arguments are non-null Strings and are put under their own names with no checks or
     * trimming.
     */
    fun submitFeedback(type: String,
                       content: String,
                       contact: String): Observable<BaseResponse<Any>> {

        val params = HttpParams()
        with(params) {
            put("type", type)
            put("content", content)
            put("contact", contact)
        }

        return OkGo.post<BaseResponse<Any>>("userFeedBack")
                .params(params)
                .converter(FeedbackConverter())
                .adapt(ObservableBody())
    }


    /**
     * 根据类型查询用户的收藏列表
     */
    fun queryCollections(type: String,
                         pageSize: Int,
                         pageNum: Int,
                         sortField: String,
                         sortOrder: String): Observable<BaseResponse<CollectionListResponse>> {
        // Field order differs from parameter order: type is the first argument but the last field
        // put. Form fields are matched by name, so the order has no effect.
        val params = HttpParams()
        with(params) {
            put("pageSize", pageSize)
            put("pageNum", pageNum)
            put("sortField", sortField)
            put("sortOrder", sortOrder)
            put("type", type)
        }

        return OkGo.post<BaseResponse<CollectionListResponse>>("userCollectionsQuery")
                .params(params)
                .converter(CollectionListConverter())
                .adapt(ObservableBody())
    }

    /**
     * 收藏或取消收藏
     */
    fun updateCollection(id: Long,
                         collectibleType: String,
                         status: String): Observable<BaseResponse<Any>> {
        val params = HttpParams()
        with(params) {
            // The id argument goes out under the key collectibleId. The status string is forwarded
            // as given, and this function does not check its value.
            put("collectibleId", id)
            put("collectibleType", collectibleType)
            put("status", status)
        }

        return OkGo.post<BaseResponse<Any>>("userCollectionAction")
                .params(params)
                .converter(CollectionActionConverter())
                .adapt(ObservableBody())
    }

    /**
     * 查询学习历史
     */
    fun queryLearningHistory(pageSize: Int,
                             pageNum: Int): Observable<BaseResponse<LearningHistoryResponse>> {
        val params = HttpParams()
        with(params) {
            put("pageSize", pageSize)
            put("pageNum", pageNum)
        }

        return OkGo.post<BaseResponse<LearningHistoryResponse>>("userCourseHistoryQuery")
                .params(params)
                .converter(LearningHistoryConverter())
                .adapt(ObservableBody())
    }

    /**
     * 查询已购
     */
    fun queryBoughtOrders(checkEnter: BoughtOrderRequest): Observable<BaseResponse<BoughtOrderResponse>> {
        // Bean properties are renamed on the way out: currentPage becomes pageNum, status becomes
        // state and type becomes targetType. For example, a bean with currentPage 2 and pageSize
        // 10 sends pageNum=2 and pageSize=10.
        val params = HttpParams()
        with(params) {
            put("keyword", checkEnter.keyword)
            put("pageNum", checkEnter.currentPage)
            put("pageSize", checkEnter.pageSize)
            // sortField, sortOrder, targetId and title are always sent as empty strings and never
            // taken from the bean. Only keyword, paging, state and targetType vary between calls.
            put("sortField", "")
            put("sortOrder", "")
            put("state", checkEnter.status)
            put("targetId", "")
            put("targetType", checkEnter.type)
            put("title", "")
        }

        return OkGo.post<BaseResponse<BoughtOrderResponse>>("orderPage")
                .params(params)
                .converter(OrderPageConverter())
                .adapt(ObservableBody())
    }

    /**
     * 根据条件查询消息列表
     */
    fun queryNotifications(enter: MessageNoticeQuery): Observable<BaseResponse<MessageNoticesResponse>> {
        val params = HttpParams()

        with(params) {
            // nid, notifiableId and notifiableType are fixed empty strings. Only type, pageNum and
            // pageSize come from the query object, with noticeType mapped to type and page mapped
            // to pageNum.
            put("nid", "")
            put("type", enter.noticeType)
            put("pageNum", enter.page)
            put("pageSize", enter.pageSize)
            put("notifiableId", "")
            put("notifiableType", "")
        }

        return OkGo.post<BaseResponse<MessageNoticesResponse>>("notificationQuery")
                .params(params)
                .converter(NotificationQueryConverter())
                .adapt(ObservableBody())
    }

    /**
     * 标记单个通知为已读
     */
    fun markNotificationRead(id: Long): Observable<BaseResponse<Any>> {
        // Takes a non-null Long, unlike the nullable ids in the meeting calls, and sends it as the
        // single id field.
        val params = HttpParams()
        with(params) {
            put("id", id)
        }
        return OkGo.post<BaseResponse<Any>>("notificationRead")
                .params(params)
                .converter(NotificationReadConverter())
                .adapt(ObservableBody())
    }

    /**
     * 获取未读通知个数
     */
    fun getUnreadCount(): Observable<BaseResponse<NoticeUnreadCountBean>> {
        // Sends no form fields; the reply payload is read as a NoticeUnreadCountBean.
        return OkGo.post<BaseResponse<NoticeUnreadCountBean>>("notificationUnreadCount")
                .converter(UnreadCountConverter())
                .adapt(ObservableBody())
    }

}
