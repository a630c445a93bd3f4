/*
 * Shows a paged list of market reports that match a search keyword, and opens each report's web
 * page when a row is tapped. It follows the same flow as the course search list. newInstance
 * stores the keyword, initData wires the adapter, refresh and load-more, initLazyView starts the
 * first load, and loadReports queries ReportApi.queryReportList and then replaces or appends
 * records. The pageNum field is advanced after each non-empty response and is read by the
 * load-more listener.
 */
package com.rallevel.knowledge.feature.search

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.api.ReportApi
import com.rallevel.knowledge.feature.marketdata.bean.ReportItemBean
import com.rallevel.knowledge.feature.web.WebViewActivity
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.view_base_ptr_rcv.*
import org.jetbrains.anko.startActivity

class SearchMarketFragment : WUBaseFragment() {

    private var adapter: SearchMarketAdapter? = null
    private var keyword: String = ""

    /**
     * pageSize is sent with every request; pageNum starts at 1 and is only advanced inside
     * loadReports.
     */
    private var pageSize: Int = 10 // 每次最多加载10条
    private var pageNum: Int = 1   // 当前加载页

    override fun initData(bundle: Bundle?) {
        keyword = arguments?.getString("keyword") ?: ""
        mRcvList.layoutManager = LinearLayoutManager(_mActivity)
        adapter = SearchMarketAdapter()
        mRcvList.adapter = adapter

        // The tapped row is cast to ReportItemBean, and its h5Url is passed to WebViewActivity
        // under "web_url".
        adapter?.setOnItemClickListener { quickAdapter, _, position ->
            val bean = quickAdapter.getItem(position) as ReportItemBean
            _mActivity.startActivity<WebViewActivity>("web_url" to bean.h5Url)

        }

        // 设置下拉刷新监听
        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(yunRefreshLayout: RefreshFrameLayout?) {
                // A refresh restarts at page 1 with isLoadMore true, so load-more is locked until
                // the request ends and no loading view is shown.
                loadReports(pageNum = 1, isLoadMore = true)
            }
        })

        // 设置加载更多监听
        adapter?.setOnLoadMoreListener({
            // Reads the pageNum field, which is the page after the last one that returned records.
            loadReports(pageNum, isLoadMore = true)
        }, mRcvList)
    }

    /**
     * isLoadMore false is the first load, with loading and error views; isLoadMore with pageNum 1
     * is a refresh; other pages use loadMoreFail on error. The parameter shadows the field, which
     * is written back through the labelled this.
     */
    @SuppressLint("CheckResult")
    private fun loadReports(pageNum: Int, isLoadMore: Boolean) {
        ReportApi.queryReportList(keyword, pageNum, pageSize)
                .doOnSubscribe {
                    if (!isLoadMore) {
                        showLoading()
                    }
                    if (isLoadMore && pageNum == 1) {
                        adapter?.setEnableLoadMore(false)
                    }
                }
                .doFinally(Action {
                    if (isLoadMore && pageNum == 1) {
                        adapter?.setEnableLoadMore(true)
                        mRefreshLayout.finishRefresh()
                    }
                })
                .subscribe({
                    // For example, with total 12 and pages of 10, the first page ends in
                    // loadMoreComplete and sets the field to 2; the second adds 2 rows, reaches 12
                    // and ends load-more.
                    if (ObjectUtils.isNotEmpty(it.data?.records)) {
                        disposeAll()
                        if (pageNum == 1) {
                            adapter?.setNewData(it.data?.records)
                        } else {
                            adapter?.addData(it.data?.records!!)

                        }
                        val dataSize = adapter?.data?.size ?: 0
                        val totalSize = it.data?.total ?: 0
                        if (dataSize >= totalSize) {
                            adapter?.loadMoreEnd(true)
                        } else {
                            adapter?.loadMoreComplete()
                        }
                        this@SearchMarketFragment.pageNum = pageNum + 1
                    } else {
                        // An empty first page shows the empty view, and an empty later page ends
                        // load-more.
                        if (pageNum == 1) showEmpty() else adapter?.loadMoreEnd(true)
                    }
                }, {
                    // A failed refresh matches neither branch, so only doFinally resets its state.
                    if (isLoadMore && pageNum != 1) {
                        adapter?.loadMoreFail()
                    }
                    if (!isLoadMore) {
                        showError()
                    }
                }, NoOpAction, {
                    addDisposable(it)
                })
    }

    /**
     * Fills the completion slot of the subscribe overload that passes the subscription to
     * addDisposable.
     */
    private object NoOpAction : Action {
        override fun run() {
        }
    }

    /**
     * The initial request is for page 1 as a first load.
     */
    override fun initLazyView() {
        loadReports(1, false)
    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.view_base_ptr_rcv
    }

    override fun initView() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the keyword under the key that initData reads back.
         */
        fun newInstance(keyword: String): SearchMarketFragment {
            val fragment = SearchMarketFragment()
            val args = Bundle()
            args.putString("keyword", keyword)
            fragment.arguments = args
            return fragment
        }
    }

}
