/*
 * Shows one exam question with its options and records choices directly on the question's
 * OptionBean objects. newInstance stores the question in the arguments bundle, and initData reads
 * it back and fills a non-scrolling option list. initData also installs a click handler that
 * applies single- or multiple-choice rules. After each change, the handler reports the question's
 * zero-based index to the listener given through setOnAnswerItemClickListener.
 */
package com.rallevel.knowledge.feature.wuexam

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.wuexam.ExamPaperQuestion
import com.rallevel.knowledge.data.entity.wuexam.OptionBean
import com.rallevel.library.base.fragment.BaseFragment
import kotlinx.android.synthetic.main.fragment_exam_answer.*

class ExamAnswerFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_exam_answer

    override fun initView() {

    }

    override fun initLazyView() {

    }

    // Null when the arguments lack the key or hold something that is not an ExamPaperQuestion.
    private var paperQuestion: ExamPaperQuestion? = null
    private var optionAdapter: ExamOptionAdapter? = null
    private var answerItemClickListener: AnswerItemClickListener? = null

    companion object {
        fun newInstance(paperQuestion: ExamPaperQuestion?): ExamAnswerFragment {
            val fragment = ExamAnswerFragment()
            val bundle = Bundle()
            // This key must match the one read back in initData.
            bundle.putSerializable("exam_paper_info", paperQuestion)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        paperQuestion = arguments?.getSerializable("exam_paper_info") as? ExamPaperQuestion
        optionAdapter = ExamOptionAdapter()
        // The option list's own vertical scrolling is switched off by always returning false.
        mRcvOptions.layoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mRcvOptions.adapter = optionAdapter

        mTvSubject.text = paperQuestion?.subject

        // Options are added only when the list is non-null and non-empty, which is what makes the
        // !! below hold.
        if (ObjectUtils.isNotEmpty(paperQuestion?.optionList)) {
            optionAdapter?.addData(paperQuestion?.optionList!!)
        }

        optionAdapter?.setOnItemClickListener { adapter, _, position ->
            val optionBean = adapter.getItem(position) as OptionBean
            // A missing question or type counts as 0, meaning single choice. Any other value is
            // treated as multiple choice.
            val questionType = paperQuestion?.type ?: 0
            if (questionType == 0) {
                //单选
                if (optionBean.isSelected) return@setOnItemClickListener
                // Re-clicking the selected option has already returned. Otherwise every option is
                // cleared so that only the clicked one ends up selected.
                paperQuestion?.optionList?.forEach {
                    it.isSelected = false
                }
                optionBean.isSelected = true
                // The whole list is redrawn because clearing may have changed rows other than the
                // clicked one.
                optionAdapter?.notifyDataSetChanged()
                // seq is one-based, so seq 3 reports index 2. The listener gets null if the
                // question or its seq is missing.
                answerItemClickListener?.onAnswer(paperQuestion?.seq?.minus(1)?.toInt())
            } else {
                //多选
                optionBean.isSelected = !optionBean.isSelected
                // In multiple choice the clicked option toggles and the other options keep their
                // state.
                optionAdapter?.notifyDataSetChanged()
                answerItemClickListener?.onAnswer(paperQuestion?.seq?.minus(1)?.toInt())
            }
        }
    }

    // Passing null stops answer notifications.
    fun setOnAnswerItemClickListener(answerItemClickListener: AnswerItemClickListener?) {
        this.answerItemClickListener = answerItemClickListener
    }

    interface AnswerItemClickListener {
        fun onAnswer(position: Int?)
    }
}
