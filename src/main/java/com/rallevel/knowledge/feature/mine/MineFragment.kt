package com.rallevel.knowledge.feature.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding2.view.RxView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.api.MineApi
import com.rallevel.knowledge.data.bean.WuUserInfo
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.glide.GlideApp
import com.rallevel.knowledge.feature.mine.bought.BoughtActivity
import com.rallevel.knowledge.feature.mine.collect.CollectActivity
import com.rallevel.knowledge.feature.mine.learninghistory.LearningHistoryActivity
import com.rallevel.knowledge.feature.mine.messagecenter.MessageCenterActivity
import com.rallevel.knowledge.feature.mine.messagecenter.bean.NoticeUnreadCountBean
import com.rallevel.knowledge.feature.wuexam.WUExamMainActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.knowledge.util.PermissionUtils2
import com.rallevel.knowledge.widget.dialog.ConfirmCancelDialog
import com.rallevel.knowledge.widget.dialog.PromptDialog
import com.rallevel.library.base.fragment.BaseFragment
import com.rallevel.library.widget.MultiTypeImageView
import com.rallevel.library.widget.roundview.RoundTextView

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

class MineFragment : BaseFragment() {

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    private var callDialog: ConfirmCancelDialog? = null

    /**
     * 企业用户认证弹窗
     */
    private var authDialog: PromptDialog? = null
    private var mobile: String? = null
    private var nickname: String? = null
    private var avatarUrl: String? = null
    private var userId: Long? = null
    private var corpName: String? = null

    private var enabled: Boolean?=true
    private var userInfo: WuUserInfo? = null

    /**
     * 互动消息数量
     */
    private var interactCount: Int? = null

    /**
     * 系统消息数量
     */
    private var systemCount: Int? = null

    override fun initView() {}

