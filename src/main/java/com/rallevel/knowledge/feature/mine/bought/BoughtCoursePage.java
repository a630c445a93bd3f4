/*
 * Drives the course tab of the purchased screen: it finds its widgets inside the page view it is
 * given, shows the buyer's orders in a vertical list, and pages through them with pull-to-refresh
 * and pull-up load-more. Every fetch goes through loadOrders, whose result lands in handleResponse
 * or handleError; the loadingMore flag, set by the caller just before, tells them whether to
 * append or replace and whether to roll back currentPage. The shared request object is created
 * only in lazyLoad, so lazyLoad must run before any refresh, load-more or retry.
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

import com.jakewharton.rxbinding2.view.RxView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.BoughtCourseAdapter;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.minemodule.BoughtOrderResponse;
import com.rallevel.knowledge.data.api.MineApi;
import com.rallevel.knowledge.feature.course.CourseDetailActivity;
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderBean;
import com.rallevel.knowledge.feature.mine.bought.bean.BoughtOrderRequest;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.ListUtil;
import com.rallevel.knowledge.util.LogicCodeBlock;
import com.rallevel.knowledge.util.NetworkUtil;
import com.rallevel.knowledge.widget.OnRecyclerItemClickListener;
import com.rallevel.library.event.MessageEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BoughtCoursePage {

    //当前子页面的根View
    private View rootView;

    private RecyclerView recyclerView;

    private LinearLayout progressLayout;
    private AnimationDrawable loadingAnim;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private TextView refreshButton;
    private TextView goBuyButton;

    //页面下拉组件
    private SmartRefreshLayout refreshLayout;

    private Context context;

    //适配器
    private BoughtCourseAdapter adapter;

    //订单集合
    private List<BoughtOrderBean> orderList;

    //请求请求服务器参数
    private BoughtOrderRequest request;
    //请求的订单类型
    private final String pageSizeText = "10";
    //开始页面
    private final int startPage = 1;
    //当前页面下标
    private int currentPage = 1;
    //每页数量
    private int pageSize = 10;
    //总的页面数
    private int totalPages;

    //是否在加载更多数据
    private boolean loadingMore;

    //只在第一次时加载
    private boolean firstLoad = true;

    /**
     * Only wires widgets and listeners; no request is made until lazyLoad.
     */
    public BoughtCoursePage(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;

        //界面组件的id绑定
        bindViews(rootView);
        //列表与监听器的初始化
        setupRecycler();

    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.course_recyclerview);
        progressLayout =  rootView.findViewById(R.id.load_progress_layout);
        emptyLayout =  rootView.findViewById(R.id.course_empty_layout);
        errorLayout =  rootView.findViewById(R.id.net_error_layout);
        refreshButton = rootView.findViewById(R.id.refresh_butt);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        ImageView loadingImg = rootView.findViewById(R.id.load_data_img);
        // The cast requires load_data_img's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException while the constructor runs.
        loadingAnim = (AnimationDrawable) loadingImg.getDrawable();
        goBuyButton = rootView.findViewById(R.id.go_buy);

    }

    private void setupRecycler() {
        orderList = new ArrayList<>();
        adapter = new BoughtCourseAdapter(context);
        recyclerView.setAdapter(adapter);
//显示方式，recyclerview是一个非常灵活的控件，可以用在ListView或者GridView当中
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) this::onLoadMore);
        //去购买
        RxView.clicks(goBuyButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onGoBuyClick);
        //去更新
        RxView.clicks(refreshButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onRetryClick);
        //课程详细
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            // Opening a course goes through AppHelper.requireLogin; the detail screen starts only
            // from its success callback.
            @Override
            public void onItemClick(final RecyclerView.ViewHolder viewholder) {
                //课程详情
                AppHelper.INSTANCE.requireLogin(LogicCodeBlock.LogicState.COURSE_DETAILS.value,
                        new AppHelper.LoginSuccessCallback() {
                            @Override
                            public void onLoginSuccess() {
                                Intent intent = new Intent(context, CourseDetailActivity.class);
                                // The adapter position is read when login succeeds, not when the
                                // row was tapped, and is used as an index into orderList, so
                                // orderList must hold the rows in adapter order.
                                intent.putExtra("course_id",orderList.get(viewholder.getAdapterPosition()).getId());
                                context.startActivity(intent);
                            }
                        });
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewholder) {
            }
        });
    }

    /**
     * 当用户下拉刷新的时候
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        // Clearing loadingMore makes handleResponse replace the list, and page 1 restarts paging;
        // currentPage itself is reset when the response reports its current page.
        loadingMore = false;
        request.setCurrentPage(1);
        request.setPageSize(pageSize);
        loadOrders(request);
        adapter.setOrders(orderList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 当用户上拉加载更多的时候
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        // Advances before the request, e.g. from page 1 to 2; the offline branch of loadOrders or
        // handleError steps it back to 1 if the fetch fails, and a successful response overwrites
        // it with the server's current page.
        ++currentPage;
        loadingMore = true;
        request.setCurrentPage(currentPage);
        request.setPageSize(pageSize);
        loadOrders(request);
    }

    /**
     * 去购买
     */
    private void onGoBuyClick(Object event) throws Exception {
        // Posts a MessageEvent with code 492 and no payload on the default EventBus, then closes
        // the screen; context must be the BoughtActivity, or the cast throws.
        EventBus.getDefault().post(new MessageEvent(492, null));
        ((BoughtActivity)context).finish();
        ((BoughtActivity)context).finish();
    }

    /**
     * 重新加载
     */
    private void onRetryClick(Object event) throws Exception {
        // Restarts from page 1, so the retried response replaces the whole list.
        showLoading();
        loadingMore = false;
        request.setCurrentPage(startPage);
        loadOrders(request);
        // Closes the pull-down header after a 1000 ms delay.
        refreshLayout.finishRefresh(1000);
        adapter.setOrders(orderList);
    }

    /**
     * 向服务器进行数据请求。以上拉下拉的方式进行界面数据的更新
     */
    private void loadOrders(BoughtOrderRequest request) {
        // Offline path: the request is never sent. Both the load-more footer and the refresh
        // header are finished because either gesture may have started this call, and a pending
        // page advance is undone, e.g. currentPage 3 back to 2.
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
        //网络请求向服务器获取数据
        MineApi.INSTANCE.queryBoughtOrders(request)
                .subscribe(
                        new Observer() {
                            @Override
                            public void onNext(Object baseResponse) {
                                // The raw Observer receives Object, so the response is cast here;
                                // a different payload type would fail with ClassCastException.
                                handleResponse((BaseResponse<BoughtOrderResponse>) baseResponse);
                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                handleError();
                            }

                            @Override
                            public void onComplete() {
                            }
                        }
                );
    }

    /**
     * Only code 1 is treated as success; any other code stops after the loading and error views
     * are hidden, leaving the list untouched.
     */
    private void handleResponse(BaseResponse<BoughtOrderResponse> baseResponse) {
        hideLoading();
        errorLayout.setVisibility(View.GONE);
        // 查询返回
        if (baseResponse.code == 1) {
            // 正常返回
            BoughtOrderResponse data = baseResponse.data;
            // Paging state follows the server: currentPage and totalPages are overwritten from the
            // response, not from the local count.
            currentPage = data.getCurrent();
            totalPages = data.getPages();
            List<BoughtOrderBean> list = data.getRecords();
            // Load-more mode: an empty page shows the no-more-data footer; a non-empty one closes
            // the footer after 500 ms and is appended in the adapter.
            if (loadingMore) {
                // 加载更多,更新到列表后面
                if (ListUtil.isEmpty(list)) {
                    // 显示没有更多
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    //有更多
                    refreshLayout.finishLoadMore(500);
                    adapter.appendOrders(list);
                }
            } else {
                // 刷新列表,直接替换
                refreshLayout.finishRefresh();
                // Replace mode: an empty result shows the empty layout over a cleared list;
                // otherwise the empty layout is hidden and orderList is cleared and refilled with
                // the new page.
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
     * Mirrors the offline branch of loadOrders: error layout shown, loading hidden, a load-more
     * page advance undone, and both header and footer closed.
     */
    private void handleError() {
        errorLayout.setVisibility(View.VISIBLE);
        hideLoading();
        if (loadingMore) {
            --currentPage;
        }
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }


    /**
     * May be called many times per swipe through updateTabs; firstLoad lets only the first call
     * fetch. That call creates the request if absent, fills type, status 1, page size 10 and page
     * 1, starts the fetch and hands orderList to the adapter.
     */
    public void lazyLoad() {
        if (firstLoad) {
            //只有第一次进入的时候
            firstLoad = false;
            showLoading();
            //根据当前的个数来设置
            if (request == null) {
                request = new BoughtOrderRequest();
            }
            request.setType(pageSizeText);
            request.setStatus(1);
            request.setPageSize(pageSize);
            request.setCurrentPage(startPage);

            loadOrders(request);
            adapter.setOrders(orderList);
        }
    }
    /*
     * 隐藏加载动画
     * */
    private void hideLoading() {
        // Both loading helpers key on the animation's running state, so the progress layout
        // changes only when the animation starts or stops, and a null animation leaves it
        // untouched.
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
