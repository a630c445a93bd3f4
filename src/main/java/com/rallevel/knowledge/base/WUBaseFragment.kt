/*
 * Base fragment that shows content, empty, loading and error states through two mechanisms at
 * once: a MultiStateLayout found in the view built by the base class, and, when hasLoadManager()
 * is true, a LoadService registered on that view. Each show method drives both, with the layout
 * states numbered 0 content, 1 empty, 2 loading, 3 server error (connected) and 4 network error
 * (not connected). Every refresh tap calls initView and then initLazyView. onViewCreated adds
 * initListeners and updateViews after the base class's setup. A cache of looked-up views is
 * cleared when the view is destroyed.
 */
package com.rallevel.knowledge.base

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.library.base.fragment.BaseFragment
import com.rallevel.library.widget.loadmanager.callback.EmptyCallback
import com.rallevel.library.widget.loadmanager.callback.LoadingCallback
import com.rallevel.library.widget.loadmanager.callback.NetworkErrorCallback
import com.rallevel.library.widget.loadmanager.callback.ServerErrorCallback
import com.rallevel.library.widget.loadmanager.core.LoadManager
import com.rallevel.library.widget.loadmanager.core.LoadService
import com.rallevel.library.widget.loadmanager.core.ViewSetup
import com.rallevel.library.widget.statelayout.MultiStateLayout
import com.rallevel.library.widget.statelayout.OnStateViewCreatedListener
import java.util.HashMap

/**
 * Function: BaseFragment基类
 */
abstract class WUBaseFragment : BaseFragment(), PlatformActionListener {
    /**
     * Set only when hasLoadManager() is true and the base class returned a view; null otherwise,
     * which makes its calls in the show methods no-ops.
     */
    private var loadService: LoadService<Any>? = null
    /**
     * Null when the base view has no mMultiStateLayout, which likewise turns its calls into
     * no-ops.
     */
    private var stateLayout: MultiStateLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This is a var because, when a load manager is used, the fragment returns the load layout
        // in place of this view.
        var view: View? = super.onCreateView(inflater, container, savedInstanceState)
        stateLayout = view?.findViewById<MultiStateLayout>(R.id.mMultiStateLayout)
        stateLayout?.setOnStateViewCreatedListener(object : OnStateViewCreatedListener {
            override fun onStateViewCreated(stateView: View?, state: Int) {
                when (state) {
                    // State 1 is the empty page. The !! means a null stateView for this state
                    // would throw.
                    1 -> {
                        val emptyIcon: ImageView = stateView!!.findViewById<ImageView>(R.id.mIvEmptyIcon)
                        val emptyContent = stateView.findViewById<TextView>(R.id.mTvEmptyContent)
                        val refreshButton = stateView.findViewById<TextView>(R.id.business_button)
                        emptyIcon.setImageResource(getEmptyIconRes())
                        emptyContent.text = getEmptyContent()
                        refreshButton.text = getEmptyRefreshContent()
                        // The button's text is always set, but it is shown only when
                        // hasRefreshButton() is true; its click handler is attached either way.
                        refreshButton.visibility = if (hasRefreshButton()) View.VISIBLE else View.GONE
                        refreshButton.setOnClickListener {
                                    initView()
                                    initLazyView()
                        }
                    }
                    2 -> {
                        // The animation starts only when the loading icon's background is an
                        // AnimationDrawable; any other background makes the cast yield null and
                        // nothing runs.
                        val loadingIcon: ImageView? = stateView?.findViewById<ImageView>(R.id.mIvLoading)
                        val background: Drawable? = loadingIcon?.background //获取动画实例
                        val animationDrawable: AnimationDrawable? = background as? AnimationDrawable //启动动画
                        animationDrawable?.start()
                    }
                    // States 3 and 4 (server and network error) are set up the same way, with a
                    // refresh that calls initView then initLazyView.
                    3 -> {
                        val mTvClickToRefresh = stateView!!.findViewById<TextView>(R.id.mTvClickToRefresh)
                        mTvClickToRefresh.setOnClickListener {
                            initView()
                            initLazyView()
                        }
                    }
                    4 -> {
                        val mTvClickToRefresh = stateView!!.findViewById<TextView>(R.id.mTvClickToRefresh)
                        mTvClickToRefresh.setOnClickListener {
                            initView()
                            initLazyView()
                        }
                    }
                }
            }
        })

