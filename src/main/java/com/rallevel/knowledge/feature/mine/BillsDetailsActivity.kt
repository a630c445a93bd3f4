/*
 * Shows one bill taken from the intent extra "bill_info": initData fills the trade number, date
 * and target name, formats the amount by pay-way type, then turns pay-way and transaction codes
 * into labels.
 */
package com.rallevel.knowledge.feature.mine

import android.os.Bundle
import com.blankj.utilcode.util.StringUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.BillResponse
import com.rallevel.knowledge.util.AppHelper
import kotlinx.android.synthetic.main.activity_bills_details.*

class BillsDetailsActivity : WUBaseActivity() {

    private var bill: BillResponse? = null

    override fun getTitleText(): String?
        = "账单详情"

    override fun getLayoutId(): Int
        = R.layout.activity_bills_details

    override fun initData(bundle: Bundle?) {
        // The as? cast yields null when the extra is absent or not a BillResponse, so every view
        // below receives null text.
        bill = intent.getSerializableExtra("bill_info") as? BillResponse

        mTvTradeNo.text =bill?.outTradeNo
        mTvPayDate.text =bill?.payDate
        mTvTradeDesc.text =bill?.targetName
        //payWayType 30：点券购买，金额以云币显示
        if(StringUtils.equals(bill?.payWayType,"30")){
            // Code 30 shows the amount in cloud coins (÷10); otherwise yuan (÷100), as the bill list
            // does.
            mTvTip.text ="${AppHelper.trimTrailingZeros((bill?.amount?.div(10).toString()))}云币"
        }else{
            // Other pay-way types show the amount divided by 100, as yuan with a ¥ prefix.
            mTvTip.text ="\u00A5${AppHelper.trimTrailingZeros((bill?.amount?.div(100).toString()))}"
        }
        // There is no else branch, so an unlisted code leaves mTvTradeWay showing whatever the
        // layout set.
        when(bill?.payWayType){
            "1" -> mTvTradeWay.text ="微信"
            "2" -> mTvTradeWay.text ="微信服务号"
            "30" -> mTvTradeWay.text ="点券购买"
            "20" -> mTvTradeWay.text ="苹果"
        }
        // Unlisted transactionType values likewise leave mTvTitle unchanged.
        when(bill?.transactionType){
            "10" -> mTvTitle.text ="消费"
            "20" -> mTvTitle.text ="充值"
            "30" -> mTvTitle.text ="系统赠送"
            "40" -> mTvTitle.text ="红包"
        }

    }

    override fun initListener() {}

}
