/*
 * Drives the bought-orders list inside a view supplied by its owner. It binds that view's loading,
 * empty and error layouts, a SmartRefreshLayout and a RecyclerView, then fetches pages of orders
 * through MineApi.queryBoughtOrders. loadDataIfNeeded makes the single initial request and creates
 * the shared BoughtOrderRequest that refresh, load more and retry later reuse, so it has to run
 * before any of them. Every path goes through requestOrders, whose callbacks read isLoadMore to
 * decide between refilling orders with a first page and appending later pages through the adapter.
 * currentPage follows the page the server reports, and failed or offline load-more attempts step
 * it back.
 */
package com.rallevel.knowledge.feature.mine.bought;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.BoughtCourseAdapter;
import com.rallevel.knowledge.data.api.MineApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.minemodule.BoughtOrderResponse;
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderBean;
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderRequest;
import com.rallevel.knowledge.feature.wuproposal.WUCaseDetailsActivity;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.ListUtil;
import com.rallevel.knowledge.util.LogicCodeBlock;
import com.rallevel.knowledge.util.NetworkUtil;
import com.rallevel.knowledge.widget.OnRecyclerItemClickListener;
import com.rallevel.library.event.MessageEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 课程/已购页面
 */
public class BoughtCoursePage2 {

    private LinearLayout loadProgressLayout;    // 加载进度页
    private LinearLayout videoEmptyLayout;  // 暂无视频
    private LinearLayout netErrorLayout;    // 加载失败页
    private SmartRefreshLayout refreshLayout;   // 刷新
    private RecyclerView boughtRecyclerView; // 课程列表
    private TextView refreshButton; // 重新刷新按钮

    /**
     * Holds first-page rows: a first-page response clears and refills it, and a row tap looks its
     * order up here by adapter position.
     */
    private List<BoughtOrderBean> orders;    // 订单列表

    private AnimationDrawable loadAnimation;    // 加载页动画

    private BoughtCourseAdapter adapter;    // 课程列表适配器

    /**
     * Created only in loadDataIfNeeded and then changed in place by every later request; refresh,
     * load more and retry dereference it, so they assume that call has already happened.
     */
    private BoughtOrderRequest request;

    private TextView goBuyButton;

    /**
     * Set just before each request and read by requestOrders' callbacks, both to choose between
     * appending and replacing and to decide whether a failure must undo the page increment.
     */
    private boolean isLoadMore; // 标识是否加载更多操作
    private final String bizType = "13";
    private final int startPage = 1;    // 开始页
    /**
     * Raised before a load-more request, overwritten with the server's current page on success,
     * and lowered again when that load more fails or the device is offline; for example 1 becomes
     * 2 for the request and returns to 1 on error.
     */
    private int currentPage = 1; // 当前页
    private int pageSize = 10;  // 每页请求条目
    private int totalPages; // 总页数

    private Context context;

    /**
     * The view must contain every id looked up in bindViews, and load_data_img must hold an
     * AnimationDrawable, or construction fails.
     */
    public BoughtCoursePage2(Context context, View view) {
        this.context = context;
        bindViews(view);
        initViews();
    }

    private void bindViews(View view) {
        loadProgressLayout = view.findViewById(R.id.load_progress_layout);
        videoEmptyLayout = view.findViewById(R.id.video_empty_layout);
        netErrorLayout = view.findViewById(R.id.net_error_layout);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        boughtRecyclerView = view.findViewById(R.id.video_recyclerview);
        refreshButton = view.findViewById(R.id.refresh_butt);

        ImageView loadImgDrawable = view.findViewById(R.id.load_data_img);
        // The cast needs the image's drawable to be an AnimationDrawable; showLoading and
        // hideLoading start and stop this animation.
        loadAnimation = (AnimationDrawable) loadImgDrawable.getDrawable();

        goBuyButton = view.findViewById(R.id.go_buy);
    }

