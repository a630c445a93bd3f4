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
        // If the message body or its count is null, the label reads null提问 instead of a number.
        textView.text = (message.message?.questionCount).toString() + "提问"
    }
}
