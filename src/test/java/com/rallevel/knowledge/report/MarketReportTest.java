/*
 * Tests the market-report screen opened from the home menu's 市场数据 row: the four report pages, the
 * daily page's start-date filter, and recovery after a failed load-more. page reaches each page's
 * list by reading the screen's private page-view fields by reflection. count uses the list's
 * adapter. Waits use idleUntil with 5000 ms, and runFor pauses space out clicks on the tabs.
 */
package com.rallevel.knowledge.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import com.github.barteksc.pdfviewer.PDFView;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.PDFViewerActivity;
import com.rallevel.knowledge.feature.marketdata.MarketDataMainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Market reports from the home menu "市场数据": daily (with the start-date picker), monthly, quarterly, annual, a report's PDF. */
@RunWith(RobolectricTestRunner.class)
public class MarketReportTest extends AppTestBase {

    private static MarketDataMainActivity openReports() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        View root = main.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "市场数据") != null, 5000);
        View row = AppTestSupport.findText(root, "市场数据");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        return AppTestSupport.startNext(MarketDataMainActivity.class);
    }

    /** The report list of one page (the screen's own page views). */
    private static RecyclerView page(MarketDataMainActivity a, int index) {
        // Index 0 to 3 selects the daily, monthly, quarterly or annual field in this order; any
        // other index throws ArrayIndexOutOfBoundsException.
        String[] names = {"dailyView", "monthlyView", "quarterlyView", "annualView"};
        try {
            java.lang.reflect.Field f = MarketDataMainActivity.class.getDeclaredField(names[index]);
            f.setAccessible(true);
            return ((View) f.get(a)).findViewById(R.id.report_ecyclerview);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static int count(RecyclerView list) {
        // The adapter count includes rows that aren't laid out, unlike the list's child count.
        return list.getAdapter().getItemCount();
    }

    @Test
    public void reportsPerTypeAndAReportOpensItsPdf() throws Exception {
        MarketDataMainActivity a = openReports();
        RecyclerView daily = page(a, 0);
        // The daily page must load 4 reports before any tab is touched.
        AppTestSupport.idleUntil(() -> count(daily) == 4, 5000);

        a.findViewById(R.id.monthly_report_tv).performClick();
        RecyclerView monthly = page(a, 1);
        AppTestSupport.idleUntil(() -> count(monthly) == 2, 5000);
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(monthly, "11月全国物业管理市场月报") != null, 5000);

        // Advancing 1100 ms between tab clicks keeps them more than a second apart.
        AppTestSupport.runFor(1100);
        a.findViewById(R.id.quarterly_report_tv).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(page(a, 2), "第三季度物业服务行业季报") != null, 5000);
        AppTestSupport.runFor(1100);
        a.findViewById(R.id.annual_report_tv).performClick();
        RecyclerView annual = page(a, 3);
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(annual, "2025年度物业管理行业发展报告") != null, 5000);

        // The first laid-out child is the top report row; tap sends it a real down/up touch pair
        // through the list.
        View item = annual.getChildAt(0);
        tap(annual, item);
        PDFViewerActivity pdf = AppTestSupport.startNext(PDFViewerActivity.class);
        PDFView view = pdf.findViewById(R.id.mPDFView);
        // A page count above zero shows the PDF was loaded into the viewer.
        AppTestSupport.idleUntil(() -> view.getPageCount() > 0, 5000);
    }

    @Test
    public void dailyReportsFromAPickedStartDate() throws Exception {
        MarketDataMainActivity a = openReports();
        RecyclerView daily = page(a, 0);
        AppTestSupport.idleUntil(() -> count(daily) == 4, 5000);

        // The title's right icon opens the date-picker dialog, which is taken as the latest dialog
        // shown.
        a.getTitleView().getIvRight().performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.timepicker)).updateDate(2019, 7, 1);
        // updateDate's month is zero-based, so (2019, 7, 1) is 1 August 2019, which the title then
        // shows as 19.08.01-至今.
        picker.findViewById(R.id.btnSubmit).performClick();
        // From that start date 3 of the 4 reports remain, and the 广州社区商业租金日报 report is no longer
        // listed.
        AppTestSupport.idleUntil(() -> count(daily) == 3, 5000);
        assertNull(AppTestSupport.findText(daily, "广州社区商业租金日报"));
        assertEquals("19.08.01-至今", a.getTitleView().getTvRight().getText().toString());

        a.getTitleView().getTvRight().performClick();
        // Cancel on the picker reopened from the date text must bring back all 4 reports.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        AppTestSupport.idleUntil(() -> count(daily) == 4, 5000);
    }

    /** A load-more fails offline; the error view's retry brings back the first page, not the page that failed. */
    @Test
    public void retryAfterAFailedLoadMoreShowsTheFirstPage() throws Exception {
        MarketDataMainActivity a = openReports();
        RecyclerView daily = page(a, 0);
        AppTestSupport.idleUntil(() -> count(daily) == 4, 5000);
        // findViewById searches a view and its descendants, so the climb stops at the first
        // ancestor that contains net_error_layout.
        View root = daily;
        while (root.findViewById(R.id.net_error_layout) == null) root = (View) root.getParent();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((SmartRefreshLayout) root.findViewById(R.id.report_mRefreshLayout)).autoLoadMore();
        // This is checked straight after autoLoadMore with no wait, so the error view must become
        // visible synchronously.
        assertEquals(View.VISIBLE, root.findViewById(R.id.net_error_layout).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        root.findViewById(R.id.refresh_butt).performClick();
        // After the network is restored and retry is clicked, 1500 ms pass; the list must then
        // hold the first page's 4 reports, with the empty layout hidden.
        AppTestSupport.runFor(1500);
        assertEquals(View.GONE, root.findViewById(R.id.empty_report_layout).getVisibility());
        assertEquals(4, count(daily));
    }

    private static void tap(RecyclerView list, View item) {
        // Both events target the item's centre; getLeft and getTop are relative to the item's
        // parent, the list, which matches the coordinates the list receives. ACTION_UP follows 50
        // ms after ACTION_DOWN.
        long t = SystemClock.uptimeMillis();
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
