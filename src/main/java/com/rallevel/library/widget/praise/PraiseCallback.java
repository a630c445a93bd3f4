/*
 * Single no-argument callback, onCallback, for the end of one praise animation.
 */
package com.rallevel.library.widget.praise;

/**
 * 单个点赞动画播放结束时回调
 */
public interface PraiseCallback {
    void onCallback();
}
