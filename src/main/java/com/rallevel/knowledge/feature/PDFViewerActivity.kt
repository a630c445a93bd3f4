/*
 * Shows a PDF whose URL and title arrive in the launching intent. initData must run before
 * initViews, because initViews starts the download using the URL that initData stored. If a file
 * with the URL's last path segment already exists in the external cache directory, it is shown
 * directly. Otherwise it is downloaded first, with the progress bar tracking the download, and
 * then handed to the PDF view. A button toggles the requested screen orientation, and its label
 * names the orientation the next tap switches to.
 */
package com.rallevel.knowledge.feature

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.download.FileDownloader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.ativity_pdf_viewer.*
import java.io.File

class PDFViewerActivity : WUBaseActivity(), OnErrorListener, OnLoadCompleteListener {

    private var pdfFileUrl: String? = null
    private var title: String? = null
    private var isLandscape: Boolean = true

    override fun initData(savedInstanceState: Bundle?) {
        // Both reads force-unwrap the extras, so launching without any extras throws here.
        pdfFileUrl = intent.extras!!.getString("pdf_file_url")
        title = intent.extras!!.getString("title")
        mTvSwitchScreenOrientation.setOnClickListener {
            isLandscape = !isLandscape
            mTvSwitchScreenOrientation.text = if (isLandscape) {
                "横屏查看"
            } else {
                "竖屏查看"
            }
            // A true flag requests portrait and a false flag requests landscape, matching the
            // label set just above.
            requestedOrientation = if (isLandscape) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    override fun initViews() {
        downloadPdf()
    }

    private fun displayPdf(file: File) {
        mPDFView.fromFile(file)
                .enableSwipe(true)
                .onLoad(this as OnLoadCompleteListener)
                .onError(this as OnErrorListener)
                .load()
    }

    @SuppressLint("CheckResult")
    private fun downloadPdf() {
        val fileName = pdfFileUrl?.split("/")?.last()
        val file = File(externalCacheDir.absolutePath + File.separator + fileName)
        // An existing cached file with that name is reused, and no download happens.
        if (FileUtils.isFileExists(file)){
            displayPdf(file)
        }else{
            FileDownloader.download(this, pdfFileUrl, fileName).doOnSubscribe(Consumer {
                mProgressBar.visibility = View.VISIBLE
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                println(it.fraction)
                println((it.fraction * 100).toInt())
                // A fraction of 0.376 becomes 37, truncated rather than rounded.
                mProgressBar.progress = (it.fraction * 100).toInt()
            }, Consumer {
                mProgressBar.visibility = View.GONE
                // Download failures reuse the same toast that the PDF view's error listener
                // triggers.
                onError(it)
            }, Action {
                mProgressBar.visibility = View.GONE
                displayPdf(file)
            }, Consumer { addDisposable(it) })
        }
    }

    /**
     * This serves both the download error path and the PDF view's OnErrorListener.
     */
    override fun onError(throwable: Throwable) {
        ToastUtils.showShort("PDF打开失败")
    }

    override fun getTitleText(): String? {
        return title
    }

    override fun getLayoutId(): Int {
        return R.layout.ativity_pdf_viewer
    }

    override fun loadComplete(page: Int) {

    }
}
