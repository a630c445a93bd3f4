/*
 * Shows a list of four playback speeds at the right edge of a full-size frame and reports the
 * chosen one through OnSpeedClickListener. The list is built inside the frame, and the view starts
 * hidden. A tap anywhere on the frame outside an item hides the view. The current SpeedValue and
 * the theme color only decide each item's text color, which is fixed when the item is built, so
 * setSpeed and setTheme rebuild every item. hide notifies onHide only when the view really goes
 * from visible to gone, and an item tap calls hide before onSpeedClick.
 */
package com.rallevel.player.view.speed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.player.theme.ITheme;
import com.rallevel.player.widget.AliyunScreenMode;
import com.rallevel.player.widget.AliyunVodPlayerView;

/**
 * 倍速选择
 */
public class SpeedView extends FrameLayout implements ITheme {

    /**
     * Values are listed in the same order as the items built by buildItems; the numeric speed for
     * each value is not defined in this class, only its label.
     */
    public enum SpeedValue {
        Normal, OneQuartern, OneHalf, Twice
    }

    private LinearLayout listView;
    /**
     * Decides which item is drawn in selectedColor; it is never null because setSpeed maps null to
     * Normal.
     */
    private SpeedValue speedValue = SpeedValue.Normal;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    /**
     * ARGB text color of the selected item; it starts equal to Theme.Blue's color and is replaced
     * by setTheme.
     */
    private int selectedColor = 0xff00c1de;
    private OnSpeedClickListener onSpeedClickListener;

    public SpeedView(Context context) {
        super(context);
        init();
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        listView = new LinearLayout(getContext());
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setGravity(Gravity.CENTER);
        listView.setBackgroundColor(0xcc000000);
        // The list wraps its width and fills the height at the right edge; the rest of the frame
        // stays empty but still receives taps.
        addView(listView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        // Taps that no item consumes reach the frame and dismiss the overlay, so tapping beside
        // the list closes it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        buildItems();
        // The view starts GONE, so a hide() call before any show() does not fire onHide.
        setVisibility(GONE);
    }

    private void buildItems() {
        // Clearing first keeps exactly four items no matter how often the list is rebuilt.
        listView.removeAllViews();
        addItem(SpeedValue.Normal, "1.0X");
        addItem(SpeedValue.OneQuartern, "1.25X");
        addItem(SpeedValue.OneHalf, "1.5X");
        addItem(SpeedValue.Twice, "2.0X");
    }

    private void addItem(final SpeedValue value, String text) {
        TextView item = new TextView(getContext());
        // 12dp converted to pixels; at density 2.0 this gives 24px of vertical padding and 48px of
        // horizontal padding.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setText(text);
        // The color is fixed when the item is built, which is why a change of selection or theme
        // needs a full rebuild.
        item.setTextColor(value == speedValue ? selectedColor : Color.WHITE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because hiding comes first, the listener gets onHide before onSpeedClick for the
                // same tap.
                hide();
                if (onSpeedClickListener != null) {
                    onSpeedClickListener.onSpeedClick(value);
                }
            }
        });
        listView.addView(item);
    }

    public void setSpeed(SpeedValue speedValue) {
        // Null falls back to Normal, and the rebuild moves the highlight to the new value.
        this.speedValue = speedValue == null ? SpeedValue.Normal : speedValue;
        buildItems();
    }

    public void setScreenMode(AliyunScreenMode screenMode) {
        this.screenMode = screenMode;
        // 小屏下不显示倍速列表
        if (screenMode == AliyunScreenMode.Small) {
            hide();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // The visibility check makes repeated hides harmless, so onHide fires once per dismissal.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (onSpeedClickListener != null) {
                onSpeedClickListener.onHide();
            }
        }
    }

    @Override
    public void setTheme(AliyunVodPlayerView.Theme theme) {
        // Only the selected item's text color follows the theme; the list background stays fixed.
        selectedColor = theme.getColor();
        buildItems();
    }

    public void setOnSpeedClickListener(OnSpeedClickListener listener) {
        this.onSpeedClickListener = listener;
    }

    public interface OnSpeedClickListener {
        void onSpeedClick(SpeedValue value);

        void onHide();
    }
}
