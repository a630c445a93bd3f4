/*
 * Shared list logic for a market report page. initViews finds the list, refresh layout and status
 * views under rootView, attaches an adapter and stores the request that later loads reuse.
 * Pull-to-refresh, load-more, the retry button and the first display each adjust the page number
 * on that one request and call requestData. requestData checks the network, queries ReportApi,
 * then replaces or appends rows and toggles the loading, empty and error views. currentPage and
 * loadingMore carry state from a request to its response, and subclasses must set context and
 * rootView and call initViews before anything else.
 */
package com.rallevel.knowledge.feature.marketdata;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.ReportItemAdapter;
import com.rallevel.knowledge.data.api.ReportApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.marketdata.ReportResponse;
import com.rallevel.knowledge.feature.marketdata.bean.ReportItemBean;
import com.rallevel.knowledge.feature.marketdata.bean.ReportRequestEntity;
import com.rallevel.knowledge.util.ListUtil;
import com.rallevel.knowledge.util.NetworkUtil;
import com.rallevel.knowledge.widget.OnRecyclerItemClickListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReportListController {
    protected Context context;
    protected View rootView;
    protected LinearLayout loadProgressLayout;
    protected LinearLayout netErrorLayout;
    protected LinearLayout emptyLayout;
    protected TextView refreshButton;
    protected AnimationDrawable loadingAnimation;

    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected ReportItemAdapter adapter;
    protected List<ReportItemBean> items;

    /**
     * Same object the subclass passes to initViews, so page and date changes made through either
     * reference reach every later request.
     */
    protected ReportRequestEntity requestEntity;

    /**
     * True from initViews until the first loadInitialData call.
     */
    protected boolean initialLoadPending;
    protected boolean loadingMore;
    /**
     * Page number last reported by the server; load-more asks for the one after it.
     */
    protected int currentPage;
    protected Integer totalPages;

    protected void initViews(ReportRequestEntity requestEntity) {
        loadProgressLayout = rootView.findViewById(R.id.load_progress_layout);
        netErrorLayout = rootView.findViewById(R.id.net_error_layout);
        recyclerView = rootView.findViewById(R.id.report_ecyclerview);
        refreshLayout = rootView.findViewById(R.id.report_mRefreshLayout);
        emptyLayout = rootView.findViewById(R.id.empty_report_layout);
        refreshButton = rootView.findViewById(R.id.refresh_butt);

        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        ImageView loadImg = rootView.findViewById(R.id.load_data_img);
        loadingAnimation = (AnimationDrawable) loadImg.getDrawable();
        initialLoadPending = true;

        items = new ArrayList<>();

        adapter = new ReportItemAdapter(context);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        this.requestEntity = requestEntity;

        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                ReportItemAdapter.ViewHolder holder = (ReportItemAdapter.ViewHolder) vh;
                adapter.openReport(holder);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

            }
        });

        // Refresh, load-more and retry all send the requestEntity parameter, which is the same
        // object stored above.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) refreshLayout -> onRefresh(requestEntity, refreshLayout));

        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshLayout -> onLoadMore(requestEntity, refreshLayout));

        com.jakewharton.rxbinding2.view.RxView.clicks(refreshButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe((o) -> onRetry(requestEntity, o));
    }

    /**
     * Page 1 starts the list over, and loadingMore false tells the response handler to replace
     * rows instead of appending them.
     */
    private void onRefresh(ReportRequestEntity requestEntity, RefreshLayout refreshLayout) {
        loadingMore = false;
        requestEntity.setPageNum(1);
        requestData(requestEntity);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: after a response with current 2, this asks for page 3 with loadingMore true, so the
     * returned rows are appended. currentPage is raised before the request, and a later successful
     * response overwrites it with the server's value.
     */
    private void onLoadMore(ReportRequestEntity requestEntity, RefreshLayout refreshLayout) {
        currentPage++;
        loadingMore = true;
        requestEntity.setPageNum(currentPage);
        requestData(requestEntity);
    }

    /**
     * Works like a refresh, but also starts the loading animation.
     */
    private void onRetry(ReportRequestEntity requestEntity, Object o) throws Exception {
        loadingMore = false;
        requestEntity.setPageNum(1);
        showLoading();
        requestData(requestEntity);

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    protected void requestData(ReportRequestEntity requestEntity) {
        // When offline, this hides loading, shows the error view, ends any refresh or load-more
        // and sends nothing. The retry button then asks for the first page again.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            hideLoading();
            netErrorLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        netErrorLayout.setVisibility(View.GONE);
        ReportApi.INSTANCE.queryReportTopics(requestEntity)
                .subscribe(new Observer<BaseResponse<ReportResponse>>() {
                    @Override
                    public void onNext(BaseResponse<ReportResponse> response) {
                        handleResponse(response);
                    }

                    // Only code 1 is handled. Any other code hides loading, ends refresh and
                    // load-more, and keeps what is shown.
                    public void handleResponse(BaseResponse<ReportResponse> response) {
                        hideLoading();
                        netErrorLayout.setVisibility(View.GONE);
                        if (response.code == 1) {
                            ReportResponse reportResponse = response.data;

                            // Taking the page number from the server keeps currentPage in step
                            // with the page that was actually returned.
                            currentPage = reportResponse.getCurrent();
                            totalPages = reportResponse.getPages();
                            List<ReportItemBean> newItems = reportResponse.getRecords();
                            // loadingMore picks the path: rows are appended on load-more and
                            // replaced otherwise.
                            if (loadingMore) {
                                if (ListUtil.isEmpty(newItems)) {
                                    // An empty page on load-more marks the end of the data instead
                                    // of appending nothing.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                } else {
                                    refreshLayout.finishLoadMore(500);
                                    adapter.appendItems(newItems);
                                }
                            } else {
                                // An empty first page shows the empty view and leaves items
                                // unchanged.
                                if (ListUtil.isEmpty(newItems)) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    refreshLayout.finishRefresh();
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                    refreshLayout.finishRefresh();
                                    // items is the list passed to the adapter through setItems, so
                                    // it is refilled in place instead of being swapped for
                                    // newItems.
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                    items.addAll(newItems);
                                }
                            }
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request failure shows the network error view and ends both refresh
                        // and load-more.
                        netErrorLayout.setVisibility(View.VISIBLE);
                        hideLoading();
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * The host activity calls this each time this page is selected. Only the first call loads, so
     * later selections keep the current rows.
     */
    public void loadInitialData() {
        if (initialLoadPending) {
            initialLoadPending = false;
            showLoading();
            requestData(requestEntity);

        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        }
    }

    /**
     * The layout is hidden only while the animation is running, and showLoading shows it only when
     * the animation is stopped, so the layout's visibility follows the animation state. With no
     * animation, neither method does anything.
     */
    private void hideLoading() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
            loadProgressLayout.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
            loadProgressLayout.setVisibility(View.VISIBLE);
        }
    }
}
