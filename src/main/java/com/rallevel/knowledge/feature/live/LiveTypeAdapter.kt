/*
 * RecyclerView adapter that shows each LiveTypeBean as a rounded label: convert hands the row to
 * bindItem, which sets the type name and colours the outline and text according to isSelected.
 */
package com.rallevel.knowledge.feature.live

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.LiveTypeBean
import com.rallevel.library.widget.roundview.RoundTextView

class LiveTypeAdapter : BaseQuickAdapter<LiveTypeBean, BaseViewHolder>(R.layout.item_live_type) {

    override fun convert(helper: BaseViewHolder, item: LiveTypeBean) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: LiveTypeBean) {
        val mTvTypeName = helper.getView<RoundTextView>(R.id.mTvTypeName)
        mTvTypeName.text = item.typeName

        // Selected rows get the red main colour on both stroke and text, all others the black
        // secondary colour, so flipping isSelected and refreshing that row swaps its look.
        if (item.isSelected) {
            mTvTypeName.delegate.setStrokeColor(ContextCompat.getColor(mContext, R.color.main_txt_red_color))
            mTvTypeName.setTextColor(ContextCompat.getColor(mContext, R.color.main_txt_red_color))
        } else {
            mTvTypeName.delegate.setStrokeColor(ContextCompat.getColor(mContext, R.color.second_txt_black_color))
            mTvTypeName.setTextColor(ContextCompat.getColor(mContext, R.color.second_txt_black_color))
        }
    }
}
