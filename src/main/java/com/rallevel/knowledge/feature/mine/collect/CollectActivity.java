/*
 * Hosts a two-tab collection screen titled 收藏, with a course tab and a video tab, each a fragment
 * that loads its own list. The tabs are shown by a SlidingTabLayout bound to a NoScrollViewPager,
 * both injected through ButterKnife, and initData builds them.
 */
package com.rallevel.knowledge.feature.mine.collect;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.BindView;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.widget.NoScrollViewPager;
import com.rallevel.library.widget.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class CollectActivity extends WUBaseActivity {
    @BindView(R.id.collect_LidingTab)
    SlidingTabLayout collectSlidTablayout;
    @BindView(R.id.collect_ViewPager)
    NoScrollViewPager collectViewPager;
    private String[] mTabTitles;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Titles and fragments are paired by index, so tab 0 is the course fragment and tab 1 the
        // video fragment; both collections must stay the same length and in the same order.
        mTabTitles = new String[]{"课程","视频"};
        fragments = new ArrayList<>();
        fragments.add(CollectCourseFragment.newInstance());
        fragments.add(ColloectVideoFragment.newInstance());
        // The tab layout receives the pager, the titles, the support fragment manager and the
        // fragment list together, so all four have to be ready at this point.
        collectSlidTablayout.setViewPager(collectViewPager,mTabTitles, getSupportFragmentManager(), fragments);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collect_activity_main_layout;
    }

    @Override
    public void initViews() {

    }

    @Override
    public String getTitleText() {
        return "收藏";
    }
}
