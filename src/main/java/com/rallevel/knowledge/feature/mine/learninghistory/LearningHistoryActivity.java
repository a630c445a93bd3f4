/*
 * Shows the user's learning history as a paged list in a RecyclerView under a pull-to-refresh
 * layout. initData, refreshData and onReload ask loadHistory for page 1, loadNextPage asks for the
 * next page, and every answer goes through handleResponse, which reads the loadingMore flag to
 * choose between appending to the adapter and replacing learningHistoryList. Deleting an entry
 * arrives through the adapter's OnDeleteListener callback at onDelete, which calls the delete API
 * after a short delay and then triggers autoRefresh, so the list reloads through the same refresh
 * path.
 */
package com.rallevel.knowledge.feature.mine.learninghistory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.MineLearingHistoryAdapter;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.api.CourseApi;
import com.rallevel.knowledge.data.api.MineApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.minemodule.LearningHistoryResponse;
import com.rallevel.knowledge.feature.mine.learninghistory.type.LearningHistoryBean;
import com.rallevel.knowledge.util.ListUtil;
import com.rallevel.knowledge.widget.OnRecyclerItemClickListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LearningHistoryActivity extends WUBaseActivity implements MineLearingHistoryAdapter.OnDeleteListener {

    @BindView(R.id.learning_history_recyclerview)
    RecyclerView learingHistoryRecyclerview;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;

    private MineLearingHistoryAdapter adapter;

    private List<LearningHistoryBean> learningHistoryList;
    private int defaultPageSize = 10;
    /**
     * 当前页
     */
    private Integer current = 1;

    private Integer pages;
    private Integer size;
    private Integer total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        learningHistoryList = new ArrayList<>();
        adapter = new MineLearingHistoryAdapter(this, this);
        learingHistoryRecyclerview.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        learingHistoryRecyclerview.setLayoutManager(linearLayoutManager);
        // Loading view first; handleResponse later shows content or empty, and a failed request
        // shows the error view.
        showLoading();
        loadHistory(defaultPageSize, 1);
        adapter.setItems(learningHistoryList);
        adapter.notifyDataSetChanged();

        // A tap hands the holder to the adapter to open the course detail, so every holder in this
        // list must be the adapter's ViewHolder; long presses do nothing.
        learingHistoryRecyclerview.addOnItemTouchListener(new OnRecyclerItemClickListener(learingHistoryRecyclerview) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                adapter.openCourseDetail((MineLearingHistoryAdapter.ViewHolder) vh);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

            }
        });

        // The casts choose the listener interface for each lambda: pulling down runs refreshData
        // and pulling up runs loadNextPage.
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
            //刷新
            refreshData(layout);
        });
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> {
            loadNextPage(layout);
        });
    }


    /**
     * Read by handleResponse to choose between appending to the adapter (true) and replacing
     * learningHistoryList (false). refreshData and onReload clear it and loadNextPage sets it.
     */
    private boolean loadingMore = false;
    /**
     * Clears loadingMore so handleResponse replaces the list instead of appending to it; the
     * refresh indicator is closed here without waiting for the answer.
     */
    private void refreshData(RefreshLayout layout) {
        loadingMore = false;
        loadHistory(defaultPageSize, 1);
        refreshLayout.finishRefresh();
        adapter.setItems(learningHistoryList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: with current at 1, page 2 of 10 items is requested in append mode, and
     * handleResponse then appends the records or, for an empty page, shows that no more data
     * exists.
     */
    private void loadNextPage(RefreshLayout layout) {
        current++;
        loadingMore = true;
        loadHistory(defaultPageSize, current);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onDelete(LearningHistoryBean bean) {
        // Waits 300 ms on the main thread before swapping the tick for the delete request. Errors
        // go to an empty consumer, and the subscription is passed to addDisposable.
        Observable.timer(300L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(tick -> deleteCourseHistory(bean, tick))
                .subscribe(this::onDeleteSuccess, throwable -> { },
                        () -> { }, this::addDisposable);
    }

    private ObservableSource<?> deleteCourseHistory(LearningHistoryBean bean, Long tick) throws Exception {
        // Deletes by the entry's course chapter id; the loading dialog opens on subscribe and
        // doFinally hides it on success, error or disposal.
        return CourseApi.INSTANCE.deleteWatchHistory(bean.getCourseChapterId())
                .doOnSubscribe((io.reactivex.functions.Consumer<Disposable>) this::onDeleteSubscribe)
                .doFinally(this::onDeleteFinally);
    }

    private void onDeleteSubscribe(Disposable disposable) throws Exception {
        showLoadingDialog(false);
    }

    private void onDeleteFinally() throws Exception {
        hideLoading();
    }

    /**
     * autoRefresh fires the refresh listener, so the list reloads from page 1 through refreshData.
     */
    private void onDeleteSuccess(Object object) throws Exception {
        ToastUtils.showShort("\u5220\u9664\u6210\u529f");
        //删除后刷新页面
        refreshLayout.autoRefresh();
    }

    @Override
    public void onReload() {
        showLoading();
        // Same start as initData: show the loading view and request page 1, which replaces the
        // list even after a failed load-more.
        loadingMore = false;
        loadHistory(defaultPageSize, 1);
        adapter.setItems(learningHistoryList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasLoadManager() {
        return true;
    }

    @Override
    public int getEmptyIconRes() {
        return R.drawable.empty_learning_history;
    }

    /**
     * 加载学习历史列表
     */
    private void loadHistory(final int pageSize, final int currentPage) {
        // The Observer takes Object, so onNext casts each item to
        // BaseResponse<LearningHistoryResponse>.
        MineApi.INSTANCE.queryLearningHistory(pageSize, currentPage)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse<LearningHistoryResponse>)response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failed request may be a refresh or a load-more, so both indicators
                        // are closed before the error view is shown.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        showError();

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void handleResponse(BaseResponse<LearningHistoryResponse> baseResponse) {
        // Only code 1 is handled; any other code changes nothing, not even the refresh or
        // load-more indicators.
        if (baseResponse.code == 1) {
            LearningHistoryResponse data = baseResponse.data;
            current = data.getCurrent();
            pages = data.getPages();
            size = data.getSize();
            total = data.getTotal();
            List<LearningHistoryBean> list = data.getRecords();
            if (loadingMore) {
                // In append mode an empty page means the end was reached, so the footer switches
                // to no-more-data; otherwise the footer closes after 500 ms and the records are
                // appended.
                if (ListUtil.isEmpty(list)) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore(500);
                    adapter.appendItems(list);
                }
                // Returning here keeps a load-more answer away from the empty view and from
                // learningHistoryList.
                return;
            }
            //不是加载更多 刷新
            if (ListUtil.isEmpty(list)) {
                // An empty page 1 shows the empty view and keeps the previous items in
                // learningHistoryList.
                showEmpty();
            } else {
                showContent();
                refreshLayout.finishRefresh();
                // Refills the same list object that initData, refreshData and onReload pass to the
                // adapter.
                learningHistoryList.clear();
                adapter.notifyDataSetChanged();
                learningHistoryList.addAll(list);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.learning_history_activity;
    }

    @Override
    public String getEmptyContent() {
        return getResources().getString(R.string.learning_history_text);
    }

    @Override
    public String getTitleText() {
        return "\u5b66\u4e60\u5386\u53f2";
    }
}
