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
     * These keys must match the item type each Message reports, or rows fall through to the empty
     * else branch.
     */
    init {
        //系统消息
        addItemType(0, R.layout.item_live_system_message)
        //用户发言
        addItemType(1,R.layout.item_starting_chat)
    }

    override fun convert(helper: BaseViewHolder, item: Message) {
        when(helper.itemViewType){
            //系统消息
            0->{
                // Only the username segment gets its own colour; the welcome text around it stays
                // white.
                val spanUtils = SpanUtils.a(helper.getView<TextView>(R.id.mTvContent))
                    .a("欢迎").a(Color.parseColor("#FFFFFF")).a(14,true)
                    .a("${item.username}").a(Color.parseColor("#9BD2E7")).a(14,true)
                    .a("进入直播间").a(Color.parseColor("#FFFFFF")).a(14,true)
                    .c()
            }
            //用户发言
            1->{
                // userType 1 hides the role tag; 2 shows "讲师" and any other value shows "助理".
                helper.setGone(R.id.mTvUserType,item.userType!=1)
                helper.setText(R.id.mTvUserType,if(item.userType==2)"讲师" else "助理")
                //头像
                AppHelper.loadAvatar(helper.getView(R.id.mIvAvatar),item.avatar)

                //提问   讲师/助理又发言  普通发言
                val isQuestion = item.type == "question"
                // Questions differ from normal messages only by the "#提问#" marker, in its own
                // colour, between the name and the text.
                if(isQuestion){
                    val spanUtils = SpanUtils.a(helper.getView<TextView>(R.id.mTvContent))
                        .a("${item.username}：").a(Color.parseColor("#9BD2E7")).a(14,true)
                        .a("#提问#").a(Color.parseColor("#FF8788")).a(14,true)
                        .a("${item.message?.message}").a(Color.parseColor("#FFFFFF")).a(14,true)
                        .c()
                }else{
                    val spanUtils = SpanUtils.a(helper.getView<TextView>(R.id.mTvContent))
                        .a("${item.username}：").a(Color.parseColor("#9BD2E7")).a(14,true)
                        .a("${item.message?.message}").a(Color.parseColor("#FFFFFF")).a(14,true)
                        .c()
                }

            }
            else->{

            }
        }
    }
}
