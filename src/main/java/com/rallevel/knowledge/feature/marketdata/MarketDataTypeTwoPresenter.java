/*
 * Sets up a report list controller for quarterly reports: the constructor fills the inherited
 * context and rootView fields, then builds a first-page request and hands it to initViews.
 */
package com.rallevel.knowledge.feature.marketdata;

import android.content.Context;
import android.view.View;

import com.rallevel.knowledge.feature.marketdata.bean.ReportRequestEntity;

public class MarketDataTypeTwoPresenter extends ReportListController {
    private ReportRequestEntity requestEntity5;

    public MarketDataTypeTwoPresenter(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // Runs last, after context and rootView are assigned, so initViews sees both.
        initQuarterlyRequest();
    }

    /**
     * Type 2 (quarterly), first page, ten per page, empty start date.
     */
    private void initQuarterlyRequest() {
        requestEntity5 = new ReportRequestEntity();
        requestEntity5.setType(2);
        requestEntity5.setPageSize(10);
        requestEntity5.setPageNum(1);
        requestEntity5.setStartDate("");
        initViews(requestEntity5);
    }
}
