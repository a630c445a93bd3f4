/*
 * Answer sheet panel that shows exam questions in a five-column grid and reports which question
 * was tapped and when the finish button is pressed. It builds its layout and animations in init,
 * so it is ready right after construction. setData replaces the adapter's list, show refreshes the
 * grid and slides the panel in, and hide slides it out. The idle flag, shared with the inner
 * animation listener, blocks either one while an animation is running.
 */
package com.rallevel.knowledge.widget

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.wuexam.ExamPaperQuestion
import com.rallevel.knowledge.feature.wuexam.AnswerSheetAdapter

/**
 * 答题卡
 */
class AnswerSheetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {


    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    private var recyclerView: RecyclerView? = null
    private var finishButton: TextView? = null
    private var animationListener: AnswerSheetAnimationListener? = null
    private var adapter: AnswerSheetAdapter? = null
    private var answerSheetClickListener: OnAnswerSheetClickListener? = null
    private var finishClickListener: OnFinishClickListener? = null
    private var idle = true

    init {
        initViews()
    }

    private fun initViews() {
        initAnimations()
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_answer_sheet, null, false)
        this.addView(rootView)
        recyclerView = rootView?.findViewById(R.id.mRcvAnswerSheet)
        finishButton = rootView?.findViewById(R.id.mTvFinish)
        adapter = AnswerSheetAdapter()
        // The grid manager casts context to Activity, so the view must be created with an Activity
        // context.
        recyclerView?.layoutManager = GridLayoutManager(context as Activity, 5)
        recyclerView?.adapter = adapter
        // The adapter position is passed unchanged, so it indexes the list last given to setData.
        adapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            answerSheetClickListener?.onQuestionSelected(position)
        })
        finishButton?.setOnClickListener {
            finishClickListener?.onFinishClicked()
        }
    }

    private fun initAnimations() {
        animationListener = AnswerSheetAnimationListener()
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_list_show)
            showAnimation?.setAnimationListener(animationListener)
        }
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_list_hide)
            hideAnimation?.setAnimationListener(animationListener)
        }
    }

    /**
     * The grid shows the questions in the order of this list.
     */
    fun setData(list: List<ExamPaperQuestion>) {
        adapter?.replaceData(list)
    }

    fun setOnAnswerSheetClickListener(listener: OnAnswerSheetClickListener?) {
        this.answerSheetClickListener = listener
    }

    fun setOnFinishClickListener(listener: OnFinishClickListener?) {
        this.finishClickListener = listener
    }

    fun show() {
        // Rebinds every item before the visibility check, so changed answer states show even when
        // the sheet is already open or mid-animation.
        adapter?.notifyDataSetChanged()
        if (this.visibility == View.GONE && idle) {
            this.visibility = View.VISIBLE
            idle = false
            animationListener?.setShowing(true)
            this.startAnimation(showAnimation)
        }
    }

    fun hide() {
        // The listener's onAnimationStart applies GONE because showing is false, and idle returns
        // to true in onAnimationEnd.
        if (this.visibility == View.VISIBLE && idle) {
            idle = false
            animationListener?.setShowing(false)
            this.startAnimation(hideAnimation)
        }
    }

    /**
     * setShowing must be called before each animation starts because onAnimationStart reads it to
     * choose the panel's visibility.
     */
    inner class AnswerSheetAnimationListener : Animation.AnimationListener {


        private var showing: Boolean = false

        fun setShowing(showing: Boolean) {
            this.showing = showing
        }

        override fun onAnimationEnd(animation: Animation?) {
            idle = true
        }

        override fun onAnimationStart(animation: Animation?) {
            this@AnswerSheetView.visibility = if (showing) View.VISIBLE else View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }
    }

    /**
     * Both callbacks are optional; when no listener is set, taps and finish clicks are ignored.
     */
    interface OnAnswerSheetClickListener {
        fun onQuestionSelected(position: Int)
    }

    interface OnFinishClickListener {
        fun onFinishClicked()
    }
}
