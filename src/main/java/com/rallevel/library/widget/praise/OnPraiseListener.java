/*
 * Callback with a single no-argument method, onPraise, for reacting to a praise event.
 */
package com.rallevel.library.widget.praise;

/**
 * 点赞事件监听
 */
public interface OnPraiseListener {
    void onPraise();
}
