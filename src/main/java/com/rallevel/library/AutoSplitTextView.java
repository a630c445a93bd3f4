/*
 * A TextView with no behaviour of its own. Its three constructors chain down to the platform one,
 * passing the standard textViewStyle attribute so it is styled like a plain TextView.
 */
package com.rallevel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 直播间欢迎语等富文本的 TextView；换行按 TextView 默认规则（带样式的文字不做二次拆分）
 */
public class AutoSplitTextView extends TextView {

    public AutoSplitTextView(Context context) {
        this(context, null);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
