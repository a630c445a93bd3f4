/*
 * Renders the live-room chat feed from a shared Message list, with one of two row layouts per
 * message. The init block registers each type with its layout, and BaseMultiItemQuickAdapter picks
 * the layout from the item's type. convert then fills the row by that same type, using styled
 * spans instead of plain text.
 */
package com.rallevel.knowledge.feature.live

import android.graphics.Color
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.Message
import com.rallevel.knowledge.util.AppHelper

class LiveChatAdapter(list: MutableList<Message>) : BaseMultiItemQuickAdapter<Message,BaseViewHolder>(list){

    /**
     * Only SYSTEM and CHAT get layouts here, and convert handles only these two types.
     */
    init {
        //系统消息
        addItemType(Message.SYSTEM, R.layout.item_live_system_message)
        //用户发言
        addItemType(Message.CHAT,R.layout.item_starting_chat)
    }

    override fun convert(helper: BaseViewHolder, item: Message) {
        when(helper.itemViewType){
            //系统消息
            Message.SYSTEM->{
                // A system row is one 14sp line: welcome text, then the username in a highlight
                // color, then the joined-room text. create() writes the spans into mTvContent.
                SpanUtils.with(helper.getView<TextView>(R.id.mTvContent))
                    .append("欢迎").setForegroundColor(Color.parseColor("#FFFFFF")).setFontSize(14,true)
                    .append("${item.username}").setForegroundColor(Color.parseColor("#9BD2E7")).setFontSize(14,true)
                    .append("进入直播间").setForegroundColor(Color.parseColor("#FFFFFF")).setFontSize(14,true)
                    .create()
            }
            //用户发言
            Message.CHAT->{
                // The mTvUserType badge's visibility hinges on whether userType is 1. When the
                // badge is shown, userType 2 gets the lecturer label and any other value the
                // assistant label.
                helper.setGone(R.id.mTvUserType,item.userType!=1)
                helper.setText(R.id.mTvUserType,if(item.userType==2)"讲师" else "助理")
                //头像
                AppHelper.loadAvatar(helper.getView(R.id.mIvAvatar),item.avatar)

                //提问   讲师/助理又发言  普通发言
                val isQuestion = item.type == "question"
                // Only a type of exactly "question" adds a tag span between the name and the text.
                // Every other chat shows the name, then the text taken from the nested message
                // field.
                if(isQuestion){
                    SpanUtils.with(helper.getView<TextView>(R.id.mTvContent))
                        .append("${item.username}：").setForegroundColor(Color.parseColor("#9BD2E7")).setFontSize(14,true)
                        .append("#提问#").setForegroundColor(Color.parseColor("#FF8788")).setFontSize(14,true)
                        .append("${item.message?.message}").setForegroundColor(Color.parseColor("#FFFFFF")).setFontSize(14,true)
                        .create()
                }else{
                    SpanUtils.with(helper.getView<TextView>(R.id.mTvContent))
                        .append("${item.username}：").setForegroundColor(Color.parseColor("#9BD2E7")).setFontSize(14,true)
                        .append("${item.message?.message}").setForegroundColor(Color.parseColor("#FFFFFF")).setFontSize(14,true)
                        .create()
                }

            }
            else->{

            }
        }
    }
}
