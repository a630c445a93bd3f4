/*
 * Shows a list of live notices, handed in through the fragment arguments, in a RecyclerView with a
 * title header, and opens a web page when a notice is tapped. newInstance stores the list in a
 * Bundle under "live_notice_list". initData reads it back with the same key, fills a
 * LiveNoticeAdapter, and shows the empty state when there is nothing to show.
 */
package com.rallevel.knowledge.feature.live

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.live.LiveNotice
import com.rallevel.knowledge.feature.web.WebViewActivity

import java.io.Serializable

import kotlinx.android.synthetic.main.view_rcv.*
import org.jetbrains.anko.startActivity

/**
 * 直播预告列表
 */
class LiveNoticeListFragment : WUBaseFragment() {

    private var notices: List<LiveNotice>? = null
    private var adapter: LiveNoticeAdapter? = null

    companion object {
        fun newInstance(notices: List<LiveNotice>?): LiveNoticeListFragment {
            val fragment = LiveNoticeListFragment()
            val bundle = Bundle()
            // If the list is not Serializable or is null, the safe cast stores null, and initData
            // then takes the empty branch.
            bundle.putSerializable("live_notice_list", notices as? Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.view_rcv
    }

    override fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        showLoading()
        // The key must match the one used in newInstance; a missing or mistyped argument leaves
        // notices null.
        notices = arguments?.getSerializable("live_notice_list") as? List<LiveNotice>?
        adapter = LiveNoticeAdapter()
        adapter?.addHeaderView(layoutInflater.inflate(R.layout.header_live_notice_title, null, false))
        mRcvList.layoutManager = LinearLayoutManager(_mActivity)
        mRcvList.adapter = adapter
        // ObjectUtils.isNotEmpty is false for both a null list and an empty one, so both cases
        // reach showEmpty.
        if (ObjectUtils.isNotEmpty(notices)) {
            disposeAll()
            notices?.let {
                adapter?.addData(it)
            }

        } else {
            showEmpty()
        }
        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter1, _, pos ->
            val notice = adapter1.getItem(pos) as LiveNotice
            // The tapped notice's h5url is passed to WebViewActivity under the "web_url" extra.
            _mActivity.startActivity<WebViewActivity>("web_url" to notice.h5url)
        }
    }

    override fun initLazyView() {

    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
