/*
 * Binds each comment record to one row of the item_user_message layout, filling the avatar image,
 * nickname, a relative creation time and the comment text.
 */
package com.rallevel.knowledge.feature.course

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CommentBean
import com.rallevel.knowledge.util.AppHelper

class UserMessageAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_user_message) {

    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        convertItem(helper, item)
    }

    protected fun convertItem(helper: BaseViewHolder, item: CommentBean) {
        AppHelper.loadAvatar(helper.getView(R.id.mIvUserAvatar), item.userAvatar)
        helper.setText(R.id.mTvUserNickName, item.userNickname)
        // The stored createdDate is shown through AppHelper.formatRelativeTime, not as stored.
        helper.setText(R.id.mTvDate, AppHelper.formatRelativeTime(item.createdDate))
        helper.setText(R.id.mTvContent, item.content)
    }
}
