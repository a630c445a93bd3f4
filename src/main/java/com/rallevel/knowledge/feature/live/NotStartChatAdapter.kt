/*
 * Binds a list of Message items to two row layouts, system and chat, which the init block
 * registers by item type. convert passes each row to convertMessage, which fills that layout's
 * views from the message's user type, name, avatar and text.
 */
package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.Message
import com.rallevel.knowledge.util.AppHelper

class NotStartChatAdapter(list: MutableList<Message>) : BaseMultiItemQuickAdapter<Message, BaseViewHolder>(list) {
    init {
        addItemType(Message.SYSTEM, R.layout.item_system_message)
        addItemType(Message.CHAT, R.layout.item_chat_message)
    }

    override fun convert(helper: BaseViewHolder, item: Message) {
        convertMessage(helper, item)
    }

    /**
     * 处理普通消息、问答消息
     */
    protected fun convertMessage(helper: BaseViewHolder, item: Message) {
        when (helper.itemViewType) {
            Message.SYSTEM -> {
                var role = ""
                // userType 2 adds the prefix 讲师- and 3 adds 助理-; any other value leaves the name
                // bare. For example, userType 3 with username A gives 助理-A进入直播间.
                if (item.userType == 2) {
                    role = "讲师-"
                } else if (item.userType == 3) {
                    role = "助理-"
                }
                helper.setText(R.id.mTvSystemMsg, "$role${item.username}进入直播间")
            }
            Message.CHAT -> {
                // The badge is visible for every userType except 1. The next line labels type 2 as
                // 讲师 and every other visible type as 助理.
                helper.setGone(R.id.mTvUserType, item.userType != 1)
                helper.setText(R.id.mTvUserType, if (item.userType == 2) "讲师" else "助理")
                AppHelper.loadAvatar(helper.getView(R.id.mIvAvatar), item.avatar)
                helper.setText(R.id.mTvUserName, item.username)
                // Question rows get the 提问： prefix. If item.message is null, string concatenation
                // makes such a row read 提问：null, while other rows pass null directly to setText.
                if (StringUtils.equals(item.type, "question")) {
                    helper.setText(R.id.mTvMessage, "提问：" + item.message?.message)
                } else {
                    helper.setText(R.id.mTvMessage, item.message?.message)
                }
            }
        }
    }
}
