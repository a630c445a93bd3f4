package com.rallevel.knowledge.feature.live

import android.widget.TextView
import com.rallevel.knowledge.data.entity.live.Message
import io.reactivex.functions.Consumer

internal class OnlineQuestionTextConsumer<T>(private val message: Message) : Consumer<T> {

    override fun accept(t: T) {
        // Anything other than a TextView throws ClassCastException here.
        bindText(t as TextView)
    }

    fun bindText(view: TextView) {
        // With questionCount 5 this shows "5提问"; a null message shows "0提问".
        view.text = "${message.message?.questionCount ?: 0}提问"
    }
}
