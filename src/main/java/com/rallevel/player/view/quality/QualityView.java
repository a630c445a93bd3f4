/*
 * Full-size overlay holding a vertical list of quality choices, filled either from player track
 * infos or from custom track infos; setting one kind empties the other, so only one kind is listed
 * at a time. Each row shows the definition's display name, colored with the highlight color when
 * it equals the current quality. Tapping a row hides the overlay and calls the matching listener
 * only when a different quality was picked, and tapping outside the list just hides it. showAtTop
 * places the list centered above an anchor view using window coordinates.
 */
package com.rallevel.player.view.quality;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.player.nativeclass.TrackInfo;
import com.rallevel.player.theme.ITheme;
import com.rallevel.player.utils.CustomTrackInfo;
import com.rallevel.player.widget.AliyunVodPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 清晰度列表：点播用播放器的清晰度，直播用自定义的几路拉流地址
 */
public class QualityView extends FrameLayout implements ITheme {

    /**
     * Holds one TextView per choice and is emptied and refilled on every buildItems.
     */
    private LinearLayout listView;
    private List<TrackInfo> qualityItems = new ArrayList<>();
    private List<CustomTrackInfo> customItems = new ArrayList<>();
    private String currentQuality;
    private boolean isMtsSource = false;
    /**
     * Default highlight color, replaced by the theme color in setTheme.
     */
    private int selectedColor = 0xff00c1de;
    private OnQualityClickListener onQualityClickListener;
    private OnCustomQuantityClickListener onCustomQuantityClickListener;

    public QualityView(Context context) {
        super(context);
        init();
    }

    public QualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        listView = new LinearLayout(getContext());
        listView.setOrientation(LinearLayout.VERTICAL);
        listView.setBackgroundColor(0xcc000000);
        addView(listView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // 点列表外面收起
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        setVisibility(GONE);
    }

    /**
     * 点播的清晰度
     */
    public void setQuality(List<TrackInfo> qualities, String currentQuality) {
        // Null becomes an empty list so buildItems can always iterate; a non-null list is kept as
        // given.
        qualityItems = qualities == null ? new ArrayList<TrackInfo>() : qualities;
        customItems = new ArrayList<>();
        this.currentQuality = currentQuality;
        // Rows are built right away, so changing the current quality needs another set call.
        buildItems();
    }

    /**
     * 直播的自定义清晰度
     */
    public void setCustomQuality(List<CustomTrackInfo> qualities, String currentQuality) {
        customItems = qualities == null ? new ArrayList<CustomTrackInfo>() : qualities;
        qualityItems = new ArrayList<>();
        this.currentQuality = currentQuality;
        buildItems();
    }

    public void setIsMtsSource(boolean isMts) {
        this.isMtsSource = isMts;
    }

    private void buildItems() {
        // Old rows go first so repeated calls do not stack duplicates.
        listView.removeAllViews();
        for (final TrackInfo trackInfo : qualityItems) {
            addItem(trackInfo.getVodDefinition(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    // currentQuality is read at click time, so picking the quality already in use
                    // only closes the list.
                    if (onQualityClickListener != null && !trackInfo.getVodDefinition().equals(currentQuality)) {
                        onQualityClickListener.onQualityClick(trackInfo);
                    }
                }
            });
        }
        for (final CustomTrackInfo trackInfo : customItems) {
            addItem(trackInfo.getVodDefinition(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (onCustomQuantityClickListener != null && !trackInfo.getVodDefinition().equals(currentQuality)) {
                        onCustomQuantityClickListener.onCustomQuantityClick(trackInfo);
                    }
                }
            });
        }
    }

    private void addItem(String definition, OnClickListener listener) {
        TextView item = new TextView(getContext());
        // 10dp vertical and 20dp horizontal padding; at density 2.0 that is 20 and 40 px.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setGravity(Gravity.CENTER);
        item.setText(getQualityName(definition));
        // A null definition is never highlighted.
        item.setTextColor(definition != null && definition.equals(currentQuality) ? selectedColor : Color.WHITE);
        item.setOnClickListener(listener);
        listView.addView(item);
    }

    /**
     * 清晰度的中文名
     */
    public static String getQualityName(String definition) {
        if (definition == null) {
            return "";
        }
        // Codes not listed here are shown as they are.
        switch (definition) {
            case "FD":
                return "流畅";
            case "LD":
                return "标清";
            case "SD":
                return "高清";
            case "HD":
                return "超清";
            case "OD":
                return "原画";
            case "2K":
                return "2K";
            case "4K":
                return "4K";
            default:
                return definition;
        }
    }

    /**
     * 在按钮上方显示列表
     */
    public void showAtTop(View anchorView) {
        setVisibility(VISIBLE);
        // UNSPECIFIED lets the list report its natural size for the placement math below, even
        // before layout has run.
        listView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int[] anchorLocation = new int[2];
        int[] location = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        getLocationInWindow(location);
        LayoutParams lp = (LayoutParams) listView.getLayoutParams();
        // Margins are relative to this overlay: anchor center minus half the list width. An anchor
        // at x 500 and 100 wide, in an overlay at x 0, with a 200-wide list gives 450; the result
        // is clamped only at 0.
        lp.leftMargin = Math.max(0, anchorLocation[0] - location[0] + anchorView.getWidth() / 2 - listView.getMeasuredWidth() / 2);
        // Puts the list's bottom edge at the anchor's top; when the list is taller than the space
        // above the anchor it is pinned to the top.
        lp.topMargin = Math.max(0, anchorLocation[1] - location[1] - listView.getMeasuredHeight());
        listView.setLayoutParams(lp);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void setTheme(AliyunVodPlayerView.Theme theme) {
        // Rebuilding repaints the current row in the new color.
        selectedColor = theme.getColor();
        buildItems();
    }

    public void setOnQualityClickListener(OnQualityClickListener listener) {
        this.onQualityClickListener = listener;
    }

    public void setOnCustomQuantityClickListener(OnCustomQuantityClickListener listener) {
        this.onCustomQuantityClickListener = listener;
    }

    public interface OnQualityClickListener {
        void onQualityClick(TrackInfo trackInfo);
    }

    public interface OnCustomQuantityClickListener {
        void onCustomQuantityClick(CustomTrackInfo trackInfo);
    }
}