    @SuppressLint("CheckResult")
    override fun initData(bundle: Bundle?) {
        BarUtils.setStatusBarColor(_mActivity as Activity, 0)
        val statusBarHeight = BarUtils.getStatusBarHeight()
        val topBar = requireView().findViewById<RelativeLayout>(R.id.mRlTopBar)
        val lp = topBar.layoutParams as RelativeLayout.LayoutParams
        lp.topMargin = statusBarHeight + SizeUtils.dp2px(12F)
        RxView.clicks(requireView().findViewById(R.id.mine_msg_img)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.MESSAGECENTER.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<MessageCenterActivity>(
                                    "interactMsgSize" to interactCount,
                                    "systemMsgSize" to systemCount
                            )
                        }
                    })
                }
        RxView.clicks(requireView().findViewById(R.id.mine_setting_img)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.USERSETTING.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<UserSettingActivity>()
                        }
                    })
                }
        RxView.clicks(requireView().findViewById(R.id.personal_avatar)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    _mActivity.startActivity<AccountInforActivity>()
                }
        RxView.clicks(requireView().findViewById(R.id.mLlNameInfo)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    _mActivity.startActivity<AccountInforActivity>()
                }
        RxView.clicks(requireView().findViewById(R.id.collect_layout)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.COLLECTLIST.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<CollectActivity>()
                        }
                    })
                }

        RxView.clicks(requireView().findViewById(R.id.bought_layout)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.BOUGHTLIST.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<BoughtActivity>()
                        }
                    })
                }

        RxView.clicks(requireView().findViewById(R.id.learning_history_layout)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.LEARNINGHISTORY.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<LearningHistoryActivity>()
                        }
                    })
                }

        RxView.clicks(requireView().findViewById(R.id.wallet_layout)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    _mActivity.startActivity<MyWalletActivity>()
                }

        RxView.clicks(requireView().findViewById(R.id.enterprise_user_auth_layout)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    AppHelper.requireLogin(
                            LogicCodeBlock.LogicState.ENTERPRISE_USER_AUTH.value,
                            object : AppHelper.LoginSuccessCallback {
                                override fun onLoginSuccess() {
                                    var title = ""
                                    var content = ""
                                    var confirmStr = ""
                                    if (!TextUtils.isEmpty(corpName)) {
                                        //已认证
                                        title =
                                                _mActivity.resources.getString(R.string.has_enterp_certif_title)
                                        content = "企业：" + corpName + " 可享受企业优惠价"
                                        confirmStr = "确定"
                                    } else {
                                        //未认证
                                        title =
                                                _mActivity.resources.getString(R.string.enterp_certif_explanation_title)
                                        content =
                                                _mActivity.resources.getString(R.string.enterp_certif_explanation_content)
                                        confirmStr = "去绑定手机"
                                    }
                                    if (authDialog==null){
                                        authDialog = PromptDialog(_mActivity, title, content, confirmStr)
                                    }
                                    authDialog?.title =title
                                    authDialog?.content =content
                                    authDialog?.confirmText =confirmStr
                                    if (!authDialog!!.isShowing) {
                                        authDialog?.show()
                                    }
                                    //未绑定手机且未认证时，确认后去绑定手机
                                    if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(corpName)) {
                                        authDialog?.setOnClickConfirmListener(object :
                                                PromptDialog.PromptConfirmListener {
                                            override fun onConfirm() {
                                                _mActivity.startActivity<BingingMobileActivity>()

                                            }
                                        })
                                    }
                                }
                            }
                    )
                }
        RxView.clicks(requireView().findViewById(R.id.feedback_help_layout)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.HELPFEEDBACK.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<HelpFeedbackActivity>()
                        }
                    })
                }

        RxView.clicks(requireView().findViewById(R.id.en_group_purchase_contact_layout)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.GROUP_PURCHASE_CONTACT.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            if (callDialog == null) {
                                callDialog = ConfirmCancelDialog(_mActivity,"0000-00000000","取消","呼叫")
                            }
                            callDialog?.setOnClickButtonListener(object:ConfirmCancelDialog.ConfirmCancelListener{
                                override fun onLeftClicked() {
                                    //取消
                                }

                                override fun onRightClicked() {
                                    PermissionUtils2.callPhone(
                                            _mActivity as Activity,
                                            "0000-00000000"
                                    )
                                }

                            })
                            if (!callDialog!!.isShowing) callDialog?.show()
                        }
                    })
                }
        RxView.clicks(requireView().findViewById(R.id.my_exam_layout)).throttleFirst(1,
                TimeUnit.SECONDS)
                .subscribe {
                    AppHelper.requireLogin(LogicCodeBlock.LogicState.MYEXAM_MAIN.value, object : AppHelper.LoginSuccessCallback {
                        override fun onLoginSuccess() {
                            _mActivity.startActivity<WUExamMainActivity>()
                        }
                    })
                }
    }


    override fun initLazyView() {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }


    override fun onResume() {
        super.onResume()
        userInfo = AppHelper.getUserInfo()
        if (ObjectUtils.isNotEmpty(userInfo)) {
            //用户已登录
            corpName = userInfo?.corpName
            mobile = userInfo?.mobile
            nickname = userInfo?.nickname
            avatarUrl = userInfo?.avatar
            userId = userInfo?.userId

            if (!TextUtils.isEmpty(avatarUrl)) {
                val requestOptions = RequestOptions()
                requestOptions.placeholder(R.drawable.personal_avatar_def)
                requestOptions.error(R.drawable.personal_avatar_def)
                requestOptions.fallback(R.drawable.personal_avatar_def)
                GlideApp.with(this).load(avatarUrl).apply(requestOptions).into(requireView().findViewById<MultiTypeImageView>(R.id.personal_avatar))
            }

            GlideApp.with(this).load(userInfo?.corpLogoUrl).into(requireView().findViewById<ImageView>(R.id.mTopBg))

            requireView().findViewById<TextView>(R.id.user_name).text = nickname
            requireView().findViewById<TextView>(R.id.user_mobile).text = mobile
            requireView().findViewById<TextView>(R.id.mTvCorpName).text = corpName
            if (userInfo?.expireDate == 0L) {
                requireView().findViewById<TextView>(R.id.mTvExpireTime).text = ""
            } else {
                requireView().findViewById<TextView>(R.id.mTvExpireTime).text = TimeUtils.millis2String(userInfo?.expireDate
                        ?: 0L, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())) + "到期"
            }
            requireView().findViewById<TextView>(R.id.user_mobile).visibility = if (ObjectUtils.isNotEmpty(mobile)) View.VISIBLE else View.GONE
            requireView().findViewById<RoundTextView>(R.id.mTvType).text = if ((userInfo?.userType ?: 0) > 0) "企业用户" else "游客"

            if (!TextUtils.isEmpty(corpName)) {
                requireView().findViewById<TextView>(R.id.certification_mark_tv).text = "已认证"
            } else {
                requireView().findViewById<TextView>(R.id.certification_mark_tv).text = "认证享受企业优惠价"
            }

            //未读消息
            disposeAll()
        } else {
            //用户未登录
            requireView().findViewById<TextView>(R.id.user_name).text = ""
            requireView().findViewById<MultiTypeImageView>(R.id.personal_avatar).setImageResource(R.drawable.personal_avatar_def)
        }
    }

    /**
     * 刷新未读消息
     */
    private fun disposeAll() {
        MineApi.getUnreadCount().subscribe(
                { this.handleResponse(it) },
                ErrorIgnoringConsumer,
                NoOpAction,
                { addDisposable(it) })
    }

    private fun handleResponse(response: BaseResponse<NoticeUnreadCountBean>) {
        if (response.data != null) {
            interactCount = response.data?.interact
            systemCount = response.data?.system

            val integer = response.data?.total
            requireView().findViewById<View>(R.id.message_red_dot).visibility =
                    if (integer != null
                            && integer > 0
                    ) View.VISIBLE
                    else View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 忽略错误的订阅者
     */
    private object ErrorIgnoringConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {

        }
    }


    /**
     * 不做任何操作的响应
     */
    private object NoOpAction : Action {
        @Throws(Exception::class)
        override fun run() {

        }
    }

}
