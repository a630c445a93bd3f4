/*
 * Lists the user's collected items of type COURSE page by page, using MineApi.queryCollections and
 * a MinCollectListNewAdapter. The first load comes from initLazyView, pull-down refresh reloads
 * page 1, and the adapter's load-more callback asks for pageNum. Every request goes through
 * requestCollections, whose isRefresh flag and page number choose which loading, error and footer
 * states apply. A page-1 response replaces the adapter data, while later pages are appended;
 * pageNum is the only paging state kept between requests.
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

public class CollectCourseFragment extends WUBaseFragment {

    @BindView(R.id.refresh_layout)
    YunRefreshLayout collectCourseRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView collectCourseRcvList;

    private MinCollectListNewAdapter adapter;
    /**
     * Passed as the type argument of queryCollections, and it is what separates this list from the
     * video tab's TOPIC_CONTENT list.
     */
    private String collectType = "COURSE";
    private List<CollectionBean> collections;

    /**
     * Next page for load more; it advances only after a non-empty page arrives, so an empty or
     * failed load more leaves it unchanged.
     */
    private int pageNum = 1;
    private int offset = 0;
    private int pageSize = 10;

    public static CollectCourseFragment newInstance() {
        return new CollectCourseFragment();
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
        collectCourseRefreshLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_f8f8f8_color));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        collectCourseRcvList.setLayoutManager(linearLayoutManager);
        adapter = new MinCollectListNewAdapter(collections, 2, mContext);
        adapter.setFragment(this);
        collectCourseRcvList.setAdapter(adapter);
        // Load more asks for pageNum with isRefresh true, which skips the full loading view and
        // limits failures to the adapter footer.
        adapter.setOnLoadMoreListener(() -> {
            loadNextPage();
        }, collectCourseRcvList);
        collectCourseRefreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onRefresh(RefreshFrameLayout refreshFrameLayout) {
                // Pull-down refresh always restarts at page 1, so its response replaces the whole
                // list.
                requestCollections(collectType, pageSize, 1, true);
            }
        });
        getUserVisibleHint();
    }

    private void loadNextPage() {
        requestCollections(collectType, pageSize, pageNum, true);
    }

    @Override
    protected void initLazyView() {
        // The lazy first load is the only call with isRefresh false, so it alone shows the full
        // loading view and the error page.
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
     * The flags choose the UI: false means first load, true with page 1 means pull-down refresh,
     * and true with a later page means load more.
     */
    private void requestCollections(String type, int size, int page, boolean isRefresh) {
        MineApi.INSTANCE.queryCollections(type, size, page, "", "")
                .doOnSubscribe(disposable -> onRequestStart(isRefresh, page, disposable))
                .doFinally(() -> onRequestFinally(isRefresh, page))
                .subscribe(response -> onResponse(page, response), throwable -> onRequestError(isRefresh, page, throwable), () -> CollectCourseFragment.doNothing(), disposable -> onSubscribe(disposable));
    }

    private void onRequestStart(boolean isRefresh, int page, Disposable disposable) throws Exception {
        if (!isRefresh) {//防止加载更多的时候会出现加载动画
            showLoading();
        }
        if (isRefresh && page == 1) {//使用刷新防止多次点击多次请求
            adapter.setEnableLoadMore(false);
        }
    }

    /**
     * doFinally runs after success, error or disposal, so a page-1 refresh always re-enables load
     * more and closes the refresh header.
     */
    private void onRequestFinally(boolean isRefresh, int page) throws Exception {
        if (isRefresh && page == 1) {
            adapter.setEnableLoadMore(true);
            collectCourseRefreshLayout.refreshComplete();
        }
    }

    /**
     * If data is null or the records check fails, the empty page is shown. For load-more pages the
     * footer is ended instead.
     */
    private void onResponse(int page, BaseResponse response) throws Exception {
        // A response counts as data only when data is non-null and its records are non-empty.
        if (response.data != null && ObjectUtils.isNotEmpty(((CollectionListResponse) response.data).getRecords())) {
            List<CollectionBean> list = ((CollectionListResponse) response.data).getRecords();
            disposeAll();
            if (page == 1) {
                adapter.setNewData(list);
            } else {
                adapter.addData(list);
            }
            // Example with pageSize 10 and total 25: page 1 shows 10 rows and completes, page 2
            // reaches 20, and page 3 adds 5 rows, reaches 25 and ends paging, leaving pageNum at
            // 4.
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
     * A failed pull-down refresh of page 1 matches neither branch; only onRequestFinally's header
     * close follows.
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
     * Used as the subscribe call's onSubscribe consumer, so the subscription is handed to
     * addDisposable after doOnSubscribe has run onRequestStart.
     */
    private void onSubscribe(Disposable disposable) throws Exception {
        addDisposable(disposable);
    }

    //空页面的图片
    @Override
    public int getEmptyIconRes() {
        // Image resource the fragment supplies for its empty state, alongside the text from
        // getEmptyContent.
        return R.drawable.empty_collect_message;
    }


}
