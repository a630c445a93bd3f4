/*
 * Hosts the app's four main tab screens in one container, starts the audio and login-check
 * services, and checks the server for a newer build. initTabs and initFragments must agree by
 * index, because a tab position is used directly as an index into the fragments array. checkUpdate
 * feeds the server response to VersionCheckConsumer. It configures a single reused UpdateDialog,
 * whose callback asks for storage permission before AppUpDateManager starts the download. Message
 * events rebind the play bar or jump to a tab. Pressing back twice within two seconds stops
 * services and kills the process.
 */
package com.rallevel.knowledge

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Process
import android.view.View
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.MainTabEntity
import com.rallevel.knowledge.data.entity.VersionInfoResponse
import com.rallevel.knowledge.data.api.ApiService
import com.rallevel.knowledge.feature.course.CourseFragment
import com.rallevel.knowledge.feature.live.NewLiveFragment
import com.rallevel.knowledge.feature.meeting.MeetingFragment
import com.rallevel.knowledge.feature.mine.MineFragment
import com.rallevel.knowledge.manager.appupdate.config.UpdateConfig
import com.rallevel.knowledge.manager.appupdate.dialog.UpdateDialog
import com.rallevel.knowledge.manager.appupdate.download.AppUpDateManager
import com.rallevel.knowledge.manager.appupdate.download.DownloadConfig
import com.rallevel.knowledge.service.CheckLoginService
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.ListUtil
import com.rallevel.knowledge.util.StorageDirProvider
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.widget.tablayout.listener.OnTabSelectListener
import com.rallevel.library.widget.tablayout.listener.TabEntity
import com.rallevel.player.widget.AudioPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*
import me.yokeyword.fragmentation.SupportFragment
import java.util.concurrent.TimeUnit

class MainActivity : WUBaseActivity() {
    /**
     * True only during the two-second window after the first back press; a timer resets it to
     * false.
     */
    private var exiting: Boolean = false
    /**
     * Created lazily on the first newer-version response and reused for later responses, so only
     * one dialog exists.
     */
    private var updateDialog : UpdateDialog? = null
    /**
     * Holds the configured AppUpDateManager instance once the storage permission is granted.
     */
    private var downloadTask: AppUpDateManager? = null

    /**
     * Slots 0 to 3 hold course, live, meeting and mine, matching tab positions. The slots stay
     * null until initFragments fills them.
     */
    private var fragments: Array<SupportFragment?> = arrayOfNulls(4)
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData(savedInstanceState: Bundle?) {
        initTabs()
        initFragments()
        AppHelper.startAudioService("")
        ServiceUtils.startService(CheckLoginService::class.java)
    }

    override fun initViews() {
        checkUpdate()
    }

    override fun disposeAll(): Boolean {
        return false
    }

