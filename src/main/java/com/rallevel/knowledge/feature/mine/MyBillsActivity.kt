/*
 * Shows the user's transaction records as a paged list with pull-to-refresh, load-more and a
 * tap-through to BillsDetailsActivity. The first load, the refresh listener and the load-more
 * listener all call requestBills, which differ only in page number and isLoadMore. The page field
 * is the state they share: only a non-empty response advances it, so a failed or empty load-more
 * asks for the same page again.
 */
package com.rallevel.knowledge.feature.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.BillResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_my_bill.*
import org.jetbrains.anko.startActivity

class MyBillsActivity : WUBaseActivity() {
    /**
     * Next page for load-more to request; set to pageNum + 1 after each non-empty response.
     */
    private var page: Int = 1
    private val pageSize: Int = 10
    private var adapter: MyBillsAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_my_bill

    override fun hasLoadManager(): Boolean = true

    override fun getTitleText(): String? = "我的账单"

    override fun initData(extras: Bundle?) {
        adapter = MyBillsAdapter()
        mRcvList.layoutManager = LinearLayoutManager(this)
        mRcvList.adapter = adapter

        adapter?.setOnLoadMoreListener({
            requestBills(page, pageSize, true)
        }, mRcvList)

        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefresh(refreshLayout: RefreshFrameLayout?) {
                // Refresh passes isLoadMore true with page 1, so the full-screen loading view
                // stays hidden, load-more is turned off during the request, and the refresh
                // indicator is stopped in doFinally.
                requestBills(1, pageSize, true)
            }
        })

        adapter?.setOnItemClickListener { adapter, _, position ->
            startActivity<BillsDetailsActivity>("bill_info" to adapter.getItem(position))
        }
    }

    @SuppressLint("CheckResult")
    private fun requestBills(pageNum: Int, size: Int, isLoadMore: Boolean) {
        UserApi.getTransRecords(pageNum, size).doOnSubscribe(Consumer {
            if (!isLoadMore) showLoading()
            if (isLoadMore && pageNum == 1) adapter?.setEnableLoadMore(false)
        }).doFinally(Action {
            // doFinally runs after success or error, so a page-1 refresh always re-enables
            // load-more and stops the indicator; the initial load never touches the refresh
            // layout.
            if (isLoadMore && pageNum == 1) {
                adapter?.setEnableLoadMore(true)
                mRefreshLayout.finishRefresh()
            }
        }).subscribe(Consumer {
            it as BaseResponse<ListResponse<BillResponse>>
            val response = it.data
            if (ObjectUtils.isNotEmpty(response?.records)) {
                showContent()
                // Page 1 replaces the list, so a refresh drops stale rows; later pages append.
                if (pageNum == 1) adapter?.setNewData(it.data?.records!!) else adapter?.addData(it.data?.records!!)

                val size = adapter?.data?.size ?: 0
                // With total 25 and pageSize 10, pages 1 and 2 leave 20 rows, below 25, so paging
                // continues; page 3 reaches 25 and ends it. A null total counts as 0 and ends
                // paging after any load.
                if (size >= it.data?.total ?: 0) adapter?.loadMoreEnd(true)
                else adapter?.loadMoreComplete()

                page = pageNum + 1
            } else if (pageNum != 1) adapter?.loadMoreEnd(true)
            else showEmpty()
        }, Consumer {
            it as Throwable
            // Only a later page marks load-more failed and only the initial load shows the error
            // view; a failed refresh just keeps the current rows.
            if (isLoadMore && pageNum != 1) {
                adapter?.loadMoreFail()
            }
            if (!isLoadMore) showError()
        }, Action { }, Consumer {
            it as Disposable
            addDisposable(it)
        })
    }

    override fun initViews() {
        // The first load uses isLoadMore false, so it alone shows the loading, empty and error
        // views.
        requestBills(1, pageSize, false)
    }
}
