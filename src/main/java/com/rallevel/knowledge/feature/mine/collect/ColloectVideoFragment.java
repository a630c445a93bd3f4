/*
 * Lists the user's collected items of type TOPIC_CONTENT page by page, in the same way as
 * CollectCourseFragment but with adapter mode 1. initLazyView makes the first load, pull-down
 * refresh reloads page 1, and the adapter's load-more callback requests pageNum.
 * requestCollections wires each call's isRefresh flag and page into the start, finally, response
 * and error handlers, which switch loading, empty, error and footer states. Page 1 replaces the
 * adapter data and later pages are appended, with pageNum as the only paging state carried between
 * requests.
 */
package com.rallevel.knowledge.feature.mine.collect;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ObjectUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.MinCollectListNewAdapter;
import com.rallevel.knowledge.base.WUBaseFragment;
import com.rallevel.knowledge.data.api.MineApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.minemodule.CollectionBean;
import com.rallevel.knowledge.data.entity.minemodule.CollectionListResponse;
import com.rallevel.library.widget.refresh.RefreshFrameLayout;
import com.rallevel.library.widget.refresh.YunRefreshLayout;
import com.rallevel.library.widget.refresh.SimpleRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ColloectVideoFragment extends WUBaseFragment {

    @BindView(R.id.refresh_layout)
    YunRefreshLayout collectVideoRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView collectVideoRcvList;

    private MinCollectListNewAdapter adapter;
    /**
     * Sent as the type argument of queryCollections, and it is what separates this list from the
     * course tab's COURSE list.
     */
    private String collectType = "TOPIC_CONTENT";
    private List<CollectionBean> collections;
    /**
     * Next page to request on load more; it moves forward only after a non-empty page, so an empty
     * or failed load more asks for the same page again.
     */
    private int pageNum = 1;
    private int offset = 0;
    private int pageSize = 10;

    public static ColloectVideoFragment newInstance() {
        return new ColloectVideoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_base_ptr_rcv;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        collections = new ArrayList<>();
        collectVideoRefreshLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_f8f8f8_color));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        collectVideoRcvList.setLayoutManager(linearLayoutManager);
        adapter = new MinCollectListNewAdapter(collections, 1, mContext);
        collectVideoRcvList.setAdapter(adapter);
        adapter.setFragment(this);
        // Load more runs with isRefresh true, so it shows no full loading view and a failure only
        // marks the footer as failed.
        adapter.setOnLoadMoreListener(() -> {
            //加载更多
            loadNextPage();
        }, collectVideoRcvList);
        collectVideoRefreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onRefresh(RefreshFrameLayout refreshFrameLayout) {
                // Pull-down refresh restarts at page 1, so its response replaces the adapter data.
                requestCollections(collectType, pageSize, 1, true);
            }
        });
    }

    private void loadNextPage() {
        requestCollections(collectType, pageSize, pageNum, true);
    }

    @Override
    protected void initLazyView() {
        // The lazy first load is the only request with isRefresh false, which makes it the only
        // one that shows the full loading view and the error page.
        requestCollections(collectType, pageSize, 1, false);
    }

    @Override
    public boolean hasLoadManager() {
        return true;
    }

    @Override
    public String getEmptyContent() {
        return getResources().getString(R.string.empty_collect_text);
    }

    /**
     * false marks the first load, true with page 1 a pull-down refresh, and true with a later page
     * a load more; the handlers below branch on exactly these cases.
     */
    private void requestCollections(String type, int size, int page, boolean isRefresh) {
        MineApi.INSTANCE.queryCollections(type, size, page, "", "")
                .doOnSubscribe(disposable -> onRequestStart(isRefresh, page, disposable))
                .doFinally(() -> onRequestFinally(isRefresh, page))
                .subscribe(response -> onResponse(page, response), throwable -> onRequestError(isRefresh, page, throwable),
                        () -> ColloectVideoFragment.doNothing(), disposable -> onSubscribe(disposable));
    }

    /**
     * For a page-1 refresh, load more is switched off until onRequestFinally switches it back on.
     */
    private void onRequestStart(boolean isRefresh, int page, Disposable disposable) throws Exception {
        if (!isRefresh) {//防止加载更多的时候会出现加载动画
            showLoading();
        }
        if (isRefresh && page == 1) {//使用刷新防止多次点击多次请求
            adapter.setEnableLoadMore(false);
        }
    }

    /**
     * doFinally also runs after an error or disposal, so the refresh header is closed and load
     * more re-enabled for every page-1 refresh.
     */
    private void onRequestFinally(boolean isRefresh, int page) throws Exception {
        if (isRefresh && page == 1) {
            adapter.setEnableLoadMore(true);
            collectVideoRefreshLayout.refreshComplete();
        }
    }

    /**
     * A null data or a records list failing the check shows the empty page. For load-more pages the
     * footer is ended instead.
     */
    private void onResponse(int page, BaseResponse response) throws Exception {
        // Data counts only when data is non-null and its records are non-empty; otherwise page 1
        // shows the empty page and later pages end the footer.
        if (response.data != null && ObjectUtils.isNotEmpty(((CollectionListResponse) response.data).getRecords())) {
            List<CollectionBean> list = ((CollectionListResponse) response.data).getRecords();
            disposeAll();
            if (page == 1) {
                adapter.setNewData(list);
            } else {
                adapter.addData(list);
            }
            // Example with pageSize 10 and total 12: page 1 shows 10 rows and completes, page 2
            // adds 2 rows, reaches 12 and ends paging, leaving pageNum at 3.
            if (adapter.getData().size() >= ((CollectionListResponse) response.data).getTotal()) {
                adapter.loadMoreEnd(true);
            } else {
                adapter.loadMoreComplete();
            }
            pageNum = page + 1;
        } else if (page != 1) {
            adapter.loadMoreEnd(true);
        } else {
            showEmpty();
        }
    }

    /**
     * A failed page-1 pull-down refresh matches neither branch; onRequestFinally still closes its
     * header.
     */
    private void onRequestError(boolean isRefresh, int page, Throwable throwable) throws Exception {
        if (isRefresh && page != 1) {
            adapter.loadMoreFail();
        }
        if (!isRefresh) {
            showError();
        }
    }

    private static void doNothing() throws Exception {
    }

    /**
     * Acts as the onSubscribe consumer of the subscribe call and passes the subscription to
     * addDisposable after onRequestStart has run.
     */
    private void onSubscribe(Disposable disposable) throws Exception {
        addDisposable(disposable);
    }

    //空页面的图片
    @Override
    public int getEmptyIconRes() {
        // Image for this fragment's empty state, used together with the text from getEmptyContent.
        return R.drawable.empty_collect_message;
    }


}
