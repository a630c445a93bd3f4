/*
 * Report list for the daily tab: it starts with a type 0 request and lets the screen apply or
 * clear a start-date filter.
 */
package com.rallevel.knowledge.feature.marketdata;

import android.content.Context;
import android.view.View;

import com.rallevel.knowledge.feature.marketdata.bean.ReportRequestEntity;

import java.util.Date;

public class DailyReportController extends ReportListController {

    private ReportRequestEntity requestEntity3;

    public DailyReportController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initDailyRequest();
    }

    private void initDailyRequest() {
        requestEntity3 = new ReportRequestEntity();
        requestEntity3.setType(0);
        requestEntity3.setPageSize(10);
        requestEntity3.setStartDate("");
        requestEntity3.setPageNum(1);
        initViews(requestEntity3);
    }

    /**
     * Stores the date as its epoch milliseconds in decimal text (a Date at 1000 ms becomes "1000")
     * and reloads from page 1. initViews keeps this same request object, so later refreshes and
     * load-mores keep the date.
     */
    public void onDateSelected(Date date) {
        requestEntity3.setPageNum(1);
        requestEntity3.setStartDate(date.getTime() + "");
        requestData(requestEntity3);
    }

    /**
     * Puts the start date and page size back to their constructor values and reloads page 1.
     */
    public void resetDate() {
        requestEntity3.setPageNum(1);
        requestEntity3.setStartDate("");
        requestEntity3.setPageSize(10);
        requestData(requestEntity3);

        adapter.notifyDataSetChanged();
    }
}