    private void initViews() {
        orders = new ArrayList<>();
        // 设置Adapter
        adapter = new BoughtCourseAdapter(context);
        boughtRecyclerView.setAdapter(adapter);
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        boughtRecyclerView.setLayoutManager(linearLayoutManager);
        // 刷新和加载更多监听
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> onRefreshData(layout));
        // Pull-down goes to onRefreshData and pull-up to onLoadMoreData; both reuse request, so
        // they rely on loadDataIfNeeded having run first.
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) layout -> onLoadMoreData(layout));
        // 去购买点击监听
        com.jakewharton.rxbinding2.view.RxView.clicks(goBuyButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(click -> onGoBuyClick(click));
        // 重新加载数据
        com.jakewharton.rxbinding2.view.RxView.clicks(refreshButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(click -> onRetryClick(click));
        // 列表条目点击监听
        boughtRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(boughtRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                // A row tap first passes the COURSE_DETAILS login gate; only after login succeeds
                // is the details screen opened with that row's order id under the case_id extra.
                AppHelper.INSTANCE.requireLogin(LogicCodeBlock.LogicState.COURSE_DETAILS.value, new AppHelper.LoginSuccessCallback() {
                    @Override
                    public void onLoginSuccess() {
                        Intent intent = new Intent(context, WUCaseDetailsActivity.class);
                        // The position is read when the login callback runs, not at tap time, and
                        // is used as an index into orders, so that row must still sit at the same
                        // index there.
                        intent.putExtra("case_id", orders.get(holder.getAdapterPosition()).getId());
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder) {
            }
        });
    }

    // 刷新数据
    private void onRefreshData(RefreshLayout layout) {
        // Refresh always asks for startPage with the current pageSize; currentPage is left for the
        // response to overwrite.
        isLoadMore = false;
        request.setCurrentPage(startPage);
        request.setPageSize(pageSize);
        requestOrders(request);
        // The adapter is handed orders and redrawn once the request has been started; for a
        // first-page result, onNext later clears and refills orders.
        adapter.setOrders(orders);
        adapter.notifyDataSetChanged();
    }

    // 加载更多
    private void onLoadMoreData(RefreshLayout layout) {
        // Increments before sending: with currentPage 2 the request asks for page 3, and the
        // offline branch or onError in requestOrders steps it back to 2.
        currentPage++;
        isLoadMore = true;
        request.setCurrentPage(currentPage);
        request.setPageSize(pageSize);
        requestOrders(request);
    }

    // 去购买
    private void onGoBuyClick(Object click) throws Exception {
        // Reached through a clicks stream throttled with throttleFirst, so only the first tap in
        // each one-second window arrives here; the casts require the constructor's context to be a
        // BoughtActivity.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(492, null));
        ((BoughtActivity)context).finish();
        ((BoughtActivity)context).finish();
    }

    // 重新加载
    private void onRetryClick(Object click) throws Exception {
        // Retry restarts from startPage, so the retried response replaces the whole list.
        showLoading();
        // Both the offline branch and onError read this flag, so clearing it keeps a failed retry
        // from lowering currentPage; pageSize keeps the value set by the earlier request.
        isLoadMore = false;
        request.setCurrentPage(startPage);
        requestOrders(request);
        // Closes any pull-to-refresh header after a 1000 ms delay, regardless of when the retried
        // response arrives.
        refreshLayout.finishRefresh(1000);
        adapter.setOrders(orders);
    }

    // 表示是否是第一次加载数据
    private boolean firstLoad = true;

    // 第一次进入页面加载一次数据
    public void loadDataIfNeeded() {
        // The flag is cleared before the request is made, so a second call does nothing even if
        // this first load fails; later reloads go through refresh or retry.
        if (firstLoad) {
            firstLoad = false;
            if (request == null) {
                request = new BoughtOrderRequest();
            }
            showLoading();
            // Type, status and page size are set here; later requests reuse this object and change
            // only the page fields.
            request.setType(bizType);
            request.setStatus(1);
            request.setPageSize(pageSize);
            request.setCurrentPage(startPage);
            requestOrders(request);
            adapter.setOrders(orders);
        }
    }

    private void hideLoading() {
        // Visibility follows the animation, so the layout is hidden only when the animation was
        // running; a second call, or a call when loading was never shown, changes nothing.
        if (loadAnimation != null && loadAnimation.isRunning()) {
            loadAnimation.stop();
            loadProgressLayout.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        // Starts the animation and shows the layout only when it is not already running, so
        // repeated calls during a load keep a single animation going.
        if (loadAnimation != null && !loadAnimation.isRunning()) {
            loadAnimation.start();
            loadProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestOrders(BoughtOrderRequest request) {
        // Offline: shows the error layout and sends nothing. Any increment of currentPage from
        // load more is undone.
        if (!NetworkUtil.isNetworkConnected(context)) {
            hideLoading();
            netErrorLayout.setVisibility(View.VISIBLE);
            if (isLoadMore) {
                currentPage--;
            }
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            return;
        }
        netErrorLayout.setVisibility(View.GONE);
        MineApi.INSTANCE.queryBoughtOrders(request)
                .subscribe(new Observer<BaseResponse<BoughtOrderResponse>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(BaseResponse<BoughtOrderResponse> response) {
                        hideLoading();
                        netErrorLayout.setVisibility(View.GONE);
                        // Only code 1 touches the list and the refresh layout; any other code just
                        // hides the loading and error layouts.
                        if (response.code == 1) {
                            BoughtOrderResponse responseData = response.data;
                            // The server's page number replaces the local one, so a load more that
                            // asked for page 3 and got page 3 back leaves currentPage at 3.
                            currentPage = responseData.getCurrent();
                            totalPages = responseData.getPages();
                            List<BoughtOrderBean> records = responseData.getRecords();
                            if (isLoadMore) {
                                // 更多数据
                                if (ListUtil.isEmpty(records)) {
                                    // An empty page during load more puts the SmartRefreshLayout
                                    // into its no-more-data state instead of a normal finish.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                } else {
                                    // Later pages are appended through the adapter's appendOrders,
                                    // and orders itself is not changed here.
                                    refreshLayout.finishLoadMore(500);
                                    videoEmptyLayout.setVisibility(View.GONE);
                                    // 追加数据
                                    adapter.appendOrders(records);
                                }
                            } else {
                                // 首页
                                if (ListUtil.isEmpty(records)) {
                                    // An empty first page shows the empty layout and clears the
                                    // rows already in orders.
                                    refreshLayout.finishRefresh();
                                    videoEmptyLayout.setVisibility(View.VISIBLE);   // 显示空页
                                    orders.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    refreshLayout.finishRefresh();
                                    videoEmptyLayout.setVisibility(View.GONE);
                                    // 添加数据
                                    orders.clear();
                                    adapter.notifyDataSetChanged();
                                    // Records are added after the notify call, into the orders
                                    // list that was passed to the adapter through setOrders.
                                    orders.addAll(records);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure shows the error layout and hides the loading page, whichever
                        // request was running. A failed load more undoes its page increment.
                        netErrorLayout.setVisibility(View.VISIBLE);
                        hideLoading();
                        if (isLoadMore) {
                            currentPage--;
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