        if (hasLoadManager()) {
            val builder = LoadManager.Builder()
                    .addCallback(LoadingCallback())
                    .addCallback(EmptyCallback())
                    .addCallback(ServerErrorCallback())
                    .addCallback(NetworkErrorCallback())
                    .build()
            // If the base class returned null, nothing is registered and the LoadService stays
            // null.
            loadService = if (view != null) builder.register(view) else null
            loadService?.setCallback(NetworkErrorCallback::class.java, object : ViewSetup {
                override fun setup(context: Context, view: View) {
                    val mTvClickToRefresh = view.findViewById<TextView>(R.id.mTvClickToRefresh)
                    mTvClickToRefresh.setOnClickListener {
                                initView()
                                initLazyView()
                    }
                }
            })
            // Unlike state 1 of the layout, this empty page has no refresh button handling.
            loadService?.setCallback(EmptyCallback::class.java, object : ViewSetup {
                override fun setup(context: Context, view: View) {
                    val emptyIcon = view.findViewById<ImageView>(R.id.mIvEmptyIcon)
                    val emptyContent = view.findViewById<TextView>(R.id.mTvEmptyContent)
                    emptyIcon.setImageResource(getEmptyIconRes())
                    emptyContent.text = getEmptyContent()
                }
            })
            loadService?.setCallback(ServerErrorCallback::class.java, object : ViewSetup {
                override fun setup(context: Context, view: View) {
                    val mTvClickToRefresh = view.findViewById<TextView>(R.id.mTvClickToRefresh)
                    mTvClickToRefresh.setOnClickListener {
                                initView()
                                initLazyView()
                    }
                }
            })
            // With a load manager, the fragment's root becomes the load layout returned by the
            // service rather than the base view.
            view = loadService?.getLoadLayout()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After initData (run by super): the listener and view hooks some screens use.
        initListeners()
        // updateViews runs after initListeners.
        updateViews()
    }

    open fun initListeners() {}

    open fun updateViews() {}

    /**
     * Resets both mechanisms to content: LoadService success and layout state 0.
     */
    fun disposeAll() {
        loadService?.showSuccess()
        stateLayout?.setState(0)
    }

    fun showContent() {
        disposeAll()
    }

    /**
     * Each show method changes both mechanisms, so a fragment that uses only one still works
     * through the same calls.
     */
    fun showEmpty() {
        loadService?.showCallback(EmptyCallback::class.java)
        stateLayout?.setState(1)
    }

    fun showError() {
        // When NetworkUtils.isConnected() returns true, state 3 is shown, otherwise state 4.
        if (NetworkUtils.isConnected()) {
            loadService?.showCallback(ServerErrorCallback::class.java)
            stateLayout?.setState(3)
        } else {
            loadService?.showCallback(NetworkErrorCallback::class.java)
            stateLayout?.setState(4)
        }
    }

    fun showLoading() {
        loadService?.showCallback(LoadingCallback::class.java)
        stateLayout?.setState(2)
    }

    /**
     * Share outcomes are only toasts here. These callbacks run only for share calls that pass this
     * fragment as the listener.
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

    //空页面文字
    open fun getEmptyContent(): String {
        return getString(R.string.empty_content)
    }

    //空页面按钮文字
    open fun getEmptyRefreshContent(): String {
        return getString(R.string.empty_refresh_content)
    }

    //空页面图片
    open fun getEmptyIconRes(): Int {
        return R.drawable.lib_icon_empty
    }

    //是否有刷新按钮
    open fun hasRefreshButton(): Boolean {
        return false
    }

    open fun hasLoadManager(): Boolean {
        return false
    }

    //viewCache区
    private var viewCache4: HashMap<Int, View?>? = null

    /**
     * Lookups start from this.view, which is the load layout when one is registered. Before
     * onCreateView, or after the view is destroyed, the method returns null and stores nothing.
     */
    override fun getViewById(id: Int): View? {
        if (viewCache4 == null) {
            viewCache4 = HashMap()
        }
        var view: View? = viewCache4?.get(id)
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache4?.put(id, view)
        }
        return view
    }

    /**
     * Clears the stored views.
     */
    override fun clearViewCache() {
        viewCache4?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView, so when the fragment's view is rebuilt, getViewById
        // looks up the new views instead of returning ones from the destroyed tree.
        clearViewCache()
    }
}
