package com.rallevel.knowledge.feature.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.LiveResponse

/**
 * Items are typed Any, but convert casts each one to LiveResponse, so any other item type throws
 * ClassCastException.
 */
class OrderLinkAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_order_link_live) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        bindLiveItem(helper, item as LiveResponse)
    }

    protected fun bindLiveItem(holder: BaseViewHolder, data: LiveResponse) {

    }

}
