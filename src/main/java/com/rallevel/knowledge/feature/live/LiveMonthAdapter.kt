/*
 * Binds LiveMonth items to a rounded month label, colouring its background and text from the
 * item's isSelected and enable flags.
 */
package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.LiveMonth
import com.rallevel.library.widget.roundview.RoundTextView

/**
 *<pre>
 *     desc   : 直播月份适配器
 *</pre>
 */
class LiveMonthAdapter:BaseQuickAdapter<Any,BaseViewHolder>(R.layout.item_live_month){

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        bindMonth(helper!!, item as LiveMonth)
    }

    /**
     * 绑定月份数据
     */
    protected  fun bindMonth(helper: BaseViewHolder,item:LiveMonth){
        helper.setText(R.id.mTvMonth,item.month)
        val tvView=helper.getView<RoundTextView>(R.id.mTvMonth)
        tvView.delegate.setBackgroundColor(ColorUtils.getColor(if(item.isSelected) R.color.main_txt_red_color else R.color.lib_white))
        if(item.enable&&item.isSelected){
            helper.setTextColor(R.id.mTvMonth,ColorUtils.getColor(R.color.lib_white))
        }else{
            helper.setTextColor(R.id.mTvMonth,ColorUtils.getColor(if(item.enable) R.color.main_txt_black_color else R.color.divider_color_1))
        }
    }
}
