/*
 * Shows the paged list of system notices in a pull-to-refresh RecyclerView, using notice type 1 on
 * the query. The lazy first load fetches page 1 with the full-screen loading and error views.
 * Pull-to-refresh restarts at page 1, and the adapter's load-more callback requests currentPage,
 * which advances only after a page with records arrives. All three paths go through
 * requestMessages, whose Rx callbacks toggle load-more, end the refresh, replace or append adapter
 * data and show the empty or error states. initLazyView relies on the query and adapter that
 * initData creates.
 */
package com.rallevel.knowledge.feature.mine.messagecenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends WUBaseFragment {
    public static SystemMessageFragment newInstance() {
        return new SystemMessageFragment();
    }
    /**
     * Page numbers start at 1; comparing page with initialPage decides between replacing and
     * appending data, and between the empty view and ending load-more.
     */
    private final int initialPage = 1;
    /**
     * Next page to request; it is set to page + 1 only after a non-empty response, so a failed
     * load-more asks for the same page again.
     */
    private int currentPage = 1;
    private int totalCount = 0;
    private int pageSize = 10;

    private MessageNoticeQuery query;
    private MessageCenterAdapter adapter;
    private List<MessageNoticeBean> messages;

    @BindView(R.id.system_message_refresh_layout)
    YunRefreshLayout systemMessageRefreshLayout;
    @BindView(R.id.system_message_rcv_list)
    RecyclerView systemMessageRcvList;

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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        systemMessageRcvList.setLayoutManager(linearLayoutManager);
        adapter = new MessageCenterAdapter(messages, 1, mContext, R.layout.message_center_item_layout);

        systemMessageRcvList.setAdapter(adapter);
        query = new MessageNoticeQuery();
        query.setNoticeType(1); //系统消息
        query.setPageSize(pageSize);
        // Load-more passes refresh as true, so its errors go to the adapter's load-more failure
        // and not to the full-screen error view.
        adapter.setOnLoadMoreListener(() -> loadNextPage(), systemMessageRcvList);
        systemMessageRefreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onRefresh(RefreshFrameLayout frame) {
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                currentPage = initialPage;
                query.setPage(currentPage);
                requestMessages(query, currentPage, true);
            }
        });
    }

    private void loadNextPage() {
        query.setPage(currentPage);
        requestMessages(query, currentPage, true);
    }

    @Override
    protected void initLazyView() {
        currentPage = initialPage;
        query.setPage(currentPage);
        requestMessages(query, currentPage, false);
    }

    @Override
    public boolean hasLoadManager() {
        return true;
    }

    @Override
    public int getEmptyIconRes() {
        return R.drawable.empty_message_img;
    }

    @Override
    public String getEmptyContent() {
        return getResources().getString(R.string.empty_message_text);
    }


    /**
     * 加载列表数据
     *
     * @param query   查询条件
     * @param page    页码
     * @param refresh 是否刷新
     */
    private void requestMessages(MessageNoticeQuery query, final int page, boolean refresh) {
        // doFinally runs after either success or error, so refreshComplete and re-enabling
        // load-more happen however the request ends; the fourth subscribe callback registers the
        // Disposable through addDisposable.
        MineApi.INSTANCE.queryNotifications(query)
                .doOnSubscribe((disposable -> onRequestStart(refresh, page, disposable)))
                .doFinally((() -> onRequestFinish(refresh, page)))
                .subscribe((resp) -> handleResponse(page, resp),
                        (t) -> onRequestError(refresh, page, t),
                        SystemMessageFragment::onRequestComplete,
                        (t) -> onRequestSubscribe(t));
    }

    /**
     * refresh false marks the lazy first load, which shows the full-screen loading view; a page-1
     * pull refresh turns load-more off so the two requests cannot overlap.
     */
    private void onRequestStart(boolean refresh, int page, Disposable disposable) throws Exception {
        if (!refresh) {
            showLoading();
        }
        if (refresh && page == initialPage) {
            adapter.setEnableLoadMore(false);
        }
    }

    /**
     * Only a page-1 refresh ends the pull animation; the lazy first load and load-more pages leave
     * it as it is.
     */
    private void onRequestFinish(boolean refresh, int page) throws Exception {
        if (refresh && page == initialPage) {
            adapter.setEnableLoadMore(true);
            systemMessageRefreshLayout.refreshComplete();
        }
    }

    private void handleResponse(int page, BaseResponse resp) throws Exception {
        // With no data or an empty records list, page 1 shows the empty view and any later page
        // marks the end of loading.
        if (null == resp.data || !ObjectUtils.isNotEmpty(((MessageNoticesResponse) resp.data).getRecords())) {
            if (page != initialPage) {
                adapter.loadMoreEnd(true);
            } else {
                showEmpty();
            }
        } else {
            List<MessageNoticeBean> messages = ((MessageNoticesResponse) resp.data).getRecords();
            disposeAll();
            if (page == initialPage) {
                adapter.setNewData(messages);
            } else {
                adapter.addData(messages);
            }
            // Example: with total 23 and pageSize 10 the list grows to 10, 20, then 23 items;
            // load-more stays open at 10 and 20 and ends at 23.
            if (adapter.getData().size() >= ((MessageNoticesResponse) resp.data).getTotal()) {
                adapter.loadMoreEnd(true);
            } else {
                adapter.loadMoreComplete();
            }
            currentPage = page + 1;
        }
    }

    private void onRequestError(boolean refresh, int page, Throwable t) throws Exception {
        // A failed load-more page goes to the adapter's failure state; a failed page-1 refresh
        // only has its animation ended in onRequestFinish.
        if (refresh && page != initialPage) {
            adapter.loadMoreFail();
        }
        if (!refresh) {
            showError();
        }
    }

    private static void onRequestComplete() throws Exception {

    }

    private void onRequestSubscribe(Disposable disposable) throws Exception {
        addDisposable(disposable);
    }
}
