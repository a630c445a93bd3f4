/*
 * Builds the app's HTTP calls for login, account changes and purchases, each one a POST to a
 * relative path through OkGo. Every method fills a new RequestParams when it has fields
 * (HttpParams for the avatar upload), sets a converter and adapts the request into an RxJava
 * Observable of BaseResponse wrapping the expected payload type. Each converter is an empty
 * subclass of ResponseCallback that differs from the others only in the generic type argument it
 * fixes, so every endpoint has its own converter class matching its payload. The object holds no
 * fields, and each method builds a separate request from its own arguments.
 */
package com.rallevel.knowledge.data.api

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.data.bean.WuUserInfo
import com.rallevel.knowledge.data.convert.ResponseCallback
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.BillResponse
import com.rallevel.knowledge.data.entity.CoinResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.course.AddOrderResponse
import com.rallevel.knowledge.data.entity.course.SubmitOrderResponse
import com.rallevel.knowledge.data.entity.minemodule.OrderDetailsResponse
import com.rallevel.library.http.OkGo
import com.rallevel.library.http.model.HttpParams
import com.rallevel.library.http.model.RequestParams
import com.rallevel.library.http.rx.adapter.ObservableBody
import java.io.File

/**
 * Stateless singleton: each method returns a new Observable, and the caller handles the result by
 * subscribing to it.
 */
object UserApi {

    ///////////////////////////////////////////////////////////////////////////
    // 用户相关接口
    ///////////////////////////////////////////////////////////////////////////

    fun wxLogin(accessToken: String?, expiresIn: Long?, openId: String?, refreshToken: String,
                unionId: String?, avatar: String?, nickname: String?):
            io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        // Fields are sent as the caller passed them. refreshToken is the only non-nullable
        // argument here, while wxAppRegister accepts it as nullable but otherwise sends the same
        // WeChat keys.
        val params = RequestParams()
        params.put("accessToken", accessToken)
        params.put("expiresIn", expiresIn)
        params.put("openId",openId)
        params.put("refreshToken", refreshToken)
        params.put("scope", "snsapi_userinfo")
        params.put("unionId", unionId)
        // The avatar and nickname keys are added only when ObjectUtils.isNotEmpty accepts the value. Otherwise the
        // key is left out of the request entirely, while the other nullable fields above are put
        // unconditionally.
        if (ObjectUtils.isNotEmpty(avatar)) {
            params.put("avatar", avatar)
        }
        if (ObjectUtils.isNotEmpty(nickname)) {
            params.put("nickname", nickname)
        }

