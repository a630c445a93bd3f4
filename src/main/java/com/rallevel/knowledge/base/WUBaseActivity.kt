/*
 * Base activity that wraps each screen's layout in a shell with or without a title bar, connects
 * the title bar to overridable hooks, and can add loading, empty and error pages over the content
 * view. onCreate sets the window and status-bar flags around super.onCreate, registers the
 * activity with AppContext, sets up the title view and then runs loadData, request and startLoad.
 * onReload runs those three again; it is called from the error pages' refresh text, and 500 ms
 * after a RESULT_OK result for request 456. The share methods open a ShareDialog whose choices
 * call MobShare with this activity as the listener, so the outcome comes back to onComplete,
 * onCancel or onError as a toast.
 */
package com.rallevel.knowledge.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.MainActivity
import com.rallevel.knowledge.R
import com.rallevel.knowledge.feature.web.JSData
import com.rallevel.knowledge.manager.AppContext
import com.rallevel.knowledge.widget.dialog.ShareDialog
import com.rallevel.library.base.activity.BaseActivity
import com.rallevel.library.event.Event
import com.rallevel.library.widget.TitleView
import com.rallevel.library.widget.loadmanager.callback.EmptyCallback
import com.rallevel.library.widget.loadmanager.callback.LoadingCallback
import com.rallevel.library.widget.loadmanager.callback.NetworkErrorCallback
import com.rallevel.library.widget.loadmanager.callback.ServerErrorCallback
import com.rallevel.library.widget.loadmanager.core.LoadManager
import com.rallevel.library.widget.loadmanager.core.LoadService
import com.rallevel.library.widget.loadmanager.core.ViewSetup
import com.rallevel.mobsdk.MobShare
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Function: 基类
 */
abstract class WUBaseActivity : BaseActivity(), PlatformActionListener {

    /**
     * Stays null unless hasLoadManager() returned true when setContentView ran, so showContent,
     * showEmpty, showError and showLoading do nothing otherwise.
     */
    private var loadService: LoadService<Any>? = null
    /**
     * Exposed to subclasses as a plain field; null when the shell in use has no mTitleView or no
     * layout has been set yet.
     */
    @JvmField
    protected var titleView: TitleView? = null

    fun getTitleView(): TitleView? {
        return titleView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is added before super.onCreate, so it is already on the window
        // before the base class runs.
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        super.onCreate(savedInstanceState)
        // Status-bar styling runs after super.onCreate; the two flags are independent, so both can
        // apply to the same screen.
        if (isImmersiveEnabled()) {
            BarUtils.setStatusBarLightMode(this, true)
        }
        if (isTransparent()) {
            BarUtils.transparentStatusBar(this)
        }
        // AppContext keeps track of the activity from this point.
        AppContext.getInstance().addActivity(this)
        // The lookup runs after super.onCreate, so it only finds the view if a layout with
        // mTitleView is in place by then; every later title call uses ?. and is skipped when it is
        // null.
        titleView = findViewById<TitleView>(R.id.mTitleView)
        titleView?.setCenterText(getTitleText())
        titleView?.setIvLeftVisible(isLeftIconVisible())

        // Both texts come from hooks that default to an empty string, so the title is blank unless
        // a subclass overrides getTitleText or getRightText.
        titleView?.setRightText(getRightText())
        titleView?.setLeftClickListener(object : TitleView.LeftClickListener {
            override fun onLeftClick() {
                onTitleLeftClick()
            }
        })
        titleView?.setRightTextClickListener(object : TitleView.RightTextClickListener {
            override fun onClick() {
                onTitleRightClick()
            }

        })
        // Subclasses get the possibly null titleView here, after the default texts and listeners
        // are in place and before the first load.
        onTitleViewReady(titleView)
        // 首次加载
        loadData()
        request()
        startLoad()
    }

    /**
     * Load hooks: loadData(), request() and startLoad() run once at the end of onCreate; the error
     * pages and a login result (request 456) call onReload(), which runs them again.
     */
    open fun loadData() {}

    open fun request() {}

    open fun startLoad() {}

    /**
     * Same order as the first load in onCreate, so a subclass that splits work across the three
     * hooks sees the same sequence on every retry.
     */
    open fun onReload() {
        loadData()
        request()
        startLoad()
    }

    //返回键：handleBack -> handleBackPressed -> onBackClick -> 默认返回
    override fun onBackPressedSupport() {
        handleBack()
    }

    open fun handleBack() {
        handleBackPressed()
    }

    open fun handleBackPressed() {
        onBackClick()
    }

