/*
 * Base fragment built on EventFragment, which supplies _mActivity, onEnterAnimationEnd and
 * onLazyInitView. onAttach stores the context. onCreateView inflates getLayoutId(), registers with
 * EventBus and binds ButterKnife to the new view, and onViewCreated then calls initData. When the
 * enter animation ends, initView runs, and isLazyLoad decides whether initLazyView runs then or on
 * the lazy-init callback. Teardown is split: onDestroyView clears the view cache, while onDestroy
 * unregisters, disposes subscriptions and dismisses the loading dialog.
 */
package com.rallevel.library.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v4.app.FragmentActivity
import butterknife.ButterKnife
import com.blankj.utilcode.util.KeyboardUtils
import com.rallevel.library.widget.LoadingDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : EventFragment() {
    private var disposables: CompositeDisposable? = null
    private var loadingDialog: LoadingDialog? = null
    private var viewCache: HashMap<Int, View?>? = null

    // The host context and activity, under the names the screens use
    protected lateinit var mContext: Context

    protected val hostActivity: FragmentActivity
        get() = _mActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        // onCreateView runs again when a retained fragment rebuilds its view, so the check stops a
        // second register, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Binds against the inflated view, because the fragment's own view is not set until this
        // method returns.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        initView()
        // For non-lazy fragments initLazyView runs right after initView; lazy ones get it from
        // onLazyInitView instead.
        if (!isLazyLoad()) initLazyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (isLazyLoad()) initLazyView()
    }

    override fun onPause() {
        super.onPause()
        // Uses the host activity, whose window owns the keyboard focus.
        KeyboardUtils.hideSoftInput(_mActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        disposeAll()
        hideLoading()
    }


    fun showDefaultLoading() {
        showLoadingDialog(false)
    }

    protected fun showLoadingDialog(cancelable: Boolean) {
        if (loadingDialog == null) {
            // The dialog is tied to the host activity rather than to the fragment.
            loadingDialog = LoadingDialog(_mActivity)
        }
        loadingDialog!!.setCanceledOnTouchOutside(false)
        loadingDialog!!.setCancelable(cancelable)
        loadingDialog!!.show()
    }


    protected fun hideLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    protected open fun initLazyView() {}

    protected open fun initView() {}

    // true: initLazyView waits until the fragment is first visible; false: it runs with initView
    protected open fun isLazyLoad(): Boolean = true


    protected fun addDisposable(disposable: Disposable) {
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

    protected abstract fun getLayoutId(): Int

    protected abstract fun initData(savedInstanceState: Bundle?)

    open fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // 根视图尚未创建时无法查找
            val rootView = this.view ?: return null
            view = rootView.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }


    // support 28 的 Fragment 没有 requireView()
    fun requireView(): View {
        // Throws when called before onCreateView or after onDestroyView.
        return view ?: throw IllegalStateException("Fragment $this has no view")
    }

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; clearing the cache makes getViewById
        // search the next view instead.
        clearViewCache()
    }
}
