/*
 * Binds each CoinResponse into an item_recharge_coin row: convert hands off to bindCoin, which
 * sets the row's margins from its position, tints the RoundLinearLayout background when the item
 * is selected, and fills the coin count and price labels.
 */
package com.rallevel.knowledge.feature.mine

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.CoinResponse
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.widget.roundview.RoundLinearLayout

class RechargeCoinAdapter : BaseQuickAdapter<CoinResponse, BaseViewHolder>(R.layout.item_recharge_coin) {

    override fun convert(holder: BaseViewHolder, item: CoinResponse) {
        bindCoin(holder, item)
    }

    protected fun bindCoin(holder: BaseViewHolder, item: CoinResponse) {
        // items at positions divisible by 3 get no left margin
        if (holder.layoutPosition % 3 != 0) {
            val mRlContent = holder.getView<View>(R.id.mRlContent)
            // The cast needs mRlContent to be the item's root view, since only views placed
            // directly in the RecyclerView carry RecyclerView.LayoutParams; position 4 gives 4 % 3
            // = 1, so the row gets a 10dp left margin and a 10dp bottom margin.
            val params = mRlContent.layoutParams as RecyclerView.LayoutParams
            params.setMargins(SizeUtils.dp2px(10f), 0, 0, SizeUtils.dp2px(10f))
        } else {
            val mRlContent = holder.getView<View>(R.id.mRlContent)
            val params = mRlContent.layoutParams as RecyclerView.LayoutParams
            params.setMargins(0, 0, 0, SizeUtils.dp2px(10f))
        }
        val mRlContent = holder.getView<RoundLinearLayout>(R.id.mRlContent)
        // The colour is set on every bind, so a recycled row never keeps the previous item's
        // highlight.
        mRlContent.delegate.setBackgroundColor(ContextCompat.getColor(mContext, if (item.isSelected) R.color.answer_item_selected_color else R.color.lib_transparent))
        holder.setText(R.id.mTvCoinNum, item.coin.toString() + "云币")
        holder.setText(R.id.mTvRechargeAmount, AppHelper.trimTrailingZeros((item.price / 100).toString()) + "元")
    }
}
