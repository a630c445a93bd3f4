/*
 * Shows the user's pending exams as a paged list that loads on first display, grows by load-more,
 * and reloads on pull-to-refresh or message event 1230. Every request goes through
 * requestPendingList, and its isLoadMore flag and pageIndex argument pick the UI reaction. With
 * isLoadMore false it is a full-screen load with loading, error and empty views. With isLoadMore
 * true it is a pull-to-refresh on page 1 and a load-more on a later page. The pageIndex field
 * holds the next page to fetch and only moves after a response with records.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ObjectUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.WUMineExamListAdapter;
import com.rallevel.knowledge.base.WUBaseFragment;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.wuexam.WUExamPendListResponse;
import com.rallevel.knowledge.data.api.ExamApi2;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.library.widget.refresh.RefreshFrameLayout;
import com.rallevel.library.widget.refresh.SimpleRefreshListener;
import com.rallevel.library.widget.refresh.YunRefreshLayout;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class WUExamPendingFragment extends WUBaseFragment {

    public static WUExamPendingFragment newInstance() {
        return new WUExamPendingFragment();
    }

    private WUMineExamListAdapter adapter;
    /**
     * Next page that loadMore will request; starts at 1 and becomes the loaded page plus one after
     * each response with records.
     */
    private int pageIndex = 1;
    private int offset = 0;
    private int pageSize = 10;

    @BindView(R.id.exam_town_refresh_layout)
    YunRefreshLayout examPendingRefreshLayout;
    @BindView(R.id.exam_town_rcv_list)
    RecyclerView examPendingRcvList;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        adapter = new WUMineExamListAdapter(_mActivity, 2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        examPendingRcvList.setLayoutManager(layoutManager);
        examPendingRcvList.setAdapter(adapter);
        // Load-more asks for this.pageIndex, the page after the last one that returned records.
        adapter.setOnLoadMoreListener(this::loadMore, examPendingRcvList);
        examPendingRefreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onRefresh(RefreshFrameLayout frame) {
                // A refresh always restarts at page 1. Passing isLoadMore true keeps the loading
                // view off the list and lets onCompleteAction stop the refresh animation.
                requestPendingList(pageSize, 1, true);
            }
        });
    }

    private void loadMore() {
        requestPendingList(pageSize, pageIndex, true);
    }

    @Override
    protected void initLazyView() {
        // The first display passes isLoadMore false, so the loading view covers the page and a
        // failure shows the error view.
        requestPendingList(pageSize, 1, false);
    }

    @SuppressLint("CheckResult")
    private void requestPendingList(final int pageSize, final int pageIndex, final boolean isLoadMore) {
        // doOnSubscribe runs before the request and doFinally runs after success or error, so
        // every start action is paired with a completion action. The last subscribe argument
        // passes the Disposable to onSubscribeCallback.
        ExamApi2.INSTANCE.getPendingExams(pageSize, pageIndex)
                .doOnSubscribe(disposable -> onSubscribeAction(isLoadMore, pageIndex, disposable))
                .doFinally(() -> onCompleteAction(isLoadMore, pageIndex))
                .subscribe(response -> onResponse(pageIndex, response),
                        throwable -> onErrorAction(isLoadMore, pageIndex, throwable),
                        WUExamPendingFragment::emptyAction,
                        disposable -> onSubscribeCallback(disposable));
    }

    private void onSubscribeAction(boolean isLoadMore, int pageIndex, Disposable disposable) throws Exception{
        if (!isLoadMore){
            showLoading();
        }
        // During a refresh, load-more is disabled so a page-2 request cannot run against a list
        // that page 1 is about to replace.
        if (isLoadMore && pageIndex == 1){
            adapter.setEnableLoadMore(false);
        }
    }

    private void onCompleteAction(boolean isLoadMore, int pageIndex) throws Exception{
        // Mirrors onSubscribeAction: only a refresh re-enables load-more and ends the refresh
        // animation, whether the request succeeded or failed.
        if (isLoadMore && pageIndex == 1){
            adapter.setEnableLoadMore(true);
            examPendingRefreshLayout.refreshComplete();
        }
    }

    private void onResponse(int pageIndex, BaseResponse<WUExamPendListResponse> response) throws Exception{
        if (response.data != null && ObjectUtils.isNotEmpty(response.data.getRecords())) {
            List recordList = response.data.getRecords();
            showContent();
            if (pageIndex == 1) {
                adapter.setNewData(recordList);
            } else {
                adapter.addData(recordList);
            }
            // Example with total 25 and pageSize 10: pages 1 and 2 leave 10 and 20 items, below
            // 25, so load-more continues; page 3 brings the count to 25 and ends load-more.
            if (this.adapter.getData().size() >= response.data.getTotal().intValue()){
                adapter.loadMoreEnd(true);
            }else{
                adapter.loadMoreComplete();
            }
            // Advances from the page that was actually loaded, so a refresh resets the next
            // load-more to page 2.
            this.pageIndex = pageIndex + 1;
        } else if (pageIndex == 1) {
            // Missing or empty records keep pageIndex unchanged: page 1 shows the empty view, a
            // later page ends load-more and keeps the list.
            showEmpty();
        } else {
            adapter.loadMoreEnd(true);
        }
    }

    private static void emptyAction() throws Exception {

    }

    private void onErrorAction(boolean isLoadMore, int pageIndex, Throwable throwable) throws Exception{
        // A refresh failure (isLoadMore true, page 1) reaches neither branch, so the list stays
        // and doFinally ends the refresh.
        if (isLoadMore && pageIndex != 1){
            adapter.loadMoreFail();
        }
        if (!isLoadMore) {
            showError();
        }
    }

    /**
     * Hands each subscription to the base class through addDisposable.
     */
    private void onSubscribeCallback(Disposable disposable) throws Exception{
        addDisposable(disposable);
    }

    @Override
    public void onMessageEvent(MessageEvent messageEvent) {
        super.onMessageEvent(messageEvent);
        if (messageEvent.getCode() == 1230) {
            // When nothing is shown, reloads page 1 behind the full-screen loading view; otherwise
            // triggers the refresh listener, which requests page 1 as a refresh.
            if (ObjectUtils.isEmpty(adapter.getData())){
                requestPendingList(pageSize, 1, false);
            }else{
                examPendingRefreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public int getEmptyIconRes() {
        return R.drawable.empty_message_img;
    }

    @Override
    public String getEmptyContent() {
        return "空空如也";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_base_ptr_rcv;
    }

    @Override
    public boolean hasLoadManager() {
        return true;
    }
}
