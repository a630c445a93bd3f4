/*
 * Robolectric tests for two screens the app does not navigate to: the monthly live calendar,
 * opened after login, and the live H5 page, opened without login. The host helper places each
 * fragment into a bare SupportActivity. The calendar test selects the current month and opens a
 * notice; it then checks the URL loaded by the WebView in the started page. findWeb finds that
 * WebView anywhere in the view tree.
 */
package com.rallevel.knowledge.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.live.LiveFragment;
import com.rallevel.knowledge.feature.web.LiveNoticeNewFragment;
import com.rallevel.knowledge.feature.web.WebViewActivity;
import java.util.Calendar;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The monthly live calendar with its notices, and the live H5 page; nothing in the app opens them, so they are shown directly (after login). */
@RunWith(RobolectricTestRunner.class)
public class LiveNoticeTest extends AppTestBase {

    private static SupportActivity host(SupportFragment fragment) {
        // A bare SupportActivity gets a FrameLayout with a generated id as its content, because
        // loadRootFragment needs a container id to place the fragment in.
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.loadRootFragment(container.getId(), fragment);
        return activity;
    }

    @Test
    public void calendarShowsTheMonthsNoticesAndOpensOne() throws Exception {
        AppTestSupport.startAndLogin("E1001", "123456");
        SupportActivity activity = host(new LiveFragment());
        View root = activity.getWindow().getDecorView();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Waits until the header shows the current year's calendar title.
        LiveSquareTest.waitFor(() -> AppTestSupport.findText(root, year + "年直播月历") != null);
        // the twelve months, this one selected; its cell shows its page of notices
        android.support.v7.widget.RecyclerView months = activity.findViewById(R.id.mRcvCalendar);
        // The adapter always holds twelve months.
        assertEquals(12, months.getAdapter().getItemCount());
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, matching the adapter position of the current month; its
        // view is awaited before the tap.
        LiveSquareTest.waitFor(() -> months.getLayoutManager().findViewByPosition(month) != null);
        months.getLayoutManager().findViewByPosition(month).performClick();
        assertTrue(((com.rallevel.knowledge.data.entity.LiveMonth) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) months.getAdapter())
                .getData().get(month)).isSelected());
        TextView name = AppTestSupport.waitText(root, "直播名称：物业服务数字化转型");
        // The name's parent is the notice row, which also holds the guest line.
        View row = (View) name.getParent();
        assertNotNull(AppTestSupport.findText(row, "直播嘉宾：陈明"));
        row.performClick();
        WebViewActivity page = AppTestSupport.nextScreen(WebViewActivity.class);
        AppTestSupport.runFor(200);
        // The page loads the stub's URL for "live_notice_1.html".
        assertEquals(stub.fileUrl("live_notice_1.html"), shadowOf(findWeb(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void liveH5PageLoadsItsAddress() throws Exception {
        SupportActivity activity = host(new LiveNoticeNewFragment());
        AppTestSupport.runFor(200);
        WebView web = findWeb(activity.getWindow().getDecorView());
        assertNotNull(web);
        // The WebView loads the fixed test H5 address.
        assertEquals("https://knowledge-test.example/h5/live", shadowOf(web).getLastLoadedUrl());
        // The page exposes a JavaScript interface named "android".
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
    }

    private static WebView findWeb(View v) {
        // Depth-first search; returns the first WebView found, or null when the tree has none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWeb(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
