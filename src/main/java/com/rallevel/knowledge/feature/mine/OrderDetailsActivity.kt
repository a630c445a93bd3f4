/*
 * Shows one bought order: the order passed in the intent drives a request for its detail, and that
 * detail's target type picks one of two live queries. The query result fills a non-scrolling list
 * of linked lives, and then the order fields are rendered. Loading, empty, error and content
 * states come from the base activity. The item click listener is set in renderOrder, so it exists
 * only after a successful load has created the adapter.
 */
package com.rallevel.knowledge.feature.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.live.LivePlayResponse
import com.rallevel.knowledge.data.entity.live.LiveResponse
import com.rallevel.knowledge.data.entity.minemodule.OrderDetailsResponse
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.feature.live.LiveAdapter
import com.rallevel.knowledge.feature.live.PCLivePlayActivity
import com.rallevel.knowledge.feature.live.PhoneLiveNoticeActivity
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderBean
import com.rallevel.knowledge.util.AppHelper
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.activity_order_details.*
import org.jetbrains.anko.startActivity

class OrderDetailsActivity : WUBaseActivity() {


    override fun getLayoutId(): Int = R.layout.activity_order_details

    override fun hasLoadManager(): Boolean = true

    private var liveAdapter: OrderLinkAdapter? = null
    private var boughtOrder: BoughtOrderBean? = null
    private var orderDetail: OrderDetailsResponse? = null

    override fun initData(data: Bundle?) {
        // Null when the extra is absent or is not a BoughtOrderBean; loadLinkedLives then requests
        // order id 0 with target type 0.
        boughtOrder = intent.extras.getSerializable("live_order_info") as? BoughtOrderBean
    }

    override fun initViews() {
        loadLinkedLives()
    }

    @SuppressLint("CheckResult")
    private fun loadLinkedLives() {
        // Two requests run in sequence. The order detail is stored in orderDetail as a side
        // effect, and its targetType and targetId then choose and feed the live query whose
        // response reaches the subscriber.
        UserApi.getOrderDetail(boughtOrder?.id ?: 0, boughtOrder?.targetType?.toInt() ?: 0)
                .flatMap(Function {
                    orderDetail = it.data
                    // Target type 22 routes to the notice query; any other value, including a null
                    // detail, routes to queryLivePlay.
                    io.reactivex.Observable.just(orderDetail?.targetType == 22)
                })
                .flatMap(Function {
                    val isMsg = it
                    // A missing targetId becomes 0, which is still sent to whichever query was
                    // chosen.
                    val liveId = orderDetail?.targetId?.toLong() ?: 0L
                    if (isMsg) LiveApi.queryLiveByNotice(liveId) else LiveApi.queryLivePlay(liveId)
                })
                .doOnSubscribe(Consumer<Disposable> {
                    showLoading()
                })
                .subscribe(Consumer<BaseResponse<out Any>> { response ->
                    mRcvLinkLive.layoutManager = object : LinearLayoutManager(this) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                    mRcvLinkLive.setPadding(0, 0, 0, SizeUtils.dp2px(10f))
                    // With clipToPadding off, rows can draw into the 10dp bottom padding instead
                    // of being cut at it.
                    mRcvLinkLive.clipToPadding = false
                    liveAdapter = OrderLinkAdapter()
                    mRcvLinkLive.adapter = liveAdapter
                    // The notice query yields a list that is used as is. queryLivePlay yields one
                    // LivePlayResponse, which is copied into a single-row list. Any other data
                    // type leaves the adapter empty.
                    if (response.data is List<*>) {
                        liveAdapter?.setNewData(response.data as? MutableList<LiveResponse>)
                    } else if (response.data is LivePlayResponse) {
                        // 将直播播放信息转换为列表条目
                        val liveResponse = LiveResponse().apply {
                            id = (response.data as LivePlayResponse).liveId ?: 0L
                            name = (response.data as LivePlayResponse).title
                            start = (response.data as LivePlayResponse).start
                            logoFileUrl = (response.data as LivePlayResponse).logoFileUrl
                            // A null liveType or mode becomes 0. Such a row hides the mIvPwdRoom
                            // image in the adapter and does nothing when tapped in renderOrder.
                            liveType = (response.data as LivePlayResponse).liveType?.toInt() ?: 0
                            status = (response.data as LivePlayResponse).status
                            mode = (response.data as LivePlayResponse).mode?.toInt() ?: 0
                        }
                        liveAdapter?.setNewData(mutableListOf(liveResponse))
                    }
                    // The empty state is chosen only when the detail was null; in that case any
                    // lives already set in the adapter are not shown as content.
                    if (orderDetail == null) showEmpty() else {
                        showContent()
                        renderOrder(orderDetail!!)
                    }
                },
                        Consumer<Throwable> {
                            // A failure in either request shows the error state instead of the
                            // order.
                            showError()
                        },
                        Action { },
                        Consumer<Disposable> {
                            // The subscription is handed to the base activity through
                            // addDisposable.
                            addDisposable(it)
                        }
                )

    }

