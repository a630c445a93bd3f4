/*
 * Shows one message notice passed in the intent: initData reads it and fills in the title and the
 * formatted creation time. For the exam_detail and video_case_detail modules, it also shows the
 * details label and makes the root clickable. A click runs openRelatedPage, which parses the
 * message's param JSON into a Param and opens the matching detail screen with that id.
 */
package com.rallevel.knowledge.feature.mine.messagecenter

import android.os.Bundle
import android.widget.TextView
import android.view.View

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.Param
import com.rallevel.knowledge.feature.mine.messagecenter.bean.MessageNoticeBean
import com.rallevel.knowledge.feature.wuexam.ExamDetailsActivity
import com.rallevel.knowledge.feature.wuproposal.WUCaseDetailsActivity
import com.rallevel.library.http.json.JsonParser
import com.rallevel.library.widget.roundview.RoundLinearLayout

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.startActivity

/**
 * @desc   消息详情
 */
class MessageDetailsActivity : WUBaseActivity() {
    private var message: MessageNoticeBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_message_details
    }

    override fun initViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // as? yields null when the extra is missing or is not a MessageNoticeBean; the title is
        // then null, and the time falls back to 0 ms, formatted in the device locale.
        message = intent.getSerializableExtra("message_info") as? MessageNoticeBean
        findViewById<TextView>(R.id.mTvMessageContent).text = message?.title
        findViewById<TextView>(R.id.mTvMessageTime).text = TimeUtils.millis2String(message?.createdDate ?: 0L, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
        if (StringUtils.equals(message?.module, "exam_detail") || StringUtils.equals(message?.module, "video_case_detail")) {
            findViewById<TextView>(R.id.mTvLookDetails).visibility = View.VISIBLE
            findViewById<RoundLinearLayout>(R.id.mRlRoot).setOnClickListener {
                openRelatedPage()
            }
        } else {
            findViewById<TextView>(R.id.mTvLookDetails).visibility = View.GONE
        }
    }

    override fun getTitleText(): String {
        return "消息详情"
    }

    private fun openRelatedPage() {
        // Only id is read from the parsed Param; it goes under wuExamDetailId for exams, and under
        // case_id together with interactReplyFlage = true for video cases.
        val param = JsonParser.fromJson(message?.param, Param::class.java)
        if (StringUtils.equals(message?.module, "exam_detail")) {
            startActivity<ExamDetailsActivity>("wuExamDetailId" to param?.id)
        } else if (StringUtils.equals(message?.module, "video_case_detail")) {
            startActivity<WUCaseDetailsActivity>("case_id" to param?.id, "interactReplyFlage" to true)
        }
    }

}
