/*
 * Builds the video meeting requests: listing plans, fetching plan details, creating, editing and
 * removing plans, creating, entering and leaving rooms, and fetching a user signature. Each
 * function fills an HttpParams with form fields, starts an OkGo POST to an endpoint path, attaches
 * a converter for the expected BaseResponse payload type and adapts the call with ObservableBody.
 * The caller gets back an Observable of the parsed body. No state is shared between calls and
 * nothing here subscribes, so consuming the result is left to the caller.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.meeting.CreateRoomInfo
import com.rallevel.knowledge.data.entity.meeting.MeetingPlanEntity
import com.rallevel.knowledge.data.entity.meeting.RoomEntity
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable

/**
 * 视频会议相关 API
 */
object MeetingApi {

    /**
     * Each converter is an empty subclass that names its payload type in the superclass
     * declaration, where type arguments stay readable at runtime. There is one class per endpoint,
     * even where payload types repeat, as with the three that carry MeetingPlanEntity.
     */
    class PlanListConverter : ResponseCallback<BaseResponse<ListResponse<MeetingPlanEntity>>>()
    class UserSigConverter : ResponseCallback<BaseResponse<String>>()
    class CreateRoomConverter : ResponseCallback<BaseResponse<CreateRoomInfo>>()
    class EnterRoomConverter : ResponseCallback<BaseResponse<RoomEntity>>()
    class LeaveRoomConverter : ResponseCallback<BaseResponse<Any>>()
    class PlanDetailConverter : ResponseCallback<BaseResponse<MeetingPlanEntity>>()
    class RemovePlanConverter : ResponseCallback<BaseResponse<Any>>()
    class CreatePlanConverter : ResponseCallback<BaseResponse<MeetingPlanEntity>>()
    class EditPlanConverter : ResponseCallback<BaseResponse<MeetingPlanEntity>>()

    /**
     * Paging values pass through unchanged: queryPlans(1, 20) sends pageNum=1 and pageSize=20, and
     * the page of plans comes back wrapped in a ListResponse.
     */
    fun queryPlans(pageNum: Int, pageSize: Int): Observable<BaseResponse<ListResponse<MeetingPlanEntity>>> {
        val params = HttpParams()
        with(params) {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }
        return OkGo.post<BaseResponse<ListResponse<MeetingPlanEntity>>>("queryRTCPlan")
                .params(params)
                .converter(PlanListConverter())
                .adapt(ObservableBody())
    }

    /**
     * The signature comes back as a bare String payload inside BaseResponse.
     */
    fun getUserSig(roomId: String?): Observable<BaseResponse<String>> {
        val params = HttpParams()
        with(params) {
            put("roomId", roomId)
        }

        return OkGo.post<BaseResponse<String>>("getUserSig")
                .params(params)
                .converter(UserSigConverter())
                .adapt(ObservableBody())
    }

    /**
     * Sends no form fields; the reply payload is read as CreateRoomInfo.
     */
    fun createRoom(): Observable<BaseResponse<CreateRoomInfo>> {
        return OkGo.post<BaseResponse<CreateRoomInfo>>("createRTCRoom")
                .converter(CreateRoomConverter())
                .adapt(ObservableBody())
    }

    /**
     * enterRoom and leaveRoom send the same single roomId field, but only entering gets a typed
     * payload (RoomEntity).
     */
    fun enterRoom(roomId: String?): Observable<BaseResponse<RoomEntity>> {
        val params = HttpParams()
        with(params) {
            put("roomId", roomId)
        }
        return OkGo.post<BaseResponse<RoomEntity>>("enterRTCRoom")
                .params(params)
                .converter(EnterRoomConverter())
                .adapt(ObservableBody())
    }

    fun leaveRoom(roomId: String?): Observable<BaseResponse<Any>> {
        val params = HttpParams()
        with(params) {
            put("roomId", roomId)
        }
        return OkGo.post<BaseResponse<Any>>("leaveRTCRoom")
                .params(params)
                .converter(LeaveRoomConverter())
                .adapt(ObservableBody())
    }

    /**
     * The nullable id is put as given; removePlan sends it under the same key.
     */
    fun getPlanDetail(id: Long?): Observable<BaseResponse<MeetingPlanEntity>> {
        val params = HttpParams()
        with(params) {
            put("id", id)
        }
        return OkGo.post<BaseResponse<MeetingPlanEntity>>("rtcPlanDetail")
                .params(params)
                .converter(PlanDetailConverter())
                .adapt(ObservableBody())
    }

    fun removePlan(id: Long?): Observable<BaseResponse<Any>> {
        val params = HttpParams()
        with(params) {
            put("id", id)
        }
        return OkGo.post<BaseResponse<Any>>("removeTCPlan")
                .params(params)
                .converter(RemovePlanConverter())
                .adapt(ObservableBody())
    }

    /**
     * createPlan and editPlan build the same field set, editPlan adding the plan id first, and
     * both read the reply as a MeetingPlanEntity.
     */
    fun createPlan(name: String?, startDate: Long?, endDate: Long?, calendarStatus: Int?,
                   password: String?, soundStatus: Int?, watermarkStatus: Int?): Observable<BaseResponse<MeetingPlanEntity>> {
        val params = HttpParams()
        with(params) {
            put("name", name)
            put("startDate", startDate)
            put("endDate",endDate)
            put("calendarStatus", calendarStatus)
            // Only password is guarded. A call with password = null adds no password key, while
            // the other six arguments are passed to put even when null.
            if (password != null) put("password", password)
            put("soundStatus", soundStatus)
            put("watermarkStatus", watermarkStatus)
        }
        return OkGo.post<BaseResponse<MeetingPlanEntity>>("createRTCPlan")
                .params(params)
                .converter(CreatePlanConverter())
                .adapt(ObservableBody())
    }

    fun editPlan(id: Long?, name: String?, startDate: Long?, endDate: Long?, calendarStatus: Int?,
                 password: String?, soundStatus: Int?, watermarkStatus: Int?): Observable<BaseResponse<MeetingPlanEntity>> {
        val params = HttpParams()
        with(params) {
            put("id", id)
            put("name", name)
            put("startDate", startDate)
            put("endDate",endDate)
            put("calendarStatus", calendarStatus)
            // Same null guard as in createPlan, so an edit without a password puts no password
            // field.
            if (password != null) put("password", password)
            put("soundStatus", soundStatus)
            put("watermarkStatus", watermarkStatus)
        }
        return OkGo.post<BaseResponse<MeetingPlanEntity>>("editRTCPlan")
                .params(params)
                .converter(EditPlanConverter())
                .adapt(ObservableBody())
    }

}
