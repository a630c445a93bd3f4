package com.rallevel.knowledge.feature.live

import android.widget.TextView
import com.rallevel.knowledge.data.entity.live.Message
import io.reactivex.functions.Consumer

class QuestionCountBinder(private val message: Message) : Consumer<TextView> {
    @Throws(Exception::class)
    override fun accept(textView: TextView) {
        bindQuestionCount(textView)
    }

    fun bindQuestionCount(textView: TextView) {
        // If the message body or its count is null, the label reads 0提问.
        textView.text = (message.message?.questionCount ?: 0).toString() + "提问"
    }
}
