/*
 * Shows an order confirmation screen for the item described by the JSData extra and lets the user
 * pay for it. initData reads the extra and a stored purchase notice, then initViews calls
 * loadOrder. loadOrder creates the order, fills the price views, wires the pay-method toggles and
 * arms a throttled confirm button. Confirming calls submitPayment, which either opens WeChat Pay
 * or goes straight to PaySuccessActivity; when the pay callback reports onOpen, payWithCoin
 * queries the order and then opens the success screen. payMethod is the shared state: 0 until a
 * method is chosen, 1 for WeChat, 2 for coins, 3 for free.
 */
package com.rallevel.knowledge.feature.live

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.entity.course.AddOrderResponse
import com.rallevel.knowledge.data.entity.course.OrderBody
import com.rallevel.knowledge.data.listener.WXPayCallback
import com.rallevel.knowledge.data.listener.WxPayInfo
import com.rallevel.knowledge.data.listener.WxPayManager
import com.rallevel.knowledge.feature.course.PaySuccessActivity
import com.rallevel.knowledge.feature.web.JSData
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.http.json.JsonParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_confirm_pay_series_live.*
import org.jetbrains.anko.startActivity

/**
 * 确认购买界面
 */
class ConfirmPayLiveActivity : WUBaseActivity() {

    /**
     * Set in initData. When it is null, id and type fall back to 0 in every request.
     */
    private var jsData: JSData? = null

