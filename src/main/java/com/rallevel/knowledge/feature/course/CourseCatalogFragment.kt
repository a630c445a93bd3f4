/*
 * Shows a course's chapter catalog as one list whose single row holds the course's PPT data,
 * topped by two header views built once that show the same chapters horizontally and vertically.
 * initData reads the serialized course detail, sets up the list, and either fills it or shows the
 * empty state. Both headers share currentPosition as the selected chapter. A chapter click,
 * selectChapter and event code 123 each change that position and redraw the selection through
 * refreshChapterViews. Only a click also posts event 123 carrying the position.
 */
package com.rallevel.knowledge.feature.course

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.course.ChapterInfo
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.data.entity.course.PPTList
import com.rallevel.library.event.MessageEvent
import kotlinx.android.synthetic.main.fragment_course_catalog.*
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

class CourseCatalogFragment : WUBaseFragment() {

    companion object {

        /**
         * Stores the response under the key that initData reads back.
         */
        fun newInstance(response: CourseDetailResponse?): CourseCatalogFragment {
            val args = Bundle()
            args.putSerializable("course_detail_info", response as Serializable)
            val fragment = CourseCatalogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var courseDetail: CourseDetailResponse? = null
    private var pptAdapter: CourseCatalogPPTAdapter? = null
    private var horizontalHeader: View? = null
    private var horizontalRecycler: RecyclerView? = null
    private var horizontalAdapter: CourseCatalogHorizontalAdapter? = null
    private var verticalHeader: View? = null
    private var verticalRecycler: RecyclerView? = null
    private var verticalAdapter: CourseCatalogVerticalAdapter? = null
    private var totalDurationView: TextView? = null
    private var currentPosition: Int = 0

    override fun hasLoadManager(): Boolean = true

    override fun getLayoutId(): Int = R.layout.fragment_course_catalog

    override fun initView() {
    }

    override fun initLazyView() {
    }

    override fun initData(bundle: Bundle?) {
        // The safe cast yields null when the argument is missing or of another type, and
        // currentPosition then falls back to 0.
        courseDetail = arguments?.getSerializable("course_detail_info") as? CourseDetailResponse
        currentPosition = courseDetail?.position ?: 0
        mRcvCatalog.layoutManager = LinearLayoutManager(_mActivity)
        // Counts as purchased when payType is 0 or isPay is 1, so payType 1 with isPay 0 gives
        // false.
        var buySuccess = if (courseDetail?.payType == 0 || courseDetail?.isPay == 1) true else false
        pptAdapter = CourseCatalogPPTAdapter(buySuccess)
        mRcvCatalog.adapter = pptAdapter

        // Builds content only when there is a course with a non-empty chapter list.
        if (ObjectUtils.isNotEmpty(courseDetail) && ObjectUtils.isNotEmpty(courseDetail?.chapterInfo)) {
            this.disposeAll()
            refreshPptList()
        } else {
            this.showEmpty()
        }
    }

    private fun refreshPptList() {

        refreshChapterViews()

        // The whole pptUrls value is wrapped into one PPTList, so the main list has exactly one
        // row under the headers.
        courseDetail?.pptUrls?.let {
            val list = arrayListOf<PPTList>()
            list.add(PPTList(it))
            pptAdapter?.replaceData(list)
        }
    }

    private fun refreshChapterViews() {

        if (ObjectUtils.isNotEmpty(courseDetail?.chapterInfo)) {

            var duration = 0
            var buySuccess = if (courseDetail?.isPay == 1 || courseDetail?.payType == 0) true else false
            // Marks only the chapter at currentPosition as selected; an out-of-range position
            // leaves none selected.
            courseDetail?.chapterInfo?.forEachIndexed { index, chapterInfo -> chapterInfo.isSelected = index == currentPosition }

            // Each header is created once and reused, so later refreshes only replace its data and
            // never add a second header.
            if (horizontalHeader == null) {

                horizontalHeader = layoutInflater.inflate(R.layout.header_catalog_horizontal, mRcvCatalog.parent as ViewGroup, false)
                horizontalRecycler = horizontalHeader?.findViewById(R.id.mRcvCatalogHorizontal)
                horizontalRecycler?.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
                // The padding is 15dp on the left, top and bottom and zero on the right, and
                // clipToPadding false lets items scroll through it.
                horizontalRecycler?.setPadding(SizeUtils.dp2px(15f), SizeUtils.dp2px(15f), 0, SizeUtils.dp2px(15f))
                horizontalRecycler?.clipToPadding = false;
                horizontalAdapter = CourseCatalogHorizontalAdapter(buySuccess)
                horizontalRecycler?.adapter = horizontalAdapter
                pptAdapter?.addHeaderView(horizontalHeader)

                horizontalAdapter?.setOnItemClickListener { adapter, view, position -> onChapterClicked(adapter.getItem(position) as ChapterInfo, position) }
            }

            horizontalAdapter?.replaceData(courseDetail?.chapterInfo!!)

            if (verticalHeader == null) {

                verticalHeader = layoutInflater.inflate(R.layout.header_catalog_vertical, mRcvCatalog.parent as ViewGroup, false)
                verticalRecycler = verticalHeader?.findViewById(R.id.mRcvCatalogVertical)
                totalDurationView = verticalHeader?.findViewById(R.id.mTvTotalDuration)
                verticalRecycler?.layoutManager = LinearLayoutManager(_mActivity)
                verticalAdapter = CourseCatalogVerticalAdapter(buySuccess)
                verticalRecycler?.adapter = verticalAdapter
                pptAdapter?.addHeaderView(verticalHeader)
                // The total is summed only when the header is first built and is not recomputed on
                // later refreshes.
                courseDetail?.chapterInfo?.forEach { duration += it.duration }
                // Durations are in milliseconds and integer division drops the remainder, so
                // 150000 shows 2 minutes.
                totalDurationView?.text = "总时长：${duration / 60000}分钟"

                verticalAdapter?.setOnItemClickListener { adapter, view, position -> onChapterClicked(adapter.getItem(position) as ChapterInfo, position) }
            }

            verticalAdapter?.replaceData(courseDetail?.chapterInfo!!)
        }
    }

    private fun onChapterClicked(chapterInfo: ChapterInfo?, position: Int) {

        // Rejects the click with a toast unless the chapter is a trial (isSupportTest 1) or the
        // course is free or paid.
        if ((chapterInfo == null || chapterInfo?.isSupportTest != 1) && (courseDetail?.payType != 0 && courseDetail?.isPay != 1)) {
            ToastUtils.showShort(getString(R.string.course_buy_tip))
            return
        }

        // Clicking the chapter that is already selected does nothing: no refresh and no event.
        if (currentPosition == position) return

        currentPosition = position

        refreshChapterViews()

        EventBus.getDefault().post(MessageEvent(123, position))
    }

    /**
     * Applies the same purchase and same-position checks as a click but posts no event.
     */
    fun selectChapter(chapterInfo: ChapterInfo?, position: Int) {

        if ((chapterInfo == null || chapterInfo?.isSupportTest != 1) && (courseDetail?.payType != 0 && courseDetail?.isPay != 1)) {
            ToastUtils.showShort(getString(R.string.course_buy_tip))
            return
        }

        if (currentPosition == position) return

        currentPosition = position

        refreshChapterViews()
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        if (event != null && event?.code == 123) {
            // Takes the position from the event data with no purchase check and redraws even when
            // the position is unchanged.
            currentPosition = event?.data as Int
            refreshChapterViews()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
