/*
 * Base fragment for a paged live-stream list; subclasses must supply the query type that every
 * request sends. loadList fetches a page through LiveApi.queryLiveList and feeds it into a
 * LiveAdapter, which also drives load-more. Pull-to-refresh, the search field, the status popup
 * and two message-event codes restart at page 1, while load-more asks for pageIndex, which
 * loadList advances only after a non-empty page. Item taps first pass AppHelper.requireLogin, then
 * branch on the item's fields to open a player, a notice screen or a password dialog checked by
 * verifyLivePassword. The keyword and status filter live in fields, so every later page and
 * refresh reuses them.
 */
package com.rallevel.knowledge.feature.live

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.ListResponse
import com.rallevel.knowledge.data.entity.live.LiveResponse
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.knowledge.widget.dialog.PasswordLiveDialog
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import com.rallevel.library.widget.refresh.SimpleRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_live_list.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

/**
 *<pre>
 *     desc   : 直播列表基类
 *</pre>
 */
abstract class LiveListFragment:WUBaseFragment(){


    override fun hasRefreshButton(): Boolean {
        return true
    }

    /**
     * Created in initData; every use goes through ?., so calls made before initData change
     * nothing.
     */
    private var adapter:LiveAdapter?=null
    /**
     * Null until the first search action, then sent with every request, including refreshes and
     * load-more pages.
     */
    private var searchKeyword:String?=null
    /**
     * Null means no status filter; the popup in initData sets it from the chosen position.
     */
    private var status:Int?=null
    /**
     * Holds the most recently created dialog, so onClose and a successful verification can dismiss
     * it; each password-protected tap builds a new one.
     */
    private var passwordDialog:PasswordLiveDialog?=null

    /**
     * Next page for load-more. It advances only after a non-empty page arrives, so a failed
     * load-more asks for the same page again.
     */
    private var pageIndex:Int=1
    private var pageSize:Int=10

