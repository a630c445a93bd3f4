/*
 * Keeps a socket.io connection open for the life of the service, authenticated with the current
 * session id, and re-checks the login session over HTTP whenever the server emits onUserLogin.
 * onCreate builds the disposable container before connecting. Each session check registers its
 * subscription there, and onDestroy disposes those subscriptions and tears the socket down. The
 * connection lifecycle listeners only log.
 */
package com.rallevel.knowledge.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.config.ApiUrls
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.util.AppHelper
import io.reactivex.disposables.CompositeDisposable
import io.socket.client.Socket

class CheckLoginService : Service() {
    private var socket: Socket? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Returning null makes this a start-only service; clients cannot bind to it.
     */
    override fun onBind(intent: Intent?): Nothing? = null

    override fun onCreate() {
        super.onCreate()
        // This must exist before connectSocket runs, because a login event can trigger
        // subscribeLoginState, which adds into this container.
        compositeDisposable = CompositeDisposable()
        connectSocket()
    }

    /**
     * 连接socket
     */
    private fun connectSocket() {
        try {
            // The session id goes in the query string, e.g. the host followed by ?token=abc. If
            // building the socket throws, socket stays null and every later socket?. call,
            // including connect, is skipped.
            socket = io.socket.client.IO.socket(ApiUrls.getHostUrl() + "?token=${AppHelper.getSessionId()}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        socket?.on("connect", ConnectListener)
                ?.on("disconnect", DisconnectListener)
                ?.on("connect_error", ConnectErrorListener)
                ?.on("connect_timeout", ConnectTimeoutListener)
                ?.on("onUserLogin") { args ->
                    // 收到登录事件后重新查询登录状态
                    if (args.isNotEmpty()) {
                        LogUtils.i("Socket", "onUserLogin" + args[0].toString())
                        // Only an event that carries a payload triggers the session query; an
                        // empty one is just logged.
                        subscribeLoginState()
                    } else {
                        LogUtils.i("Socket", "onUserLogin")
                    }
                }
        socket?.connect()
    }

    /**
     * 查询登录状态
     */
    @SuppressLint("CheckResult")
    private fun subscribeLoginState() {
        UserApi.checkSession()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ResponseConsumer, ErrorConsumer, EmptyAction, io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> {
                    // This runs on subscribe, so onDestroy can cancel the request even while it is
                    // still in flight.
                    compositeDisposable?.add(it)
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable?.dispose()
        socket?.disconnect()
        // off with no arguments removes every listener registered in connectSocket, so no socket
        // callbacks fire after destroy.
        socket?.off()
    }

    private object ConnectListener : io.socket.emitter.Emitter.Listener {
        override fun call(vararg args: Any?) {
            LogUtils.i("Socket", "connect")
        }
    }

    private object DisconnectListener : io.socket.emitter.Emitter.Listener {
        override fun call(vararg args: Any?) {
            LogUtils.i("Socket", "disconnect")
        }
    }

    private object ConnectErrorListener : io.socket.emitter.Emitter.Listener {
        override fun call(vararg args: Any?) {
            LogUtils.i("Socket", "connectError")
        }
    }

    private object ConnectTimeoutListener : io.socket.emitter.Emitter.Listener {
        override fun call(vararg args: Any?) {
            LogUtils.i("Socket", "connectTimeOut")
        }
    }

    private object ResponseConsumer : io.reactivex.functions.Consumer<BaseResponse<Any>> {
        override fun accept(response: BaseResponse<Any>) {
        }
    }

    /**
     * Taking errors here keeps failed checks from reaching RxJava's global error handler.
     */
    private object ErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(error: Throwable) {
        }
    }

    private object EmptyAction : io.reactivex.functions.Action {
        override fun run() {
        }
    }
}
