/*
 * Builds the course home screen from one home-config request: the response's data and timestamp
 * are stored in fields, then refreshContent rebuilds every section as a header view of the single
 * root FeaturedCourseAdapter. Sections are stacked in a fixed order: banner, menu grid, learning
 * plan, live list, then one section per course group, and any section with empty data is left out.
 * The first load starts in initLazyView and shows the loading state, while pull-to-refresh calls
 * the same request without it. Item clicks either go through AppHelper.requireLogin before
 * starting an activity, or go through AppHelper.openModule.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.rallevel.knowledge.MainActivity
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.api.ApiService
import com.rallevel.knowledge.data.entity.ModuleData
import com.rallevel.knowledge.data.entity.Param
import com.rallevel.knowledge.data.entity.course.CourseBean
import com.rallevel.knowledge.data.entity.course.HomeConfigResponse
import com.rallevel.knowledge.data.entity.course.HomeMenu
import com.rallevel.knowledge.data.entity.course.LearnPlan
import com.rallevel.knowledge.data.entity.course.Live
import com.rallevel.knowledge.feature.learn.LearnPlanAdapter
import com.rallevel.knowledge.feature.learn.LearnPlanDetailsActivity
import com.rallevel.knowledge.feature.learn.LearnPlanListActivity
import com.rallevel.knowledge.feature.live.PCLivePlayActivity
import com.rallevel.knowledge.feature.search.SearchActivity
import com.rallevel.knowledge.feature.web.WebViewActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.library.http.json.JsonParser
import com.rallevel.library.widget.banner.Banner
import com.rallevel.library.widget.banner.listener.OnBannerListener
import com.rallevel.library.widget.banner.loader.ImageLoader
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.fragment_course.*
import org.jetbrains.anko.startActivity

class CourseFragment : WUBaseFragment() {

    /**
     * Latest config from the server; stays null until the first successful response. Every
     * add*Header method reads it, and the banner click listener reads it again at click time.
     */
    private var homeConfig: HomeConfigResponse? = null
    /**
     * Timestamp from the same response, handed to CourseLiveAdapter when the live section is
     * built.
     */
    private var timestamp = 0L

    /**
     * Root adapter of mCourseRecyclerView. In this class it only gets header views, so the whole
     * page is made of the headers added in refreshContent.
     */
    private var featuredAdapter: FeaturedCourseAdapter? = null

    companion object {
        /**
         * Factory used by the host screen; the fragment takes no arguments.
         */
        fun createInstance() = CourseFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course
    }

    override fun hasLoadManager(): Boolean = true

    override fun initView() {
    }

    /**
     * Only wires up views and listeners; no network request is made here, because loading starts
     * in initLazyView.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // Top padding equal to the status bar height pushes the content below the status bar.
        mLlRoot.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        mCourseRecyclerView.layoutManager = LinearLayoutManager(_mActivity)
        featuredAdapter = FeaturedCourseAdapter(3)

        mCourseRecyclerView.adapter = featuredAdapter

        mRefreshLayout.setRefreshEnabled(true)
        // Refresh passes isRefresh = true, so the loading overlay and the error state are skipped
        // and the existing content stays visible.
        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefreshBegin(frame: RefreshFrameLayout) {
                requestHomeConfig(true)
            }
        })

        //点击进入课程详情页面
        featuredAdapter?.setOnItemClickListener { adapter, _, position ->
            val b = adapter.getItem(position) as CourseBean

            //点击
            onCourseClick(b)
        }

        mCourseRecyclerView.maxFlingVelocity
        mCourseRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Forwards the vertical scroll delta to the host only when it is MainActivity; dy
                // is positive when the list scrolls toward later items and negative when it
                // scrolls back.
                if (_mActivity is MainActivity) {
                    (_mActivity as MainActivity).setPlayMode(dy)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        mLlSearchBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                _mActivity.startActivity<SearchActivity>()
            }
        })

        // Read once per view creation, so a keyword saved later is not shown until initData runs
        // again.
        mTvSearchKeyword.text = SPStaticUtils.getString("SEARCH_KEYWORD", "")
    }

    /**
     * Opens a course only after the login gate succeeds. contentType 2 opens
     * CoursePDFDetailActivity, and any other value opens CourseDetailActivity; both get the id
     * under "course_id".
     */
    private fun onCourseClick(b: CourseBean) {
        AppHelper.requireLogin(LogicCodeBlock.LogicState.COURSE_DETAILS.value, object : AppHelper.LoginSuccessCallback {
            override fun onLoginSuccess() {
                if (b.contentType == 2) {
                    _mActivity.startActivity<CoursePDFDetailActivity>("course_id" to b.id)
                } else {
                    _mActivity.startActivity<CourseDetailActivity>("course_id" to b.id)
                }
            }
        })
    }

    /**
     * 刷新数据
     */
    private fun refreshContent() {
        // Clears the old headers before adding new ones, so refreshing again does not duplicate
        // sections.
        featuredAdapter?.removeAllHeaderView()
        featuredAdapter?.notifyDataSetChanged()

        // The call order fixes the top-to-bottom order of the sections on screen.
        addBannerHeader()
        addMenuHeader()
        addLearnPlanHeader()
        addLiveHeader()
        addCourseHeaders()
    }

    /**
     * 初始化banner头布局
     */
    private fun addBannerHeader() {
        // A section is added only when banners is non-empty; a null or empty list adds nothing.
        if (ObjectUtils.isNotEmpty(homeConfig?.banners)) {
            val headerView = View.inflate(_mActivity, R.layout.header_course_banner, null)
            val mBannerHeader = headerView?.findViewById<Banner>(R.id.mBannerHeader)

            // Banner autoplay interval of 3000 ms.
            mBannerHeader?.setDelayTime(3000)

            mBannerHeader?.setImageLoader(object : ImageLoader() {
                override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                    AppHelper.loadImageWithLogo2(imageView, path)
                }

                // Each slide is a rounded image with 5dp corners and 15dp side padding, so slides
                // sit inset from the screen edges.
                override fun createImageView(context: Context): ImageView {
                    return RoundedImageView(context).apply {
                        cornerRadius = SizeUtils.dp2px(5F).toFloat()
                        setPadding(SizeUtils.dp2px(15F), 0, SizeUtils.dp2px(15F), 0)
                    }
                }
            })

            featuredAdapter?.addHeaderView(headerView)

            // A null logo still adds an entry, which keeps urls the same length as banners, so a
            // click position of n maps to banners[n].
            val urls: MutableList<String> = ArrayList()
            if (homeConfig?.banners != null) {
                (homeConfig?.banners)?.let {
                    for (banner in it) {
                        urls.add(banner.logo ?: "")
                    }
                }
            }

            mBannerHeader?.setImages(urls)
            mBannerHeader?.setOnBannerListener(object : OnBannerListener {
                override fun onBannerClick(position: Int) {
                    // Looks the banner up by position in the current homeConfig. Module "h5" opens
                    // a WebView with the banner url; any other module parses param from JSON into
                    // Param and hands a ModuleData to AppHelper.openModule.
                    val banner = homeConfig?.banners?.get(position)
                    if (StringUtils.equals(banner?.module, "h5")) {
                        _mActivity.startActivity(Intent(_mActivity, WebViewActivity::class.java).putExtra("web_url", banner?.url))
                    } else {
                        val data = ModuleData(banner?.module, banner?.funcCode, banner?.url, banner?.title, JsonParser.fromJson(banner?.param, Param::class.java))
                        AppHelper.openModule(data)
                    }
                }
            })

            // Autoplay is started only after the images and listener are set.
            mBannerHeader?.start()
        }
    }

    /**
     * 初始化菜单列表
     */
    private fun addMenuHeader() {
        if (ObjectUtils.isNotEmpty(homeConfig?.homeMenu)) {
            val menuView = View.inflate(_mActivity, R.layout.header_course_menu, null)
            val mRcvCourseMenu = menuView?.findViewById<RecyclerView>(R.id.mRcvCourseMenu)

            // A 5-column grid with 10dp vertical padding; for example, 7 menu entries lay out as a
            // row of 5 followed by a row of 2.
            mRcvCourseMenu?.setPadding(0, SizeUtils.dp2px(10F), 0, SizeUtils.dp2px(10F))
            mRcvCourseMenu?.layoutManager = GridLayoutManager(_mActivity, 5)

            val courseMenuAdapter = CourseMenuAdapter()
            //设置item的点击事件
            courseMenuAdapter.setOnItemClickListener { adapter, _, position ->
                val menu = adapter.getItem(position) as HomeMenu
                // Each menu entry is dispatched like a non-h5 banner: its param JSON becomes a
                // Param inside a ModuleData.
                val data = ModuleData(menu.module, menu.funcCode, menu.url, menu.title, JsonParser.fromJson(menu.param, Param::class.java))
                AppHelper.openModule(data)
            }

            mRcvCourseMenu?.adapter = courseMenuAdapter

            featuredAdapter?.addHeaderView(menuView)

            // Data is filled in after the adapter is attached and the header is added.
            homeConfig?.homeMenu?.let { courseMenuAdapter.replaceData(it) }
        }
    }

    /**
     * 初始化学习计划
     */
    private fun addLearnPlanHeader() {
        if (ObjectUtils.isNotEmpty(homeConfig?.leanPlan)) {
            // Reuses the vertical section layout with fixed title and "more" texts; the more link
            // always opens LearnPlanListActivity.
            val courseHeaderView = View.inflate(_mActivity, R.layout.header_course_vertical, null)
            val mTvVerticalTitle = courseHeaderView?.findViewById<TextView>(R.id.mTvVerticalTitle)
            val mTvVerticalMore = courseHeaderView?.findViewById<TextView>(R.id.mTvVerticalMore)
            val mRcvCourseVertical = courseHeaderView?.findViewById<RecyclerView>(R.id.mRcvCourseVertical)

            mRcvCourseVertical?.layoutManager = LinearLayoutManager(_mActivity)
            val learnPlanAdapter = LearnPlanAdapter()
            mRcvCourseVertical?.adapter = learnPlanAdapter

            featuredAdapter?.addHeaderView(courseHeaderView)
            mTvVerticalTitle?.text = "学习地图"
            mTvVerticalMore?.text = "查看更多"
            mTvVerticalMore?.setOnClickListener {
                _mActivity.startActivity<LearnPlanListActivity>()
            }

            learnPlanAdapter.setOnItemClickListener { adapter, _, position ->
                val data = adapter.getItem(position) as LearnPlan
                // The detail screen receives both the plan id and its name.
                _mActivity.startActivity<LearnPlanDetailsActivity>("learn_plan_id" to data.id, "learn_plan_name" to data.name)
            }

            // The isNotEmpty check above means leanPlan is non-null when this line runs.
            learnPlanAdapter.replaceData(homeConfig?.leanPlan!!)
        }
    }

    /**
     * 初始化直播列表
     */
    @SuppressLint("SetTextI18n")
    private fun addLiveHeader() {
        if (ObjectUtils.isNotEmpty(homeConfig?.live)) {
            val liveView = View.inflate(_mActivity, R.layout.header_course_live, null)
            val mRcvCourseLive = liveView?.findViewById<RecyclerView>(R.id.mRcvCourseLive)

            mRcvCourseLive?.layoutManager = LinearLayoutManager(_mActivity)

            // The response timestamp goes both into the constructor and into setCurrentTime below,
            // so the adapter gets the same value twice.
            val courseLiveAdapter = CourseLiveAdapter(timestamp)
            mRcvCourseLive?.adapter = courseLiveAdapter

            featuredAdapter?.addHeaderView(liveView)

            // All three callbacks behave the same: they go through the WATCH_LIVE login gate and
            // then open PCLivePlayActivity with the live id, so buy and replay clicks reach the
            // same screen as a plain click.
            courseLiveAdapter.setOnLiveItemClickListener(object : CourseLiveAdapter.OnLiveItemClickListener {
                override fun onLiveClick(live: Live) {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.WATCH_LIVE.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<PCLivePlayActivity>("live_id" to live.id)
                        }
                    })
                }

                override fun onBuyClick(live: Live) {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.WATCH_LIVE.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<PCLivePlayActivity>("live_id" to live.id)
                        }
                    })
                }

                override fun onReplayClick(live: Live) {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.WATCH_LIVE.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<PCLivePlayActivity>("live_id" to live.id)
                        }
                    })
                }
            })

            courseLiveAdapter.setCurrentTime(timestamp)

            homeConfig?.live?.let {
                courseLiveAdapter.replaceData(it)
            }
        }
    }

    /**
     * 课程数据
     */
    private fun addCourseHeaders() {
        // With no course groups, no course sections are added.
        if (!ObjectUtils.isNotEmpty(homeConfig?.courseList)) {
            return
        }

        // Each group is rendered by its style: "horizontal" becomes a 2-column grid with 15dp left
        // padding, and "vertical" becomes a linear list. A group with any other style, or with
        // empty data, is skipped without a header.
        homeConfig?.courseList?.forEach { itX ->
            if (StringUtils.equals(itX.style, "horizontal")) {
                if (ObjectUtils.isNotEmpty(itX.data)) {
                    val courseHeaderView = View.inflate(_mActivity, R.layout.header_course_horizontal, null)
                    val mTvHorizontalTitle = courseHeaderView?.findViewById<TextView>(R.id.mTvHorizontalTitle)
                    val mTvHorizontalMore = courseHeaderView?.findViewById<TextView>(R.id.mTvHorizontalMore)
                    val mRcvCourseHorizontal = courseHeaderView?.findViewById<RecyclerView>(R.id.mRcvCourseHorizontal)

                    mRcvCourseHorizontal?.layoutManager = GridLayoutManager(_mActivity, 2)
                    mRcvCourseHorizontal?.setPadding(SizeUtils.dp2px(15F), 0, 0, 0)
                    val courseHorizontalAdapter = CourseHorizontalAdapter()
                    mRcvCourseHorizontal?.adapter = courseHorizontalAdapter

                    featuredAdapter?.addHeaderView(courseHeaderView)

                    mTvHorizontalTitle?.text = itX.title

                    // The more link gets text and a listener only when moreTitle is non-empty;
                    // otherwise the view keeps its layout defaults and does nothing on click.
                    if (ObjectUtils.isNotEmpty(itX.moreTitle)) {
                        mTvHorizontalMore?.text = itX.moreTitle
                        mTvHorizontalMore?.setOnClickListener {
                            // The Param takes itX.id via toInt, or 0 when id is null, and
                            // moreParam.catePId, or 0 when moreParam or catePId is null.
                            val data = ModuleData(itX.module, "", "", itX.title, Param(0L, itX.id?.toInt() ?: 0, itX.moreParam?.catePId
                                    ?: 0, "", false, ""))
                            AppHelper.openModule(data)
                        }
                    }

                    // Course taps go through onCourseClick, so they use the same login gate and
                    // PDF/regular routing as the root list.
                    courseHorizontalAdapter.setOnItemClickListener { adapter, _, position ->
                        val b = adapter.getItem(position) as CourseBean

                        //点击
                        onCourseClick(b)
                    }

                    itX.data?.let {
                        courseHorizontalAdapter.replaceData(it)
                    }
                }
            } else if (StringUtils.equals(itX.style, "vertical")) {
                if (ObjectUtils.isNotEmpty(itX.data)) {
                    val courseHeaderView = View.inflate(_mActivity, R.layout.header_course_vertical, null)
                    val mTvVerticalTitle = courseHeaderView?.findViewById<TextView>(R.id.mTvVerticalTitle)
                    val mTvVerticalMore = courseHeaderView?.findViewById<TextView>(R.id.mTvVerticalMore)
                    val mRcvCourseVertical = courseHeaderView?.findViewById<RecyclerView>(R.id.mRcvCourseVertical)

                    mRcvCourseVertical?.layoutManager = LinearLayoutManager(_mActivity)
                    // A nested adapter for this group only, separate from the root featuredAdapter
                    // that holds the headers.
                    val featuredCourseAdapter = FeaturedCourseAdapter(3)
                    mRcvCourseVertical?.adapter = featuredCourseAdapter

                    featuredAdapter?.addHeaderView(courseHeaderView)

                    mTvVerticalTitle?.text = itX.title

                    if (ObjectUtils.isNotEmpty(itX.moreTitle)) {
                        mTvVerticalMore?.text = itX.moreTitle
                        mTvVerticalMore?.setOnClickListener {
                            val data = ModuleData(itX.module, "", "", itX.title, Param(0L, itX.id?.toInt() ?: 0, itX.moreParam?.catePId
                                    ?: 0, "", false, ""))
                            AppHelper.openModule(data)
                        }
                    }

                    featuredCourseAdapter.setOnItemClickListener { adapter, _, position ->
                        val b = adapter.getItem(position) as CourseBean

                        //点击
                        onCourseClick(b)
                    }

                    itX.data?.let {
                        featuredCourseAdapter.replaceData(it)
                    }
                }
            }
        }
    }

    override fun initLazyView() {
        // The first load uses the default isRefresh = false, so the loading state is shown.
        requestHomeConfig()
    }

    @SuppressLint("CheckResult")
    private fun requestHomeConfig(isRefresh: Boolean = false) {
        ApiService
                .getHomeConfig()
                .doOnSubscribe {
                    // The loading overlay is only for the first load; during a pull refresh the
                    // refresh header shows progress instead.
                    if (!isRefresh) {
                        showLoading()
                    }
                }
                .doFinally {
                    // Runs after both success and error, so the pull-to-refresh indicator is
                    // stopped either way.
                    mRefreshLayout.refreshComplete()
                }
                .subscribe({
                    // The fields must be set before refreshContent, because every header builder
                    // reads them.
                    homeConfig = it.data
                    timestamp = it.timestamp
                    refreshContent()
                    // When data is empty, refreshContent has already removed all headers and added
                    // none, because every isNotEmpty check fails; the empty state is then shown.
                    if (ObjectUtils.isEmpty(it.data)) {
                        showEmpty()
                    } else {
                        disposeAll()
                    }
                }, {
                    // A failed refresh keeps the current sections on screen; only a failed first
                    // load shows the error state.
                    if (!isRefresh) {
                        showError()
                    }
                }, {
                }, {
                    // The subscription is handed to the base class on subscribe through
                    // addDisposable.
                    addDisposable(it)
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
