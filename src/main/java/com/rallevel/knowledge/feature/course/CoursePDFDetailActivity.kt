/*
 * Shows a PDF course's detail page. It reads the course id and the learn-plan values from the
 * intent, loads the course through CourseApi, and then fills in the cover, three tabbed fragments,
 * the buy bar and the collect button from the response. The loaded response is kept in
 * courseDetail, which createOrder and toggleCollect read later, so both act on it only after
 * bindCourseDetail has run. A soft-keyboard listener swaps the comment input and the info area. An
 * event with code 984 reloads the page, and closing the page posts a task event when it was opened
 * from a learn plan.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.ApiService
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.data.entity.learn.TaskEvent
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.event.MessageEvent
import kotlinx.android.synthetic.main.activity_course_pdf_detail.*
import org.jetbrains.anko.startActivity

class CoursePDFDetailActivity : WUBaseActivity() {

    private var courseDetail: CourseDetailResponse? = null
    private var courseId: Long = 0
    private var fromLearnPlan: Boolean = false
    private var stageId: Long = 0

    override fun getLayoutId(): Int = R.layout.activity_course_pdf_detail

    override fun initData(savedBundle: Bundle?) {

        BarUtils.setStatusBarColor(this, 0)

        // The extras must be present or the !! throws; a missing course_id falls back to 0, which
        // is then used for loading.
        courseId = intent.extras!!.getLong("course_id", 0)
        fromLearnPlan = intent.getBooleanExtra("isFromLearnPlan", false)
        stageId = intent.getLongExtra("stageId", 0)
        mLlInput.show(this@CoursePDFDetailActivity, this.courseId)
        // A height of 0 is treated as the keyboard being closed, which hides the input and shows
        // the info area; any other height shows and focuses the input and hides the info area.
        KeyboardUtils.registerSoftInputChangedListener(this@CoursePDFDetailActivity) { height ->
            if (height != 0) {
                mLlInput.focusInput()
            }

            mLlInput.visibility = if (height == 0) View.GONE else View.VISIBLE
            mLlInfo.visibility = if (height == 0) View.VISIBLE else View.GONE

            //按软键盘高度调整输入框的高度
            val params = mLlInput.layoutParams as LinearLayout.LayoutParams
            // For example, ScreenUtils.getScreenHeight() of 1920, height 800 and a 400 cover leave the input 720 high.
            params.height = ScreenUtils.getScreenHeight() - height - mIvCover.height
        }

    }

    override fun initViews() {
        loadCourseDetail(courseId)
    }

    override fun hasLoadManager() = true

    /**
     * Shows loading on subscribe. Non-empty data binds the page, empty data shows the empty state,
     * and an error shows the error state. The subscription is handed to addDisposable.
     */
    @SuppressLint("CheckResult")
    private fun loadCourseDetail(courseId: Long) {
        CourseApi.redirectToLogin(courseId)
                .doOnSubscribe { _ -> showLoading() }
                .subscribe({
                    with(it) {
                        if (ObjectUtils.isNotEmpty(data)) {
                            showContent()
                            bindCourseDetail(data)
                        } else {
                            showEmpty()
                        }
                    }
                }, {
                    showError()
                }, {}
                ) { addDisposable(it) }
    }

    fun hideLeaveMessage() {
        mLlInput.showComment()
    }

    /**
     * Stores the response first so the later click handlers can read it, then fills the views only
     * when it is non-null.
     */
    private fun bindCourseDetail(data: CourseDetailResponse?) {
        courseDetail = data
        courseDetail?.run {
            AppHelper.loadImage(mIvCover, coverUrl)
            val fragment = CoursePDFCatalogFragment
                    .newInstance(this)
            // Titles and fragments are matched by position: intro, catalogue, user messages. The
            // last fragment gets the course id and whether payType is 0 or isPay is 1.
            mSlidingTab.setViewPager(mViewPager, arrayOf(getString(R.string.course_intro), getString(R.string.catalogue_and_courseware), getString(
                    R.string.user_message)),
                    supportFragmentManager,
                    listOf<Fragment>(IntroduceFragment.newInstance(summary), fragment,
                            UserMessageFragment
                                    .newInstance(id, payType == 0 || isPay == 1, true)))
            // Opens on index 1, the catalogue tab.
            mSlidingTab.setCurrentTab(1)

            // When payType is 0 or isPay is 1, the bottom buy bar is hidden. Otherwise
            // purchaseAmount picks one of two buy layouts.
            if (payType == 0 || isPay == 1) {
                mFlBottomBuy.visibility = View.GONE
                mTvOriginalBuyBtn.visibility = View.VISIBLE
                mLlDiscountBuy.visibility = View.GONE
            } else {
                mFlBottomBuy.visibility = View.VISIBLE
                // A null or 0.0 purchaseAmount gives a single button. With 0.0 it reads "¥0立即购买";
                // with null it shows amount divided by 100.
                if (purchaseAmount == null || purchaseAmount == 0.0) {
                    mTvOriginalBuyBtn.visibility = View.VISIBLE
                    mLlDiscountBuy.visibility = View.GONE
                    mTvOriginalBuyBtn.text =
                            if (purchaseAmount == 0.0) "¥0立即购买" else "¥" + AppHelper.trimTrailingZeros((amount?.div(100)).toString()) + "立即购买"
                    mTvOriginalBuyBtn.setOnClickListener {
                        createOrder()
                    }
                } else {
                    // Otherwise the page shows the struck-through original price next to the
                    // current price. For example, a purchaseAmount of 1990.0 divided by 100 gives
                    // "19.9" before trimTrailingZeros.
                    mTvOriginalBuyBtn.visibility = View.GONE
                    mLlDiscountBuy.visibility = View.VISIBLE
                    mTvOriginalPrice.text = SpanUtils().append("原价").append(
                            "¥" + AppHelper.trimTrailingZeros((amount?.div(100)).toString())
                    ).setStrikethrough().create()
                    mTvPrice.text = "现价¥" + AppHelper.trimTrailingZeros((purchaseAmount!! / 100).toString())
                    mTvDiscountBuyBtn.setOnClickListener { createOrder() }
                }
            }

            // Only when chapterInfo passes ObjectUtils.isNotEmpty does the collect button get its icon and click
            // handler.
            if (ObjectUtils.isNotEmpty(chapterInfo)) {
                mTvNewCollect.setCompoundDrawablesWithIntrinsicBounds(0, if (isCollection == 1) R.drawable
                        .icon_kechen_like_sel else R.drawable.icon_kechen_like_nor, 0, 0)
                mTvNewCollect.setOnClickListener { toggleCollect() }
            }
        }
    }

    override fun disposeAll() = false

    override fun onDestroy() {
        super.onDestroy()
        // Posted only for learn-plan launches: code 2460 with a TaskEvent carrying stageId and 1.
        if (fromLearnPlan) {
            org.greenrobot.eventbus.EventBus.getDefault().post(MessageEvent(2460, TaskEvent(stageId, 1)))
        }
    }

    /**
     * Orders the loaded course with type 1, using id 0 if nothing is loaded. On success the
     * returned order data is tagged with the course id and target type 1, then passed to
     * ConfirmPayCourseActivity under "order_response".
     */
    @SuppressLint("CheckResult")
    private fun createOrder() {
        UserApi
                .createOrder(courseDetail?.id ?: 0, 1)
                .doOnSubscribe { _ -> showDefaultLoading() }
                .doFinally { -> hideLoading() }
                .subscribe({
                    with(it){
                        data?.targetId = courseDetail?.id ?: 0
                        data?.targetType = 1
                    }
                    startActivity<ConfirmPayCourseActivity>("order_response" to it.data)
                },
                        {},
                        {}
                ) { addDisposable(it) }
    }

    /**
     * Requests the opposite of the current isCollection: 0 requests 1, and any other value
     * requests 0. The local flag is flipped, a toast shown and the icon redrawn only on success,
     * so the screen follows the server reply rather than the tap.
     */
    @SuppressLint("CheckResult")
    private fun toggleCollect() {
        ApiService
                .updateCollection(courseDetail?.id, "COURSE", if (courseDetail?.isCollection
                == 0) 1 else 0)
                .doOnSubscribe { _ -> showDefaultLoading() }
                .doFinally { -> hideLoading() }
                .subscribe({
                    if (courseDetail?.isCollection == 0) {
                        courseDetail?.isCollection = 1
                        ToastUtils.showShort("收藏成功")
                    } else {
                        courseDetail?.isCollection = 0
                        ToastUtils.showShort("取消收藏")
                    }
                    mTvNewCollect.setCompoundDrawablesWithIntrinsicBounds(0, if (courseDetail?.isCollection == 1) R.drawable
                            .icon_kechen_like_sel else R.drawable.icon_kechen_like_nor, 0, 0)
                },
                        {},
                        {}
                ) { addDisposable(it) }
    }

    /**
     * Code 984 reloads the course through initViews; other codes are ignored here.
     */
    override fun onMessageEvent(event: MessageEvent?) {
        if (event?.code == 984) {
            initViews()
        }
    }

}
