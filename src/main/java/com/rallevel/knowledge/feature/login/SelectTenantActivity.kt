/*
 * Lists the CorpInfo entries of the WuUserInfo passed in the "user_info" extra and logs into the
 * tapped one with UserApi.corpLogin, using that user's mobile and sessionId. A successful response
 * posts MessageEvent 1968 with the returned user info and finishes the activity. A failure goes to
 * a no-op consumer, so the list stays for another choice. Loading and disposal follow the
 * doOnSubscribe, doFinally and addDisposable pattern.
 */
package com.rallevel.knowledge.feature.login

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.bean.CorpInfo
import com.rallevel.knowledge.data.bean.WuUserInfo
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.library.event.MessageEvent
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_select_tenant.*
import org.greenrobot.eventbus.EventBus

class SelectTenantActivity : WUBaseActivity() {

    private var userInfo: WuUserInfo? = null
    private var adapter: SelectTenantAdapter? = null

    /**
     * The click listener is set before the data is added, so every row is clickable as soon as it
     * appears.
     */
    override fun initData(extras: Bundle?) {
        userInfo = intent.getSerializableExtra("user_info") as? WuUserInfo
        adapter = SelectTenantAdapter()
        mRcvSelectTenant.layoutManager = LinearLayoutManager(this)
        mRcvSelectTenant.adapter = adapter
        // The lambda's adapter parameter shadows the field; getItem is cast to CorpInfo, the
        // adapter's only item type.
        adapter?.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as CorpInfo).let {
                // If the extra was missing, userInfo is null and the mobile and sessionId go to
                // the request as null.
                UserApi
                        .corpLogin(it.corpId, userInfo?.mobile, userInfo?.sessionId)
                        .doOnSubscribe(Consumer<Disposable> { showDefaultLoading() })
                        .doFinally(io.reactivex.functions.Action { hideLoading() })
                        .subscribe(Consumer<BaseResponse<WuUserInfo>> { response ->
                            EventBus.getDefault().post(
                                    MessageEvent(1968, response.data))
                            finish()
                        }, NoOpErrorConsumer3, NoOpAction3, Consumer<Disposable> { addDisposable(it) })
            }
        }
        // A null or empty corpList leaves the list empty; the !! is reached only after the
        // emptiness check.
        if (userInfo != null && ObjectUtils.isNotEmpty(userInfo?.corpList)) {
            adapter?.addData(userInfo?.corpList!!)
        }
    }

    override fun getTitleText(): String {
        return getString(R.string.select_tenant)
    }

    override fun getLayoutId(): Int = R.layout.activity_select_tenant

    override fun initViews() {

    }

    private object NoOpErrorConsumer3 : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            handleError(e)
        }

        private fun handleError(e: Throwable) {
            // No-ops. We just ignore the error.
        }
    }

    private object NoOpAction3 : io.reactivex.functions.Action {
        override fun run() {
            // No-ops.
        }
    }
}
