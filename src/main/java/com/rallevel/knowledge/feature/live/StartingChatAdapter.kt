/*
 * Binds a live chat row: each item is cast to Message, the user-type badge and avatar are set, and
 * mTvContent is built as one styled text made of a username prefix, an optional question marker
 * and the message body, each with its own colour at 14 dp.
 */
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
        bindMessage(helper, item as Message)
    }

    /**
     * 绑定消息视图
     *
     * @param helper BaseViewHolder控件工具类
     * @param item 数据实体
     */
    protected fun bindMessage(helper: BaseViewHolder, item: Message) {
        // Same badge rule as the question list: 1 hides it, 2 gives the first label and any other
        // value the second.
        helper.setGone(R.id.mTvUserType,item.userType != 1)
        helper.setText(R.id.mTvUserType, if (item.userType == 2)"讲师" else "助理")
        AppHelper.loadAvatar(helper.getView(R.id.mIvAvatar), item.avatar)
        // Only an exact "question" type inserts the marker between the name and the body; any
        // other type omits it.
        if (item.type == "question"){
            SpanUtils.with(helper.getView(R.id.mTvContent)).append(item.username + "：").setForegroundColor(Color.parseColor(
                    "#9BD2E7")).setFontSize(14, true).append("#提问#").setForegroundColor(Color.parseColor("#FF8788")).setFontSize(14, true).append(item.message.toString()).setForegroundColor(Color.parseColor(
                    "#FFFFFF")).setFontSize(14, true).create()
        }else{
            // Same name and body styling as above, without the marker.
            SpanUtils.with(helper.getView(R.id.mTvContent)).append(item.username + "：").setForegroundColor(Color.parseColor(
                    "#9BD2E7")).setFontSize(14, true).append(item.message.toString()).setForegroundColor(Color.parseColor(
                    "#FFFFFF")).setFontSize(14, true).create()
        }

    }
}
