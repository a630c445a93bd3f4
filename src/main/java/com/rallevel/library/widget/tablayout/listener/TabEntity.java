package com.rallevel.library.widget.tablayout.listener;

import android.support.annotation.DrawableRes;

/**
 * One tab of the tab bar: its title and its selected / unselected icons.
 */
public interface TabEntity {
    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
