/*
 * Shows the user's coin balance and a three-column grid of recharge amounts, and pays for the
 * chosen amount through WxPayManager. On start, loadWalletInfo fetches user info, draws the
 * balance, then fetches the coin config that fills the grid. Tapping a grid item records it in
 * selectedCoin, which the recharge button needs before submitRechargeOrder creates and submits an
 * order. Once the payment callback reports onOpen, payOrder queries the order and opens
 * PaySuccessActivity. A message event with code 984 re-fetches and redraws the balance.
 */
package com.rallevel.knowledge.feature.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.entity.CoinResponse
import com.rallevel.knowledge.data.listener.WXPayCallback
import com.rallevel.knowledge.data.listener.WxPayInfo
import com.rallevel.knowledge.data.listener.WxPayManager
import com.rallevel.knowledge.feature.course.PaySuccessActivity
import com.rallevel.library.event.MessageEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_my_wallet.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class MyWalletActivity : WUBaseActivity() {
    override fun hasLoadManager(): Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.activity_my_wallet
    }

    override fun getTitleText(): String {
        return "钱包"
    }

    override fun getRightText(): String? {
        return "账单"
    }

    /**
     * Created in initData, so it is null only before initData runs.
     */
    private var rechargeAdapter: RechargeCoinAdapter? = null
    /**
     * Stays null until a grid item is tapped; the recharge click handler refuses to submit while
     * it is null.
     */
    private var selectedCoin: CoinResponse? = null

    @SuppressLint("CheckResult")
    override fun initData(bundle: Bundle?) {
            // Builds the agreement tip as two spans. updateDrawState replaces the default link
            // styling with the red colour and no underline.
            SpanUtils
                .with(mTvRechargeTip)
                .append("充值即代表已同意")
                .setForegroundColor(ContextCompat.getColor(this,R.color.main_txt_black_color))
                .append("《示例学堂用户付费协议》")
                .setClickSpan(object : ClickableSpan(){
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(this@MyWalletActivity,R.color.main_txt_red_color)
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {

                    }
                })
                .create()

        rechargeAdapter = RechargeCoinAdapter()
        // Keeps single selection: every item's isSelected is cleared, then only the tapped one is
        // set. For example, tapping position 2 after position 0 unmarks 0 and marks 2. The whole
        // list is then redrawn and the item is remembered.
        rechargeAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CoinResponse
            rechargeAdapter?.data?.forEach {
               it.isSelected = false
            }
            item.isSelected = true
            rechargeAdapter?.notifyDataSetChanged()
            selectedCoin = item
        }

        mRcvCoin.layoutManager = GridLayoutManager(this,3)
        mRcvCoin.adapter = rechargeAdapter

        // throttleFirst lets through only the first click in each one-second window, so a quick
        // double tap submits one order, not two.
        RxView.clicks(mTvRecharge).throttleFirst(1,TimeUnit.SECONDS)
                .subscribe {
                    if (selectedCoin == null) {
                        ToastUtils.showShort("请选择充值的面值")
                        return@subscribe
                    }

                    submitRechargeOrder()
                }

    }

    @SuppressLint("CheckResult")
    private fun submitRechargeOrder() {
        // submitOrder runs only after createOrder emits, and it reuses the same coin id and
        // constants. A null selectedCoin id falls back to 0. The blocking loader is shown on
        // subscribe and hidden when the chain ends either way.
        UserApi.createOrder(selectedCoin?.id?.toLong()?:0,40)
                .flatMap { UserApi.submitOrder(selectedCoin?.id?.toLong()?:0,40,2) }
                .doOnSubscribe { showDefaultLoading() }
                .doFinally { hideLoading() }
                .subscribe({response ->
                    val wxPayOrderResult = response.data?.wxPayOrderResult
                    val wxPayInfo = WxPayInfo(
                        wxPayOrderResult?.appId,
                        wxPayOrderResult?.partnerId,
                        wxPayOrderResult?.prepayId,
                        wxPayOrderResult?.nonceStr,
                        wxPayOrderResult?.timeStamp,
                        wxPayOrderResult?.packageValue,
                        wxPayOrderResult?.sign
                    )
                    // The pay parameters are copied field by field from the submit response; any
                    // missing field is passed on as null.
                    WxPayManager.pay(wxPayInfo)
                    // onOpen waits 100 ms, then on the main thread queries the order by the
                    // outTradeNo from the same submit response.
                    WXPayCallback.create().setListener(object : WXPayCallback.Listener {
                        override fun onOpen() {
                            // short delay on the main thread before checking the order result
                            Observable.timer(100,TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { payOrder(response.data?.outTradeNo) }
                        }

                        override fun onClose() {
                            ToastUtils.showShort("取消支付")
                        }

                        override fun onError() {
                            ToastUtils.showShort("支付失败")
                        }
                    })
                },{},{},{addDisposable(it)})
    }

    @SuppressLint("CheckResult")
    private fun payOrder(outTradeNo: String?) {
        // Any successful emission opens PaySuccessActivity; the query's response body is not
        // inspected.
        UserApi.queryWxOrder(outTradeNo)
                .doOnSubscribe { showDefaultLoading() }
                .doFinally { hideLoading() }
                .subscribe({
                    startActivity<PaySuccessActivity>()
                },{},{},{addDisposable(it)})
    }

    @SuppressLint("CheckResult")
    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // refresh the displayed coin balance
        if (event?.code == 984) {
            UserApi.getUserInfo()
                    .subscribe({
                        // The number is drawn at 32sp and the unit at 20sp, because SpanUtils'
                        // second argument marks the size as sp.
                        SpanUtils
                                .with(mTvNum)
                                .append("${it.data?.coin}")
                                .setFontSize(32,true)
                                .append("云币")
                                .setFontSize(20,true)
                                .create()
                    },{},{},{addDisposable(it)})
        }
    }

    override fun initViews() {
        // Starts the page load; the grid stays empty until this request chain succeeds.
        loadWalletInfo()
    }

    @SuppressLint("CheckResult")
    private fun loadWalletInfo() {
        // The balance is drawn inside flatMap before the coin config is requested. If either
        // request fails, the page shows its error state, and the config is not loaded.
        UserApi.getUserInfo()
                .flatMap {
                    SpanUtils
                            .with(mTvNum)
                            .append("${it.data?.coin}")
                            .setFontSize(32,true)
                            .append("云币")
                            .setFontSize(20,true)
                            .create()
                    UserApi.getCoinConfig()
                }
                .doOnSubscribe { showLoading() }
                .subscribe({
                    showContent()
                    // A null config list leaves the adapter's current data unchanged.
                    it.data?.let { coinConfigs ->
                        rechargeAdapter?.replaceData(coinConfigs)
                    }
                },{
                    showError()
                },{},{addDisposable(it)})
    }

    override fun onTitleRightClick() {
        super.onTitleRightClick()
        // The right title text opens the bills screen.
        startActivity<MyBillsActivity>()
    }
}
