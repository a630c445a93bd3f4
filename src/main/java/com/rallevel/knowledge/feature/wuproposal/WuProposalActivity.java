/*
 * Shows a paged list of case topics with pull-to-refresh, load-more and a login-guarded tap that
 * opens case details. initData must run before initViews, because it creates requestParams, the
 * adapter and the proposalList the adapter shares. initViews and onRefreshData then request page
 * 1, and onLoadMoreData requests the next page. All requests go through loadProposals, whose
 * observer reads loadingMore to choose between replacing the shared list and appending to the
 * adapter. The observer also stores the page the server reports in currentPage.
 */
package com.rallevel.knowledge.feature.wuproposal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.adapter.WuProposalAdapter;
import com.rallevel.knowledge.base.WUBaseActivity;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.data.entity.wuproposal.WuProposalBean;
import com.rallevel.knowledge.data.entity.wuproposal.WuProposalResponse;
import com.rallevel.knowledge.data.api.TopicApi;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.knowledge.util.ListUtil;
import com.rallevel.knowledge.util.LogicCodeBlock;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class WuProposalActivity extends WUBaseActivity {

    @BindView(R.id.wuproposal_refreshlayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.wuproposal_recyclerview)
    RecyclerView recyclerView;

    private Integer totalPages;
    private int pageSize = 5;
    /**
     * Last page reported by the server. onLoadMoreData adds one before requesting (1 becomes 2),
     * and onError takes that one back.
     */
    private Integer currentPage = 0;
    private List<WuProposalBean> proposalList;
    private WuProposalAdapter adapter;
    /**
     * True only while a load-more request is the latest one; the first load and refresh reset it
     * to false.
     */
    private boolean loadingMore = false;
    /**
     * Reused for every request, so each caller overwrites current and size before calling
     * loadProposals.
     */
    private CaseTopicQuery requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wuproposal_main_layout;
    }

    @Override
    public void initViews() {
        loadingMore = false;
        showLoading();
        requestParams.setCurrent("1");
        requestParams.setSize(pageSize + "");
        loadProposals(requestParams);
        // setNewData gives the adapter the same shared list that onNext fills when a first load or
        // refresh succeeds.
        adapter.setNewData(proposalList);
    }

    @Override
    public boolean hasLoadManager() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        proposalList = new ArrayList<>();
        requestParams = new CaseTopicQuery();
        // The adapter is built over proposalList itself, so the clear and addAll in onNext change
        // what it shows.
        adapter = new WuProposalAdapter(R.layout.wuproposal_item_layout, this.proposalList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setNewData(proposalList);
        adapter.setOnItemClickListener((adapter, view, i) -> {
            onItemClick(adapter, view, i);
        });
        refreshLayout.setOnRefreshListener(layout -> {
            onRefreshData(layout);
        });
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> {
            onLoadMoreData(layout);
        });
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // Opening details goes through requireLogin, which receives the CASE_DETAILS state value
        // and the block to run.
        AppHelper.INSTANCE.requireLogin(LogicCodeBlock.LogicState.CASE_DETAILS.value, () -> {
            openCaseDetails(adapter, i);
        });
    }

    private void openCaseDetails(BaseQuickAdapter adapter, int i) {
        WuProposalBean bean = (WuProposalBean) adapter.getData().get(i);
        Intent intent = new Intent(this, WUCaseDetailsActivity.class);
        // The tapped bean's id is passed under the "case_id" extra.
        intent.putExtra("case_id", bean.getId());
        startActivity(intent);
    }

    private void onRefreshData(RefreshLayout layout) {
        loadingMore = false;
        requestParams.setCurrent("1");
        requestParams.setSize(pageSize + "");
        loadProposals(requestParams);
        adapter.setNewData(proposalList);
    }

    private void onLoadMoreData(RefreshLayout layout) {
        currentPage += 1;
        loadingMore = true;
        requestParams.setCurrent(pageSize + "");
        requestParams.setCurrent(currentPage + "");
        loadProposals(requestParams);
    }

    private void loadProposals(CaseTopicQuery requestParams) {
        TopicApi.INSTANCE.getCaseTopics(requestParams).subscribe(new Observer<BaseResponse<WuProposalResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<WuProposalResponse> wuProposalResponseBaseResponse) {
                if (wuProposalResponseBaseResponse.code == 1) {
                    WuProposalResponse response = wuProposalResponseBaseResponse.data;
                    // Takes the page number from the server response, so later load-mores continue
                    // from the page actually returned.
                    currentPage = response.getCurrent();
                    totalPages = response.getPages();

                    List<WuProposalBean> records = response.getRecords();
                    if (loadingMore) {
                        // An empty page marks the end of data and stops further load-more
                        // attempts. Otherwise finishLoadMore(500) ends the footer after 500 ms and
                        // the records are appended.
                        if (ListUtil.isEmpty(records)) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore(500);
                            adapter.appendItems(records);
                        }
                    } else {
                        if (!ListUtil.isEmpty(records)) {
                            showContent();
                            // Clearing and notifying before addAll drops the old rows even though
                            // the list object stays the same.
                            proposalList.clear();
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            proposalList.addAll(records);
                            adapter.notifyDataSetChanged();
                        } else {
                            refreshLayout.finishRefresh();
                            showEmpty();
                        }
                    }
                } else {
                    // A code other than 1 ends both animations and shows the error view without
                    // changing currentPage.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    showError();
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // The error view appears whether a refresh or a load-more was running. A failed
                // load-more takes back the page that onLoadMoreData added to currentPage.
                if (loadingMore) {
                    currentPage -= 1;
                }
                showError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public String getTitleText() {
        return "远帆案例";
    }
}
