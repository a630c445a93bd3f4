/*
 * Sets up the shared report list on the given root view with a request of type 3, page 1 and page
 * size 10; the base class keeps that request and sends it on first display.
 */
package com.rallevel.knowledge.feature.marketdata;

import android.content.Context;
import android.view.View;

import com.rallevel.knowledge.feature.marketdata.bean.ReportRequestEntity;

public class AnnualReportController extends ReportListController {
    private ReportRequestEntity requestEntity2;

    public AnnualReportController(Context context, View rootView) {
        // Both are set before initViews, which reads them.
        this.context = context;
        this.rootView = rootView;
        initAnnualRequest();
    }

    private void initAnnualRequest() {
        requestEntity2 = new ReportRequestEntity();
        requestEntity2.setType(3);
        requestEntity2.setPageSize(10);
        requestEntity2.setPageNum(1);
        requestEntity2.setStartDate("");
        initViews(requestEntity2);
    }
}
