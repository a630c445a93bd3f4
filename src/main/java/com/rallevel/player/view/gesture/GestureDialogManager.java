/*
 * Shows a centered popup with the current brightness or volume percentage while a gesture changes
 * it. Each show call records the starting level and builds a fresh popup; each update call applies
 * the finger offset to that starting level, clamps it, refreshes the text and returns the new
 * value; dismiss drops the popup so the next show starts over. Brightness and volume keep separate
 * popups and starting values, so each one is meant to go show, then updates, then dismiss.
 */
package com.rallevel.player.view.gesture;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 手势调节亮度、音量时在播放器中间显示的提示框
 */
public class GestureDialogManager {

    /**
     * Used to build the popup content and to read the display density.
     */
    private final Activity activity;
    private PopupWindow brightnessDialog;
    private PopupWindow volumeDialog;
    /** 手势开始时的亮度 0..255 */
    private int initBrightness;
    /** 手势开始时的音量 0..100 */
    private float initVolume;

    public GestureDialogManager(Activity activity) {
        this.activity = activity;
    }

    private PopupWindow createDialog() {
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        // Translucent black (alpha 0xaa) behind the white text.
        textView.setBackgroundColor(0xaa000000);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setText(PopupWindow dialog, String text) {
        ((TextView) dialog.getContentView()).setText(text);
        if (dialog.isShowing()) {
            dialog.update();
        }
    }

    public void showBrightnessDialog(View parent, int brightness) {
        // A second show while the popup is up keeps the original start value, so the baseline does
        // not move mid-drag.
        if (brightnessDialog != null && brightnessDialog.isShowing()) {
            return;
        }
        initBrightness = Math.max(0, Math.min(255, brightness));
        brightnessDialog = createDialog();
        // Integer scaling of 0..255 to a whole percent: 128 gives 12800/255 = 50%.
        setText(brightnessDialog, "亮度 " + (initBrightness * 100 / 255) + "%");
        brightnessDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * @param offsetY 手指移动的距离（占播放器高度的百分比，向下为正）
     * @return 调整后的亮度 0..255
     */
    public int updateBrightnessDialog(int offsetY) {
        // offsetY is a percent of the height, so a full-height drag spans the whole 0..255 range;
        // with start 200 and offsetY 20, 20*255/100 = 51 and the result is 149. Dragging down
        // lowers the level.
        int brightness = initBrightness - offsetY * 255 / 100;
        brightness = Math.max(0, Math.min(255, brightness));
        // Without a prior show this still returns a clamped value but shows nothing, and
        // initBrightness keeps its last value (0 at first).
        if (brightnessDialog != null) {
            setText(brightnessDialog, "亮度 " + (brightness * 100 / 255) + "%");
        }
        return brightness;
    }

    public void dismissBrightnessDialog() {
        if (brightnessDialog != null && brightnessDialog.isShowing()) {
            brightnessDialog.dismiss();
        }
        // Cleared even when not showing, so the next show always builds a new popup and reads a
        // new start value.
        brightnessDialog = null;
    }

    public void showVolumeDialog(View parent, float volume) {
        if (volumeDialog != null && volumeDialog.isShowing()) {
            return;
        }
        initVolume = Math.max(0, Math.min(100, volume));
        volumeDialog = createDialog();
        setText(volumeDialog, "音量 " + (int) initVolume + "%");
        volumeDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * @param offsetY 手指移动的距离（占播放器高度的百分比，向下为正）
     * @return 调整后的音量 0..100
     */
    public float updateVolumeDialog(int offsetY) {
        // One percent of the height is one volume point: start 40 with offsetY -15 gives 55.
        float volume = initVolume - offsetY;
        volume = Math.max(0, Math.min(100, volume));
        if (volumeDialog != null) {
            setText(volumeDialog, "音量 " + (int) volume + "%");
        }
        return volume;
    }

    public void dismissVolumeDialog() {
        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
        volumeDialog = null;
    }
}
