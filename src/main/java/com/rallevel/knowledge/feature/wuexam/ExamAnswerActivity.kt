/*
 * Runs one exam session from a paper passed in the intent. Each question is a fragment page in a
 * ViewPager, with an answer sheet overlay for jumping between questions and finishing. Answers
 * live on the question objects: fragments report option clicks through onAnswer, which recomputes
 * `answered`. Saving the current question (Next, or opening the sheet) and the final submission
 * both read the selected options back as comma-joined id strings. Depending on durationType, a
 * one-second interval or a CountDownTimer drives the time label and calls submitExam when time
 * runs out. onDestroy stops both timers.
 */
package com.rallevel.knowledge.feature.wuexam

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.ExamApi2
import com.rallevel.knowledge.data.entity.learn.TaskEvent
import com.rallevel.knowledge.data.entity.wuexam.ExamPaperQuestion
import com.rallevel.knowledge.data.entity.wuexam.WUExamPaperResponse
import com.rallevel.knowledge.widget.AnswerSheetView
import com.rallevel.knowledge.widget.dialog.CustomDialog
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.base.fragment.BaseFragment
import com.rallevel.player.utils.DurationFormatter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_exam_answer.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

/**
 * Each ExamAnswerFragment gets this activity as its AnswerItemClickListener, so answer clicks
 * reach onAnswer.
 */
class ExamAnswerActivity : WUBaseActivity(), ExamAnswerFragment.AnswerItemClickListener {

    private var examDetailId: Long = 0L

    /**
     * Sent inside the TaskEvent posted after a successful final submission.
     */
    private var stageId: Long = 0L

    private var answerAdapter: AnswerItemAdapter? = null

    private var examPaper: WUExamPaperResponse? = null

    private var unfinishedDialog: CustomDialog? = null

    private var submitConfirmDialog: CustomDialog? = null

    private var timeUpDialog: CustomDialog? = null

    private var timerDisposable: Disposable? = null

    private var countdownDisposable: Disposable? = null

    /**
     * Server clock in milliseconds when the exam opened, read from the intent and 0 if absent;
     * both timer modes measure time from it instead of the device clock.
     */
    private var serverTime: Long = 0L

    /**
     * Rebuilt from scratch on every submitExam call, so it always reflects the options selected at
     * that moment.
     */
    private var answerArray: JSONArray? = null

    /**
     * Only set for durationType 0 or 1; for other types it keeps its previous value, which starts
     * at 0.
     */
    private var endTime: Long = 0L

    /**
     * Created only for durationType 1 and cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun initData(bundle: Bundle?) {
        // The cast yields null if the extra is missing or of another type, and initViews then
        // binds nothing.
        examPaper = intent.getSerializableExtra("exam_paper_info") as? WUExamPaperResponse
        serverTime = intent.getLongExtra("server_time", 0)
        BarUtils.setStatusBarColor(mFakeStatusBar, Color.WHITE)
        examDetailId = intent.getLongExtra("wuExamDetailId", 0L)
        stageId = intent.getLongExtra("stageId", 0)
        unfinishedDialog = CustomDialog(this)
                .setTexts("温馨提示", "你还有题目未做完，确定交卷吗？", "确定", "取消")
                .setListener(object : CustomDialog.PositiveClickListener {
                    override fun onPositiveClick() {
                        mViewAnswerSheet.show()
                    }
                })
        timeUpDialog = CustomDialog(this)
                .setTexts("温馨提示", "考试时间已到，系统将自动交卷！", "确定", null)
                .setListener(object : CustomDialog.PositiveClickListener {
                    override fun onPositiveClick() {
                    }
                })
    }

    /**
     * initData must already have filled examPaper. bindAnswerSheet runs first so the sheet already
     * holds the question list when the pager is built.
     */
    override fun initViews() {
        examPaper?.let {
            bindAnswerSheet(it)
            bindExamPaper(it)
        }
    }

