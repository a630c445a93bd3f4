/*
 * Runs after the default button listeners are set, so it can replace them.
 */
package com.rallevel.knowledge.widget.pickerview.listener;

import android.view.View;

/**
 * 自定义布局加载后回调，用于修改标题、按钮文字与点击事件
 */
public interface OnLayoutCustomListener {
    void customLayout(View v);
}
