/*
 * Robolectric tests of the search screen that opens when the home search bar is tapped after
 * logging in as E1001. Each test fires the keyboard's search action on the input field. It then
 * finds a result by its visible text, taps the list row that holds it and reads the intent the app
 * queued, or, when there is nothing to search, it checks the toast and the hidden result panel.
 * The third test blanks the stored keyword between login and opening search, so it builds the
 * screen itself instead of using openSearch.
 */
package com.rallevel.knowledge.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.blankj.utilcode.util.SPStaticUtils;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.course.CoursePDFDetailActivity;
import com.rallevel.knowledge.feature.search.SearchActivity;
import com.rallevel.knowledge.feature.web.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Search courses and market reports from the home's search bar, the stored keyword as hint. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchTest extends AppTestBase {

    /**
     * Climbs from a result's text view to the view directly under the RecyclerView, so
     * performClick lands on the list row. The view must sit inside a RecyclerView, or the climb
     * runs off the top of the hierarchy and throws.
     */
    private static View itemOf(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static SearchActivity openSearch() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        main.findViewById(R.id.mLlSearchBar).performClick();
        return AppTestSupport.startNext(SearchActivity.class);
    }

    @Test
    public void emptyInputSearchesTheHint() throws Exception {
        SearchActivity search = openSearch();
        EditText input = search.findViewById(R.id.mEtSearch);
        assertEquals("市场营销", input.getHint().toString());
        // The field is still empty, so this search has to fall back to the hint keyword.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View root = search.getWindow().getDecorView();
        // the courses of the category 市场营销, most studied first
        itemOf(AppTestSupport.waitText(root, "市场分析报告解读")).performClick();
        // One course of the hint's category is present and one from outside it is absent, which
        // shows the results were filtered by the hint.
        assertNotNull(AppTestSupport.findText(root, "销售谈判十讲"));
        assertNull(AppTestSupport.findText(root, "业主投诉处理技巧"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CoursePDFDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped row carries course id 7 into the PDF detail screen.
        assertEquals(7L, intent.getLongExtra("course_id", 0));
    }

    @Test
    public void typedKeywordFindsCoursesAndMarketReports() throws Exception {
        SearchActivity search = openSearch();
        EditText input = search.findViewById(R.id.mEtSearch);
        input.setText("写字楼");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View root = search.getWindow().getDecorView();
        assertNotNull(AppTestSupport.waitText(root, "市场数据"));
        ((ViewPager) search.findViewById(R.id.mViewPager)).setCurrentItem(1);
        itemOf(AppTestSupport.waitText(root, "上海写字楼租赁市场日报")).performClick();
        assertNotNull(AppTestSupport.findText(root, "10月长三角写字楼市场月报"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("web_url").contains("report_share.html"));
    }

    @Test
    public void blankInputWithoutHintAsksForAKeyword() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        // Blanked after login and before the search screen opens, so the hint reads empty and the
        // empty search has no keyword to fall back on.
        SPStaticUtils.put("SEARCH_KEYWORD", "");
        main.findViewById(R.id.mLlSearchBar).performClick();
        SearchActivity search = AppTestSupport.startNext(SearchActivity.class);
        assertEquals("", ((EditText) search.findViewById(R.id.mEtSearch)).getHint().toString());
        ((EditText) search.findViewById(R.id.mEtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idleUntil(() -> AppTestSupport.toasted("请输入搜索关键字"), 2000);
        assertEquals(View.GONE, search.findViewById(R.id.mLlSearchResult).getVisibility());
    }
}
