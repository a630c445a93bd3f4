/*
 * LiveListFragment whose getQueryType returns myLiveQuery; newInstance only calls the no-argument
 * constructor.
 */
package com.rallevel.knowledge.feature.live

class MyLiveFragment : LiveListFragment() {

    companion object {
        fun newInstance(): MyLiveFragment {
            return MyLiveFragment()
        }
    }

    override fun getQueryType(): String {
        return "myLiveQuery"
    }
}
