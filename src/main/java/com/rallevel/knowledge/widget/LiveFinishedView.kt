/*
 * Shows end-of-play statistics from a LivePlayResponse, namely question count, thumbs-up count and
 * uv, and forwards clicks on the back text to a listener. The layout is inflated in init, so the
 * text views already exist when setData fills them. setData also subscribes to back clicks, and
 * the listener field is read at click time, so it may be set before or after setData.
 */
package com.rallevel.knowledge.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.LivePlayResponse
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 *  play result ui
 */
class LiveFinishedView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var questionView: TextView? = null
    private var admiresView: TextView? = null
    private var membersView: TextView? = null
    private var backView: TextView? = null
    private var backClickListener: View.OnClickListener? = null

    init {
        initView()
    }

    private fun initView() {

        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_finish_detail, null, false)
        addView(inflate)

        questionView = inflate?.findViewById(R.id.tv_question)
        admiresView = inflate?.findViewById(R.id.tv_admires)
        membersView = inflate?.findViewById(R.id.tv_members)
        backView = inflate?.findViewById(R.id.mTvBack)
    }

    /**
     * A null response leaves the number texts unchanged, but the back click is still wired.
     */
    fun setData(livePlayResponse: LivePlayResponse?) {
        livePlayResponse?.let {
            questionView?.text = it.questionNum.toString()
            admiresView?.text = it.thumbsUpCount.toString()
            membersView?.text = it.uv.toString()
        }
        backView?.let { view ->
            RxView.clicks(view)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(Consumer<Any> {
                        backClickListener?.onClick(view)
                    })
        }
    }

    fun setBackClickListener(onClickListener: View.OnClickListener) {
        backClickListener = onClickListener
    }
}
