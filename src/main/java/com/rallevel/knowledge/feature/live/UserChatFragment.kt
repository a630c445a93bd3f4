/*
 * Shows a live room's chat. Past messages are fetched page by page through LiveApi and placed
 * above what is already shown, while a Socket.IO connection delivers new room, talk and question
 * messages that are added at the end on the main thread. initData reads the room id and wires
 * pull-to-refresh and the send button, and initLazyView then opens the socket and loads the first
 * page. The messages list is shared with the adapter, and hasMore and lastUid carry paging state
 * from one loadHistory call to the next. Outgoing text is emitted as "talk" or "question", and
 * room lifecycle events are reposted on EventBus.
 */
package com.rallevel.knowledge.feature.live

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SizeUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseFragment
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.knowledge.data.config.ApiUrls
import com.rallevel.knowledge.data.entity.live.Message
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.http.parser.JsonParser
import com.rallevel.library.widget.refresh.HeaderRefreshListener
import com.rallevel.library.widget.refresh.RefreshFrameLayout
import io.reactivex.functions.Consumer
import io.socket.emitter.Emitter
import io.socket.client.Socket
import kotlinx.android.synthetic.main.fragment_user_chat.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class UserChatFragment : WUBaseFragment() {

    /**
     * Created in connectSocket; if IO.socket throws it stays null, and every later socket?. call
     * then does nothing.
     */
    private var socket: Socket? = null
    private var adapter: NotStartChatAdapter? = null
    /**
     * The same list instance is handed to the adapter in initData, so it must be created there
     * before the adapter is built.
     */
    private var messages: ArrayList<Message>? = null
    private var liveId: String? = null
    /**
     * Written by loadHistory and read by canRefresh; it stays false until a page with at least 10
     * records arrives, so pull-to-refresh is blocked until then.
     */
    private var hasMore: Boolean = false

    /**
     * Paging cursor: while null, loadHistory sends the current time instead; after a full page it
     * holds the uid of that page's 10th record.
     */
    private var lastUid: Long? = null

    companion object {
        /**
         * [liveId] 直播间id
         */
        fun newInstance(liveId: String?): UserChatFragment {
            // The id is stored under "live_id", the key initData reads back; a null id is stored
            // as is.
            val fragment = UserChatFragment()
            val bundle = Bundle()
            bundle.putString("live_id", liveId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_chat
    }

    override fun initView() {

    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            liveId = it.getString("live_id")
        }
        messages = ArrayList()

        mRefreshLayout.setViewBackgroundColor(Color.TRANSPARENT)
        mRefreshLayout.setOnRefreshListener(object : HeaderRefreshListener() {
            override fun onRefresh(frame: RefreshFrameLayout?) {
                loadHistory(false)
            }

            override fun canRefresh(frame: RefreshFrameLayout?, content: View?, header: View?): Boolean {
                // Refresh is allowed only when the header's own check passes and the last loaded
                // page had at least 10 records.
                return super.canRefresh(frame, content, header) && hasMore
            }
        })

        // messages was assigned just above, so the non-null assertion holds here.
        adapter = NotStartChatAdapter(messages!!)
        rvChat.layoutManager = LinearLayoutManager(mContext)
        rvChat.adapter = adapter

        // The 15dp bottom padding, with clipToPadding off, leaves space under the last item while
        // items still scroll through the padding area.
        rvChat.setPadding(0, 0, 0, SizeUtils.dp2px(15f))
        rvChat.clipToPadding = false

        rvChat.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // A smaller bottom means the list got shorter, for example when the soft keyboard
                // opens; the scroll is posted so it runs after layout, and it is skipped when the
                // list is empty.
                if (bottom < oldBottom) {
                    rvChat.post {
                        if ((adapter?.itemCount ?: 0) > 0) {
                            rvChat.smoothScrollToPosition(adapter?.itemCount ?: 0)
                        }
                    }
                }
            }
        })

        com.jakewharton.rxbinding2.view.RxView.clicks(btn_send)
                //防抖，1秒内只响应第一次点击
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe({
                    // Nothing is sent for empty input, and the field, the question box and the
                    // keyboard are left untouched.
                    if (ObjectUtils.isNotEmpty(et_content.text.toString())) {
                        //判断是提问还是聊天
                        if (mCbQuestion.isChecked) {
                            emitQuestion(et_content.text.toString())
                        } else {
                            emitTalk(et_content.text.toString())
                        }

                        // After a send, the field is cleared and unfocused and the question box is
                        // unchecked, so the next message defaults to talk.
                        et_content.setText("")
                        et_content.clearFocus()
                        mCbQuestion.isChecked = false

                        KeyboardUtils.hideSoftInput(et_content)
                    }
                })

    }

    override fun initLazyView() {
        // The socket and the first history page start only when the fragment is lazily shown;
        // passing true scrolls to the end once that page arrives.
        connectSocket()
        loadHistory(true)
    }

    private fun connectSocket() {
        try {
            // The session id is passed as the token query parameter on the host URL; an exception
            // is only printed.
            socket = io.socket.client.IO.socket("${ApiUrls.getHostUrl()}?token=${AppHelper.getSessionId()}")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        socket?.apply {
            // joinRoom runs on each "connect" event, so the room join always follows a connection.
            on("connect") {
                LogUtils.i("Socket", "connect")
                joinRoom()
            }?.on("disconnect", DisconnectListener)
                    ?.on("connect_error", ConnectErrorListener)
                    ?.on("connect_timeout", ConnectTimeoutListener)
                    ?.on("onInRoom") { args ->
                        if (args.isNotEmpty()) {
                            LogUtils.i("Socket", "onInRoom" + args[0].toString())
                            val msg = JsonParser.fromJson(args[0].toString(), Message::class.java)
                            msg.messageType = Message.SYSTEM
                            addMessage(msg)
                        } else {
                            LogUtils.i("Socket", "onInRoom")
                        }
                    }
                    ?.on("onTalk") { args ->
                        if (args.isNotEmpty()) {
                            LogUtils.i("Socket", "onTalk" + args[0].toString())
                            val msg = JsonParser.fromJson(args[0].toString(), Message::class.java)
                            // Both onTalk and onQuestion messages are marked CHAT, while onInRoom
                            // messages are SYSTEM.
                            msg.messageType = Message.CHAT
                            addMessage(msg)
                        } else {
                            LogUtils.i("Socket", "onTalk")
                        }
                    }
                    ?.on("onQuestion") { args ->
                        if (args.isNotEmpty()) {
                            LogUtils.i("Socket", "onQuestion" + args[0].toString())
                            val msg = JsonParser.fromJson(args[0].toString(), Message::class.java)
                            msg.messageType = Message.CHAT
                            addMessage(msg)
                        } else {
                            LogUtils.i("Socket", "onQuestion")
                        }
                    }
                    ?.on("onLiveStarted", LiveStartedListener)
                    ?.on("onLivePublishDone", LivePublishDoneListener)
                    ?.on("onLiveClosed", LiveClosedListener)
        }

        // All listeners are registered before connect, so the first connect event is already
        // handled.
        socket?.connect()
    }

    private fun joinRoom() {
        //加入房间
        socket?.emit("inRoom", liveId)
    }

    @SuppressLint("CheckResult")
    private fun addMessage(message: Message) {
        // observeOn moves the adapter change onto the main thread, because socket listeners may
        // run on another thread; the subscription is tracked through addDisposable.
        io.reactivex.Observable.just(adapter!!)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(AddMessageConsumer(message), SendErrorIgnoringConsumer, SendCompleteAction,
                        Consumer<io.reactivex.disposables.Disposable> { addDisposable(it) })
    }

    /**
     * Sends roomId and content as JSON; emitQuestion builds the same object and differs only in
     * the event name.
     */
    private fun emitTalk(content: String) {
        val msgContent = JSONObject()
        msgContent.put("roomId", liveId)
        msgContent.put("content", content)
        socket?.emit("talk", msgContent)
    }

    private fun emitQuestion(content: String) {
        val msgContent = JSONObject()
        msgContent.put("roomId", liveId)
        msgContent.put("content", content)
        socket?.emit("question", msgContent)
    }

    //拉取历史聊天记录，满10条时记下第10条的uid作为下次加载的起点
    @SuppressLint("CheckResult")
    private fun loadHistory(scroll2End: Boolean) {
        // The first call sends no uid and the current time; later calls send lastUid and no time.
        LiveApi.queryLiveChatHistory(liveId, lastUid, if (lastUid == null) System.currentTimeMillis() else null)
                .doFinally(io.reactivex.functions.Action {
                    mRefreshLayout.refreshComplete()
                })
                .subscribe({
                    if (ObjectUtils.isNotEmpty(it.data?.records)) {
                        // Example: 20 records set lastUid to records[9].uid and hasMore to true; 7
                        // records set hasMore to false and leave lastUid unchanged.
                        if (it.data?.records?.size ?: 0 >= 10) {
                            lastUid = it.data?.records?.get(9)?.uid
                            hasMore = true
                        } else {
                            hasMore = false
                        }
                    } else {
                        hasMore = false
                    }
                    // The page is converted, reversed and inserted at index 0, so it appears above
                    // the messages already shown.
                    adapter?.addData(0, AppHelper.convertHistoryMessages(it.data?.records).reversed())
                    // Only the initial load scrolls to the bottom; refresh loads keep the current
                    // position.
                    if (scroll2End) {
                        rvChat.smoothScrollToPosition(adapter?.itemCount ?: 0)
                    }
                }, HistoryErrorIgnoringConsumer, HistoryCompleteAction,
                        Consumer<io.reactivex.disposables.Disposable> { addDisposable(it) })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The socket is disconnected first, and then all of its listeners are removed.
        socket?.disconnect()
        socket?.off()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * DisconnectListener, ConnectErrorListener and ConnectTimeoutListener only log.
     */
    private object DisconnectListener : Emitter.Listener {
        override fun call(vararg o: Any?) {
            LogUtils.i("Socket", "disconnect")
        }
    }

    private object ConnectErrorListener : Emitter.Listener {
        override fun call(vararg o: Any?) {
            LogUtils.i("Socket", "connectError")
        }
    }

    private object ConnectTimeoutListener : Emitter.Listener {
        override fun call(vararg o: Any?) {
            LogUtils.i("Socket", "connectTimeOut")
        }
    }

    /**
     * When the event has a payload, a MessageEvent with a fixed code is posted on the default
     * EventBus; an empty event is only logged.
     */
    private object LiveStartedListener : Emitter.Listener {
        override fun call(vararg o: Any?) {
            if (o.isNotEmpty()) {
                LogUtils.i("Socket", "onLiveStarted" + o[0].toString())
                EventBus.getDefault().post(MessageEvent(1599))
            } else {
                LogUtils.i("Socket", "onLiveStarted")
            }
        }
    }

    /**
     * Same pattern as LiveStartedListener, with its own code.
     */
    private object LivePublishDoneListener : Emitter.Listener {
        override fun call(vararg o: Any?) {
            if (o.isNotEmpty()) {
                LogUtils.i("Socket", "onLivePublishDone" + o[0].toString())
                EventBus.getDefault().post(MessageEvent(1722))
            } else {
                LogUtils.i("Socket", "onLivePublishDone")
            }
        }
    }

    /**
     * Same pattern as LiveStartedListener, with its own code.
     */
    private object LiveClosedListener : Emitter.Listener {
        override fun call(vararg o: Any?) {
            if (o.isNotEmpty()) {
                LogUtils.i("Socket", "onLiveClosed" + o[0].toString())
                EventBus.getDefault().post(MessageEvent(1845))
            } else {
                LogUtils.i("Socket", "onLiveClosed")
            }
        }
    }

    /**
     * History errors and completion are dropped, but doFinally still ends the refresh, and hasMore
     * and lastUid keep their old values.
     */
    private object HistoryErrorIgnoringConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            // ignore error
        }
    }

    private object HistoryCompleteAction : io.reactivex.functions.Action {
        @Throws(Exception::class)
        override fun run() {
            // ignore complete
        }
    }

    /**
     * One instance is created per incoming message, and it appends that message at the end of the
     * adapter.
     */
    private class AddMessageConsumer(private val message: Message) : Consumer<NotStartChatAdapter> {
        @Throws(Exception::class)
        override fun accept(v: NotStartChatAdapter) {
            v.addData(message)
        }
    }

    /**
     * Errors in the addMessage pipeline are dropped, so a failed append is silent.
     */
    private object SendErrorIgnoringConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            // ignore error
        }
    }

    private object SendCompleteAction : io.reactivex.functions.Action {
        @Throws(Exception::class)
        override fun run() {
            // ignore complete
        }
    }
}
