/*
 * Draws each exam question as a numbered cell in the answer sheet. The cell is coloured by whether
 * the question has been answered. convert casts the untyped item and passes it to fillSheetItem,
 * which sets the number and both colours.
 */
package com.rallevel.knowledge.feature.wuexam

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.wuexam.ExamPaperQuestion
import com.rallevel.library.widget.roundview.RoundTextView

class AnswerSheetAdapter :
        BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_answer_sheet) {

    /**
     * 渲染列表数据
     */
    override fun convert(helper: BaseViewHolder, item: Any) {
        // The adapter holds Any, so an item that is not an ExamPaperQuestion throws
        // ClassCastException here.
        val paperInfo = item as ExamPaperQuestion
        fillSheetItem(helper, paperInfo)
    }


    protected fun fillSheetItem(helper: BaseViewHolder, item: ExamPaperQuestion) {
        val tvAnswerSheetNo = helper.getView<RoundTextView>(R.id.mAnswerSheetNo)
        tvAnswerSheetNo.text = item.seq.toString()

        //答题状态
        var color = if (item.answered) R.color.main_txt_red_color else R.color.white
        // Answered questions get a red fill with white text. Unanswered ones get a white fill with
        // dark text, so the number stays readable on either background.
        tvAnswerSheetNo.delegate.setBackgroundColor(ContextCompat.getColor(mContext, color))

        // The same variable is reused with the condition inverted, so the text colour always
        // contrasts with the fill chosen above.
        color = if (!item.answered) R.color.fourth_txt_black_color else R.color.white
        tvAnswerSheetNo.setTextColor(ContextCompat.getColor(mContext, color))
    }
}
