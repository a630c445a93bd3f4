/*
 * Base screen class. onCreate locks the screen to portrait, sets the layout from getLayoutId(),
 * binds ButterKnife, optionally registers with EventBus and then runs the overridable setup hooks.
 * A loading dialog, a CompositeDisposable and a view-by-id cache are each created lazily on first
 * use. onDestroy unregisters from EventBus, disposes every added subscription and dismisses the
 * dialog. onPause hides the soft keyboard.
 */
package com.rallevel.library.base.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import butterknife.ButterKnife
import com.blankj.utilcode.util.KeyboardUtils
import com.rallevel.library.widget.LoadingDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : EventActivity() {
    private var loadingDialog: LoadingDialog? = null
    private var disposables: CompositeDisposable? = null
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The content view must be set before ButterKnife.bind, or there are no views to bind.
        setContentView(getLayoutId())

        ButterKnife.bind(this)
        // EventBus.register throws when the class declares no @Subscribe method, so screens
        // without subscribers return false from useEventBus.
        if (useEventBus()) EventBus.getDefault().register(this)
        // Hook order: initData(Bundle), setupViews, initView, initViews(Bundle), then initViews(),
        // initData(), initListener(); listeners are attached last, after every view hook.
        initData(savedInstanceState)
        setupViews(savedInstanceState)
        initView(savedInstanceState)
        initViews(savedInstanceState)

        initViews()
        initData()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered check covers screens that never registered because useEventBus returned
        // false.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        // Cancels every subscription passed to addDisposable; anything added after this is
        // disposed at once by the CompositeDisposable.
        disposeAll()
        hideLoading()
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideSoftInput(this)
    }

    protected abstract fun getLayoutId(): Int

    protected open fun initData(savedInstanceState: Bundle?) {}

    open fun initViews() {}

    // The same setup steps under the names some screens use; run in onCreate in this order.
    protected open fun setupViews(savedInstanceState: Bundle?) {}

    protected open fun initView(savedInstanceState: Bundle?) {}

    open fun initViews(savedInstanceState: Bundle?) {}

    protected open fun initData() {}

    protected open fun initListener() {}

    // false keeps the screen off the event bus
    open fun useEventBus(): Boolean = true

    open fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null (id not found) fails this check, so the lookup is retried on the next call
        // instead of staying cached.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    fun showDefaultLoading() {
        showLoadingDialog(false)
    }

    fun showLoadingDialog(cancelable: Boolean) {
        // One dialog is reused, and each show resets its cancel settings; showLoadingDialog(true)
        // lets the back key close it, but touching outside never does.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog!!.setCanceledOnTouchOutside(false)
        loadingDialog!!.setCancelable(cancelable)
        loadingDialog!!.show()
    }

    fun hideLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    fun showLoadingDialog() {
        showDefaultLoading()
    }

    fun hideLoadingDialog() {
        hideLoading()
    }

    fun addDisposable(disposable: Disposable) {
        // Created on the first add, so screens with no subscriptions never allocate one.
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables!!.add(disposable)
    }

    private fun disposeAll() {
        if (disposables != null) {
            disposables!!.dispose()
        }
    }
}
