/*
 * Lists the user's interactive notices (notice type 2) one page of 10 at a time. A single
 * MessageNoticeQuery built in initData is reused for every request, with only its page changed, so
 * initData must run before initLazyView makes the first call. fetchMessages serves three kinds of
 * request: the first lazy load (isLoadMore false, with loading, empty and error views), a
 * pull-to-refresh (isLoadMore true, page 1, with the adapter's load-more switched off meanwhile)
 * and a load-more for later pages. handleResponse advances currentPage only after a non-empty
 * page.
 */
package com.rallevel.knowledge.feature.mine.messagecenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ObjectUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.MessageCenterAdapter;
import com.rallevel.knowledge.base.WUBaseFragment;
import com.rallevel.knowledge.data.api.MineApi;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.minemodule.MessageNoticesResponse;
import com.rallevel.knowledge.feature.mine.messagecenter.bean.MessageNoticeBean;
import com.rallevel.knowledge.feature.mine.messagecenter.bean.MessageNoticeQuery;
import com.rallevel.library.widget.refresh.RefreshFrameLayout;
import com.rallevel.library.widget.refresh.SimpleRefreshListener;
import com.rallevel.library.widget.refresh.YunRefreshLayout;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动消息
 */
public class InteractiveMessageFragment extends WUBaseFragment {

    @BindView(R.id.interact_message_rcv_list)
    RecyclerView interactMessageRcvList;
    @BindView(R.id.refresh_layout)
    YunRefreshLayout interactMessageRefreshLayout;

    private List<MessageNoticeBean> messages;
    private MessageCenterAdapter adapter;
    /**
     * Passed to the adapter as its message type and written into the request through setNoticeType.
     */
    private final int messageType = 2; //互动消息

    private MessageNoticeQuery request;
    /**
     * Next page to request; it starts at 1 and handleResponse sets it to the loaded page plus one.
     */
    private int currentPage = 1;
    private int pageOffset = 0;
    private int pageSize = 10;

    public static InteractiveMessageFragment newInstance() {
        return new InteractiveMessageFragment();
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
        messages = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        interactMessageRcvList.setLayoutManager(layoutManager);
        //设置适配器
        adapter = new MessageCenterAdapter(messages, messageType, mContext, R.layout.message_center_item_layout);
        interactMessageRcvList.setAdapter(adapter);
        request = new MessageNoticeQuery();
        request.setNoticeType(messageType);
        request.setPageSize(pageSize);
        // Reaching the end of the list asks for currentPage, which already points past the last
        // loaded page.
        adapter.setOnLoadMoreListener(() -> loadNextPage(), interactMessageRcvList);
        interactMessageRefreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onRefresh(RefreshFrameLayout frame) {
                // A refresh restarts at page 1 but passes isLoadMore true, so the loading view
                // stays hidden and afterRequest completes the refresh indicator.
                currentPage = 1;
                request.setPage(currentPage);
                fetchMessages(request, currentPage, true);
            }
        });
    }


    private void loadNextPage() {
        request.setPage(currentPage);
        fetchMessages(request, currentPage, true);
    }

    @Override
    public String getEmptyContent() {
        return getResources().getString(R.string.empty_message_text);
    }

    @Override
    protected void initLazyView() {
        currentPage = 1;
        request.setPage(currentPage);
        fetchMessages(request, currentPage, false);
    }


    @Override
    public int getEmptyIconRes() {
        return R.drawable.empty_message_img;
    }

    @Override
    public boolean hasLoadManager() {
        return true;
    }


    /**
     * 获取消息通知
     *
     * @param request
     * @param currentPage
     */
    private void fetchMessages(MessageNoticeQuery request, int currentPage, boolean isLoadMore) {

        // The currentPage parameter shadows the field, so each callback sees the page this request
        // was made for; doFinally runs afterRequest after success or error.
        MineApi.INSTANCE.queryNotifications(request)
                .doOnSubscribe((Consumer<Disposable>) disposable -> beforeRequest(isLoadMore, currentPage, disposable))
                .doFinally(() -> afterRequest(isLoadMore, currentPage))
                .subscribe(response -> handleResponse(currentPage, response),
                        throwable -> onRequestError(isLoadMore, currentPage, throwable),
                        () -> { }, disposable -> onSubscribed(disposable));
    }


    private void beforeRequest(boolean isLoadMore, int currentPage, Disposable disposable) throws Exception {
        if (!isLoadMore) showLoading();
        // Load-more stays off for the length of a refresh and is switched back on in afterRequest.
        if (isLoadMore && currentPage == 1) {
            adapter.setEnableLoadMore(false);
        }
    }


    private void afterRequest(boolean isLoadMore, int currentPage) throws Exception {
        // This runs after both success and error of a refresh, so the indicator closes and
        // load-more returns either way.
        if (isLoadMore && currentPage == 1) {
            adapter.setEnableLoadMore(true);
            interactMessageRefreshLayout.refreshComplete();
        }
    }

    private void handleResponse(int currentPage, BaseResponse<MessageNoticesResponse> response) throws Exception {
        // Records must pass ObjectUtils.isNotEmpty. Otherwise the empty view is shown for the first page, and a later
        // page ends load-more.
        if (null != response.data && ObjectUtils.isNotEmpty(response.data.getRecords())) {
            List<MessageNoticeBean> records = response.data.getRecords();
            disposeAll();

            if (currentPage == 1) {
                adapter.setNewData(records);
            } else {
                adapter.addData(records);
            }

            // Example with total 25: pages 1 and 2 bring the data to 10 and then 20 items and call
            // loadMoreComplete; page 3 brings it to 25, which reaches total, so loadMoreEnd(true)
            // stops further loading while currentPage still advances to 4.
            if (adapter.getData().size() >= response.data.getTotal()) {
                adapter.loadMoreEnd(true);
            } else {
                adapter.loadMoreComplete();
            }
            this.currentPage = currentPage + 1;
        } else if (currentPage != 1) {
            adapter.loadMoreEnd(true);
        } else {
            showEmpty();
        }
    }


    private void onRequestError(boolean isLoadMore, int currentPage, Throwable throwable) throws Exception {
        // Only a later page marks the footer as failed, and only the first lazy load shows the
        // error view; a failed refresh is left to afterRequest, which closes its indicator.
        if (isLoadMore && currentPage != 1) {
            adapter.loadMoreFail();
        }
        if (!isLoadMore) showError();
    }


    private void onSubscribed(Disposable disposable) throws Exception {
        addDisposable(disposable);
    }
}
