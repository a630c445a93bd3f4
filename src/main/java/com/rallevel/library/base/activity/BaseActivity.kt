package com.rallevel.library.base.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import butterknife.ButterKnife
import com.blankj.utilcode.util.KeyboardUtils
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.widget.LoadingDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import me.yokeyword.fragmentation.SupportActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : SupportActivity() {
    private var loadingDialog: LoadingDialog? = null
    private var disposables: CompositeDisposable? = null
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every subclass is forced to portrait before its content is set.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The layout must be set before ButterKnife.bind so the bound views exist. initData always
        // runs before initViews.
        setContentView(getLayoutId())

        ButterKnife.bind(this)
        EventBus.getDefault().register(this)
        initData(savedInstanceState)

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        disposeAll()
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideSoftInput(this)
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initData(savedInstanceState: Bundle?)

    abstract fun initViews()

    /**
     * A null result is stored too, but a stored null looks like a miss, so absent ids are looked
     * up again on every call.
     */
    open fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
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

    /**
     * A single dialog is reused. Touching outside never closes it; the cancelable flag only
     * decides whether back closes it.
     */
    fun showLoadingDialog(cancelable: Boolean) {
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

    fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        // A CompositeDisposable disposes anything added after dispose(), so calls after onDestroy
        // cancel at once.
        disposables!!.add(disposable)
    }

    private fun disposeAll() {
        if (disposables != null) {
            disposables!!.dispose()
        }
    }

    /**
     * Events are delivered on the main thread. Subclasses override this to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent) {

    }
}
