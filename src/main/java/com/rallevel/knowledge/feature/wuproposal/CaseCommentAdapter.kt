/*
 * Binds each CommentBean to an item_case_comment row: avatar, nickname, relative creation time,
 * content and a reply count. Taps on the content and on the reply count are registered as child
 * clicks, so the owning screen handles them through the adapter's child-click listener.
 */
package com.rallevel.knowledge.feature.wuproposal

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.CommentBean
import com.rallevel.knowledge.util.AppHelper

class CaseCommentAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_case_comment) {
    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        convertComment(helper, item)
    }

    /**
     * 案例评论详情
     */
    protected fun convertComment(helper: BaseViewHolder, item: CommentBean) {
        AppHelper.loadAvatar(helper.getView(R.id.mIvUserAvatar), item.userAvatar)
        helper.setText(R.id.mTvUserName, item.userNickname)
        helper.setText(R.id.mTvReplyNum, item.commentCount.toString() + "回复")
        // The text is set even for a zero count, for example "0回复", but the view is hidden
        // whenever commentCount is 0.
        helper.setVisible(R.id.mTvReplyNum, item.commentCount != 0L)
        helper.setText(R.id.mTvCommentTime, AppHelper.formatRelativeTime(item.createdDate))
        helper.setText(R.id.mTvCommentContent, item.content)
        helper.addOnClickListener(R.id.mTvCommentContent)
                .addOnClickListener(R.id.mTvReplyNum)
    }
}
