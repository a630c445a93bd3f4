/*
 * Drives two PDF courses from the home screen under Robolectric, reusing the openFromHome and
 * clickItem helpers of CourseStudyTest. An open course's chapter starts PDFViewerActivity, and the
 * test waits on its PDFView until it reports pages. A locked chapter of a paid course only shows a
 * toast and starts nothing.
 */
package com.rallevel.knowledge.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.github.barteksc.pdfviewer.PDFView;
import com.rallevel.knowledge.AppTestBase;
import com.rallevel.knowledge.AppTestSupport;
import com.rallevel.knowledge.MainActivity;
import com.rallevel.knowledge.R;
import com.rallevel.knowledge.feature.PDFViewerActivity;
import com.rallevel.knowledge.feature.course.CoursePDFDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A PDF course from the home screen, a chapter's file downloaded from the stand-in and shown. */
@RunWith(RobolectricTestRunner.class)
public class CoursePdfTest extends AppTestBase {

    @Test
    public void chapterPdfIsDownloadedAndShown() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CoursePDFDetailActivity detail = CourseStudyTest.openFromHome(main, "物业服务标准手册", CoursePDFDetailActivity.class).get();
        View root = detail.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "2.第二章 岗位规范") != null, 5000);
        CourseStudyTest.clickItem(AppTestSupport.findText(root, "2.第二章 岗位规范"));
        // Peeking leaves the chapter's intent queued, so AppTestSupport.startNext on the next line
        // can still take it and build the viewer from it.
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
        PDFViewerActivity viewer = AppTestSupport.startNext(PDFViewerActivity.class);
        PDFView pdf = viewer.findViewById(R.id.mPDFView);
        // The page count stays at zero until a document is loaded into the view, so a positive
        // count shows the file arrived; the viewer must then sit on page index 0.
        AppTestSupport.idleUntil(() -> pdf.getPageCount() > 0, 5000);
        assertEquals(0, pdf.getCurrentPage());
    }

    @Test
    public void lockedChapterOfAPaidPdfCourseDoesNotOpen() throws Exception {
        MainActivity main = AppTestSupport.startAndLogin("E1001", "123456");
        CoursePDFDetailActivity detail = CourseStudyTest.openFromHome(main, "市场分析报告解读", CoursePDFDetailActivity.class).get();
        View root = detail.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "2.第二章 区域数据") != null, 5000);
        CourseStudyTest.clickItem(AppTestSupport.findText(root, "2.第二章 区域数据"));
        AppTestSupport.runFor(300);
        assertTrue(AppTestSupport.toasted("购买课程后即可查看"));
        // A null here relies on openFromHome having already taken the detail screen's own start
        // off the queue, so any queued intent would have come from the chapter click.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