    private fun renderOrder(detail: OrderDetailsResponse) {
        AppHelper.loadImage(mIvCover, detail.thumb)
        mTvTitle.text = detail.title
        // A null amount stays null through the safe call and is turned into the text "null" before
        // trimTrailingZeros sees it.
        mTvOriginalPrice.text = "¥${AppHelper.trimTrailingZeros((detail.originalAmount?.div(100)).toString())}"
        mTvDiscountPrice.text = "¥${AppHelper.trimTrailingZeros((detail.amount?.div(100)).toString())}"
        mTvOrderNo.text = "订单编号：${detail.outTradeNo}"
        mTvCreateTime.text = "创建时间：${TimeUtils.millis2String((detail.createdDate
                ?: 0L))}"
        mTvPayTime.text = "付款时间：${TimeUtils.millis2String((detail.payDate
                ?: 0L))}"
        /* 支付方式：1--微信 2--微信服务号 20--苹果 30--云币 其他--免费 */
        val payPrice = "¥${AppHelper.trimTrailingZeros((detail.amount?.div(100)).toString())}"
        // Used only for pay way "30", where the amount is divided by 10 rather than 100 and shown
        // with the 云币 suffix instead of ¥.
        val cloundPrice = AppHelper.trimTrailingZeros((detail.amount?.div(10)).toString())
        var price: String
        var priceRmb: String
        var payType: String
        // Every branch gives price and priceRmb the same text. An unrecognised or null pay way is
        // labelled 免费 but still shows the ¥ amount.
        when ((detail.payWayType)) {
        "1" -> {
            price = payPrice;priceRmb = payPrice; payType = "微信"
        }
        "2" -> {
            price = payPrice;priceRmb = payPrice; payType = "微信服务号"
        }
        "20" -> {
                price = payPrice;priceRmb = payPrice; payType = "苹果"
            }
            "30" -> {
                price = "${cloundPrice}云币";priceRmb = "${cloundPrice}云币";
                payType = "云币"
            }
            else -> {
                price = payPrice;priceRmb = payPrice;
                payType = "免费"
            }
        }
        mTvPayPrice.text = price
        mTvRealPayPrice.text = priceRmb
        mTvPayType.text = payType
        // Tapping a row whose mode is neither 1 nor 2 does nothing.
        liveAdapter?.setOnItemClickListener { adapter, view, position ->
            val liveResponse = adapter.getItem(position) as LiveResponse
            when (liveResponse.mode) {
                1 -> { // PC直播
                    startActivity<PCLivePlayActivity>("live_id" to liveResponse.id)
                }
                2 -> { // 手机直播
                    // A phone live with status 1 opens the same player as a PC live; any other
                    // status opens the notice screen.
                    if (liveResponse.status == 1) {
                        startActivity<PCLivePlayActivity>("live_id" to liveResponse.id)
                    } else {
                        startActivity<PhoneLiveNoticeActivity>("live_id" to liveResponse.id)
                    }
                }
            }
        }

    }

    override fun getTitleText(): String {
        return "订单详情"
    }


}
