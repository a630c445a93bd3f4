/*
 * Binds a question history row: each item is cast to HistoryMessage, so any other type throws
 * ClassCastException, and its badge, avatar, name, text and time are set on item_question's views.
 */
package com.rallevel.knowledge.feature.live

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.HistoryMessage
import com.rallevel.knowledge.util.AppHelper

class QuestionAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_question) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        bindQuestion(helper, item as HistoryMessage)
    }

    /**
     * 绑定提问视图
     *
     * @param helper BaseViewHolder控件工具类
     * @param item 数据实体
     */
    protected fun bindQuestion(helper: BaseViewHolder, item: HistoryMessage) {
        // The badge is hidden for userType 1; 2 shows the first label and any other value the
        // second, so userType 3 shows the second label.
        helper.setGone(R.id.mTvUserType,item.userType != 1)
        helper.setText(R.id.mTvUserType, if (item.userType == 2)"讲师" else "助理")

        AppHelper.loadAvatar(helper.getView(R.id.mIvAvatar), item.avatar)

        helper.setText(R.id.mTvUserName, item.username)
        helper.setText(R.id.mTvQuestionContent, item.message)
        // createDate is formatted with TimeUtils' default pattern.
        helper.setText(R.id.mTvTime, TimeUtils.millis2String(item.createDate))

    }

}
