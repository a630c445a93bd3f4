/*
 * Fills each item_case_recommend row from a RecommendBean. The cover image goes through
 * AppHelper's loader, the name becomes the title, and the duration is turned into display text by
 * DurationFormatter.
 */
package com.rallevel.knowledge.feature.wuproposal

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.wuproposal.RecommendBean
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.player.utils.DurationFormatter

class CaseRecommendAdapter :
        BaseQuickAdapter<RecommendBean, BaseViewHolder>(R.layout.item_case_recommend) {
    override fun convert(helper: BaseViewHolder, item: RecommendBean) {
        convertRecommend(helper, item);
    }

    protected fun convertRecommend(helper: BaseViewHolder, item: RecommendBean) {
        // The view is fetched as an ImageView so that it can be handed to
        // AppHelper.loadImageWithLogo2.
        val mIvCaseCover = helper.getView<ImageView>(R.id.mIvCaseCover)
        AppHelper.loadImageWithLogo2(mIvCaseCover, item.coverUrl)
        helper.setText(R.id.mTvCaseTitle, item.name)
        helper.setText(R.id.mTvCaseTime, DurationFormatter.formatDuration(item.duration))
    }
}