    open fun onBackClick() {
        // This is the only step in the back chain that reaches the base class's default back
        // handling; an override of any earlier step that doesn't call super stops the back press
        // there.
        super.onBackPressedSupport()
    }


    /**
     * The title's left icon calls finish() directly and does not go through handleBack, so
     * back-chain overrides don't apply to it.
     */
    open fun onTitleLeftClick() {
        finish()
    }

    open fun onTitleRightClick() {}

    open fun onTitleViewReady(titleView: TitleView?) {}

    open fun isImmersiveEnabled(): Boolean {
        return true
    }

    //是否使用带标题栏的布局
    open fun disposeAll(): Boolean {
        return true
    }

    // The same switch under the names some screens use; any of them returning false drops the title layout.
    open fun hasTitleBar(): Boolean = true

    open fun showTitleBar(): Boolean = true

    open fun isTitleBarEnabled(): Boolean = true

    open fun isShowToolbar(): Boolean = true

    /**
     * All five hooks must return true. For example, a subclass that overrides only isShowToolbar()
     * to return false gets activity_wu_no_title. The check runs inside setContentView, so the
     * hooks must not depend on state that is set later.
     */
    private fun withTitleBar(): Boolean {
        return disposeAll() && hasTitleBar() && showTitleBar() && isTitleBarEnabled() && isShowToolbar()
    }

    open fun isFullScreen(): Boolean = false

    //透明状态栏
    open fun isTransparent(): Boolean = false

    // 侧滑返回：no swipe-back library is in this build, so nothing reads it.
    open fun isSwipeBackEnabled(): Boolean = true

    open fun getTitleText(): String? {
        return ""
    }

    open fun getRightText(): String? {
        return ""
    }

    open fun isLeftIconVisible(): Boolean {
        return true
    }

    /****************************************状态页 */

    //是否有状态页
    open fun hasLoadManager(): Boolean {
        return false
    }

    //空页面图片
    open fun getEmptyIconRes(): Int {
        return R.drawable.lib_icon_empty
    }

    open fun getEmptyContent(): String {
        return getString(R.string.empty_content)
    }

    open fun hasBusinessButton(): Boolean {
        return false
    }

    open fun getBusinessButtonText(): String {
        return ""
    }

    override fun setContentView(layoutResID: Int) {
        // The shell is chosen here. The screen's own layout is inflated with no parent, so its
        // root's layout_ attributes are not resolved against the container.
        val rootView = View.inflate(this, if (withTitleBar()) R.layout.activity_wu_title else R.layout.activity_wu_no_title, null)
        val flContainer = rootView.findViewById<FrameLayout>(R.id.mContentLayout)
        val view = View.inflate(this, layoutResID, null)
        // If the chosen shell has no mContentLayout, the content view is never attached.
        flContainer?.addView(view)

        if (hasLoadManager()) {
            val builder = LoadManager.Builder()
                    .addCallback(LoadingCallback())
                    .addCallback(EmptyCallback())
                    .addCallback(ServerErrorCallback())
                    .addCallback(NetworkErrorCallback())
                    .build()
            // The service is registered on the screen's inflated content view, not on the shell.
            loadService = builder.register(view)
            // Both error pages wire their refresh text to onReload, which reruns all three load
            // hooks.
            loadService?.setCallback(NetworkErrorCallback::class.java, object : ViewSetup {
                override fun setup(context: Context, view: View) {
                    val mTvClickToRefresh = view.findViewById<TextView>(R.id.mTvClickToRefresh)
                    mTvClickToRefresh.setOnClickListener { onReload() }
                }
            })
            // The empty page reads its icon, text and button hooks inside setup. The business
            // button only gets visibility and text here; no click handler is set on it.
            loadService?.setCallback(EmptyCallback::class.java, object : ViewSetup {
                override fun setup(context: Context, view: View) {
                    val emptyIcon = view.findViewById<ImageView>(R.id.mIvEmptyIcon)
                    val emptyContent = view.findViewById<TextView>(R.id.mTvEmptyContent)
                    val businessButton = view.findViewById<TextView>(R.id.business_button)
                    if (hasBusinessButton()) {
                        businessButton.visibility = View.VISIBLE
                        businessButton.text = getBusinessButtonText()
                    } else {
                        businessButton.visibility = View.GONE
                    }
                    emptyIcon.setImageResource(getEmptyIconRes())
                    emptyContent.text = getEmptyContent()
                }
            })
            loadService?.setCallback(ServerErrorCallback::class.java, object : ViewSetup {
                override fun setup(context: Context, view: View) {
                    val mTvClickToRefresh = view.findViewById<TextView>(R.id.mTvClickToRefresh)
                    mTvClickToRefresh.setOnClickListener { onReload() }
                }
            })
        }
        // The shell goes to the base class, and the content sits inside its container, so
        // findViewById on the activity still reaches content views.
        super.setContentView(rootView)
    }