    //支付方式：1 微信支付，2 金币支付，3 免费
    private var payMethod: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_pay_series_live
    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing value, or one that is not a JSData, leaves jsData null through the safe cast.
        jsData = intent.extras.getSerializable("js_data") as? JSData
        // The notice keeps its layout text unless the stored PURCHASE_NOTES string is non-empty.
        if (ObjectUtils.isNotEmpty(SPStaticUtils.getString("PURCHASE_NOTES"))) {
            mTvBuyNotice.text = SPStaticUtils.getString("PURCHASE_NOTES")
        }
    }

    override fun initViews() {
        loadOrder(jsData?.id ?: 0, jsData?.type?.toInt() ?: 0)
    }

    /**
     * 确认支付
     */
    @SuppressLint("CheckResult")
    private fun submitPayment(addOrderResponse: AddOrderResponse) {
        // The flag sent is 1 for coin payment and 2 otherwise, so WeChat orders and free orders
        // both send 2.
        UserApi
            .submitOrder(jsData?.id ?: 0, jsData?.type?.toInt() ?: 0, if (payMethod == 2) 1 else 2)
            .doOnSubscribe { showDefaultLoading() }
            .doFinally(Action { hideLoading() })
            .subscribe(Consumer { response ->
                if ((addOrderResponse.amount != 0.0) && (response?.data == null || !response.data!!.isPaid)) {
                    // Reached when the order amount is nonzero and the response has no data or is
                    // not marked paid. Each WeChat parameter is copied field by field and may be
                    // null.
                    val payInfo = response.data?.wxPayOrderResult
                    WxPayManager.pay(
                        WxPayInfo(
                            payInfo?.appId,
                            payInfo?.partnerId,
                            payInfo?.prepayId,
                            payInfo?.nonceStr,
                            payInfo?.timeStamp,
                            payInfo?.packageValue,
                            payInfo?.sign
                        )
                    ).also {
                        // The result listener is attached right after the pay call returns.
                        WXPayCallback.create().setListener(object : WXPayCallback.Listener {
                            override fun onOpen() {
                                // Waits 100 ms on the main thread before querying the order.
                                io.reactivex.Observable.timer(100L, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer<Long> {
                                        payWithCoin(response.data?.outTradeNo)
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
                } else {
                    // A zero amount, or an order the server marks as paid, skips WeChat. A coin
                    // payment reaches this branch only when the server reports it as paid.
                    startActivity<PaySuccessActivity>()
                    finish()
                }
            }, Consumer {

            }, Action {

            }, Consumer {
                addDisposable(it)
            })
    }

    /**
     * 获取订单信息
     */
    @SuppressLint("CheckResult")
    private fun loadOrder(id: Long, type: Int) {
        // Loading is shown on subscribe and is later replaced by the empty, content or error
        // state.
        UserApi
            .createOrder(id, type)
            .doOnSubscribe { showLoading() }
            .subscribe(Consumer { response ->
                if (response?.data == null) {
                    showEmpty()
                } else {
                    showContent()
                    val addOrderResponse = response.data
                    // The order's body is a JSON string, parsed here into OrderBody for the name,
                    // title and amounts.
                    val orderBody = JsonParser.fromJson(addOrderResponse?.body, OrderBody::class.java)

                    AppHelper.loadImage(
                        mIvCover, addOrderResponse?.thumb
                    )
                    mTvTitle.text = orderBody?.name
                    mTvDesc.text = orderBody?.title
                    // The description is hidden when the title is null or empty.
                    mTvDesc.visibility = if (ObjectUtils.isNotEmpty(orderBody?.title)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    // The two rows act as a radio pair. Tapping the row that is already checked
                    // does nothing; otherwise the row checks itself, unchecks the other and sets
                    // payMethod.
                    mLlWeChatPay.setOnClickListener { view ->
                        if (mCbWeChatPay.isChecked) {
                            return@setOnClickListener
                        }
                        mCbWeChatPay.isChecked = true
                        mCbCoinPay.isChecked = false
                        payMethod = 1
                    }
                    mLlWeCoinPay.setOnClickListener { view ->
                        if (mCbCoinPay.isChecked) {
                            return@setOnClickListener
                        }
                        mCbCoinPay.isChecked = true
                        mCbWeChatPay.isChecked = false
                        payMethod = 2
                    }

                    orderBody.purchaseAmount
                    mTvOriginalPrice.visibility = View.VISIBLE
                    mTvPrice.visibility = View.VISIBLE
                    // Amounts are in cents: 1990 divides to 19.9 before trimTrailingZeros formats
                    // it. The original price is drawn struck through.
                    mTvOriginalPrice.text = "¥" + AppHelper.trimTrailingZeros((orderBody.amount / 100.toDouble()).toString())
                    mTvOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    // A nonzero purchase amount shows the price and both pay options. The coin
                    // count is purchaseAmount divided by 10, so 1990.0 becomes 199.0 coins before
                    // trimming.
                    if (orderBody?.purchaseAmount != 0.0) {
                        mTvPrice.text =
                                "¥" + AppHelper.trimTrailingZeros((orderBody.purchaseAmount / 100.toDouble()).toString())
                        mTvConfirmToBuy.text = "确认购买"
                        mTvWeChatPay.text =
                                "微信支付(¥${AppHelper.trimTrailingZeros((orderBody.purchaseAmount / 100.toDouble()).toString())})"
                        mTvCoinPay.text =
                                "金币支付(${AppHelper.trimTrailingZeros((orderBody.purchaseAmount / 10).toString())}个)"
                    } else {
                        // A free order hides the pay choice and fixes payMethod at 3, so
                        // confirming works without a selection.
                        mTvPrice.text = "¥0"
                        mTvConfirmToBuy.text = "¥0确认购买"
                        mLlPayWay.visibility = View.GONE
                        payMethod = 3
                    }

                    // throttleFirst drops repeat taps within one second. payMethod 0 means neither
                    // pay row has been tapped.
                    com.jakewharton.rxbinding2.view.RxView.clicks(mTvConfirmToBuy)
                        .throttleFirst(1L, TimeUnit.SECONDS)
                        .subscribe(Consumer<Any> {
                            if (payMethod == 0) {
                                ToastUtils.showShort("请选择支付方式")
                            } else {
                                // response.data was checked non-null above, so the non-null
                                // assertion holds here.
                                submitPayment(response.data!!)
                            }
                        })
                }
            }, Consumer {
                // Any createOrder failure switches the screen to the error state.
                showError()
            }, Action {

            }, Consumer {
                addDisposable(it)
            })
    }

    /**
     * 支付后从微信返回
     */
    @SuppressLint("CheckResult")
    private fun payWithCoin(orderNo: String?) {
        // Called only from the onOpen callback, with the trade number from submitOrder. Any
        // successful response opens the success screen without inspecting its content.
        UserApi
            .queryWxOrder(
                orderNo
            )
            .doOnSubscribe { showDefaultLoading() }
            .doFinally(Action { hideLoading() })
            .subscribe(Consumer {
                startActivity<PaySuccessActivity>()
                finish()
            }, Consumer {

            }, Action {

            }, Consumer {
                // Each subscription in this class is registered through addDisposable as soon as
                // it starts.
                addDisposable(it)
            })
    }

    override fun getTitleText(): String {
        return "确认购买信息"
    }

}
