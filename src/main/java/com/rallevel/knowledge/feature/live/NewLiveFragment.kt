/*
 * Hosts two tabs, 直播广场 and 我的直播, showing a LiveSquareFragment and a MyLiveFragment in a ViewPager
 * through mSlidingTab. initData pads the root view by the status bar height, and the tabs are
 * built only in initLazyView.
 */
package com.rallevel.knowledge.feature.live

import android.os.Bundle
import android.support.v4.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import kotlinx.android.synthetic.main.fragment_new_live.*

class NewLiveFragment : WUBaseFragment() {

    companion object {
        fun newInstance(): NewLiveFragment {
            return NewLiveFragment()
        }
    }

    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Only the top padding comes from BarUtils.getStatusBarHeight(); left, right and bottom stay zero.
        mLlRoot.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
    }

    override fun initLazyView() {
        // Titles and fragments are paired by index, so both lists must keep the same order and
        // length; the pages are held by childFragmentManager.
        mSlidingTab.setViewPager(mViewPager, arrayOf("直播广场", "我的直播"), childFragmentManager, arrayListOf(LiveSquareFragment.newInstance(), MyLiveFragment.newInstance()) as ArrayList<Fragment>?)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_live
    }

}
