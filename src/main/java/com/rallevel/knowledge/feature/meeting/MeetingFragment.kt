/*
 * Shows the signed-in user's profile and a paged list of planned meetings, with buttons to start,
 * join or reserve a meeting. The list is loaded through loadMeetings by the first view setup,
 * pull-to-refresh, load-more and certain message events, while pageNum tracks the next page to
 * fetch. Starting a meeting chains two requests in requestCreateRoom, then opens the call screen
 * with the room data.
 */
package com.rallevel.knowledge.feature.meeting

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ObjectUtils
import com.jakewharton.rxbinding2.view.RxView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.api.MeetingApi
import com.rallevel.knowledge.data.entity.meeting.EnterRoomEntity
import com.rallevel.knowledge.data.entity.meeting.MeetingPlanEntity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import com.rallevel.library.widget.refresh.YunRefreshLayout
import kotlinx.android.synthetic.main.fragment_meeting.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class MeetingFragment : WUBaseFragment() {

    private var adapter: ReserveMeetingAdapter? = null

    /**
     * These three fields are filled in order during requestCreateRoom and then packed into the
     * EnterRoomEntity.
     */
    private var roomToken:String? = null
    private var roomCode:String? =null
    private var ownerId:String? =null // 创建者ownerId

    /**
     * Next page for load-more; it advances only after a page that returned records.
     */
    private var pageNum = 1
    private var pageSize = 10

    companion object Factory {
        fun newInstance(): MeetingFragment =
                MeetingFragment()
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        mLlRoot.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        mRcvList.layoutManager = LinearLayoutManager(_mActivity)
        adapter = ReserveMeetingAdapter()
        mRcvList.adapter = adapter
        // Load-more passes reset=true, so it shows no full-screen loading view and marks a failure
        // on the list footer instead of showing the error view.
        adapter?.setOnLoadMoreListener({
            loadMeetings(pageNum, pageSize, true)
        }, mRcvList)
        adapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as MeetingPlanEntity
            _mActivity.startActivity<MeetingDetailsActivity>(
                    Pair("meeting_id", item.id))
        }
        //刷新
        mRefreshLayout.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onRefreshBegin(layout: RefreshFrameLayout) {
                // Refresh always restarts from page 1 and ignores pageNum; load-more stays off
                // until the request finishes.
                loadMeetings(1, pageSize, true)
            }

            override fun checkCanDoRefresh(layout: RefreshFrameLayout, content: View, header: View): Boolean {
                // Pull-to-refresh may start only when the list is already scrolled to the top.
                return !mRcvList.canScrollVertically(-1)
            }
        })

        // throttleFirst ignores any further taps within one second, which keeps a double tap from
        // creating two rooms.
        RxView.clicks(mTvStartMeeting)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { requestCreateRoom() }

        RxView.clicks(mTvJoinMeeting)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    _mActivity.startActivity<JoinMeetingActivity>()
                }

        RxView.clicks(mTvReserveMeeting)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { _mActivity.startActivity<ReserveMeetingActivity>() }
    }
    @SuppressLint("CheckResult")
    private fun requestCreateRoom(){
        // The room code from the first response is stored before it is used to request the user
        // signature, so the success handler below can read it.
        MeetingApi.createRoom().flatMap{
            roomCode = it.data?.code
            ownerId = it.data?.ownerId
            MeetingApi.getUserSig(roomCode)
        }.doOnSubscribe {
            showDefaultLoading()
        }.doFinally {
            hideLoading()
        }.subscribe({
            roomToken = it.data
            val enterRoomEntity = EnterRoomEntity(roomCode, ownerId,roomToken,true,false,null) //创建者
            _mActivity.startActivity<NewRTCActivity>(Pair("enter_room_info",enterRoomEntity ))
        }, {}, {}, { addDisposable(it) })
    }

    override fun initView() {
        val userProfile = AppHelper.getUserInfo()

        mTvUserName.text = userProfile?.nickname
        AppHelper.loadAvatar(mIvUserAvatar, userProfile?.avatar)

        // The first load uses reset=false, so it shows the loading view and, on failure, the error
        // view.
        loadMeetings(1, pageSize, false)
    }

    @SuppressLint("CheckResult")
    private fun loadMeetings(page: Int, pageSize: Int, reset: Boolean) {
        MeetingApi.queryPlans(page, pageSize).doOnSubscribe {
            if (!reset) {
                showLoading()
            }
            if (reset && page == 1) {
                adapter?.setEnableLoadMore(false)
            }
        }.doFinally {
            if (reset && page == 1) {
                adapter?.setEnableLoadMore(true)
                mRefreshLayout.refreshComplete()
            }
        }.subscribe({
            // A null or empty record list skips this branch; page 1 then shows the empty state,
            // and any later page ends load-more.
            if (ObjectUtils.isNotEmpty(it.data?.records)) {
                disposeAll()
                if (page == 1) {
                    adapter?.setNewData(it.data?.records!!)
                } else {
                    adapter?.addData(it.data?.records!!)
                }
                val currentSize = adapter?.data?.size ?: 0
                // For example, with total 23 and a page size of 10, page 2 leaves 20 items and
                // calls loadMoreComplete with pageNum 3. Page 3 brings the list to 23, so
                // loadMoreEnd is called.
                if (currentSize >= (it.data?.total ?: 0)) {
                    adapter?.loadMoreEnd(true)
                } else {
                    adapter?.loadMoreComplete()
                }

                pageNum = page + 1
            } else if (page == 1) {
                showEmpty()
            } else {
                adapter?.loadMoreEnd(true)
            }
        }, {
            // Only a failed load-more marks the footer as failed; a failed refresh just ends the
            // refresh in doFinally.
            if (reset && page != 1) {
                adapter?.loadMoreFail()
            }
            if (!reset) {
                showError()
            }
        }, {}, { addDisposable(it) })
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // Any of these three event codes reloads page 1 with the full loading view.
        if (event?.code == 0xb0d || event?.code == 0xb88 ||
                event?.code == 0xc03
        ) {
            loadMeetings(1, pageSize, false)
        }
    }

    override fun initLazyView() {
    }

    override fun getEmptyIconRes(): Int {
        return R.drawable.icon_rest
    }

    override fun getEmptyContent(): String {
        return "暂无会议"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_meeting
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
