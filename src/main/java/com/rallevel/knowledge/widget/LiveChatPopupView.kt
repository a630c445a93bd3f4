/*
 * A bottom popup that collects chat text and a question checkbox and passes them to a listener.
 * onCreate wires the send button: non-empty text goes to the listener along with the checkbox
 * state, and empty text shows a toast instead. Nothing here clears the field or dismisses the
 * popup after sending.
 */
package com.rallevel.knowledge.widget

import android.content.Context
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.core.BottomPopupView
import com.rallevel.knowledge.R
import kotlinx.android.synthetic.main.popup_live_chat.view.*

/**
 *  聊天弹窗
 */
class LiveChatPopupView(context: Context) : BottomPopupView(context) {

    private var sendListener: OnChatSendListener? = null

    fun setOnChatSendListener(listener: OnChatSendListener?) {
        sendListener = listener
    }

    interface OnChatSendListener {
        fun onChatSend(content: String, isQuestion: Boolean)
    }

    // Reads the measured height of mLlChat, which is zero until that view has been laid out.
    fun getContentHeight(): Int {
        return mLlChat.height
    }


    override fun onShow() {
        super.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()

    }

    override fun onCreate() {
        super.onCreate()
        mTvSend.setOnClickListener {
            val content = mEtContent.text.toString()
            if (ObjectUtils.isNotEmpty(content)) {
                sendListener?.onChatSend(mEtContent.text.toString(), mCbQuestion.isChecked)
            } else {
                ToastUtils.showShort("请输入内容")
            }

        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_live_chat
    }

}
