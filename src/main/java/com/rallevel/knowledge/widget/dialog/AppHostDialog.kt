/*
 * A dialog that switches the server environment the app talks to. It lists preset hosts and also
 * accepts a typed URL. Either choice writes the API host under the "app_host" preference key and a
 * websocket host under "ws_host", then dismisses. createView inflates the layout and caches the
 * views in fields, and initViews reads those fields to wire the list, the current-host label and
 * the input. The current-host label is built from ApiUrls, not from the stored preferences.
 */
package com.rallevel.knowledge.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.config.ApiUrls
import com.rallevel.knowledge.data.entity.AppHostBean
import com.rallevel.knowledge.feature.mine.AppHostAdapter
import com.rallevel.library.widget.dialog.animation.dialogenter.DialogEnterAnim
import com.rallevel.library.widget.dialog.animation.dialogexit.DialogExitAnim
import com.rallevel.library.widget.dialog.base.BaseDialog

/**
 * App Host Dialog
 */

class AppHostDialog constructor(context: Context) : BaseDialog<AppHostDialog>(context) {
    private var hostInput: EditText? = null
    private var sureButton: TextView? = null
    private var currentHostView: TextView? = null
    private var hostListView: RecyclerView? = null
    private var hostAdapter: AppHostAdapter? = null

    override fun createView(): View {
        showAnim(DialogEnterAnim())
        dismissAnim(DialogExitAnim())
        dimAmount(0.8f)
        val view = View.inflate(context, R.layout.dialog_app_host, null)
        hostInput = view.findViewById(R.id.mEtHost)
        sureButton = view.findViewById(R.id.mSureBtn)
        currentHostView = view.findViewById(R.id.mTvCurHost)
        hostListView = view.findViewById(R.id.mRcvHostList)
        return view
    }


    /**
     * Suppresses the unused-result lint warning for the RxBinding subscription below, whose
     * Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    public override fun initViews() {
        hostAdapter = AppHostAdapter()
        //列表自身不滚动
        hostListView?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically() = false
        }

        hostListView?.adapter = hostAdapter
        hostAdapter?.setOnItemClickListener(
                object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        // With the as? cast, an item that is not an AppHostBean gives null, so the
                        // name comparison below fails and the else branch runs.
                        val hostBean = adapter.getItem(position) as? AppHostBean
                        SPStaticUtils.put("app_host", hostBean?.hostUrl)
                        //ws host
                        if (StringUtils.equals(hostBean?.hostName, "正式环境")) SPStaticUtils.put("ws_host", "http://api.prod.example")
                        else SPStaticUtils.put("ws_host", "http://api.test.example")
                        ToastUtils.showShort("修改环境成功")
                        dismiss()
                    }
                }
        )

        // Three presets. The hostName strings must match the comparison in the click listener, or
        // the wrong websocket host is stored.
        hostAdapter?.replaceData(
                listOf(
                        AppHostBean("本地环境", "http://10.14.2.140:9004/api"),
                        AppHostBean("测试环境", "http://api.test.example/api/"),
                        AppHostBean("正式环境", "http://api.prod.example/api")
                )
        )
        // Shows the host in use as reported by ApiUrls, with the API URL and host URL on separate
        // lines under a heading.
        currentHostView?.text = ("当前Host\n" + ApiUrls.getApiUrl() + "\n"
                + ApiUrls.getHostUrl())
        // The confirm button is enabled only while the input is non-empty. textChanges emits the
        // current text on subscription, so the button starts disabled for an empty field.
        // hostInput!! throws if createView did not find mEtHost.
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(hostInput!!)
                .subscribe { charSequence -> sureButton?.isEnabled = ObjectUtils.isNotEmpty(charSequence) }
        sureButton?.setOnClickListener(
                View.OnClickListener {
                    // Non-empty text is not enough: the string must also pass RegexUtils.isURL.
                    // Otherwise a toast asks for a valid url and the dialog stays open.
                    if (RegexUtils.isURL(hostInput?.text.toString())) {
                        SPStaticUtils.put("app_host", hostInput?.text.toString())
                        // A typed host is always paired with the production websocket host,
                        // whatever server the URL points to.
                        SPStaticUtils.put("ws_host", "http://api.prod.example")
                        ToastUtils.showShort("修改环境成功")
                        dismiss()
                    } else ToastUtils.showShort("请输入正确的url")
                }
        )
    }
}