        // The converter and the ObservableBody adapter share the type argument
        // BaseResponse<WuUserInfo>, so the Observable emits the body converted by WxLoginConverter
        // in that type.
        return OkGo.post<BaseResponse<WuUserInfo>>("wxLogin")
                .params(params)
                .converter(WxLoginConverter())
                .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }

    /**
     * Empty body. Only the type argument passed to ResponseCallback sets it apart, and every
     * method below pairs with its own class of this same shape.
     */
    class WxLoginConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    fun employeeLogin(empno: String, pwd: String): io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        val params = RequestParams()
        params.put("empno", empno)
        params.put("pwd", pwd)
        // cid is always sent as the integer 2, whatever the arguments. empno and pwd are put
        // exactly as passed.
        params.put("cid", 2)

        return OkGo.post<BaseResponse<WuUserInfo>>("employeeLogin")
                .params(params)
                .converter(EmployeeLoginConverter())
                .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }

    class EmployeeLoginConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    fun wxAppRegister(accessToken: String?, expiresIn: Long?, openId: String?,
                      refreshToken: String?, unionId: String?, avatar: String?,
                      nickname: String?, mobile: String, vcode: String):
            io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        // Sends the same WeChat fields as wxLogin, with the same conditional rule for avatar and
        // nickname, then adds mobile and vcode. A request therefore carries eight keys always,
        // plus avatar and nickname when they are non-empty, for up to ten.
        val params = RequestParams()
        params.put("accessToken", accessToken)
        params.put("expiresIn", expiresIn)
        params.put("openId",openId)
        params.put("refreshToken", refreshToken)
        params.put("scope", "snsapi_userinfo")
        params.put("unionId", unionId)
        if (ObjectUtils.isNotEmpty(avatar)) {
            params.put("avatar", avatar)
        }
        if (ObjectUtils.isNotEmpty(nickname)) {
            params.put("nickname", nickname)
        }
        params.put("mobile", mobile)
        params.put("vcode", vcode)

        return OkGo.post<BaseResponse<WuUserInfo>>("wxAppRegister")
                .params(params)
                .converter(WxAppRegisterConverter())
                .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }

    class WxAppRegisterConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    fun mobileLogin(mobile: String, vcode: String):
            io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        // Sends only two fields. The code goes under vcode here, as in wxAppRegister, while
        // bindMobile uses the key verifiableCode for its code.
        val params = RequestParams()
        params.put("mobile", mobile)
        params.put("vcode", vcode)
        return OkGo.post<BaseResponse<WuUserInfo>>("mobileLogin")
                .params(params)
                .converter(MobileLoginConverter())
                .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }

    class MobileLoginConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    fun guestLogin(): io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        val params = RequestParams()
        // The only field is uid, whose value comes from DeviceUtils.getAndroidID().
        params.put("uid", DeviceUtils.getAndroidID())

        return OkGo.post<BaseResponse<WuUserInfo>>("guestLogin")
                .params(params)
                .converter(GuestLoginConverter())
                .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }

    class GuestLoginConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}



    /**
     * 企业员工登录
     * @param corpId 企业id
     */
    fun corpLogin(corpId: Int, mobile: String?, sessionId: String?):
            io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        // mobile and sessionId may be null and are put as given. corpId is a non-null Int, so it
        // is always present in the request.
        val params = RequestParams()
        params.put("mobile", mobile)
        params.put("sessionId", sessionId)
        params.put("corpId", corpId)

        return OkGo.post<BaseResponse<WuUserInfo>>("corpLogin")
                .params(params)
                .converter(CorpLoginConverter())
                .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }

    class CorpLoginConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    /**
     * Attaches no params: the request is just the path plus the converter. Four other methods have
     * the same shape: unbindWeChat, checkSession, getCoinConfig and getUserInfo.
     */
    fun logout(): io.reactivex.Observable<BaseResponse<Any>> {
        return OkGo.post<BaseResponse<Any>>("logout")
                .converter(LogoutConverter())
                .adapt(ObservableBody<BaseResponse<Any>>())
    }

    class LogoutConverter : ResponseCallback<BaseResponse<Any>>() {}

    fun updateAvatar(avatar: File): io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        // The only method here that uses HttpParams instead of RequestParams, and the only one
        // that passes a File. appId, method and requestParameter.key are fixed strings sent with
        // the file, and method repeats the path name userAvatarUpdate.
        val params: HttpParams = HttpParams()
        params.put("avatar", avatar)
        params.put("appId", "YOUR_APP_ID")
        params.put("method", "userAvatarUpdate")
        params.put("requestParameter.key", "1")

        return OkGo.post<BaseResponse<WuUserInfo>>("userAvatarUpdate")
                .params(params)
                .converter(AvatarUpdateConverter())
                .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }

    class AvatarUpdateConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    fun updateProfile(introductionContent: String): io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        val params = RequestParams()
        // The argument introductionContent is sent under the key profileName, so the request
        // carries that key name, not the parameter name.
        params.put("profileName", introductionContent)
        return OkGo.post<BaseResponse<WuUserInfo>>("userProfileUpdate")
            .params(params)
            .converter(ProfileUpdateConverter())
            .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }
    class ProfileUpdateConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    fun updateNickname(nickname: String): io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        val params = RequestParams()
        // Only the nickname is sent, with no emptiness check. Unlike the login calls, an empty
        // string is still put.
        params.put("nickname", nickname)
        return OkGo.post<BaseResponse<WuUserInfo>>("userNicknameUpdate")
                .params(params)
                .converter(NicknameUpdateConverter())
                .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }
    class NicknameUpdateConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    fun bindMobile(mobile: String, verifiableCode: String): io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        val params = RequestParams()
        params.put("mobile", mobile)
        // The code is sent under verifiableCode, not the vcode key used by the login and register
        // calls.
        params.put("verifiableCode", verifiableCode)
        return OkGo.post<BaseResponse<WuUserInfo>>("userBindMobile")
            .params(params)
            .converter(BindMobileConverter())
            .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }
    class BindMobileConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    fun bindWeChat(openId: String, unionId: String, nickname: String, headImgUrl: String):
            io.reactivex.Observable<BaseResponse<Any>> {
        // All four arguments are non-null and always sent. The reply is typed BaseResponse<Any>,
        // so no user record is decoded, unlike bindMobile, which returns WuUserInfo.
        val params = RequestParams()
        params.put("openId", openId)
        params.put("unionId", unionId)
        params.put("nickname", nickname)
        params.put("headImgUrl", headImgUrl)

        return OkGo.post<BaseResponse<Any>>("bindWeChat")
                .params(params)
                .converter(BindWeChatConverter())
                .adapt(ObservableBody<BaseResponse<Any>>())
    }

    class BindWeChatConverter : ResponseCallback<BaseResponse<Any>>() {}

    fun unbindWeChat() : io.reactivex.Observable<BaseResponse<Any>> {
        // The path string is unBindWeChat, with a capital B that differs from the method name.
        return OkGo.post<BaseResponse<Any>>("unBindWeChat")
                .converter(UnBindWeChatConverter())
                .adapt(ObservableBody<BaseResponse<Any>>())
    }

    class UnBindWeChatConverter : ResponseCallback<BaseResponse<Any>>() {}

    fun checkSession(): io.reactivex.Observable<BaseResponse<Any>> {
        // Sends no fields; the caller reads the outcome only from the BaseResponse<Any> wrapper.
        return OkGo.post<BaseResponse<Any>>("sessionCheck")
                .converter(SessionCheckConverter())
                .adapt(ObservableBody<BaseResponse<Any>>())
    }

    class SessionCheckConverter : ResponseCallback<BaseResponse<Any>>(){}

    fun getCoinConfig(): io.reactivex.Observable<BaseResponse<List<CoinResponse>>> {
        // The payload is a List<CoinResponse>, so the nested generic type has to be repeated in
        // the post call, the converter class and the adapter alike.
        return OkGo.post<BaseResponse<List<CoinResponse>>>("coinConfig")
                .converter(CoinConfigConverter())
                .adapt(ObservableBody<BaseResponse<List<CoinResponse>>>())
    }

    class CoinConfigConverter : ResponseCallback<BaseResponse<List<CoinResponse>>>() {}

    fun getUserInfo(): io.reactivex.Observable<BaseResponse<WuUserInfo>> {
        // Sends no arguments. Which user's record comes back depends on state held outside this
        // object, since nothing identifying is put here.
        return OkGo.post<BaseResponse<WuUserInfo>>("userInfo")
                .converter(UserInfoConverter())
                .adapt(ObservableBody<BaseResponse<WuUserInfo>>())
    }

    class UserInfoConverter : ResponseCallback<BaseResponse<WuUserInfo>>() {}

    fun getTransRecords(pageNum: Int, pageSize: Int): io.reactivex.Observable<BaseResponse<ListResponse<BillResponse>>> {
        // pageNum and pageSize pass through unchanged with no range check. For example, pageNum 0
        // and pageSize 20 are sent as those two integers, and the reply is a ListResponse of
        // BillResponse.
        val params = RequestParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        return OkGo.post<BaseResponse<ListResponse<BillResponse>>>("userTransRecord")
                .params(params)
                .converter(TransRecordConverter())
                .adapt(ObservableBody<BaseResponse<ListResponse<BillResponse>>>())
    }

    class TransRecordConverter : ResponseCallback<BaseResponse<ListResponse<BillResponse>>>() {}

    ///////////////////////////////////////////////////////////////////////////
    // 购买相关接口
    ///////////////////////////////////////////////////////////////////////////

    fun createOrder(targetId: Long, targetType: Int):
            io.reactivex.Observable<BaseResponse<AddOrderResponse>> {
        // Identifies the purchase target by targetId and targetType. submitOrder sends these same
        // two keys plus paymentType, so both calls describe a target the same way.
        val params = RequestParams()
        params.put("targetId", targetId)
        params.put("targetType", targetType)

        // The path string is initAppOrder, which differs from the method name, and the reply is
        // decoded as AddOrderResponse.
        return OkGo.post<BaseResponse<AddOrderResponse>>("initAppOrder")
                .params(params)
                .converter(CreateOrderConverter())
                .adapt(ObservableBody<BaseResponse<AddOrderResponse>>())
    }

    class CreateOrderConverter : ResponseCallback<BaseResponse<AddOrderResponse>>() {}

    fun submitOrder(targetId: Long, targetType: Int, paymentType: Int):
            io.reactivex.Observable<BaseResponse<SubmitOrderResponse>> {
        // paymentType is an Int passed through unchanged. This call posts to appUnifiedOrder, and
        // the reply is decoded as SubmitOrderResponse rather than AddOrderResponse.
        val params = RequestParams()
        params.put("targetId", targetId)
        params.put("targetType", targetType)
        params.put("paymentType", paymentType)

        return OkGo.post<BaseResponse<SubmitOrderResponse>>("appUnifiedOrder")
                .params(params)
                .converter(SubmitOrderConverter())
                .adapt(ObservableBody<BaseResponse<SubmitOrderResponse>>())
    }

    class SubmitOrderConverter : ResponseCallback<BaseResponse<SubmitOrderResponse>>() {}

    fun getOrderDetail(orderId: Long, targetType: Int):
            io.reactivex.Observable<BaseResponse<OrderDetailsResponse>> {
        // orderId is a Long and is sent together with targetType, the same key the order-creating
        // calls use.
        val params = RequestParams()
        params.put("orderId", orderId)
        params.put("targetType", targetType)

        return OkGo.post<BaseResponse<OrderDetailsResponse>>("orderDetail")
                .params(params)
                .converter(OrderDetailConverter())
                .adapt(ObservableBody<BaseResponse<OrderDetailsResponse>>())
    }

    class OrderDetailConverter : ResponseCallback<BaseResponse<OrderDetailsResponse>>() {}

    fun queryWxOrder(outTradeNo: String?): io.reactivex.Observable<BaseResponse<Any>> {
        val params = RequestParams()
        // outTradeNo may be null and is put as given. tradeType is always the fixed string APP,
        // whatever the caller passes.
        params.put("outTradeNo", outTradeNo)
        params.put("tradeType", "APP")

        return OkGo.post<BaseResponse<Any>>("wxOrderQuery")
                .params(params)
                .converter(WxOrderQueryConverter())
                .adapt(ObservableBody<BaseResponse<Any>>())
    }

    class WxOrderQueryConverter : ResponseCallback<BaseResponse<Any>>() {}
}
