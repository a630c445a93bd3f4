/*
 * Shows the outcome of one exam attempt: the score against the total and pass mark, the user's
 * rank, a rank list and a pair of action buttons chosen by the exam status. The exam detail id and
 * name come from the launching intent, and every ExamApi2 call uses that id. initViews loads the
 * result with loading, empty, content and error states, while a matching message event refetches
 * it without them. Both paths feed bindResult, which redraws the whole screen from one response.
 * The retake button chains three requests, opens the answering screen and then finishes this one.
 */
package com.rallevel.knowledge.feature.wuexam

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.ExamApi2
import com.rallevel.knowledge.data.entity.wuexam.WUExamResultResponse
import com.rallevel.knowledge.feature.web.WebViewActivity
import com.rallevel.library.event.MessageEvent
import kotlinx.android.synthetic.main.activity_exam_result.*
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Locale

class ExamResultActivity : WUBaseActivity() {

    /**
     * Defaults to 0 when the intent has no wuExamDetailId extra, and that 0 is then sent with
     * every request.
     */
    private var examDetailId: Long = 0

    private var examName: String = ""

    /**
     * Created in initData and refilled by bindResult on each successful load.
     */
    private var rankAdapter: ExamRankAdapter? = null

    override fun getTitleText(): String? {
        return examName
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exam_result
    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        examDetailId = intent.getLongExtra("wuExamDetailId", 0)
        // The !! makes the name extra mandatory, so a launch without it throws here.
        examName = intent.getStringExtra("wuExamName")!!

        mRcvRank.layoutManager = LinearLayoutManager(this)
        rankAdapter = ExamRankAdapter()
        mRcvRank.adapter = rankAdapter
    }

    @SuppressLint("CheckResult")
    override fun initViews() {
        // Each subscription is passed to addDisposable through the onSubscribe callback, and
        // completion needs no handling.
        ExamApi2.getExamResult(examDetailId)
                .doOnSubscribe { showLoading() }
                .subscribe(
                        {
                            // A response with null data counts as empty rather than as an error;
                            // only a failed request shows the error state.
                            if (it.data == null) {
                                showEmpty()
                            } else {
                                showContent()
                                it.data?.let { bindResult(it) }
                            }
                        },
                        { showError() },
                        {},
                        { addDisposable(it) }
                )
    }

    @SuppressLint("CheckResult")
    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // reload the result when this event code arrives
        if (event != null && event.code == 2583) {
            // Unlike initViews, this refresh shows no loading state and ignores errors, so a
            // failed reload leaves the last bound result on screen.
            ExamApi2.getExamResult(examDetailId)
                    .subscribe(
                            {
                                it.data?.let { bindResult(it) }
                            },
                            {},
                            {},
                            { addDisposable(it) }
                    )
        }
    }

    private fun bindResult(result: WUExamResultResponse) {
        // The maximum is set before the animated value so the bar measures the score against the
        // current total: for example, 72 of 100 fills 72 percent.
        mScoreProgressBar.setMaxValue(result.totalScore.toFloat())
        mScoreProgressBar.setValueAnimated(result.score.toFloat(), 300)

        // Reaching the pass mark exactly counts as a pass, so a score of 60 with passScore 60
        // takes this branch.
        if (result.score >= result.passScore) {
            mTvResultStr.text = "考试合格"
            mTvResultStr.setTextColor(resources.getColor(R.color.answer_correct_item_stroke_color))
        } else {
            mTvResultStr.text = "考试不合格"
            mTvResultStr.setTextColor(resources.getColor(R.color.main_txt_red_color))
        }
        // toInt drops any fraction, so a score of 72.5 is shown as 72.
        mTvScore.text = result.score.toInt().toString()
        mTvTotalScore.text = "/" + result.totalScore.toInt().toString()
        mTvRank.text = "排名：" + result.rownum

        // A null rank list leaves the adapter's earlier rows in place.
        result.userRankList?.let { rankAdapter?.replaceData(it) }

        val examStatus = result.examStatus
        val paperStatus = result.paperStatus
        val examTimes = result.examTimes
        val overExamTimes = result.overExamTimes

        // Only examStatus 4, or examStatus 3 with paperStatus 3 or 4, changes the buttons. Any
        // other combination leaves their visibility, text and listeners as they were before.
        if (examStatus == 4) {
            examButton1.visibility = View.VISIBLE
            examButton2.visibility = View.GONE

            examButton1.isEnabled = false
            // The end date is formatted with the device's default locale and appended to the
            // label.
            examButton1.text = "已结束" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).run {
                TimeUtils.millis2String(result.endDate, this)
            }
        } else if (examStatus == 3 && (paperStatus == 3 || paperStatus == 4)) {
            // When examTimes is 0, only the answer button is offered.
            if (examTimes == 0) {
                //无考试，查看答案
                examButton1.visibility = View.VISIBLE
                examButton2.visibility = View.GONE

                examButton1.isEnabled = true
                examButton1.text = "查看答案"
                examButton1.setOnClickListener {
                    startActivity<WebViewActivity>(
                            "web_url" to result.answerH5Url
                            , "from_exam_result" to true)
                }
            } else {
                //有考试，有重考
                examButton1.visibility = if (result.isViewAnswer == 1) View.GONE else View.VISIBLE
                // The line above hides the retake button entirely when isViewAnswer is 1.
                examButton2.visibility = View.VISIBLE

                // With overExamTimes 0 the retake button still shows a count of 0 but cannot be
                // pressed.
                examButton1.isEnabled = if (overExamTimes == 0) false else true
                examButton2.isEnabled = true

                examButton1.text = "重考(剩余${overExamTimes}次)"
                examButton2.text = "查看答案"

                examButton1.setOnClickListener {
                    // Runs re-enter, start and fetch-paper strictly in order, each after the
                    // previous one emits. The paper and its server timestamp go to
                    // ExamAnswerActivity. Any failure only hides the loading indicator through
                    // doFinally.
                    ExamApi2.reenterExamPaper(examDetailId)
                            .flatMap { ExamApi2.startExam(examDetailId) }
                            .flatMap { ExamApi2.getExamPaper(examDetailId) }
                            .doOnSubscribe { showDefaultLoading() }
                            .doFinally { hideLoading() }
                            .subscribe(
                                    {
                                        startActivity<ExamAnswerActivity>(
                                                "exam_paper_info" to it.data,
                                                "server_time" to it.timestamp)
                                        finish()
                                    },
                                    {},
                                    {},
                                    { addDisposable(it) }
                            )
                }

                // This opens the same answer page as the single-button case, again passing
                // from_exam_result as true.
                examButton2.setOnClickListener {
                    startActivity<WebViewActivity>(
                            "web_url" to result.answerH5Url
                            , "from_exam_result" to true)
                }
            }
        }
    }

}
