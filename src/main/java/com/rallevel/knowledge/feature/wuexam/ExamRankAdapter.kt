/*
 * Fills leaderboard rows from UserRank items with the rank number, nickname, score and avatar. The
 * row belonging to the logged-in user gets a thin red outline with slightly rounded corners.
 */
package com.rallevel.knowledge.feature.wuexam

import android.support.v4.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.wuexam.UserRank
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.widget.roundview.RoundLinearLayout

class ExamRankAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_user_rank) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        // The adapter holds Any, so a non-UserRank item throws ClassCastException here.
        val userRank = item as UserRank
        fillRankItem(helper, userRank)
    }

    protected fun fillRankItem(helper: BaseViewHolder, rank: UserRank) {
        helper.setText(R.id.mTvRankNo, rank.rownum.toString())
        helper.setText(R.id.mTvUserName, rank.nickname)

        // toInt drops any fractional part, so the score shows as a whole number followed by 分.
        helper.setText(R.id.mTvScore, rank.score.toInt().toString() + "分")
        AppHelper.loadAvatar(helper.getView(R.id.mIvAvatar), rank.avatar)

        val llRoot = helper.getView<RoundLinearLayout>(R.id.mLlRoot)
        // 当前登录用户的排名加红色描边
        if (rank.userId != AppHelper.getUserId()) {
            // Other users' rows reset the width and radius because a recycled view may still carry
            // the outline from the current user's row.
            llRoot.delegate.setStrokeWidth(0)
            llRoot.delegate.setCornerRadius(0)
        } else {
            // The 0.5dp width and 1dp radius are converted to pixels before being applied.
            llRoot.delegate.setStrokeWidth(SizeUtils.dp2px(0.5f))
            llRoot.delegate.setStrokeColor(ContextCompat.getColor(mContext, R.color.main_txt_red_color))
            llRoot.delegate.setCornerRadius(SizeUtils.dp2px(1f))
        }

    }
}
