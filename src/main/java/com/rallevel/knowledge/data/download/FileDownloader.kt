/*
 * Wraps a callback-based HTTP file download in an RxJava Observable of progress updates, saving
 * the file under the given name in the app's external cache directory. download only builds the
 * Observable, and the request starts when something subscribes. DownloadEmitter then relays the
 * FileCallback's progress, success and error events to the subscriber as onNext, onComplete and
 * onError.
 */
package com.rallevel.knowledge.data.download

import android.annotation.SuppressLint
import android.content.Context
import com.rallevel.library.http.HttpClient
import com.rallevel.library.http.callback.FileCallback
import com.rallevel.library.http.model.Progress
import com.rallevel.library.http.model.Response
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

/**
 * 针对指定Url和文件名下载到外部缓存目录
 */
object FileDownloader {

    @SuppressLint("CheckResult")
    fun download(
        context: Context?,
        url: String?,
        fileName: String?
    ): Observable<Progress> {
        // Observable.create defers the work, so every new subscription calls subscribe again and
        // starts its own separate request.
        return Observable.create(
            DownloadEmitter(
                url,
                context,
                fileName
            )
        )
    }

    private class DownloadEmitter constructor(
        private val url: String?,
        private val context: Context?,
        private val fileName: String?
    ) :
        ObservableOnSubscribe<Progress> {
        override fun subscribe(emitter: ObservableEmitter<Progress>) {
            HttpClient.get<File>(url)
                .execute(object : FileCallback(context?.externalCacheDir?.absolutePath, fileName) {
                    // Success only completes the stream; the downloaded File in the response is
                    // not emitted, so subscribers must rebuild the path from the cache directory
                    // and fileName.
                    override fun onSuccess(response: Response<File>?) {
                        //数据回调成功,代表下载成功
                        emitter.onComplete()
                    }

                    // The emitted error is response.exception, taken after the superclass has
                    // handled the error.
                    override fun onError(response: Response<File>) {
                        super.onError(response)
                        //出现异常,表示失败
                        emitter.onError(response.exception)
                    }

                    // Each library Progress update is passed straight through as one onNext item.
                    override fun onProgress(progress: com.rallevel.library.http.model.Progress) {
                        super.onProgress(progress)
                        //传递Progress,表示进度信息更新
                        emitter.onNext(progress)
                    }
                })
        }
    }


}
