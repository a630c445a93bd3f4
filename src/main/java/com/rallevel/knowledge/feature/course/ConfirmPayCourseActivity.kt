/*
 * Shows a course order passed in through the intent, lets the user pick WeChat or coin payment,
 * and submits it. initData parses the order's JSON body for display and pricing and stores the
 * chosen method in payType. The throttled confirm button calls payByWeChat, which either opens
 * PaySuccessActivity directly or hands the returned prepay fields to WxPayManager. When
 * WXPayCallback reports onOpen, payByCoin queries the order and finishes on success.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.course.AddOrderResponse
import com.rallevel.knowledge.data.entity.course.OrderBody
import com.rallevel.knowledge.data.listener.WXPayCallback
import com.rallevel.knowledge.data.listener.WxPayInfo
import com.rallevel.knowledge.data.listener.WxPayManager
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.http.json.JsonParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_course_confirm_pay.*
import org.jetbrains.anko.startActivity

/**
 * Description: 确认支付
 */
class ConfirmPayCourseActivity : WUBaseActivity() {

    /**
     * Null when the intent has no AddOrderResponse extra; in that case initData sets up none of
     * the order views or click handlers.
     */
    private var orderResponse: AddOrderResponse? = null
    /** 支付类型 0 未选择支付方式 1 微信  2金币  3 免费 */
    private var payType = 0

    override fun getTitleText(): String = getString(R.string.title_course_buy)
    override fun getLayoutId(): Int = R.layout.activity_course_confirm_pay
    override fun initViews() {}

