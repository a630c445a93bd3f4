/*
 * Builds RxJava Observables for the backend calls. Each method posts to a short method name
 * through OkGo, adds a JsonParams body when the call takes arguments, and parses the reply with an
 * empty ResponseCallback subclass tied to that call's BaseResponse type. Each call then adapts the
 * result into an Observable of the parsed body. ParamsInterceptor rewrites these posts before they
 * are sent: the name given to OkGo.post is moved into a signed JSON envelope as "method", and the
 * request goes to the configured API URL. The methods share no state, so they can be called in any
 * order.
 */
package com.rallevel.knowledge.data.api

import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.BasicInfoResponse
import com.rallevel.knowledge.data.entity.VersionInfoResponse
import com.rallevel.knowledge.data.entity.course.HomeConfigResponse
import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.JsonParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import io.reactivex.Observable

object ApiService {

    fun sendSmsCode(mobile: String, action: String): Observable<BaseResponse<Any>> {
        val params = JsonParams()
        // Both values go into requestParameter, which ParamsInterceptor re-sorts by key, so the
        // order of these put calls does not reach the wire.
        params.put("mobile", mobile)
        params.put("action", action)
        // Only the method name is given here, not a full URL, because the interceptor supplies the
        // real URL.
        return OkGo.post<BaseResponse<Any>>("smsVerificationCode")
            .params(params)
            .converter(SmsResultType())
            .adapt(ObservableBody())
    }

    /**
     * An empty subclass keeps BaseResponse<Any> in its generic superclass signature, which erasure
     * would drop from a plain instance of the generic class.
     */
    class SmsResultType : ResponseCallback<BaseResponse<Any>>()

    fun getHomeConfig(): Observable<BaseResponse<HomeConfigResponse>> {
        return OkGo.post<BaseResponse<HomeConfigResponse>>("homeConf")
            .converter(HomeConfigResultType())
            .adapt(ObservableBody())
    }

    class HomeConfigResultType : ResponseCallback<BaseResponse<HomeConfigResponse>>()

    //初始化应用基本数据
    fun getBootstrapInfo(): Observable<BaseResponse<BasicInfoResponse>> {
        return OkGo.post<BaseResponse<BasicInfoResponse>>("bootstrapper")
            .converter(BootstrapResultType())
            .adapt(ObservableBody())
    }

    class BootstrapResultType : ResponseCallback<BaseResponse<BasicInfoResponse>>()

    //更新收藏状态
    fun updateCollection(collectibleId: Long?, collectibleType: String, status: Int): Observable<BaseResponse<Boolean>> {
        val params = JsonParams()
        /**
         * collectibleId may be null, and it is passed to JsonParams unchanged.
         */
        params.put("collectibleId", collectibleId)
        params.put("collectibleType", collectibleType)
        params.put("status", status)
        return OkGo.post<BaseResponse<Boolean>>("userCollectionAction")
            .params(params)
            .converter(CollectionResultType())
            .adapt(ObservableBody())
    }

    class CollectionResultType : ResponseCallback<BaseResponse<Boolean>>()

    //检查版本更新
    fun getVersionInfo(): Observable<BaseResponse<VersionInfoResponse>> {
        return OkGo.post<BaseResponse<VersionInfoResponse>>("versionInfo")
            .converter(VersionInfoResultType())
            .adapt(ObservableBody())
    }

    class VersionInfoResultType : ResponseCallback<BaseResponse<VersionInfoResponse>>()

}
