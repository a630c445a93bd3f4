package com.rallevel.knowledge.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import com.blankj.utilcode.util.l
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.config.ApiUrls
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.util.AppHelper
import io.reactivex.disposables.a
import io.socket.client.d

class CheckLoginService : Service() {
    private var socket: d? = null
    private var compositeDisposable: a? = null
    override fun onBind(intent: Intent?): Nothing? = null

    override fun onCreate() {
        super.onCreate()
        // Created before connecting, so a check started by an early onUserLogin event can still be
        // added to it.
        compositeDisposable = a()
        connectSocket()
    }

    /**
     * 连接socket
     */
    private fun connectSocket() {
        // If creating the socket throws, the error is only printed and socket stays null, so all
        // later socket calls, including the listener registrations, are skipped.
        try {
            // The session id is read once here, so a later change to AppHelper.sessionId is not
            // used until the service is recreated.
            socket = io.socket.client.b.a(ApiUrls.instance.hostUrl + "?token=${AppHelper.sessionId}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        socket?.a("connect", ConnectListener)
                ?.a("disconnect", DisconnectListener)
                ?.a("connect_error", ConnectErrorListener)
                ?.a("connect_timeout", ConnectTimeoutListener)
                ?.a("onUserLogin") { args ->
                    // 收到登录事件后重新查询登录状态
                    if (args.isNotEmpty()) {
                        l.b("Socket", "onUserLogin" + args[0].toString())
                        subscribeLoginState()
                    } else {
                        l.b("Socket", "onUserLogin")
                    }
                }
        socket?.b()
    }

    /**
     * 查询登录状态
     */
    @SuppressLint("CheckResult")
    private fun subscribeLoginState() {
        // Each subscription is added to compositeDisposable, so onDestroy can dispose of a request
        // still in flight.
        UserApi.instance.checkSession()
                .a(io.reactivex.android.b.a.a())
                .a(ResponseConsumer, ErrorConsumer, EmptyAction, io.reactivex.a.e<io.reactivex.disposables.b> {
                    compositeDisposable?.a(it)
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable?.dispose()
        socket?.d()
        socket?.g()
    }

    private object ConnectListener : io.socket.b.a.a_2 {
        override fun a(vararg args: Any?) {
            l.b("Socket", "connect")
        }
    }

    private object DisconnectListener : io.socket.b.a.a_2 {
        override fun a(vararg args: Any?) {
            l.b("Socket", "disconnect")
        }
    }

    private object ConnectErrorListener : io.socket.b.a.a_2 {
        override fun a(vararg args: Any?) {
            l.b("Socket", "connectError")
        }
    }

    private object ConnectTimeoutListener : io.socket.b.a.a_2 {
        override fun a(vararg args: Any?) {
            l.b("Socket", "connectTimeOut")
        }
    }

    private object ResponseConsumer : io.reactivex.a.e<BaseResponse<Any>> {
        override fun accept(response: BaseResponse<Any>) {
        }
    }

    private object ErrorConsumer : io.reactivex.a.e<Throwable> {
        override fun accept(error: Throwable) {
        }
    }

    private object EmptyAction : io.reactivex.a.a {
        override fun run() {
        }
    }
}
