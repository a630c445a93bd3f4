/*
 * Drives the live tab with the same flow as the course page: widgets are found in the given page
 * view, orders are listed vertically, and pull-to-refresh, load-more and retry all funnel into
 * loadOrders, whose result goes to handleResponse or handleError. Unlike the course page, the
 * request is created in setupRecycler with its page size, so it exists from construction; lazyLoad
 * only sets page 1, type and status before the first fetch. loadingMore and currentPage are shared
 * between the caller of each fetch and its callbacks, deciding append versus replace and page
 * rollback.
 */
package com.rallevel.knowledge.feature.mine.bought;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.BoughtLiveAdapter;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.minemodule.BoughtOrderResponse;
import com.rallevel.knowledge.data.api.MineApi;
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderBean;
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderRequest;
import com.rallevel.knowledge.util.ListUtil;
import com.rallevel.knowledge.util.NetworkUtil;
import com.rallevel.knowledge.widget.OnRecyclerItemClickListener;
import com.rallevel.library.event.MessageEvent;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BoughtLivePage {

    private RecyclerView recyclerView;

    private LinearLayout progressLayout;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private TextView refreshButton;
    private TextView goBuyButton;

    private SmartRefreshLayout refreshLayout;
    private Context context;

    private BoughtLiveAdapter adapter;

    private List<BoughtOrderBean> orderList;

    private BoughtOrderRequest request;

    /**
     * Sent as the request type in lazyLoad, not as a page size.
     */
    private final String pageSizeText = "20";
    private final int startPage = 1;
    private int currentPage = 1;
    private int pageSize = 10;
    private int otalPages;

    private boolean loadingMore;

    /**
     * No-op completion handler passed to subscribe in loadOrders.
     */
    private static  void emptyAction() throws Exception{
    }

    /**
     * No-op subscription handler; the Disposable it receives is not kept.
     */
    private static void ignoreSubscription(Disposable disposable)throws Exception {
    }

    //加载中
    private AnimationDrawable loadingAnim;

    //只加载一次
    private boolean firstLoad = true;

    /**
     * Construction also creates the request object, so request is non-null before lazyLoad runs.
     */
    public BoughtLivePage(final Context context, View rootView) {
        this.context = context;
        bindViews(rootView);
        setupRecycler();
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.live_recyclerview);
        progressLayout = rootView.findViewById(R.id.load_progress_layout);
        emptyLayout = rootView.findViewById(R.id.live_empty_layout);
        errorLayout = rootView.findViewById(R.id.net_error_layout);
        refreshButton = rootView.findViewById(R.id.refresh_butt);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        ImageView loadingImg = rootView.findViewById(R.id.load_data_img);
        // The drawable of load_data_img must be an AnimationDrawable, or this cast throws during
        // construction.
        loadingAnim = (AnimationDrawable) loadingImg.getDrawable();
        goBuyButton = rootView.findViewById(R.id.go_buy);
    }

    private void setupRecycler() {
        orderList = new ArrayList<>();
        adapter = new BoughtLiveAdapter(context);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        if (request == null) {
            request = new BoughtOrderRequest();
        }

        // Page size is set once here; later calls change only page, type and status.
        request.setPageSize(pageSize);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) this::onLoadMore);

        RxView.clicks(goBuyButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onGoBuyClick);
        RxView.clicks(refreshButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onRetryClick);

        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewholder) {
                // Tapping a row hands its ViewHolder to the adapter; the cast assumes every row
                // holder is a BoughtLiveAdapter.ViewHolder.
                adapter.openOrderDetails((BoughtLiveAdapter.ViewHolder) viewholder);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewholder) {
            }
        });
    }


    private void onRefresh(RefreshLayout refreshLayout) {
        // Restarts at page 1 in replace mode; handleResponse later sets currentPage from the
        // server.
        loadingMore = false;
        request.setCurrentPage(1);
        loadOrders(request);
        adapter.setOrders(orderList);
        adapter.notifyDataSetChanged();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Advances before sending, e.g. 2 to 3; a failed or offline fetch steps it back to 2.
        ++currentPage;
        loadingMore = true;
        request.setCurrentPage(currentPage);
        loadOrders(request);
    }

    private void onGoBuyClick(Object event) throws Exception {
        // Posts a MessageEvent with code 492 and no payload on the default EventBus and closes the
        // screen; the cast requires context to be the BoughtActivity.
        EventBus.getDefault().post(new MessageEvent(492, null));
        ((BoughtActivity)context).finish();
    }

    private void onRetryClick(Object event) throws Exception {
        showLoading();
        loadingMore = false;
        request.setCurrentPage(1);
        loadOrders(request);
        adapter.setOrders(orderList);
        adapter.notifyDataSetChanged();
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is dropped.
     */
    @SuppressLint("CheckResult")
    private void loadOrders(BoughtOrderRequest request) {
        // Offline: nothing is sent; the error layout is shown, a load-more advance is undone, and
        // both refresh header and load-more footer are closed since either gesture may have
        // triggered this call.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            hideLoading();
            errorLayout.setVisibility(View.VISIBLE);
            if (loadingMore) {
                --currentPage;
            }
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            return;
        }
        errorLayout.setVisibility(View.GONE);
        // The four callbacks are next, error, complete and subscribe; completion and subscription
        // go to the no-op helpers.
        MineApi.INSTANCE.queryBoughtOrders(request)
                .subscribe(baseResponse -> this.handleResponse(baseResponse), e -> this.handleError(e), () -> emptyAction(), b -> ignoreSubscription(b));
    }

    private void handleResponse(BaseResponse baseResponse) throws Exception {
        hideLoading();
        errorLayout.setVisibility(View.GONE);
        // 查询返回
        if (baseResponse.code == 1) {
            // 正常返回
            BoughtOrderResponse data = (BoughtOrderResponse) baseResponse.data;
            currentPage = data.getCurrent();
            otalPages = data.getPages();
            List<BoughtOrderBean> list = data.getRecords();
            // Load-more mode: an empty page shows the no-more-data footer, otherwise the footer
            // closes after 500 ms and the page is appended in the adapter.
            if (loadingMore) {
                // 加载更多,更新到列表后面
                if (ListUtil.isEmpty(list)) {
                    // 显示没有更多
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore(500);
                    adapter.appendOrders(list);
                }
            } else {
                // 刷新列表,直接替换
                refreshLayout.finishRefresh();
                // Replace mode: an empty result shows the empty layout over a cleared list;
                // otherwise orderList is cleared and refilled with this page.
                if (ListUtil.isEmpty(list)) {
                    // 当前无数据, 界面显示暂无数据
                    emptyLayout.setVisibility(View.VISIBLE);
                    orderList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    orderList.clear();
                    adapter.notifyDataSetChanged();
                    orderList.addAll(list);
                }
            }
        }
    }

    /**
     * The throwable is not inspected; every failure shows the same error layout. A failed load-more
     * undoes its page increment.
     */
    private void handleError(Throwable e) throws Exception {
        errorLayout.setVisibility(View.VISIBLE);
        hideLoading();
        if (loadingMore) {
            --currentPage;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Guarded by firstLoad because updateTabs may call it many times during one swipe; only the
     * first call shows loading, sets page 1, type and status 1, and fetches.
     */
    public void lazyLoad() {
        if (firstLoad) {
            // 仅第一次时要求网络数据
            firstLoad = false;
            showLoading();
            request.setCurrentPage(1);
            request.setType(pageSizeText);
            request.setStatus(1);
            loadOrders(request);
            adapter.setOrders(orderList);
            adapter.notifyDataSetChanged();
        }
    }

    /*
     * 隐藏加载动画
     * */
    private void hideLoading() {
        // Both loading helpers act only when the animation's running state needs to change, so the
        // progress layout follows the animation and a null animation leaves it untouched.
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
            progressLayout.setVisibility(View.GONE);
        }
    }

    /*
     * 显示加载动画
     * */
    private void showLoading() {
        if (loadingAnim != null && !loadingAnim.isRunning()) {
            loadingAnim.start();
            progressLayout.setVisibility(View.VISIBLE);
        }
    }
}
