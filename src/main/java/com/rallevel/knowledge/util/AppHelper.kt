/*
 * Holds app-wide helpers: it keeps the logged-in user and the currently playing course as JSON in
 * static shared preferences, loads images with Glide, formats times, sizes and counts, and opens
 * screens from module data. A null result from getUserInfo is what the rest of the object treats
 * as "not logged in". requireLogin registers a LogicCodeListenerImpl with the LogicCodeBlock
 * singleton before deciding anything. It then either opens LoginActivity carrying the logic code,
 * or dispatches that code at once. The listener runs its LoginSuccessCallback only when the
 * dispatched result equals its own code. openModule routes the gated module types through
 * requireLogin with one of the callback classes defined here.
 */
package com.rallevel.knowledge.util

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.TimeUtils
import com.rallevel.knowledge.MainActivity
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.bean.WuUserInfo
import com.rallevel.knowledge.data.entity.ModuleData
import com.rallevel.knowledge.data.entity.PlayingCourseData
import com.rallevel.knowledge.data.entity.live.HistoryMessage
import com.rallevel.knowledge.data.entity.live.Message
import com.rallevel.knowledge.data.entity.live.MessageObject
import com.rallevel.knowledge.data.glide.GlideApp
import com.rallevel.knowledge.feature.course.AllCourseActivity
import com.rallevel.knowledge.feature.course.CourseDetailActivity
import com.rallevel.knowledge.feature.course.CourseListActivity
import com.rallevel.knowledge.feature.login.LoginActivity
import com.rallevel.knowledge.feature.marketdata.MarketDataMainActivity
import com.rallevel.knowledge.feature.practiceevday.DailyPracticeMainAct
import com.rallevel.knowledge.feature.web.WebViewActivity
import com.rallevel.knowledge.feature.wuexam.ExamDetailsActivity
import com.rallevel.knowledge.feature.live.PhoneLiveNoticeActivity
import com.rallevel.knowledge.feature.wuproposal.WUCaseDetailsActivity
import com.rallevel.knowledge.feature.wuproposal.WuProposalActivity
import com.rallevel.knowledge.service.AudioPlayService
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.http.util.JsonParser
import org.jetbrains.anko.startActivity
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 *
 * app全局帮助类
 *
 */

object AppHelper {

    //保存或更新用户信息
    fun saveUserInfo(info: WuUserInfo?) {
        // Overwrites the whole entry under "user_info"; getUserInfo, getUserId and getSessionId
        // all read this same key.
        SPStaticUtils.put("user_info", JsonParser.toJson(info))
    }

    //获取用户信息
    fun getUserInfo(): WuUserInfo? {
        // A missing or empty stored string yields null instead of a parse attempt, so the caller
        // sees a logged-out user.
        val userInfoJson = SPStaticUtils.getString("user_info", null as String?)
        return if (ObjectUtils.isNotEmpty(userInfoJson))
            JsonParser.fromJson(userInfoJson,
                WuUserInfo::class.java)
        else
            null

    }


    // 保存正在播放的课程
    fun savePlayingCourse(data: PlayingCourseData?) {
        // Stored under its own key, separate from the user info, and cleared together with it in
        // clearUserCache.
        SPStaticUtils.put("playing_course", JsonParser.toJson(data))
    }

    // 获取正在播放的课程
    fun getPlayingCourse(): PlayingCourseData? {
        // As with the user info, a missing or empty value gives null rather than an empty object.
        val json = SPStaticUtils.getString("playing_course", null as String?)
        return if (ObjectUtils.isNotEmpty(json))
            JsonParser.fromJson(json,
                PlayingCourseData::class.java)
        else
            null
    }

    /**
     * Parses the stored JSON again on every call, because nothing is cached in memory.
     */
    fun getUserId(): Long? {
        return getUserInfo()?.userId
    }

    fun getSessionId(): String? {
        return getUserInfo()?.sessionId
    }


    /**
     * After both keys are removed, getUserInfo returns null, so the next requireLogin call opens
     * the login screen.
     */
    fun clearUserCache() {
        //清除缓存的用户信息
        SPStaticUtils.remove("user_info")
        SPStaticUtils.remove("playing_course")

    }

    /**
     * 加载网络图片
     */
    fun loadImage(imageView: ImageView, url: String?) {
        // asBitmap makes Glide decode a single static bitmap; the placeholder shows until loading
        // finishes.
        GlideApp.with(imageView)
            .asBitmap()
            .load(url)
            .placeholder(R.drawable.jiazai_logo)
            .into(imageView)
    }

