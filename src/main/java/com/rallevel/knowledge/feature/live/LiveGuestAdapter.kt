/*
 * Binds each Guest row: the name after a fixed prefix, the summary, and the avatar.
 */
package com.rallevel.knowledge.feature.live

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.Guest
import com.rallevel.knowledge.util.AppHelper

class LiveGuestAdapter(list:MutableList<Guest>) : BaseQuickAdapter<Guest,BaseViewHolder>(R.layout.item_live_guest,list){
    override fun convert(helper: BaseViewHolder, item: Guest) {
        // Every row gets the same setGone(true) call, so mLlGuest's visibility never varies by
        // guest.
        helper.setGone(R.id.mLlGuest,true)
        helper.setText(R.id.mTvLiveGuest,"直播嘉宾：${item.name}")
        helper.setText(R.id.mTvLiveGuestDesc,item.summary)
        AppHelper.loadAvatar(helper.getView(R.id.mIvGueseAvatar),item.avatarUrl)
    }
}