    override fun initData(savedInstanceState: Bundle?) {
        orderResponse = intent.getSerializableExtra("order_response") as? AddOrderResponse
        val orderBody = JsonParser.fromJson(orderResponse?.body, OrderBody::class.java)

        orderResponse?.let { orderResponse ->
            AppHelper.loadImage(mIvCover, this.orderResponse?.thumb)
            mTvTitle.text = orderBody.name
            mTvDesc.text = orderBody.title
            mTvDesc.visibility = if (ObjectUtils.isNotEmpty(orderBody?.title)) View.VISIBLE else View.GONE

            // Each pay row acts like a radio button. Tapping a row that is already checked does
            // nothing; otherwise it checks its own box, clears the other one and sets payType to 1
            // for WeChat or 2 for coins.
            mLlWeChatPay.setOnClickListener {
                if (mCbWeChatPay.isChecked) {
                    return@setOnClickListener
                }
                mCbWeChatPay.isChecked = true
                mCbCoinPay.isChecked = false
                payType = 1
            }

            mLlWeCoinPay.setOnClickListener {
                if (mCbCoinPay.isChecked) {
                    return@setOnClickListener
                }
                mCbCoinPay.isChecked = true
                mCbWeChatPay.isChecked = false
                payType = 2
            }

            mTvOriginalPrice.visibility = View.VISIBLE
            mTvPrice.visibility = View.VISIBLE
            // The list price is always shown with a strike-through; an amount of 1990 gives 19.9
            // before trimTrailingZeros.
            mTvOriginalPrice.text = "¥${AppHelper.trimTrailingZeros((orderBody.amount / 100).toString())}"
            mTvOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

            // A non-zero purchase price fills both pay labels: 1990 becomes ¥19.9 for WeChat and
            // 199 coins (1990 / 10). A zero price hides the pay choices and sets payType to 3, so
            // the confirm check below passes without a selection.
            if (orderBody.purchaseAmount != 0.0) {
                mTvPrice.text = "¥${AppHelper.trimTrailingZeros((orderBody.purchaseAmount / 100).toString())}"
                mTvConfirmToBuy.text = "确认购买"
                mTvWeChatPay.text = "微信支付(¥${AppHelper.trimTrailingZeros((orderBody.purchaseAmount / 100).toString())})"
                mTvCoinPay.text = "金币支付(${AppHelper.trimTrailingZeros((orderBody.purchaseAmount / 10).toString())}个)"
            } else {
                mTvPrice.text = "¥0"
                mTvConfirmToBuy.text = "¥0确认购买"
                mLlPayWay.visibility = View.GONE
                payType = 3
            }

            // throttleFirst drops extra taps within one second. Every non-zero payType, including
            // free and coin, goes through payByWeChat.
            com.jakewharton.rxbinding2.view.RxView.clicks(mTvConfirmToBuy).throttleFirst(1, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                if (payType == 0) {
                    ToastUtils.showShort("请选择支付方式")
                } else {
                    payByWeChat(orderResponse)
                }
            })
        }
        // Purchase notes are read from the SharedPreferences key PURCHASE_NOTES; when that value
        // is empty, the layout's default text stays.
        if (ObjectUtils.isNotEmpty(SPStaticUtils.getString("PURCHASE_NOTES"))) {
            mTvBuyNotice.text = SPStaticUtils.getString("PURCHASE_NOTES")
        }
    }

    /**
     * 提交订单并支付
     */
    @SuppressLint("CheckResult")
    private fun payByWeChat(orderResponse: AddOrderResponse) {
        // The third argument is 1 for coin payment and 2 otherwise, so free orders send the same
        // value as WeChat. The loading dialog is shown when the request starts and hidden on
        // success or error.
        UserApi.submitOrder(orderResponse.targetId,
                orderResponse.targetType,
                if (payType == 2) 1 else 2)
                .doOnSubscribe { showDefaultLoading() }
                .doFinally(Action { hideLoading() })
                .subscribe({
                    // The free check reads the amount on AddOrderResponse, not the parsed body's
                    // purchaseAmount. An isPaid flag from the server also skips the WeChat step.
                    if(orderResponse.amount == 0.0 || it.data?.isPaid == true){

                        startActivity<PaySuccessActivity>()
                        finish()
                    }else {
                        val appId = it.data?.wxPayOrderResult?.appId
                        val partnerId = it.data?.wxPayOrderResult?.partnerId
                        val prepayId = it.data?.wxPayOrderResult?.prepayId
                        val nonceStr = it.data?.wxPayOrderResult?.nonceStr
                        val timeStamp = it.data?.wxPayOrderResult?.timeStamp
                        val packageValue = it.data?.wxPayOrderResult?.packageValue
                        val autSign = it.data?.wxPayOrderResult?.sign


                        WxPayManager.pay(WxPayInfo(appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, autSign))
                        // onOpen starts the order query through payByCoin with the outTradeNo from
                        // the submit response. Error and close only show a toast and leave the
                        // user on this screen.
                        WXPayCallback.create().setListener(object : WXPayCallback.Listener{
                            override fun onOpen() {
                                // 延迟100毫秒后查询订单
                                io.reactivex.Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Long> { _ ->
                                    payByCoin(it.data?.outTradeNo)
                                })
                            }

                            override fun onError() {
                                ToastUtils.showShort("支付失败")
                            }

                            override fun onClose() {
                                ToastUtils.showShort("取消支付")
                            }
                        })
                    }

                }, { _ ->   }, {}, {
                    // Errors and completion are ignored, and the subscription is handed to
                    // addDisposable as soon as it starts.
                    addDisposable(it)
                })
    }

    /**
     * 查询订单支付结果
     */
    @SuppressLint("CheckResult")
    private fun payByCoin(outTradeNo: String?) {
        // Any emitted response counts as paid, since its body is not inspected before
        // PaySuccessActivity opens. Request errors are swallowed and leave the screen open.
        UserApi.queryWxOrder(outTradeNo)
                .doOnSubscribe { showDefaultLoading() }
                .doFinally(Action { hideLoading() })
                .subscribe({
                    startActivity<PaySuccessActivity>()
                    finish()
                }, { _ ->   }, {}, {
                    addDisposable(it)
                })
    }

}
