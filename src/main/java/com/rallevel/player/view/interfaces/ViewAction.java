/*
 * Contract for player overlays that can be reset, shown, and hidden with a type that may block
 * showing again.
 */
package com.rallevel.player.view.interfaces;

/**
 * 播放器上层View（控制栏、手势）的显示与隐藏
 */
public interface ViewAction {

    /**
     * 隐藏类型。Normal：正常隐藏，可以再显示；End：播放结束或出错后隐藏，直到重新准备前不再显示
     */
    enum HideType {
        Normal, End
    }

    void reset();

    void show();

    void hide(HideType hideType);
}
