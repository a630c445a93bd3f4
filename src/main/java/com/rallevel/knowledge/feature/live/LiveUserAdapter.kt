/*
 * Adapter for live room users: each Message row shows only its avatar, loaded by
 * AppHelper.loadAvatar into mIvUserAvatar.
 */
package com.rallevel.knowledge.feature.live

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.Message
import com.rallevel.knowledge.util.AppHelper

/**
 * 直播间用户adapter
 */
class LiveUserAdapter : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_live_user) {

    override fun convert(helper: BaseViewHolder, item: Message) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: Message) {
        val mIvUserAvatar = helper.getView<ImageView>(R.id.mIvUserAvatar)
        // No other Message field is bound in this row.
        AppHelper.loadAvatar(mIvUserAvatar, item.avatar)
    }
}
