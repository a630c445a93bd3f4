package com.rallevel.knowledge.feature.live

import android.graphics.Color
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.Message
import com.rallevel.knowledge.util.AppHelper

class StartingChatAdapter: BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_starting_chat) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        // Every item must be a Message, or this cast throws ClassCastException.
        bindMessage(helper, item as Message)
    }

    /**
     * 绑定消息视图
     *
     * @param helper BaseViewHolder控件工具类
     * @param item 数据实体
     */
    protected fun bindMessage(helper: BaseViewHolder, item: Message) {
        helper.setGone(R.id.mTvUserType,item.userType != 1)
        helper.setText(R.id.mTvUserType, if (item.userType == 2)"讲师" else "助理")
        AppHelper.loadAvatar(helper.getView(R.id.mIvAvatar), item.avatar)
        // A "question" message gets an extra "#提问#" segment in #FF8788 between the name and the
        // text. In both branches the name is #9BD2E7 and the text is #FFFFFF.
        if (item.type == "question"){
            SpanUtils.a(helper.getView(R.id.mTvContent)).a(item.username + "：").a(Color.parseColor(
                    "#9BD2E7")).a(14, true).a("#提问#").a(Color.parseColor("#FF8788")).a(14, true).a(item.message.toString()).a(Color.parseColor(
                    "#FFFFFF")).a(14, true).c()
        }else{
            SpanUtils.a(helper.getView(R.id.mTvContent)).a(item.username + "：").a(Color.parseColor(
                    "#9BD2E7")).a(14, true).a(item.message.toString()).a(Color.parseColor(
                    "#FFFFFF")).a(14, true).c()
        }

    }
}
