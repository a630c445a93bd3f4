/*
 * Serves any list of Fragments as ViewPager pages through FragmentStatePagerAdapter. The page
 * count and each page come directly from the list that was passed in.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class CommonFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

  private Context context;
  private List<Fragment> fragments;

  /**
   * The raw List is stored unchecked, so every element must be a Fragment. The list must also be
   * non-null, because getCount calls size on it.
   */
  public CommonFragmentStatePagerAdapter(FragmentManager fm, Context context, List fragments) {
    super(fm);
    this.context = context;
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
