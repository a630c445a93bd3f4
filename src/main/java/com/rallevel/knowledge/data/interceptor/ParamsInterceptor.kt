/*
 * Rewrites every non-GET request before it is sent. The request is pointed at the API URL, and its
 * original URL becomes "method" in an envelope that also holds appId and the key-sorted
 * parameters. The AES hex of that envelope's text is then added as "sign". Headers carry an MD5 of
 * the device fields and, when a session exists, the token. Only a PostRequest without file parts
 * gets the envelope as its JSON body. onError logs failures and shows a toast for network, HTTP
 * and parse errors.
 */
package com.rallevel.knowledge.data.interceptor

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonSyntaxException
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.config.ApiUrls
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.http.adapter.RequestInterceptor
import com.rallevel.library.http.exception.HttpException
import com.rallevel.library.http.exception.StorageException
import com.rallevel.library.http.model.JsonParams
import com.rallevel.library.http.request.GetRequest
import com.rallevel.library.http.request.PostRequest
import com.rallevel.library.http.request.base.Request

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Arrays

import org.json.JSONObject

//为非GET请求添加公共请求头，并将参数排序、加密签名后封装为JSON
class ParamsInterceptor : RequestInterceptor {

    override fun intercept(request: Request<*, *>) {
        // GET requests keep their own URL, headers and parameters.
        if (request is GetRequest<*>) {
            return
        }
        // The URL is read before setUrl replaces it, so "method" holds the name the request was
        // created with, such as "homeConf".
        val url = request.url
        // After this, every non-GET call targets the same URL and differs only in its envelope.
        request.setUrl(ApiUrls.getApiUrl())
        request.setBaseUrl(ApiUrls.getApiUrl())
        val argsJson = JsonParams()
        argsJson.put("deviceId", com.blankj.utilcode.util.DeviceUtils.getAndroidID())
        argsJson.put("version", com.blankj.utilcode.util.AppUtils.getAppVersionName())
        argsJson.put("os", "android")
        argsJson.put("osVer", com.blankj.utilcode.util.DeviceUtils.getSDKVersionName())
        val headerSign = EncryptUtils.encryptMD5ToString(argsJson.toString().toByteArray())
        request.headers("sign", headerSign)
        AppHelper.getSessionId()?.let {
            request.headers("token", it)
        }
        // With no parameters, requestParameter becomes an empty object instead of being left out.
        val requestParam = request.jsonParams ?: JsonParams()
        val postJson = run {
            val json = JsonParams()
            json.put("appId", "YOUR_APP_ID")
            json.put("method", url)
            json.put("requestParameter", buildSortedJson(requestParam))
            json
        }
        // The sign is computed before the "sign" key is added, so it covers only appId, method and
        // requestParameter.
        val sign =
            encryptAes(postJson.toString())
        postJson.put("sign", sign)
        if (request is PostRequest<*>) {
            LogUtils.d("---> 请求参数 <---LogInterceptor", postJson.toString())
            // A request with file parts keeps its multipart params but still gets the new URL and
            // headers.
            if (ObjectUtils.isEmpty(request.params.fileParamsMap)) {
                request.upJson(postJson.toString())
            }
        }
    }

    /**
     * The key and IV are fixed, so the same envelope text always produces the same hex string.
     */
    private fun encryptAes(src: String): String {
        val message = src.toByteArray()
        val secretKey = "YOUR_AES_KEY_16B".toByteArray()
        val iv = "A-16-Byte-String".toByteArray()
        return EncryptUtils.encryptAES2HexString(message, secretKey, "AES/CBC/PKCS5Padding", iv)
    }

    /**
     * The keys are sorted in natural String order, which is case-sensitive, and put back in that
     * order. This relies on JSONObject keeping insertion order. For example, status, mobile,
     * action comes out as action, mobile, status.
     */
    private fun buildSortedJson(json: JsonParams): JSONObject {
        val sortedMap = hashMapOf<String, Any?>()
        val keys = json.toJson().keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.toJson().get(key)
            sortedMap[key] = value
        }
        val sortedKeys = sortedMap.keys.toTypedArray()
        Arrays.sort(sortedKeys)
        val sortedJson = JSONObject()
        for (key in sortedKeys) {
            sortedJson.put(key, sortedMap[key])
        }
        return sortedJson
    }

    /**
     * Only non-null errors get a stack trace and a log entry.
     */
    override fun onError(error: Throwable?) {
        error?.let {
            it.printStackTrace()
            LogUtils.e(" ---> 发生异常 <---LogInterceptor", it.toString())
        }
        // A null error matches no branch. StorageException and IllegalStateException only print
        // their name, and any other type shows no toast.
        error.run {
            when (this) {
                is UnknownHostException -> ToastUtils.showShort(R.string.lib_server_error)
                is ConnectException -> ToastUtils.showShort(R.string.lib_net_error)
                is SocketTimeoutException -> ToastUtils.showShort(R.string.lib_connect_timeout)
                is HttpException -> ToastUtils.showShort(R.string.lib_server_error)
                is JsonSyntaxException -> ToastUtils.showShort(R.string.lib_data_error)
                is StorageException -> println("StorageException")
                is IllegalStateException -> println("IllegalStateException")
            }
        }
    }
}
