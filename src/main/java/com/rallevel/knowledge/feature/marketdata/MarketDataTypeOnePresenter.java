/*
 * Sets up a report list controller for monthly reports: the constructor fills the inherited
 * context and rootView fields, then builds a first-page request and hands it to initViews.
 */
package com.rallevel.knowledge.feature.marketdata;

import android.content.Context;
import android.view.View;

import com.rallevel.knowledge.feature.marketdata.bean.ReportRequestEntity;

public class MarketDataTypeOnePresenter extends ReportListController {
    private ReportRequestEntity requestEntity4;

    public MarketDataTypeOnePresenter(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // Runs last, after context and rootView are assigned, so initViews sees both.
        initMonthlyRequest();
    }

    /**
     * Type 1 (monthly), first page, ten per page, empty start date.
     */
    private void initMonthlyRequest() {
        requestEntity4 = new ReportRequestEntity();
        requestEntity4.setType(1);
        requestEntity4.setPageSize(10);
        requestEntity4.setPageNum(1);
        requestEntity4.setStartDate("");
        initViews(requestEntity4);
    }
}
