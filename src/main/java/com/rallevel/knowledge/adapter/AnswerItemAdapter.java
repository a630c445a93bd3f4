/*
 * Supplies a ViewPager with AnswerFragment pages taken from a list the caller passes in. The page
 * count and each page are read straight from that list, so the list decides what the pager shows.
 */
package com.rallevel.knowledge.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rallevel.knowledge.feature.practiceevday.AnswerFragment;

import java.util.List;

public class AnswerItemAdapter extends FragmentStatePagerAdapter {

  private Context context;
  private List<AnswerFragment> fragments;

  /**
   * The raw List is stored as List<AnswerFragment> without a check, so each element must be an
   * AnswerFragment or getItem fails when it casts the element.
   */
  public AnswerItemAdapter(FragmentManager fm, Context context, List fragments) {
    super(fm);
    this.context = context;
    this.fragments = fragments;
  }

  @Override
  public AnswerFragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

}
