/*
 * Fills each bill row with its pay date, target name and amount text.
 */
package com.rallevel.knowledge.feature.mine

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.BillResponse
import com.rallevel.knowledge.util.AppHelper

class MyBillsAdapter : BaseQuickAdapter<BillResponse, BaseViewHolder>(R.layout.item_my_bills) {
    override fun convert(helper: BaseViewHolder, item: BillResponse) {
        bindBill(helper, item)
    }

    private fun bindBill(helper: BaseViewHolder, data: BillResponse) {
        helper.setText(R.id.mTvTime, data.payDate)
        helper.setText(R.id.mTvName, data.targetName)
        // When payWayType is "30" the amount is divided by 10 and suffixed with 云币; otherwise it
        // is divided by 100 and prefixed with ¥. Both then pass through
        // AppHelper.trimTrailingZeros.
        if (StringUtils.equals(data.payWayType, "30")) {
            helper.setText(R.id.mTvAmount, "${AppHelper.trimTrailingZeros((data.amount / 10).toString())}云币")
        } else helper.setText(R.id.mTvAmount, "¥${AppHelper.trimTrailingZeros((data.amount / 100).toString())}")
    }
}
