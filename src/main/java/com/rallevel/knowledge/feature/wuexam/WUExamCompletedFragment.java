/*
 * Lists the user's finished exams page by page in a RecyclerView, with pull-to-refresh and
 * load-more. Every load goes through requestPage, whose noLoading flag and page number select the
 * indicators: the first tab show uses the full loading view, while refresh and load-more use the
 * list's own indicators. Page 1 replaces the rows and later pages append, and currentPage moves
 * ahead only when a page brings records. An event with code 1230 reloads the list.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ObjectUtils;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.WUMineExamListAdapter;
import com.rallevel.knowledge.base.WUBaseFragment;
import com.rallevel.knowledge.data.api.ExamApi2;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.wuexam.WUExamCompleteListResponse;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.library.widget.refresh.RefreshFrameLayout;
import com.rallevel.library.widget.refresh.SimpleRefreshListener;
import com.rallevel.library.widget.refresh.YunRefreshLayout;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class WUExamCompletedFragment extends WUBaseFragment {

    @BindView(R.id.examPendingRcvList)
    RecyclerView examCompletedRcvList;
    @BindView(R.id.examPendingRefreshLayout)
    YunRefreshLayout examCompletedRefreshLayout;
    private WUMineExamListAdapter adapter;
    /**
     * The next page to request; after page n loads with records, it becomes n + 1.
     */
    private int currentPage = 1;
    private int offset = 0;
    private int pageSize = 10; //每页请求10条

    public static WUExamCompletedFragment newInstance() {
        WUExamCompletedFragment fragment = new WUExamCompletedFragment();
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new WUMineExamListAdapter(_mActivity, 1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        examCompletedRcvList.setLayoutManager(layoutManager);
        examCompletedRcvList.setAdapter(adapter);
        // Load-more requests currentPage, which onPageLoaded keeps one past the last page that
        // brought records.
        adapter.setOnLoadMoreListener(this::loadNextPage, examCompletedRcvList);
        examCompletedRefreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onRefresh(RefreshFrameLayout refreshLayout) {
                // A refresh always restarts at page 1 and, with noLoading true, keeps the pull
                // indicator instead of the full loading view.
                requestPage(pageSize, 1, true);
            }
        });
    }

    private void loadNextPage() {
        requestPage(pageSize, currentPage, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_base_ptr_rcv;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initLazyView() {
        //初始点击Tab时实时请求
        requestPage(pageSize, 1, false);
    }

    /**
     * With noLoading false, it is a full-screen load. With noLoading true, page 1 is a pull
     * refresh and a later page is a load-more, and each hook below branches on these two cases.
     */
    private void requestPage(int pageSize, int nextPage, boolean noLoading) {
        ExamApi2.INSTANCE.getFinishedExams(pageSize, nextPage)
                .doOnSubscribe((Consumer<Disposable>) disposable -> onPageStart(noLoading, nextPage, disposable))
                .doFinally(() -> onPageEnd(noLoading, nextPage))
                .subscribe(baseResponse -> onPageLoaded(nextPage, baseResponse),
                        throwable -> onPageError(noLoading, nextPage, throwable),
                        WUExamCompletedFragment::onFinally,
                        disposable -> onSubscribe(disposable));
    }

    private void onPageStart(boolean noLoading, int nextPage, Disposable disposable) throws Exception {
        if (!noLoading) {
            showLoading();
        }
        // During a pull refresh, load-more is switched off so the two requests cannot overlap;
        // onPageEnd turns it back on.
        if (noLoading && nextPage == 1) {
            adapter.setEnableLoadMore(false);
        }
    }

    private void onPageEnd(boolean noLoading, int nextPage) throws Exception {
        // This runs through doFinally on success and on error alike, so the refresh spinner stops
        // either way.
        if (noLoading && nextPage == 1) {
            adapter.setEnableLoadMore(true);
            examCompletedRefreshLayout.refreshComplete();
        }
    }

    private void onPageLoaded(int nextPage, BaseResponse baseResponse) throws Exception {
        // If data is null or the records check fails, page 1 shows the empty view and a later
        // page ends load-more, keeping the list.
        if (baseResponse.data != null && ObjectUtils.isNotEmpty(((WUExamCompleteListResponse) baseResponse.data).getRecords())) {
            List list = ((WUExamCompleteListResponse) baseResponse.data).getRecords();
            disposeAll();
            // Page 1 replaces the rows, which discards old ones on a refresh; a later page
            // appends.
            if (nextPage == 1) {
                adapter.setNewData(list);
            } else {
                adapter.addData(list);
            }
            // Example: with a total of 23 and a page size of 10, after pages 1 and 2 the adapter
            // holds 20, so load-more stays open; page 3 brings it to 23 and ends it.
            if (adapter.getData().size() >= ((WUExamCompleteListResponse) baseResponse.data).getTotal().intValue()) {
                adapter.loadMoreEnd(true);
            } else {
                adapter.loadMoreComplete();
            }
            currentPage = nextPage + 1;
        } else if (nextPage == 1) {
            showEmpty();
        } else {
            adapter.loadMoreEnd(true);
        }
    }

    private void onPageError(boolean noLoading, int nextPage, Throwable throwable) throws Exception {
        // A failed load-more marks the footer as failed, a failed first load shows the error view,
        // and a failed refresh only has onPageEnd stop its spinner.
        if (noLoading && nextPage != 1) {
            adapter.loadMoreFail();
        }
        if (!noLoading) {
            showError();
        }
    }

    private static void onFinally() throws Exception {

    }

    private void onSubscribe(Disposable disposable) throws Exception {
        addDisposable(disposable);
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        if (event.getCode() == 1230) {
            //考试完成，刷新考试完成列表
            if (ObjectUtils.isEmpty(adapter.getData())) {
                requestPage(pageSize, 1, false);
            } else {
                examCompletedRefreshLayout.autoRefresh();
            }
        }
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
        return "空空如也";
    }
}
