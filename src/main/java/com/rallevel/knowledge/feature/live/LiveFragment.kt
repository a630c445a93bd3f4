/*
 * Shows the live-schedule home screen: a 12-month grid above a ViewPager holding one notice list
 * per month, from the current month on. The first lazy load and pull-to-refresh both go through
 * fetchNotice, which passes the data to setupNoticeView. That method rebuilds the month adapter,
 * the pages and the page listener each time. Grid and pager stay in step both ways through the
 * offset currentMoth.
 */
package com.rallevel.knowledge.feature.live

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.knowledge.data.entity.LiveMonth
import com.rallevel.knowledge.data.entity.live.LiveNoticeResponse
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.fragment_lvie.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * desc   : 直播首页
 *
 */
class LiveFragment : WUBaseFragment(){
    
    /**
     * Replaced on every setupNoticeView call. The click and page listeners read it when they run,
     * so they act on the newest adapter.
     */
    private var monthAdapter: LiveMonthAdapter? = null

    /**
     * Kept so a refresh can remove the old listener before adding a new one; without that, each
     * refresh would stack another listener on the same ViewPager.
     */
    private var pageListener: ViewPager.OnPageChangeListener? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_lvie
    }

    override fun hasLoadManager(): Boolean {
        return true
    }

    override fun initView() {
        mIvLiveNotice.setImageResource(R.color.main_txt_red_color)

        
        mRefreshLayout.enableContentView(true)
        //刷新
        mRefreshLayout.setOnRefreshListener(object :SimpleRefreshListener(){
            override fun onRefreshBegin(refreshLayout: RefreshFrameLayout?) {
                fetchNotice(true)
            }

            // Pull-to-refresh only; load-more is off.
            override fun canLoadMore(refreshLayout: RefreshFrameLayout?, childView: View?, headerView: View?): Boolean {
                return false
            }
        })
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun initLazyView() {
        fetchNotice()
    }

    @SuppressLint("CheckResult")
    private fun fetchNotice(isRefresh: Boolean = false){
        LiveApi.queryLiveNotice()
                .doOnSubscribe { s ->
                    if (!isRefresh) showLoading()
                }
                .doFinally(Action {
                    if(isRefresh){
                        mRefreshLayout.refreshComplete()
                    }
                })
                .subscribe({
                    // On refresh, empty data changes nothing, so the previous months stay shown.
                    if (ObjectUtils.isEmpty(it.data)){
                        if (!isRefresh) showEmpty()
                    } else{
                        if (!isRefresh) disposeAll()
                        //更新UI
                        setupNoticeView(it.data)
                    }
                }, {
                    if (!isRefresh) showError()
                }, {}, {
                    // The fourth lambda receives the subscription's Disposable and registers it
                    // with the fragment.
                    addDisposable(it)
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 展示直播信息
     */
    private fun setupNoticeView(data: LiveNoticeResponse?){
        if(data!=null) {
            //直播年份
            mTvLiveDate.text = "${data.year}年直播月历"
            //初始化月份
            monthAdapter = LiveMonthAdapter()
            // Six columns lay the 12 months out in two rows, and vertical scrolling is disabled.
            mRcvCalendar.layoutManager = object : GridLayoutManager(_mActivity,6){
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            mRcvCalendar.setPadding(0, SizeUtils.dp2px(11.5f),0,0)
            mRcvCalendar.adapter =monthAdapter

            // Calendar field 2 is MONTH, which counts from 0, hence the +1. A May date yields 4,
            // so currentMoth is 5.
            val currentMoth = TimeUtils.getValueByCalendarField(data.date,SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()),2)+1
            val months = ArrayList<LiveMonth>()
            (1..12).forEach {
                // The flags mark months from currentMoth on as usable and currentMoth itself as
                // selected.
                months.add(LiveMonth(it.toString(),it>=currentMoth,it==currentMoth))
            }
            monthAdapter?.addData(months)
            monthAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                    val item = adapter.getItem(position) as LiveMonth
                    // Tapping a disabled month does nothing. Otherwise only the tapped cell stays
                    // selected and the pager jumps to it. Grid position is month-1 and page 0 is
                    // currentMoth, so with currentMoth 5, tapping June (position 5) goes to page
                    // 5+1-5 = 1.
                    if(!item.enable) return
                    adapter.data.forEachIndexed { index, item ->
                        val month = item as LiveMonth
                        month.isSelected =index==position
                    }
                    monthAdapter?.notifyDataSetChanged()

                    mVPLiveNotice.setCurrentItem(position+1-currentMoth, false)
                }
            }

            val monthList = hashMapOf("M1" to data?.M1,"M2" to data?.M2,"M3" to data?.M3,
                    "M4" to data?.M4,"M5" to data?.M5,"M6" to data?.M6,"M7" to data?.M7,"M8" to data?.M8,
                    "M9" to data?.M9,"M10" to data?.M10,"M11" to data?.M11,"M12" to data?.M12)
            //fragment
            mVPLiveNotice.offscreenPageLimit = 12-(currentMoth-1)
            val fragments = ArrayList<Fragment>()
            (currentMoth..12).forEach {
                // Page index is month - currentMoth, and each page gets that month's value from
                // monthList.
                fragments.add(LiveNoticeListFragment.newInstance(monthList["M$it"]))
            }
            val childManager = childFragmentManager

            val adapter = InnerPagerAdapter(childManager, fragments)
            mVPLiveNotice.adapter =adapter
            pageListener?.let { mVPLiveNotice.removeOnPageChangeListener(it) }
            pageListener = object :ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // This reverses the click mapping: page position gives month currentMoth+position
                // and grid index month-1. With currentMoth 5, page 1 selects index 5, which is
                // June.
                override fun onPageSelected(position: Int) {
                    monthAdapter?.data?.forEachIndexed {  i,monthItem->
                        val currentSelect = currentMoth+position
                        (monthItem as LiveMonth).isSelected = i==(currentSelect-1)
                    }
                    monthAdapter?.notifyDataSetChanged()
                }
            }
            mVPLiveNotice.addOnPageChangeListener(pageListener!!)

        }

    }

    /**
     * Serves the prebuilt month fragments in order, and getItem returns the same instance for a
     * position rather than creating a new one.
     */
    inner class InnerPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>) : FragmentStatePagerAdapter(fm){

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment? {
            return fragments[position]
        }

        /**
         * Pages are torn down only when the adapter is replaced. The offscreen limit equals the page
         * count (8 when currentMoth is 5), so every month's list stays alive.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }
    }

    companion object

}
