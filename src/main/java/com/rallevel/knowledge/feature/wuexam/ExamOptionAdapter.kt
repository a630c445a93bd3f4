/*
 * Binds each exam option to a row: a letter from its list position, its name, and a background and
 * letter color chosen by its isSelected flag.
 */
package com.rallevel.knowledge.feature.wuexam

import android.support.v4.content.ContextCompat
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.wuexam.OptionBean

class ExamOptionAdapter : BaseQuickAdapter<OptionBean, BaseViewHolder>(R.layout.item_exam_option) {

    override fun convert(helper: BaseViewHolder, item: OptionBean) {
        // 选项字母按列表位置排列：A、B、C…
        val position = helper.adapterPosition - headerLayoutCount
        // 'A' + position adds to the char code, e.g. position 2 gives 'C'; subtracting
        // headerLayoutCount first keeps a header from moving the first option off 'A'.
        helper.setText(R.id.mTvOptionNo, ('A' + position).toString())
        helper.setText(R.id.mTvOptionName, item.name)
        //选中状态
        helper.getView<View>(R.id.mLlOption).setBackgroundResource(
                if (item.isSelected) R.drawable.answer_selected_item_bg_shape else R.drawable.combined_training_bg_shape)
        helper.setTextColor(R.id.mTvOptionNo, ContextCompat.getColor(mContext,
                if (item.isSelected) R.color.main_txt_red_color else R.color.fourth_txt_black_color))
    }
}