    /**
     * 列表查询类型
     */
    abstract fun getQueryType():String

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_list
    }

    override fun initView() {
    }
    override fun initData(bundle: Bundle?) {
        mRcvList.layoutManager=LinearLayoutManager(_mActivity)
        adapter=LiveAdapter()
        // Bottom padding of 20dp with clipToPadding off lets the last item scroll above the
        // padding instead of being clipped by it.
        mRcvList.setPadding(0,0,0,SizeUtils.dp2px(20f))
        mRcvList.clipToPadding=false
        mRcvList.adapter=adapter
        adapter?.setOnItemClickListener{quickAdapter,_,position->
            AppHelper.requireLogin(LogicCodeBlock.LogicState.WATCH_LIVE.value,object :AppHelper.LoginSuccessCallback{
                @SuppressLint("CheckResult")
                override fun onLoginSuccess() {
                    // The item is looked up only once login succeeds, using the position captured
                    // at tap time.
                    val item:LiveResponse=quickAdapter.getItem(position) as LiveResponse
                    // mode 1 asks for a password when liveType is 1 and otherwise opens
                    // PCLivePlayActivity; mode 2 opens the player when status is 1 and the notice
                    // screen otherwise; any other mode only shows a toast.
                    if(item.mode==1){
                        if(item.liveType==1){
                            passwordDialog= PasswordLiveDialog(_mActivity,object:PasswordLiveDialog.PasswordLiveListener{
                                override fun onClose() {
                                    passwordDialog?.dismiss()
                                }
                                override fun onSubmit(password:String) {
                                    // An empty password sends no request and only shows a toast.
                                    if(ObjectUtils.isNotEmpty(password)){
                                        verifyLivePassword(item.id,password)
                                    }else{
                                        ToastUtils.showShort("请输入密码")
                                    }
                                }
                            })
                            passwordDialog?.show()
                            // The keyboard request runs 100 ms after show(), on the main thread.
                            io.reactivex.Observable.timer(100,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Long> {
                                KeyboardUtils.showSoftInput(_mActivity)
                            })
                        }else{
                            _mActivity.startActivity<PCLivePlayActivity>("live_id" to item.id)
                        }
                    }else if(item.mode==2){
                        if (item.status==1){
                            _mActivity.startActivity<PCLivePlayActivity>("live_id" to item.id)
                        }else{
                            _mActivity.startActivity<PhoneLiveNoticeActivity>("live_id" to item.id)
                        }
                    }else{
                        ToastUtils.showShort("获取直播信息失败")
                    }
                }
            })

        }
        //加载更多
        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadList(pageIndex,pageSize, true) }, mRcvList)
        // A refresh reloads page 1 with updateCache true, so loadList shows no full-screen loading
        // and disables load-more until the request ends.
        mRefreshLayout.setOnRefreshListener(object :SimpleRefreshListener(){
            override  fun onRefresh(view: RefreshFrameLayout?) {
                loadList(1,pageSize,true)
            }
        })
        // Only the search IME action stores the keyword and reloads page 1 with the loading view;
        // returning false leaves the action to the default handling.
        mEtSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if(actionId== EditorInfo.IME_ACTION_SEARCH){
                searchKeyword=mEtSearch.text.toString()
                loadList(1,pageSize,false)

            }
            return@OnEditorActionListener false
        })

        mTvSearchType.setOnClickListener {
            XPopup.Builder(_mActivity)
                    .hasShadowBg(false)
                    .popupPosition(PopupPosition.Bottom)
                    .atView(mTvSearchType)
                    .asAttachList(arrayOf("全部","直播中","未开始"), null) { position, text ->
                        mTvSearchType.text=text

                        // Position 0 clears the filter, 1 sends status 3 and 2 sends status 2; the
                        // reload then starts again at page 1 with the loading view.
                        when(position){
                            0->status=null
                            1->status=3
                            2->status=2
                        }
                        loadList(1,pageSize,false)

                    }
                    .show()
        }
    }
    /**
     * First load of page 1 takes the full loading path, so a failure shows the error view.
     */
    override fun initLazyView() {
        loadList(1,pageSize,false)
    }

    /**
     * Loading is shown on subscribe and hidden in doFinally; data equal to true dismisses the
     * dialog and opens the player for id, while false or null shows a toast. Errors go to
     * LiveListIgnoreErrorConsumer, so a failed request only hides the loading view.
     */
    @SuppressLint("CheckResult")
    private fun verifyLivePassword(id: Long, password: String) {
        LiveApi.validateLivePassword(id,password)
                .doOnSubscribe(Consumer<Disposable> {
                    showDefaultLoading()
                }).doFinally(Action {
                    hideLoading()
                }).subscribe(Consumer<BaseResponse<Boolean>> {t ->
                    if (t.data==true){
                        passwordDialog?.dismiss()
                        _mActivity.startActivity<PCLivePlayActivity>("live_id" to id)
                    }else{
                        ToastUtils.showShort("密码错误")
                    }
                },LiveListIgnoreErrorConsumer,LiveListFinallyAction,Consumer<Disposable> {
                    addDisposable(it)
                })
    }

    /**
     * updateCache false is a full reload that shows the loading view and, on failure, the error
     * view; updateCache true is a pull-to-refresh on page 1 or a load-more on a later page. For a
     * refresh, load-more stays disabled during the request and doFinally re-enables it and stops
     * the refresh spinner on both success and failure.
     */
    @SuppressLint("CheckResult")
    private fun loadList(pageNum: Int, pageSize : Int, updateCache:Boolean){
        LiveApi.queryLiveList(pageNum,pageSize,getQueryType(),status,searchKeyword).doOnSubscribe(Consumer<Disposable> {
            if(!updateCache){
                showLoading()
            }
            if(updateCache&&pageNum==1){
                adapter?.setEnableLoadMore(false)
            }
        }).doFinally(Action {
            if(updateCache&&pageNum==1){
                adapter?.setEnableLoadMore(true)
                mRefreshLayout.finishRefresh()
            }
        }).subscribe(Consumer<BaseResponse<ListResponse<LiveResponse>>>  {t ->
            if(ObjectUtils.isNotEmpty(t.data?.records)){
                disposeAll()
                if(pageNum==1){
                    adapter?.setNewData(t.data?.records!!)
                }else{
                    adapter?.addData(t.data?.records!!)
                }
                 var dataCount=adapter?.data?.size?:0
                if(dataCount>=  (t.data?.total?:0) ){
                    adapter?.loadMoreEnd(true)
                }else{
                    adapter?.loadMoreComplete()
                }
                pageIndex=pageNum+1
            }else if(pageNum!=1){
                adapter?.loadMoreEnd(true)
            }else{
                // Null or empty records on page 1 show the empty state and leave pageIndex unchanged.
                showEmpty()
            }

        },Consumer<Throwable>  { t->
            if(updateCache&&pageNum!=1){
                adapter?.loadMoreFail()
            }
            if(!updateCache){
                showError()
            }
        },LiveListCompleteAction,Consumer<Disposable> {
            addDisposable(it)
        })
    }

    /**
     * For codes 1845 and 1599, page 1 reloads as a refresh when the adapter already holds items,
     * keeping the list on screen; otherwise it reloads with the loading view.
     */
    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // 收到相关事件时刷新列表
        if(event?.code==1845||event?.code==1599){
            loadList(1,pageSize,ObjectUtils.isNotEmpty(adapter?.data))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
