/*
 * LiveListFragment variant that supplies "liveQuery" as its query type; all other behaviour comes
 * from the parent list fragment.
 */
package com.rallevel.knowledge.feature.live

class LiveSquareFragment : LiveListFragment() {

    companion object {
        fun newInstance(): LiveSquareFragment {
            return LiveSquareFragment()
        }
    }

    override fun getQueryType(): String {
        return "liveQuery"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