    /**
     * Takes Any? so that Glide can receive any model it accepts, not only URL strings; only the
     * placeholder differs from loadImage.
     */
    fun loadImageWithLogo2(imageView: ImageView, url: Any?) {
        GlideApp.with(imageView)
            .asBitmap()
            .load(url)
            .placeholder(R.drawable.jiazai_logo2)
            .into(imageView)
    }

    fun loadImageWithLogo3(imageView: ImageView, url: Any?) {
        GlideApp.with(imageView)
            .asBitmap()
            .load(url)
            .placeholder(R.drawable.jiazai_logo3)
            .into(imageView)
    }

    /**
     * 加载头像
     */
    fun loadAvatar(imageView: ImageView, avatar: Any?) {
        // Uses the default avatar drawable as the placeholder while the real avatar loads.
        GlideApp.with(imageView)
            .asBitmap()
            .load(avatar)
            .placeholder(R.drawable.personal_avatar_def)
            .into(imageView)
    }

    /** 获取相对时间值 */
    fun formatRelativeTime(timeMillis: Long): String {
        // Example: a timestamp 90,000 ms old gives 90000 / 60000 = 1, so "1分钟前"; a timestamp
        // 45,000 ms old gives "45秒前".
        val diffTimeMillis = System.currentTimeMillis() - timeMillis
        // Timestamps in the future produce a negative difference, and they are shown the same way
        // as anything under one second.
        if (diffTimeMillis < 0) {
            return "刚刚"
        }
        return when {
            diffTimeMillis < 1000 -> "刚刚"
            diffTimeMillis < 1000 * 60 -> String.format(Locale.getDefault(), "%d秒前", diffTimeMillis / 1000)
            diffTimeMillis < 1000 * 60 * 60 -> String.format(Locale.getDefault(), "%d分钟前", diffTimeMillis / (1000 * 60))
            else -> {
                // Past the one-hour mark, the result is chosen by calendar day rather than elapsed
                // time; %tR prints the hour and minute as HH:mm.
                val todayStartMillis = getTodayStartMillis()
                when {
                    timeMillis >= todayStartMillis -> String.format("今天%tR", timeMillis)
                    // 一天毫秒值
                    timeMillis >= todayStartMillis - 24 * 60 * 60 * 1000 -> String.format("昨天%tR", timeMillis)
                    else -> TimeUtils.millis2String(timeMillis, SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()))
                }
            }
        }
    }

    /** 获取今天0点毫秒值 */
    private fun getTodayStartMillis(): Long {
        // Zeroes the time fields of the current moment in the default time zone, which gives local
        // midnight.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**需要登录则跳转，不需要则直接执行下一步，返回结果通过[LogicCodeBlock.LogicCallback]*/
    fun requireLogin(logicCode: Int, onLoginSuccess: LoginSuccessCallback): Boolean {
        // The callback is registered before the branch so that it is already in place when the
        // login flow or the immediate dispatch reports the code.
        LogicCodeBlock.getInstance().setCallback(LogicCodeListenerImpl(logicCode, onLoginSuccess))
        return if (getUserInfo() == null) {
            //未登录跳转登录
            ActivityUtils.startActivity(Bundle().apply {
                // The login screen receives the same code under "logic_code".
                putInt("logic_code", logicCode)
            }, LoginActivity::class.java)
            // Returns false when the login screen was opened. Returns true when user info already
            // exists and the code was dispatched at once.
            false
        } else {
            LogicCodeBlock.getInstance().dispatchResult(logicCode)
            true
        }
    }

    /**
     * Null-safe for empty input, which returns "". Only strings with a dot after the first
     * character are trimmed: "12.500" becomes "12.5" and "3.00" becomes "3.", then "3". "100" and
     * ".50" are returned unchanged.
     */
    fun trimTrailingZeros(s: String): String {
        if (TextUtils.isEmpty(s)) {
            return ""
        }
        var result = s
        if (s.indexOf(".") > 0) {
            result = s.replace("0+?$".toRegex(), "")//去掉多余的0
            result = result.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
        }

        return result
    }

    /**
     * 打开模块
     */
    fun openModule(data: ModuleData?, isApp: Boolean = false) {
        // Module types with empty branches, and any unknown type, do nothing.
        if (data == null) return
        when (data.module) {
            //文本
            "text" -> {

            }
            //h5网站
            "h5", "market_report_detail" -> {
                // Both activities are started as one stack with the web page on top, so going back
                // from it lands on MainActivity.
                ActivityUtils.getTopActivity()
                    .startActivities(arrayOf(Intent(ActivityUtils.getTopActivity(), MainActivity::class.java)
                        , Intent(ActivityUtils.getTopActivity(), WebViewActivity::class.java)
                            .putExtra("web_url", data.url)))
            }
            //直播间详情
            "live_detail" -> {
                // Once the user is logged in, LoginFinishAction returns to MainActivity and posts
                // the live-tab event.
                requireLogin(LogicCodeBlock.LogicState.WATCH_LIVE.value,
                    LoginFinishAction())

            }
            //直播列表
            "live_notice_home" -> {
                // Runs the same action directly, with no login check.
                LoginFinishAction().onLoginSuccess()
            }
            //最新直播
            "live_notice_detail" -> {
                // Each extra key here must match what the target activity reads; a null param id
                // is passed as null.
                ActivityUtils.getTopActivity().startActivity<PhoneLiveNoticeActivity>("live_id" to data.param?.id)
            }
            //课程列表
            "course_list" -> {
                ActivityUtils.getTopActivity().startActivity<CourseListActivity>(
                    "course_cate_id" to data.param?.cateId,
                    "course_cate_title" to data.title)
            }
            //课程分类
            "course_cate_list" -> {
                ActivityUtils.getTopActivity().startActivity<AllCourseActivity>(
                    "course_cate_title" to data.title,
                    "course_cate_params" to data.param
                )
            }
            //热门课程
            "course_hot_list" -> {
                // Opens the same list screen with the same extras as "course_list".
                ActivityUtils.getTopActivity().startActivity<CourseListActivity>(
                    "course_cate_id" to data.param?.cateId,
                    "course_cate_title" to data.title)
            }
            //课程详情
            "course_detail" -> {
                ActivityUtils.getTopActivity().startActivity<CourseDetailActivity>(
                    "course_id" to data.param?.id)
            }
            //我的订单列表
            "user_order_list" -> {

            }
            //订单详情
            "user_order_detail" -> {

            }
            //市场报告列表
            "market_report_list" -> {
                ActivityUtils.getTopActivity().startActivity<MarketDataMainActivity>()
            }
            //议案列表
            "video_case_list" -> {
                ActivityUtils.getTopActivity().startActivity<WuProposalActivity>()

            }
            //议案详情 --- 需登陆
            "video_case_detail" -> {
                // The three login-gated types each pair a LogicState code with the callback that
                // opens the target screen after login.
                requireLogin(LogicCodeBlock.LogicState.CASE_DETAILS.value,
                    CaseDetailLoginAction(data))
            }
            //正在考试 --- 需登陆
            "exam_detail" -> {
                requireLogin(LogicCodeBlock.LogicState.MYEXAM_MAIN.value,
                    ExamDetailLoginAction(data))

            }
            //每日一练 --- 需登陆
            "exam_home" -> {
                requireLogin(LogicCodeBlock.LogicState.ANSWER.value,
                    DailyPracticeLoginAction())
            }
            else -> {
            }
        }

    }

    /**
     * The caller's action string is kept, and the explicit component makes sure the intent is
     * delivered to AudioPlayService.
     */
    fun startAudioService(action: String) {
        val intent = Intent(action)
        intent.component = ComponentName(ActivityUtils.getTopActivity(), AudioPlayService::class.java)
        ActivityUtils.getTopActivity().startService(intent)
    }

    /**
     * Used after login for "live_detail" and directly for "live_notice_home".
     */
    class LoginFinishAction : AppHelper.LoginSuccessCallback {
        override fun onLoginSuccess() {
            // This finishes the screens above MainActivity (MainActivity stays), then posts the
            // event that shows its live tab.
            ActivityUtils.finishToActivity(MainActivity::class.java, false)
            org.greenrobot.eventbus.EventBus.getDefault()
                .post(MessageEvent(1476))
        }

    }

    //执行下一步
    interface LoginSuccessCallback {
        /**
         * The step to run once the login requirement is met, whether the user was already logged
         * in or has just logged in.
         */
        fun onLoginSuccess()
    }

    /**
     * Ignores results for any other logic code, so a dispatch meant for a different request does
     * not trigger this callback.
     */
    class LogicCodeListenerImpl(private val logicCode: Int, private val onLoginSuccess: LoginSuccessCallback) : LogicCodeBlock.LogicCallback {
        override fun onResult(result: Int) {
            if (result == logicCode){
                onLoginSuccess.onLoginSuccess()
            }
        }
    }

    /**
     * The callback for "exam_home": opens the daily practice screen.
     */
    class DailyPracticeLoginAction:AppHelper.LoginSuccessCallback{
        override fun onLoginSuccess() {
            ActivityUtils.getTopActivity().startActivity<DailyPracticeMainAct>()

        }
    }

    /**
     * Holds the module data so that the exam id is still available when login completes later.
     */
    class ExamDetailLoginAction(val data: ModuleData):AppHelper.LoginSuccessCallback{
        override fun onLoginSuccess() {
            ActivityUtils.getTopActivity().startActivity<ExamDetailsActivity>("wuExamDetailId" to data.param?.id)

        }
    }
    /**
     * Holds the module data for the same reason, and passes its param id as "case_id".
     */
    class CaseDetailLoginAction(val data: ModuleData):AppHelper.LoginSuccessCallback{
        override fun onLoginSuccess() {
            ActivityUtils.getTopActivity().startActivity<WUCaseDetailsActivity>("case_id" to data.param?.id)

        }
    }

    // 文件大小转换成字符串
    fun formatFileSize(size: Long): String {
        // Example: 1536 is below 1024 * 1024, so it becomes 1536 / 1024 = 1.5, shown as "1.50KB".
        // Negative sizes give "0". The default-locale formatting can use a comma as the decimal
        // separator.
        return when {
            size < 0 -> "0"
            size < 1024 -> String
                .format("%.2fB", size.toDouble())
            size < 1024 * 1024 -> String
                .format("%.2fKB", size
                    .toDouble() / 1024)
            size < 1024 * 1024 * 1024 -> String
                .format("%.2fMB", size
                    .toDouble() / (1024 * 1024))
            else -> String
                .format("%.2fGB", size
                    .toDouble() / (1024 * 1024 * 1024))
        }
    }

    // 时间戳是否在明天
    fun isDayAfterTomorrow(timeInMillis: Long): Boolean {
        // Returns true only for times from the next local midnight up to, but not including, the
        // midnight after that.
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val time1 = calendar.timeInMillis + 24 * 60 * 60 * 1000
        val time2 = time1 + 24 * 60 * 60 * 1000

        return timeInMillis >= time1 && timeInMillis < time2
    }

    // 数字不小于100000时显示为xx万的数据格式
    fun formatCount(value: Int): String {
        // Values below 100000, negatives included, are shown as plain integers.
        if (value < 100000) {
            return value.toString()
        }
        // Example: 123456 becomes 12.3456f, which rounds to 12.35 and gives "12.35万". 100000 gives
        // 10.0, and stripTrailingZeros with toPlainString turns that into "10万" rather than
        // "1E+1万".
        val result1 = value / 10000.0f
        val result2 = BigDecimal(result1.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
        return "${result2}万"
    }

    /**
     * A null list gives an empty list. Each entry passes its userId into two Message slots, and
     * the remaining slots get fixed 0, empty-string and 1 values.
     */
    fun convertHistoryMessages(list: List<HistoryMessage>?): List<Message> {
        val messages = mutableListOf<Message>()
        list?.forEach { historyMessage ->
            messages.add(Message(
                MessageObject(historyMessage.message, 0, 0, 0, 0),
                historyMessage.username,
                historyMessage.userId,
                historyMessage.userId,
                0L,
                historyMessage.type,
                "",
                historyMessage.avatar,
                "",
                1,
                historyMessage.userType
            ))
        }
        return messages
    }

    /**
     * A null input still returns a Message: the id slots fall back to 0L and userType falls back
     * to 1.
     */
    fun convertHistoryMessage(historyMessage: HistoryMessage?): Message {
        return Message(
            MessageObject(historyMessage?.message, 0, 0, 0, 0),
            historyMessage?.username,
            historyMessage?.userId ?: 0L,
            historyMessage?.userId ?: 0L,
            0L,
            historyMessage?.type,
            "",
            historyMessage?.avatar,
            "",
            1,
            historyMessage?.userType ?: 1
        )
    }

    /**
     * Maps 1 to "周日" through 7 to "周六", starting with Sunday. Any other value also returns "周日",
     * so the result is never null.
     */
    fun onResult(i: Int): String? {
        var result = "周日"
        when (i) {
            1 -> result = "周日"
            2 -> result = "周一"
            3 -> result = "周二"
            4 -> result = "周三"
            5 -> result = "周四"
            6 -> result = "周五"
            7 -> result = "周六"
        }
        return result
    }
}