    /**
     * showSuccess brings back the registered content view in place of any state page.
     */
    fun showContent() {
        loadService?.showSuccess()
    }

    fun showEmpty() {
        loadService?.showCallback(EmptyCallback::class.java)
    }

    fun showError() {
        // When NetworkUtils.isConnected() returns true the server-error page is shown, otherwise the
        // network-error page.
        if (NetworkUtils.isConnected()) {
            loadService?.showCallback(ServerErrorCallback::class.java)
        } else {
            loadService?.showCallback(NetworkErrorCallback::class.java)
        }
    }

    fun showLoading() {
        loadService?.showCallback(LoadingCallback::class.java)
    }

    /**
     * Subscriptions go through the base class's addDisposable; the 500 ms reload timer below is
     * added this way.
     */
    fun addSubscription(disposable: Disposable) {
        addDisposable(disposable)
    }

    /**
     * Typed events (Event<T>) come here; MessageEvent goes to onMessageEvent(MessageEvent).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: Event<*>?) {

    }

    /****************************************分享*/

    fun showShare(data: JSData?) {
        // The share icon and its click handler are set only when data is non-null and data.show is
        // true; otherwise the title bar is left as it was. Each tap builds a new dialog from the
        // same captured data.
        if (data != null && data.show) {
            titleView?.setRightIconResource(R.drawable.live_share)
            titleView?.setRightIconClickListener(object : TitleView.RightIconClickListener {
                override fun onClick() {
                    ShareDialog(this@WUBaseActivity, object : ShareDialog.ShareListener {
                        override fun onWeChatFriendsClick() {
                            MobShare.shareToWechat(this@WUBaseActivity,
                                    data.title, data.desc, data.imgUrl, null,
                                    data.link, this@WUBaseActivity)
                        }

                        override fun onFriendsCircleClick() {
                            MobShare.shareToWechatMoments(this@WUBaseActivity,
                                    data.title, data.desc, data.imgUrl, null,
                                    data.link, this@WUBaseActivity)
                        }

                    }).show()
                }

            })
        }
    }

    /**
     * Opens the dialog at once. A null data is passed on as null title, description, image and
     * link.
     */
    fun showShareDialog(data: JSData?) {
        ShareDialog(this, object : ShareDialog.ShareListener {
            override fun onWeChatFriendsClick() {
                MobShare.shareToWechat(this@WUBaseActivity,
                        data?.title, data?.desc, data?.imgUrl, null,
                        data?.link, this@WUBaseActivity)
            }

            override fun onFriendsCircleClick() {
                MobShare.shareToWechatMoments(this@WUBaseActivity,
                        data?.title, data?.desc, data?.imgUrl, null,
                        data?.link, this@WUBaseActivity)
            }

        }).show()
    }


    /**
     * These callbacks fire because the activity is passed as the listener in both share calls;
     * each only shows a fixed toast.
     */
    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        ToastUtils.showShort("分享成功")
    }

    override fun onCancel(platform: Platform?, i: Int) {
        ToastUtils.showShort("取消分享")
    }

    override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
        ToastUtils.showShort("分享失败")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 456: RESULT_OK waits 500 ms on a timer, then calls onReload on the main
        // thread, and the timer is added with addSubscription. Any other result closes the screen
        // unless it is MainActivity; for example, a cancelled result finishes a detail screen but
        // leaves MainActivity open.
        if (requestCode == 456) {
            if (resultCode == Activity.RESULT_OK) {
                //延迟500ms后重新加载
                addSubscription(io.reactivex.Observable.timer(500.toLong(), TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(io.reactivex.functions.Consumer<Long> { onReload() }))
            } else {
                if (this !is MainActivity) {
                    finish()
                }
            }
        }
    }

    //viewCache区
    private var viewCache2: HashMap<Int, View?>? = null
    /**
     * The map is created on first use. A null lookup is stored as null, so get returns null again
     * and that id is searched every time; entries are never cleared in this class.
     */
    override fun getViewById(id: Int): View? {
        if (viewCache2 == null) {
            viewCache2 = HashMap()
        }
        var view = viewCache2?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache2?.put(id, view)
        }
        return view
    }
}
