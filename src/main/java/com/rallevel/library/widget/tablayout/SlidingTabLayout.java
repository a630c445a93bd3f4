/*
 * Shows a horizontally scrollable row of text tabs tied to a ViewPager, with a short indicator bar
 * drawn under the current title. setViewPager installs an inner fragment adapter, registers this
 * view as the page listener and rebuilds the tabs from the titles. After that, page callbacks
 * drive the view. onPageScrolled records the page and offset and scrolls the row, onPageSelected
 * recolours the titles, and onDraw slides the indicator from the current tab toward the next by
 * that offset. A tab tap only moves the ViewPager; the new selection comes back through those
 * callbacks.
 */
package com.rallevel.library.widget.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 与 ViewPager 联动的滑动 Tab：每页一个标题，选中的标题下画指示线
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * This is the only child of the scroll view; its TextView at each index is the tab for the
     * title at the same index.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private final List<String> titles = new ArrayList<>();

    private int currentTab;
    /**
     * The fraction, from 0 up to below 1, of the way from currentTab to the next page; onDraw uses
     * it to slide the indicator.
     */
    private float currentPositionOffset;

    private int indicatorColor;
    private float indicatorHeight;
    private float indicatorWidth;
    private int textSelectColor;
    private int textUnselectColor;
    private float textSize;
    private float tabPadding;
    /**
     * When true, tabs split the width by weight; when false, each tab wraps its title plus
     * padding.
     */
    private boolean tabSpaceEqual;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport stretches the container to the visible width when the tabs are narrower,
        // so tabs sharing the width span the whole bar.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the indicator.
        setWillNotDraw(false);
        setClipChildren(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
        indicatorColor = ta.getColor(R.styleable.SlidingTabLayout_tl_indicator_color, 0xFFE53935);
        indicatorHeight = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_height, dp2px(2));
        indicatorWidth = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_width, dp2px(20));
        textSelectColor = ta.getColor(R.styleable.SlidingTabLayout_tl_textSelectColor, 0xFF333333);
        textUnselectColor = ta.getColor(R.styleable.SlidingTabLayout_tl_textUnselectColor, 0xFF999999);
        textSize = ta.getDimension(R.styleable.SlidingTabLayout_tl_textsize, sp2px(15));
        tabPadding = ta.getDimension(R.styleable.SlidingTabLayout_tl_tab_padding, dp2px(15));
        tabSpaceEqual = ta.getBoolean(R.styleable.SlidingTabLayout_tl_tab_space_equal, true);
        ta.recycle();
        // The paint colour is set once here and not changed later.
        indicatorPaint.setColor(indicatorColor);
    }

    /**
     * Builds a FragmentPagerAdapter of fragments (titled by index from titles) for vp and shows one
     * tab per page. Titles and fragments must have the same length.
     */
    public void setViewPager(ViewPager vp, String[] titles, FragmentManager fm, List<Fragment> fragments) {
        // Arguments are checked before any state changes, so a rejected call leaves the earlier
        // binding as it was.
        if (vp == null || titles == null || fragments == null || titles.length != fragments.size()) {
            throw new IllegalArgumentException("ViewPager, titles and fragments must be set, with one title per fragment");
        }
        // Detaching from an earlier ViewPager stops its page changes from moving these tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = vp;
        // The fragment list is copied, so later edits by the caller do not change what the adapter
        // serves.
        viewPager.setAdapter(new InnerPagerAdapter(fm, new ArrayList<>(fragments), titles));
        viewPager.addOnPageChangeListener(this);
        this.titles.clear();
        for (String title : titles) {
            // Null titles become empty strings, so those tabs show no text.
            this.titles.add(title == null ? "" : title);
        }
        // Starts from the pager's current page instead of resetting the selection to 0.
        currentTab = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Rebuilds every tab. It runs after setViewPager and after each style setter, so a new
        // setting applies to all tabs.
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            final int position = i;
            tab.setOnClickListener(v -> {
                // This only moves the pager; currentTab and the colours change when the pager
                // calls onPageSelected. Tapping the current tab does nothing.
                if (viewPager != null && viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams params = tabSpaceEqual
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Vertical padding is fixed at 10dp; only the left and right padding follow
            // tabPadding.
            tab.setPadding((int) tabPadding, (int) dp2px(10), (int) tabPadding, (int) dp2px(10));
            tabsContainer.addView(tab, params);
        }
        updateTabSelection(currentTab);
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == position ? textSelectColor : textUnselectColor);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        setCurrentTab(currentTab, true);
    }

    /**
     * State is set here as well, so it takes effect with no ViewPager bound. A bound pager then
     * reports the page through the page callbacks too.
     */
    public void setCurrentTab(int currentTab, boolean smoothScroll) {
        this.currentTab = currentTab;
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab, smoothScroll);
        }
        updateTabSelection(currentTab);
        invalidate();
    }

    /**
     * Selects a tab without animation; usable before setViewPager too.
     */
    public void setCurrentTabPos(int currentTab) {
        setCurrentTab(currentTab, false);
    }

    /**
     * false: each tab is as wide as its title plus padding; true: the tabs share the width.
     */
    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        this.tabSpaceEqual = tabSpaceEqual;
        notifyDataSetChanged();
    }

    /**
     * Left and right padding of each tab, in dp.
     */
    public void setTabPadding(float tabPadding) {
        // The dp argument is converted, and tabPadding is kept in pixels.
        this.tabPadding = dp2px(tabPadding);
        notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the visible pair. During a swipe from page 2 to 3,
        // currentTab stays 2 while the offset grows from 0 toward 1.
        currentPositionOffset = positionOffset;
        currentTab = position;
        scrollToCurrentTab(position, positionOffset);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabSelection(position);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void scrollToCurrentTab(int position, float offset) {
        // This is null when the pager has more pages than there are tabs, or when no tabs are
        // built; then nothing scrolls.
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centres the tab in the view, shifted by offset times its width. With tab left 300, width
        // 200, offset 0.5 and view width 1000, that is 300 + 100 - 400 = 0; a negative target is
        // clamped to 0.
        int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(target, 0), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No indicator is drawn when there is no tab at currentTab, or in the layout editor.
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null || isInEditMode()) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages both edges move toward the next tab. With offset 0.25, a left edge going
        // from 0 to 200 ends up at 50.
        View next = tabsContainer.getChildAt(currentTab + 1);
        if (next != null && currentPositionOffset > 0f) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        // The indicator has the fixed indicatorWidth, centred on the interpolated span, not the
        // full width of the tab. Left padding is added because tab positions are relative to the
        // container.
        float center = getPaddingLeft() + (left + right) / 2;
        // The bar sits on the bottom padding edge and rises indicatorHeight above it.
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(center - indicatorWidth / 2, bottom - indicatorHeight, center + indicatorWidth / 2, bottom, indicatorPaint);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Serves the given fragments and titles by index. The count follows fragments, whose size
     * setViewPager has already matched against the titles.
     */
    private static class InnerPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;
        private final String[] titles;

        InnerPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * One id per fragment instance, so binding new fragments again does not pick up the
         * fragments of an earlier binding from the FragmentManager.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }
    }
}
