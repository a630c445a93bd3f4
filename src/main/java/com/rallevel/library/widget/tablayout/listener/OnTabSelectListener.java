package com.rallevel.library.widget.tablayout.listener;

/**
 * Tab 点击回调：点击另一个 tab 时 onTabSelect，点击当前 tab 时 onTabReselect
 */
public interface OnTabSelectListener {

    void onTabSelect(int position, int prePosition);

    void onTabReselect(int position);
}
