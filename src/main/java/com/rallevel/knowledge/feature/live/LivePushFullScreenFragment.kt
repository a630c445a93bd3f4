/*
 * Fragment that only supplies fragmnet_live_push_full_screen through the WUBaseFragment
 * getLayoutId hook; its view, lazy-view and data hooks do nothing.
 */
package com.rallevel.knowledge.feature.live

import android.os.Bundle
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment

class LivePushFullScreenFragment : WUBaseFragment() {

    companion object {
        /**
         * Sets no arguments bundle on the new fragment.
         */
        fun newInstance(): LivePushFullScreenFragment {
            return LivePushFullScreenFragment()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragmnet_live_push_full_screen
    }

    override fun initView() {
    }

    override fun initLazyView() {
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
