package com.rallevel.knowledge.widget

import com.blankj.utilcode.util.m
import com.blankj.utilcode.util.y
import com.lxj.xpopup.core.BottomPopupView
import com.rallevel.knowledge.R
import kotlinx.android.synthetic.main.popup_live_chat.view.*

/**
 *  聊天弹窗
 */
class LiveChatPopupView protected constructor() : BottomPopupView(null) {

    private var sendListener: OnChatSendListener? = null

    interface OnChatSendListener {
        fun onChatSend(content: String, isQuestion: Boolean)
    }

    // Reads the laid-out height, which is 0 before the popup has been measured and laid out.
    fun getContentHeight(): Int {
        return mLlChat.height
    }


    override fun i() {
        super.i()
    }

    override fun n() {
        super.n()

    }

    override fun o() {
        super.o()
        // The field is not cleared after sending, so repeated taps resend the same text.
        mTvSend.setOnClickListener {
            val content = mEtContent.text.toString()
            if (m.b(content)) {
                sendListener?.onChatSend(mEtContent.text.toString(), mCbQuestion.isChecked)
            } else {
                y.a("请输入内容")
            }

        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_live_chat
    }

}
