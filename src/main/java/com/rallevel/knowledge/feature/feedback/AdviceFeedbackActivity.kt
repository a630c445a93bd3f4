/*
 * Runs a feedback form with a content field, a contact field, two category choices and a submit
 * button. The button is enabled from both fields' text streams. Tapping a choice stores 0 or 1 in
 * choiceType and recolors both choice views. submit sends the category and both texts, then opens
 * SuccessActivity and closes this screen when the response code is 1.
 */
package com.rallevel.knowledge.feature.feedback

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.blankj.utilcode.util.ObjectUtils
import com.jakewharton.rxbinding2.widget.textChanges
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.MineApi
import com.rallevel.knowledge.feature.mine.SuccessActivity
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_advice_feedback.*
import org.jetbrains.anko.startActivity

class AdviceFeedbackActivity : WUBaseActivity() {
    /**
     * Stays 0 until a choice is tapped, so an untouched form is sent as "advice"; the choice views
     * keep their layout colors until the first tap.
     */
    private var choiceType: Int = 0

    override fun onTitleRightClick() {
        super.onTitleRightClick()

    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {

        // RxBinding's textChanges emits the current text on subscription, so combineLatest sets
        // the button state at once, for example false when both fields start empty.
        Observable.combineLatest(
            mEtContent.textChanges(),
            mEtContactType.textChanges(), InputNotEmptyCombiner
        )
            .subscribe { mBtnSubmit.isEnabled = it }


        mFuncAdviceChoice.setOnClickListener { setChoice(0) }
        mBugProblemChoice.setOnClickListener { setChoice(1) }
        mBtnSubmit.setOnClickListener { submit() }

    }

    // The same request and success page as HelpFeedbackActivity.
    @SuppressLint("CheckResult")
    private fun submit() {
        // Any choiceType other than 0 maps to "feedback"; both texts are trimmed before sending.
        MineApi.submitFeedback(if (choiceType == 0) "advice" else "feedback", mEtContent.text.toString().trim(), mEtContactType.text.toString().trim())
                .subscribe({
                    // Only code 1 counts as success. Other codes and errors leave the screen as it
                    // is, and the last lambda hands the subscription to addDisposable.
                    if (it.code == 1) {
                        startActivity<SuccessActivity>("title" to "帮助与反馈", "content" to "提交成功")
                        finish()
                    }
                }, {}, {}, { addDisposable(it) })
    }

    /**
     * Index 0 highlights the first choice and 1 the second; any other value would gray both views
     * while submit still sends "feedback".
     */
    private fun setChoice(i: Int) {
        choiceType = i
        mFuncAdviceChoice.setTextColor(
            ContextCompat.getColor(
                this, if (choiceType == 0) R.color.main_txt_red_color
                else R.color.second_txt_black_color
            )
        )
        mBugProblemChoice.setTextColor(
            ContextCompat.getColor(
                this, if (choiceType == 1) R.color.main_txt_red_color
                else R.color.second_txt_black_color
            )
        )
        // The stroke follows the same rule as the text colors above, so text and border change
        // together.
        mFuncAdviceChoice.delegate.run {
            setStrokeColor(
                ContextCompat.getColor(
                    this@AdviceFeedbackActivity,
                    if (choiceType == 0) R.color.main_txt_red_color
                    else R.color.second_txt_black_color
                )
            )
        }
        mBugProblemChoice.delegate.run {
            setStrokeColor(
                ContextCompat.getColor(
                    this@AdviceFeedbackActivity,
                    if (choiceType == 1) R.color.main_txt_red_color
                    else R.color.second_txt_black_color
                )
            )
        }

    }

    // Submit is enabled only when both input fields contain text
    private object InputNotEmptyCombiner : BiFunction<CharSequence, CharSequence, Boolean> {
        /**
         * Only checks for non-zero length, so a field holding only spaces still enables submit.
         */
        override fun apply(t1: CharSequence, t2: CharSequence): Boolean = ObjectUtils.isNotEmpty(t1) && ObjectUtils.isNotEmpty(t2)
    }

    override fun initViews() {
    }

    override fun getLayoutId(): Int = R.layout.activity_advice_feedback
}
