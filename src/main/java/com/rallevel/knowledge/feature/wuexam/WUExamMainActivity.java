/*
 * Builds the my-exams screen as two tabs over a ViewPager, with pending exams first and finished
 * exams second. The titles array and the fragment list are filled in parallel, so index i of each
 * belongs to the same tab and both must change together. SlidingTabLayout receives both, along
 * with the support fragment manager.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.library.widget.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class WUExamMainActivity extends WUBaseActivity {

    @BindView(R.id.mineExamLidingTab)
    SlidingTabLayout mineExamLidingTab;
    @BindView(R.id.mineExamViewPager)
    ViewPager mineExamViewPager;

    private String[] tabTitles;
    private ArrayList<Fragment> fragments;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_exam_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tabTitles = new String[]{"待考试", "已考完"};
        fragments = new ArrayList<>();
        fragments.add(WUExamPendingFragment.newInstance());
        fragments.add(WUExamCompletedFragment.newInstance());
        // The fragment manager passed here belongs to this activity, so the tab fragments live
        // with it.
        mineExamLidingTab.setViewPager(mineExamViewPager, tabTitles, getSupportFragmentManager(), fragments);
    }

    @Override
    public void initViews() {

    }

    @Override
    public String getTitleText() {
        return "我的考试";
    }
}
