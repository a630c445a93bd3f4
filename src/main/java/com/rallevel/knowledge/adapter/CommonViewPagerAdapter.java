/*
 * Shows a fixed list of views that were built in advance as ViewPager pages. instantiateItem adds
 * the view at the given position to the container and returns that same view as its key.
 * isViewFromObject matches a page to its key by identity, and destroyItem removes the view again.
 */
package com.rallevel.knowledge.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CommonViewPagerAdapter extends PagerAdapter {

  private List<View> views;

  public CommonViewPagerAdapter(List<View> views) {
    this.views = views;
  }

  @Override
  public int getCount() {
    return views.size();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView(views.get(position));
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // addView throws IllegalStateException if the view already has a parent, so each view may
    // appear in the list only once.
    container.addView(views.get(position));
    return views.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
