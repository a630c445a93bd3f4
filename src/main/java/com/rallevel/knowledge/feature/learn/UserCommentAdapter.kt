/*
 * Binds each row of a user comment list. The untyped convert casts the item to UserCommentBean and
 * hands it to convertItem, which fills the name, text and date, shows the score on a StarBar and
 * loads the avatar.
 */
package com.rallevel.knowledge.feature.learn

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.learn.UserCommentBean
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.widget.StarBar

class UserCommentAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_user_comment) {

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        // Every item must be non-null and a UserCommentBean, or this line throws.
        convertItem(helper!!, item as UserCommentBean)
    }

    protected fun convertItem(holder: BaseViewHolder, data: UserCommentBean) {
        with(data) {
            holder.setText(R.id.tv_user_name, nickname)
            holder.setText(R.id.tv_comment, content)
            holder.setText(R.id.tv_date, createTime)
            // Marking is turned off and whole stars are forced before setStarMark, so users cannot
            // change the shown score.
            holder.getView<StarBar>(R.id.mStarBar).canMark = false
            holder.getView<StarBar>(R.id.mStarBar).integerMark = true
            holder.getView<StarBar>(R.id.mStarBar).setStarMark(score)

            //load avatar
            AppHelper.loadAvatar(holder.getView(R.id.mIvUserAvatar), avatar)
        }
    }
}