    @SuppressLint("CheckResult")
    private fun bindAnswerSheet(it: WUExamPaperResponse) {
        // For durationType 2 the answer sheet toggle is hidden.
        mTvAnswerSheet.visibility = if (it.durationType != 2) View.VISIBLE else View.GONE
        mTvAnswerSheet.setOnClickListener {
            if (mViewAnswerSheet.visibility == View.GONE) {
                mViewAnswerSheet.show()
                // Opening the sheet also uploads the visible question's answer, so the server
                // holds it before the user jumps elsewhere.
                submitCurrentAnswer()
            } else {
                mViewAnswerSheet.hide()
            }
        }
        if (ObjectUtils.isNotEmpty(it.questionList)) {
            // The !! relies on isNotEmpty having already ruled out a null list.
            mViewAnswerSheet.setData(it.questionList!!)
        }
        mViewAnswerSheet.setOnAnswerSheetClickListener(object : AnswerSheetView.OnAnswerSheetClickListener {
            override fun onQuestionSelected(position: Int) {
                // Jumps without animation, then closes the sheet so the chosen page is visible.
                mVPExam.setCurrentItem(position, false)
                mViewAnswerSheet.hide()
            }
        })
        mViewAnswerSheet.setOnFinishClickListener(object : AnswerSheetView.OnFinishClickListener {
            override fun onFinishClicked() {
                showSubmitDialog()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun showSubmitDialog() {
        // True when the paper or its list is null, the list is empty, or any question is
        // unanswered. For example, 10 questions with one unanswered pick the first, longer
        // warning.
        val unfinished = examPaper?.questionList?.let { it.isEmpty() || it.any { question -> !question.answered } } ?: true
        if (unfinished) {
            submitConfirmDialog = CustomDialog(this)
                    .setTexts("温馨提示", "你还有题目未做完，确定交卷吗？交卷后不可修改，考试结束后系统自动统计成绩", "确定", "取消")
                    .setListener(object : CustomDialog.PositiveClickListener {
                        override fun onPositiveClick() {
                            submitExam()
                        }
                    })
        } else {
            submitConfirmDialog = CustomDialog(this)
                    .setTexts("温馨提示", "确定交卷吗？交卷后不可修改，考试结束后系统自动统计成绩", "确定", "取消")
                    .setListener(object : CustomDialog.PositiveClickListener {
                        override fun onPositiveClick() {
                            submitExam()
                        }
                    })
        }

        // A new dialog is built on every call, so the text always matches the current answer
        // state.
        submitConfirmDialog?.show()
    }

    @SuppressLint("CheckResult")
    private fun submitExam() {
        // Produces entries such as {"id":5,"answer":"3,7"}, one per question in list order. A
        // question with no selected option is still sent, with an empty answer string.
        answerArray = JSONArray()
        examPaper?.questionList?.let {
            for (question in it) {
                val questionObj = JSONObject()
                questionObj.put("id", question.id)
                val sb = StringBuilder()
                question.optionList?.let {
                    for (answer in it) {
                        if (answer.isSelected) {
                            // The comma goes before every id except the first, so selected ids 3
                            // and 7 give "3,7" with no trailing comma.
                            if (sb.isEmpty()) {
                                sb.append(answer.id.toString())
                            } else {
                                sb.append(",${answer.id}")
                            }
                        }
                    }
                }
                questionObj.put("answer", sb.toString())
                answerArray!!.put(questionObj)
            }
        }
        // endTime is the earlier of now and endDate. With endDate 1,000 and now 1,200 it becomes
        // 1,000; with now 900 it stays 900.
        if (examPaper?.durationType == 0 || examPaper?.durationType == 1) {
            if (System.currentTimeMillis() >= (examPaper?.endDate ?: 0)) {
                endTime = examPaper?.endDate ?: 0
            } else {
                endTime = System.currentTimeMillis()
            }
        }
        // Missing paper ids fall back to 0.
        ExamApi2.submitExamPaper(
                examPaper?.id ?: 0,
                examPaper?.paperId ?: 0,
                answerArray!!,
                endTime)
                .doOnSubscribe { showDefaultLoading() }
                .doFinally { hideLoading() }
                .subscribe({
                    // On success this opens the result screen, posts two events and closes this
                    // activity, so the exam cannot be submitted again from here.
                    startActivity<ExamResultActivity>(
                            "wuExamDetailId" to examPaper?.id,
                            "wuExamName" to examPaper?.name)
                    EventBus.getDefault().post(MessageEvent(1230))
                    EventBus.getDefault().post(MessageEvent(2460, TaskEvent(stageId, 0)))
                    finish()
                },
                        {

                        },
                        {

                        },
                        {
                            // The subscription is handed to addDisposable as soon as it starts.
                            addDisposable(it)
                        }
                )
    }

    @SuppressLint("CheckResult")
    private fun submitCurrentAnswer() {
        // Reads the question shown on the current pager page.
        val currentQuestion = examPaper?.questionList?.get(mVPExam.currentItem)
        // Only answered questions are uploaded, stamped with the device time.
        if (currentQuestion != null && currentQuestion.answered) {
            val sb = StringBuilder()
            currentQuestion.optionList?.let {
                for (answer in it) {
                    if (answer.isSelected) {
                        if (sb.isEmpty()) {
                            sb.append(answer.id.toString())
                        } else {
                            sb.append(",${answer.id}")
                        }
                    }
                }
            }

            ExamApi2.submitExamQuestion(
                    examPaper?.id ?: 0
                    , currentQuestion.paperId ?: 0
                    , currentQuestion.id ?: 0
                    , System.currentTimeMillis()
                    , sb.toString())
                    .subscribe(
                            {

                            },
                            {
                            },
                            {
                            },
                            {
                                addDisposable(it)
                            }
                    )
        }
    }

    @SuppressLint("CheckResult")
    private fun bindExamPaper(paper: WUExamPaperResponse) {
        // Next saves an answered question and then moves on. If no option is selected it shows a
        // short toast and stays on the page.
        mTvNext.setOnClickListener {

            val currentQuestion: ExamPaperQuestion? = paper.questionList?.get(mVPExam.currentItem)
            if (currentQuestion != null && currentQuestion.answered) {
                val sb = StringBuilder()
                currentQuestion.optionList?.let {
                    for (answer in it) {
                        if (answer.isSelected) {
                            if (sb.isEmpty()) {
                                sb.append(answer.id.toString())
                            } else {
                                sb.append(",${answer.id}")
                            }
                        }
                    }
                }
                ExamApi2.submitExamQuestion(
                        paper.id ?: 0
                        , currentQuestion.paperId ?: 0
                        , currentQuestion.id ?: 0
                        , System.currentTimeMillis()
                        , sb.toString())
                        .subscribe(
                                {

                                },
                                {
                                },
                                {
                                },
                                {
                                    addDisposable(it)
                                }
                        )

                // On the last page, for example item 9 of 10 (9 + 1 == 10), the answer sheet opens
                // instead of advancing.
                if ((mVPExam.currentItem + 1) == paper.questionList?.size) {
                    mViewAnswerSheet.show()
                } else {
                    mVPExam.setCurrentItem(mVPExam.currentItem + 1, true)
                    if (mViewAnswerSheet.visibility == View.VISIBLE) {
                        mViewAnswerSheet.hide()
                    }
                }
            } else {
                ToastUtils.showShort("请选择答案")
            }

        }
        when (paper.durationType) {
            // Shows the elapsed time and submits once the server time reaches the end date
            0 -> {
                // Emits 0, 1, 2… once per second; the label shows elapsed time as it × 1000 ms.
                // With serverTime 1,000,000 and endDate 1,060,000, tick 60 reaches the end date
                // and triggers submission.
                timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            mTvTimeTips.text = DurationFormatter.format(it * 1000)
                            if (serverTime + it * 1000 >= (paper.endDate ?: 0)) {
                                // Disposing first stops later ticks, so the timer triggers
                                // submission only once.
                                timerDisposable?.dispose()
                                timeUpDialog?.show()
                                submitExam()
                            }
                        }
            }
            // Counts down the remaining duration, capped by the end date
            1 -> {
                // If start + duration fits before endDate the full duration is used, otherwise
                // endDate − start. For example, start 0, duration 3,600,000 and endDate 1,800,000
                // give 1,800,000.
                val duration =
                        if ((paper.paperStartDate?.let { it + (paper.duration ?: 0) } ?: 0) <= (paper.endDate ?: 0)) {
                            paper.duration
                        } else paper.endDate?.let { it - (paper.paperStartDate ?: 0) }
                // Subtracts time already spent: a 1,800,000 duration with serverTime 600,000 after
                // start leaves 1,200,000 ms, ticking every 100 ms. A zero or negative value makes
                // Android's CountDownTimer call onFinish straight away on start.
                countDownTimer = object : CountDownTimer(duration?.let { it - (serverTime - (paper.paperStartDate ?: 0)) }
                        ?: 0, 100) {
                    override fun onFinish() {
                        timeUpDialog?.show()
                        submitExam()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        mTvTimeTips.text = DurationFormatter.format(millisUntilFinished)
                    }
                }

                countDownTimer?.start()
            }
        }

        // The back icon behaves the same as the title-left action and toggles the answer sheet.
        mIvBack.setOnClickListener {
            onTitleLeftClick()
        }
        mTvNext.text = "确定"
        mTvTimeTips.visibility = View.VISIBLE
        mTvAnswerSheet.visibility = if (paper.durationType != 2) View.VISIBLE else View.GONE
        mExamName.text = paper.name
        // The counter starts on the first question; onPageSelected updates it afterwards.
        mExamNo.text = "1/${paper.questionList?.size ?: 0}"
        val fragments = ArrayList<ExamAnswerFragment>()
        paper.questionList?.let {
            for (question in it) {
                // A stored answer is restored before the fragment is built, so the page opens with
                // its earlier choices. For example, "3,7" splits into two ids, and each option
                // whose id text matches through StringUtils.equals is marked selected.
                if (ObjectUtils.isNotEmpty(question.userAnswer)) {
                    question.answered = true
                    // Split on commas with no trimming, so an id text must match
                    // option.id.toString() exactly to be restored.
                    val answeredArray = question.userAnswer?.split(",")
                    answeredArray?.let {
                        for (answered in answeredArray) {
                            question.optionList?.let {
                                for(option in it){
                                    if (StringUtils.equals(answered, option.id.toString())) {
                                        option.isSelected = true
                                    }
                                }
                            }
                        }
                    }
                }
                // Each question gets its own fragment, wired back to this activity for answer
                // clicks.
                fragments.add(ExamAnswerFragment.newInstance(question).apply {
                    setOnAnswerItemClickListener(this@ExamAnswerActivity)
                })
            }
        }
        // Every fragment is built up front; the adapter only hands out entries from this list.
        answerAdapter = AnswerItemAdapter(supportFragmentManager, fragments)
        mVPExam.adapter = answerAdapter
        countdownDisposable = Observable.timer(paper.duration
                ?: 0, TimeUnit.SECONDS).subscribe({
        })
        mVPExam.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Pager positions start at 0, so position 4 of 10 shows "5/10".
                mExamNo.text = "${position + 1}/${paper.questionList?.size ?: 0}"
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exam_answer
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    /**
     * Recomputes the question's answered flag from its options; a null position is treated as 0.
     * This flag gates the Next button, the per-question uploads and the unfinished warning.
     */
    override fun onAnswer(position: Int?) {
        val currentQuestion = examPaper?.questionList?.get(position ?: 0)
        var answered = false
        currentQuestion?.optionList?.let {
            for(option in it){
                if(option.isSelected){
                    answered = true
                    break
                }
            }
        }
        // Clearing the last selected option sets answered back to false, so a question can become
        // unanswered again.
        currentQuestion?.answered = answered
    }

    // The back button toggles the answer sheet
    override fun onTitleLeftClick() {
        if (mViewAnswerSheet.visibility == View.VISIBLE) {
            mViewAnswerSheet.hide()
        } else {
            mViewAnswerSheet.show()
        }
    }

    /**
     * getItem returns an instance from the prebuilt list, so when the state adapter asks for a
     * page again it receives the same fragment object.
     */
    class AnswerItemAdapter(fm: FragmentManager, private val fragments: List<BaseFragment>) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return getFragment(position)
        }

        fun getFragment(position: Int) = fragments[position]

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * Stopping both timers prevents a time-up dialog or automatic submission after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        timerDisposable?.dispose()
    }
}
