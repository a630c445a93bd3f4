/*
 * Shows a horizontal bar of equal-width tabs, each an icon above a title, built from TabEntity
 * items. setTabData copies the entities and builds one child per entity. updateTabSelection then
 * walks the children and the entities together by index, so both must keep the same length and
 * order. A tap goes through setCurrentTab, which swaps icons and title colours, and then reports
 * onTabSelect with the old index, or onTabReselect when the tapped tab is already current. Style
 * values come from XML attributes read once in the constructor, with dp and sp defaults.
 */
package com.rallevel.library.widget.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.library.R;
import com.rallevel.library.widget.tablayout.listener.OnTabSelectListener;
import com.rallevel.library.widget.tablayout.listener.TabEntity;

import java.util.ArrayList;

/**
 * 底部 Tab 栏：每个 tab 为图标加标题，选中时换选中图标与颜色
 */
public class CommonTabLayout extends LinearLayout {

    /**
     * This is the view's own copy of the entities, indexed by child index in updateTabSelection,
     * so it must match the children one to one.
     */
    private final ArrayList<TabEntity> tabEntities = new ArrayList<>();
    private OnTabSelectListener listener;
    /**
     * setCurrentTab stores any value as given; only setTabData moves it back to 0, and only when
     * it is past the last tab.
     */
    private int currentTab;

    private int textSelectColor;
    private int textUnselectColor;
    private float textSize;
    private int iconWidth;
    private int iconHeight;
    private int iconMargin;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // These values are read once here and used each time setTabData builds tabs, so they apply
        // to every tab it creates.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTabLayout);
        textSelectColor = ta.getColor(R.styleable.CommonTabLayout_tl_textSelectColor, 0xFFE53935);
        textUnselectColor = ta.getColor(R.styleable.CommonTabLayout_tl_textUnselectColor, 0xFF999999);
        textSize = ta.getDimension(R.styleable.CommonTabLayout_tl_textsize, sp2px(11));
        iconWidth = ta.getDimensionPixelSize(R.styleable.CommonTabLayout_tl_iconWidth, (int) dp2px(24));
        iconHeight = ta.getDimensionPixelSize(R.styleable.CommonTabLayout_tl_iconHeight, (int) dp2px(24));
        iconMargin = ta.getDimensionPixelSize(R.styleable.CommonTabLayout_tl_iconMargin, (int) dp2px(2));
        ta.recycle();
    }

    /**
     * Builds one tab per entity, in order; the tab at currentTab (0 at first) shows selected.
     */
    public void setTabData(ArrayList<TabEntity> tabEntities) {
        if (tabEntities == null || tabEntities.isEmpty()) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        // The caller's list is copied, so later edits to it do not reach the tabs until setTabData
        // is called again.
        this.tabEntities.clear();
        this.tabEntities.addAll(tabEntities);
        // Old tabs are dropped so that a second call replaces the first set instead of appending
        // to it.
        removeAllViews();
        for (int i = 0; i < this.tabEntities.size(); i++) {
            // Width 0 with weight 1 gives every tab an equal share of the bar: with 4 tabs, each
            // gets a quarter.
            addView(createTab(i), new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Keeps a selection from a longer earlier list in range: with currentTab 3 and a new list
        // of 2 entities, selection falls back to 0.
        if (currentTab >= this.tabEntities.size()) {
            currentTab = 0;
        }
        updateTabSelection(currentTab);
    }

    private View createTab(final int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        tab.addView(icon, new LayoutParams(iconWidth, iconHeight));
        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        title.setText(tabEntities.get(position).getTabTitle());
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = iconMargin;
        tab.addView(title, titleParams);
        // position is fixed for each tab when it is created. prePosition is read before
        // setCurrentTab overwrites currentTab, so the listener gets the old index.
        tab.setOnClickListener(v -> {
            if (currentTab != position) {
                int prePosition = currentTab;
                setCurrentTab(position);
                if (listener != null) {
                    listener.onTabSelect(position, prePosition);
                }
            } else if (listener != null) {
                listener.onTabReselect(position);
            }
        });
        return tab;
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The casts rely on createTab's layout, where child 0 is the icon and child 1 the
            // title. A position outside the tab range leaves every tab shown as unselected.
            ViewGroup tab = (ViewGroup) getChildAt(i);
            boolean selected = i == position;
            TabEntity entity = tabEntities.get(i);
            ((ImageView) tab.getChildAt(0)).setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? textSelectColor : textUnselectColor);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The view of the tab at position, or null when there is no such tab.
     */
    public View getTab(int position) {
        return getChildAt(position);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Selects without calling the listener.
     */
    public void setCurrentTab(int currentTab) {
        // There is no range check: a negative value, or one at or past the tab count, shows no tab
        // as selected.
        this.currentTab = currentTab;
        updateTabSelection(currentTab);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
