/*
 * Shows a course's catalog as one list whose body holds the course's PPT entry and whose two
 * header views list the same chapters, once horizontally and once vertically. initData reads the
 * course from the fragment arguments, builds the PPT adapter, and then either fills the headers
 * and PPT row or shows the empty state. A course counts as open when payType is 0 or isPay is 1,
 * and that flag is passed to every adapter. Taps on chapters in either header go through openPdf,
 * which also admits chapters with isSupportTest equal to 1 before launching the PDF viewer.
 */
package com.rallevel.knowledge.feature.course

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.course.ChapterInfo
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.data.entity.course.PPTList
import com.rallevel.knowledge.feature.PDFViewerActivity
import kotlinx.android.synthetic.main.fragment_course_catalog.*
import org.jetbrains.anko.startActivity
import java.io.Serializable

class CoursePDFCatalogFragment : WUBaseFragment() {

    /**
     * Set only from the arguments in initData; every later method reads this copy.
     */
    private var courseDetail: CourseDetailResponse? = null
    private var pptAdapter: CourseCatalogPPTAdapter? = null

    private var horizontalHeaderView: View? = null
    private var horizontalRecycler: RecyclerView? = null
    private var horizontalAdapter: CourseCatalogHorizontalAdapter? = null

    private var verticalHeaderView: View? = null
    private var verticalRecycler: RecyclerView? = null
    private var verticalAdapter: CourseCatalogVerticalAdapter? = null

    companion object {
        /**
         * The course travels as a Serializable under "course_detail_info", the same key initData
         * reads back.
         */
        fun newInstance(response: CourseDetailResponse?): CoursePDFCatalogFragment {
            val fragment = CoursePDFCatalogFragment()
            val bundle = Bundle()
            bundle.putSerializable("course_detail_info", response as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_catalog
    }

    override fun initData(bundle: Bundle?) {
        // A safe cast, so a missing or mistyped argument leaves courseDetail null and leads to the
        // empty state below.
        courseDetail = arguments?.getSerializable("course_detail_info") as? CourseDetailResponse
        mRcvCatalog.layoutManager = LinearLayoutManager(_mActivity)
        // For example, payType 2 with isPay 0 gives false, and payType 0 gives true whatever isPay
        // is.
        var isPayOrFree = false
        if (courseDetail != null && (courseDetail?.payType == 0 || courseDetail?.isPay == 1)) {
            isPayOrFree = true
        }
        pptAdapter = CourseCatalogPPTAdapter(isPayOrFree)
        mRcvCatalog.adapter = pptAdapter

        // Headers and the PPT row are built only when the course has chapters, even if it has
        // pptUrls.
        if (ObjectUtils.isNotEmpty(courseDetail) && ObjectUtils.isNotEmpty(courseDetail?.chapterInfo)) {
            disposeAll()
            showPptList()
        } else {
            showEmpty()
        }
    }

    private fun showPptList() {
        setupHeaders()

        val pptUrls = courseDetail?.pptUrls
        if (pptUrls != null) {
            // The whole pptUrls value is wrapped in one PPTList, so the body has at most one row.
            // When pptUrls is null, the adapter keeps no data and only the headers show.
            val pptLists = ArrayList<PPTList>().apply {
                add(PPTList(pptUrls))
            }
            pptAdapter?.replaceData(pptLists)
        }
    }

    private fun setupHeaders() {
        if (ObjectUtils.isNotEmpty(courseDetail?.chapterInfo)) {
            // Each header is inflated and added once. A repeated call skips this block and only
            // refreshes the chapter data below.
            if (horizontalHeaderView == null) {
                horizontalHeaderView =
                        layoutInflater.inflate(R.layout.header_catalog_horizontal, mRcvCatalog.parent as ViewGroup, false)
                horizontalRecycler = horizontalHeaderView?.findViewById(R.id.mRcvCatalogHorizontal)
                horizontalRecycler?.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
                horizontalRecycler?.setPadding(SizeUtils.dp2px(15f), SizeUtils.dp2px(15f), 0, SizeUtils.dp2px(15f))
                horizontalRecycler?.clipToPadding = false
                // Same open rule as in initData: isPay 1 wins, otherwise payType must be 0.
                val isPayOrFree = if (courseDetail?.isPay == 1) {
                    true
                } else courseDetail != null && courseDetail?.payType == 0
                horizontalAdapter = CourseCatalogHorizontalAdapter(isPayOrFree)

                horizontalRecycler?.adapter = horizontalAdapter

                // The horizontal header is added before the vertical one, so it sits above it in
                // the list.
                pptAdapter?.addHeaderView(horizontalHeaderView)
                horizontalAdapter?.onItemClickListener =
                        BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                            val item = adapter.getItem(position) as ChapterInfo
                            openPdf(item)
                        }
            }

            // The non-null assertion rests on the isNotEmpty check at the top of this method.
            horizontalAdapter?.replaceData(courseDetail?.chapterInfo!!)

            if (verticalHeaderView == null) {
                verticalHeaderView = layoutInflater.inflate(R.layout.header_catalog_vertical, mRcvCatalog.parent as ViewGroup, false)
                verticalRecycler = verticalHeaderView?.findViewById(R.id.mRcvCatalogVertical)
                // The PPT title row and interval view inside this header are hidden.
                verticalHeaderView?.findViewById<LinearLayout>(R.id.mLlPPTTitle)?.visibility = View.GONE

                verticalHeaderView?.findViewById<View>(R.id.mViewInterval)?.visibility = View.GONE
                verticalRecycler?.layoutManager = LinearLayoutManager(_mActivity)
                val isPayOrFree = if (courseDetail?.isPay == 1) {
                    true
                } else courseDetail != null && courseDetail?.payType == 0
                // Both header lists share the same chapterInfo and the same tap handling, so a
                // chapter opens the same way from either list.
                verticalAdapter = CourseCatalogVerticalAdapter(isPayOrFree, true)

                verticalRecycler?.adapter = verticalAdapter

                pptAdapter?.addHeaderView(verticalHeaderView)

                verticalAdapter?.onItemClickListener =
                        BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                            val item = adapter.getItem(position) as ChapterInfo
                            openPdf(item)
                        }
            }
            verticalAdapter?.replaceData(courseDetail?.chapterInfo!!)
        }
    }

    private fun openPdf(info: ChapterInfo?) {
        // A chapter opens if it allows a trial (isSupportTest 1) or the whole course is free or
        // paid. Otherwise a purchase tip is shown and nothing launches.
        if (!(info?.isSupportTest == 1 || courseDetail?.payType == 0 || courseDetail?.isPay == 1)) {
            ToastUtils.showShort(getString(R.string.course_pdf_buy_tip))
            return
        }

        // An access check that passes still needs a non-empty fileUrl. The URL and chapter name go
        // to PDFViewerActivity as "pdf_file_url" and "title".
        if (ObjectUtils.isNotEmpty(info?.fileUrl)) {
            _mActivity.startActivity<PDFViewerActivity>("pdf_file_url" to info?.fileUrl, "title" to info?.name)
        } else {
            ToastUtils.showShort("PDF文件地址不存在")
        }
    }

    /**
     * Returns true, so this fragment is marked for lazy loading by the base class.
     */
    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun initView() {

    }

    override fun initLazyView() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
