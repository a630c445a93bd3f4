package com.rallevel.library.init

import android.app.Application
import android.text.TextUtils
import com.blankj.utilcode.util.ProcessUtils
import com.mcxiaoke.packer.helper.PackerNg
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.OkHttpClient

/**
 * Only initCrashReport does work; the other hooks are empty.
 */
class CrashReportModule : AppModule {

    /**
     * The channel falls back to a fixed name when PackerNg.getChannel returns an empty or null value. Bugly is
     * started with its debug flag set to true.
     */
    override fun initCrashReport(application: Application) {
        // 获取当前进程名
        val processName = ProcessUtils.getCurrentProcessName()
        // 设置是否为上报进程
        val strategy: CrashReport.UserStrategy = CrashReport.UserStrategy(application)
        // Upload is allowed when the process name is null; otherwise it follows ProcessUtils.isMainProcess().
        strategy.setUploadProcess(processName == null || (ProcessUtils.isMainProcess()))
        // 设置渠道
        strategy.setAppChannel(if (TextUtils.isEmpty(PackerNg.getChannel(application))) "examplecorp" else PackerNg.getChannel(application))
        // 初始化Bugly
        Bugly.init(application, "YOUR_BUGLY_APP_ID", true, strategy)
    }

    override fun onAttach(application: Application) {

    }

    override fun onTerminate(application: Application) {

    }

    override fun configureHttp(builder: OkHttpClient.Builder) {
    }
}