    @SuppressLint("CheckResult")
    private fun checkUpdate() {
        // The request runs on the io scheduler, and its result is delayed 500 ms before delivery
        // on the main thread. The fourth argument hands the subscription to addDisposable. Errors
        // go to ErrorConsumer, so a failed check shows nothing.
        ApiService.getVersionInfo()
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VersionCheckConsumer(this), ErrorConsumer, EmptyAction, Consumer { addDisposable(it) })
    }

    /**
     * Keeps a reference to the activity so the nested callbacks can read and set its private
     * dialog and download fields.
     */
    private class VersionCheckConsumer(private val activity: MainActivity) : Consumer<BaseResponse<VersionInfoResponse>> {
        override fun accept(response: BaseResponse<VersionInfoResponse>) {
            handleVersionResponse(response)
        }

        private fun handleVersionResponse(response: BaseResponse<VersionInfoResponse>) {
            val data = response.data
            val buildVersion = data?.Android?.buildVersion
            val content = data?.Android?.content
            val forceUpdate = data?.Android?.forceUpdate
            // For example, a buildVersion of 13 gives "WUKnowledge_v13.apk".
            val fileName = "WUKnowledge_v" + buildVersion + ".apk"
            val updateUrl = data?.Android?.updateUrl
            val version = ListUtil.getVersionCode(activity)

            // Returns without a dialog if the server sent no build version or URL, if the local
            // version code is -1, or if the server build is not newer. For example, local 12
            // against server 12 stops here, while server 13 continues.
            if (buildVersion == null
                    || version == -1
                    || buildVersion <= version
                    || updateUrl == null) {
                return
            } else {
                if (activity.updateDialog == null) {
                    activity.updateDialog = UpdateDialog(activity)
                }

                activity.updateDialog?.setContent(content)
                // Any value other than 0 or 1, including null, leaves the forced flag as the
                // previous response set it.
                when (forceUpdate) {
                    0 -> activity.updateDialog?.setForced(false)
                    1 -> activity.updateDialog?.setForced(true)
                }
                // A fresh listener is installed per response, so clicks always use this response's
                // file name and URL.
                activity.updateDialog?.setListener(UpdateDialogCallback(fileName, updateUrl))

                // Skips show() when the dialog is already visible from an earlier response.
                if (!activity.updateDialog?.isShowing!!) {
                    activity.updateDialog?.show()
                }
            }
        }

        /**
         * An inner class, so it reaches the activity through the enclosing VersionCheckConsumer.
         */
        private inner class UpdateDialogCallback internal constructor(private val fileName: String, private val updateUrl: String) : UpdateDialog.UpdateClickListener {
            internal val downloader: DownloadConfig

            init {
                // One DownloadConfig targeting the "download" directory is built per listener and
                // shared by the cancel and download paths.
                downloader = DownloadConfig(activity, StorageDirProvider.getInstance().getDirectory(activity, "download"))
            }

            /**
             * Cancels only when the AppUpDateManager singleton exists and reports an active
             * download; otherwise "later" just closes the choice.
             */
            override fun onLaterClick() {
                if (AppUpDateManager.getInstance() != null) {
                    if (AppUpDateManager.getInstance().isDownloading()) {
                        downloader.cancel()
                    }
                }
            }

            override fun onUpdateClick() {
                // The rationale handler always asks again, so a denial with rationale re-prompts
                // instead of failing at once.
                PermissionUtils.permission(PermissionConstants.STORAGE)
                        .rationale(PermissionUtils.OnRationaleListener { _, shouldRequest -> shouldRequest.again(true) })
                        .callback(StoragePermissionCallback())
                        .request()
            }

            private inner class StoragePermissionCallback : PermissionUtils.SimpleCallback {
                /**
                 * Runs only after storage permission is granted. It stores the configured manager
                 * on the activity, then starts the download.
                 */
                override fun onGranted() {
                    val config = UpdateConfig()
                    config.setEnableLog(true)
                            .setJumpInstallPage(true)
                            .setShowNotification(true)
                            .setForcedUpgrade(false)
                            .setDownloader(downloader)

                    //指定文件的保存目录
                    activity.downloadTask = AppUpDateManager.getInstance()
                            .setContext(activity)
                            .setApkName(fileName)
                            .setApkUrl(updateUrl)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setConfiguration(config)
                            .setDownloadOption(activity.updateDialog?.getUpdateNowButton())
                            .setDownloadPath(StorageDirProvider.getInstance().getDirectory(activity, "download"))
                    activity.downloadTask?.download()
                }

                override fun onDenied() {
                    // Tells the user to enable the storage permission; no download starts.
                    ToastUtils.showShort("请打开存储权限")
                }
            }
        }
    }


    /**
     * Builds four tab entries from three parallel lists that share one index order: title,
     * unselected icon, selected icon.
     */
    private fun initTabs() {

        val mTabEntities = ArrayList<TabEntity>()
        val title = arrayListOf(
                getString(R.string.main_tab_course),
                getString(R.string.main_tab_live),
                getString(R.string.main_tab_meeting),
                getString(R.string.main_tab_mine))
        val idDisable = arrayListOf(
                R.drawable.icon_tab_kechen_nor,
                R.drawable.icon_tab_live_nor,
                R.drawable.icon_meeting_nor,
                R.drawable.icon_tab_profile_nor)
        val idSel = arrayListOf(
                R.drawable.icon_tab_kechen_sel,
                R.drawable.icon_tab_live_sel,
                R.drawable.icon_meeting_pre,
                R.drawable.icon_tab_profile_sel)
        title.forEachIndexed({i, s-> mTabEntities.add(MainTabEntity(s, idDisable[i], idSel[i])) })

        mTabLayout.setTabData(mTabEntities)
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int, prePosition: Int) {
                switchFragment(position, prePosition)
            }
        })
        // hide the meeting tab
        if (mTabLayout.getTab(2) != null) {
            mTabLayout.getTab(2).visibility = View.GONE
        }
    }

    /**
     * Shows the fragment at the new position and hides the one at the old position; both are raw
     * indexes into fragments.
     */
    private fun switchFragment(position: Int, prePosition: Int) {
        showHideFragment(fragments[position], fragments[prePosition])
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // A null event gives a null code, which matches no branch.
        when (event?.code) {
            246 -> {
                val info = AppHelper.getPlayingCourse()
                // Code 246 rebinds the play-mode bar to whatever course AppHelper reports as
                // playing.
                mCoursePlayModeBar.bind(info)
            }

            492 -> {
                // Code 492 switches to the course tab. show/hide runs first, because it needs
                // currentTab before that value is overwritten.
                showHideFragment(fragments[0], fragments[mTabLayout.currentTab])
                mTabLayout.currentTab = 0
            }

            1476 -> {
                // Code 1476 switches to the live tab the same way, but only after a 300 ms delay
                // on the main thread.
                io.reactivex.Observable.timer(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            showHideFragment(fragments[1], fragments[mTabLayout.currentTab])
                            mTabLayout.currentTab = 1
                        }
            }
        }

    }

    private fun initFragments() {
        // On a fresh start no CourseFragment exists, so all four fragments are created and loaded
        // into mFlContent with index 0 shown. After recreation the existing instances are looked
        // up instead, which avoids adding duplicates.
        if (findFragment(CourseFragment::class.java) == null) {
            fragments = arrayOf<SupportFragment?>(
                    CourseFragment.createInstance(),
                    NewLiveFragment.newInstance(),
                    MeetingFragment.newInstance(),
                    MineFragment.newInstance())

            loadMultipleRootFragment(R.id.mFlContent, 0, fragments[0], fragments[1], fragments[2], fragments[3])
        } else {
            fragments[0] = findFragment(CourseFragment::class.java)
            fragments[1] = findFragment(NewLiveFragment::class.java)
            fragments[2] = findFragment(MeetingFragment::class.java)
            fragments[3] = findFragment(MineFragment::class.java)
        }
    }

    fun setPlayMode(state: Int) {
        // Passes a scroll state straight to the play-mode bar.
        mCoursePlayModeBar.onScrolled(state)
    }

    override fun onBackPressedSupport() {
        exitOnDoubleBack()
    }

    @SuppressLint("CheckResult")
    private fun exitOnDoubleBack() {
        // The first press only arms the flag and shows a toast. The 2-second timer clears the
        // flag, so a second press must come within that window.
        if (!exiting) {
            exiting = true

            ToastUtils.showShort(getString(R.string.press_again_to_exit))
            io.reactivex.Observable.timer(2, TimeUnit.SECONDS).subscribe {exiting = false}
        } else {
            // The second press releases the player, sends the stop action to the audio service,
            // stops the login service and finishes the activity. The process is killed 500 ms
            // later.
            AudioPlayer.getInstance().release()
            AppHelper.startAudioService("com.rallevel.knowledge.ACTION.STOP_SERVICE")
            ServiceUtils.stopService(CheckLoginService::class.java)
            ToastUtils.cancel()
            finish()
            io.reactivex.Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ExitConsumer)
        }
    }

    /**
     * Swallows every error from the version check; handleError has an empty body.
     */
    private object ErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable?) {

        }
    }

    /**
     * The completion callback for the version check does nothing.
     */
    private object EmptyAction: Action {
        override fun run() {
        }
    }

    /**
     * Ignores the timer tick value and kills the app's own process.
     */
    private object ExitConsumer: Consumer<Long>{
        override fun accept(t: Long) {
            exitApp(t)
        }

        private fun exitApp(t: Long?) {
            Process.killProcess(Process.myPid())
        }

    }

    companion object
}
