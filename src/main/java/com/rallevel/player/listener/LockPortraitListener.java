package com.rallevel.player.listener;

/**
 * 竖屏锁定的监听
 */
public interface LockPortraitListener {

    int FIX_MODE_SMALL = 1;
    int FIX_MODE_FULL = 2;

    /**
     * @param type 固定的模式 {@link #FIX_MODE_SMALL} / {@link #FIX_MODE_FULL}
     */
    void onLockScreenMode(int type);
}
