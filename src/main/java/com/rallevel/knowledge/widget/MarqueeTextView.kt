/*
 * A TextView that always reports itself focused, so a single-line text with marquee ellipsizing
 * keeps scrolling without holding real focus.
 */
package com.rallevel.knowledge.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class MarqueeTextView : AppCompatTextView {
    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun isFocused(): Boolean {
        return true
    }
}
