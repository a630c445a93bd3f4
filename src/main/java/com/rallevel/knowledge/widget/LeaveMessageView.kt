/*
 * Inflates a message input bar and sends its text one of three ways, chosen by mode: as a course
 * message, as a topic comment or reply, or as danmaku text handed to a listener. show must run
 * first, because it stores the activity, target id and mode and builds the views; showDanmu,
 * showComment and setReplyData later change mode or reply target on those same views. The two
 * network modes show the activity's loading indicator while the request runs and register the
 * subscription with the activity. On success they clear the input, hide the keyboard and post a
 * MessageEvent over EventBus. replyComment is shared by setReplyData, the close button and send:
 * while it is set, mode 1 replies to that comment instead of posting a new one.
 */
package com.rallevel.knowledge.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.course.CommentBean
import com.rallevel.knowledge.data.api.CourseApi
import com.rallevel.knowledge.data.api.TopicApi
import com.rallevel.library.base.activity.BaseActivity
import com.rallevel.library.event.MessageEvent
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class LeaveMessageView @JvmOverloads constructor(mContext: Context?, mAttr: AttributeSet? = null, mDefStyleAttr: Int = 0) : FrameLayout(mContext, mAttr, mDefStyleAttr) {

    /**
     * Receives the text in mode 2; if none is set, the text is dropped but the field is still
     * cleared.
     */
    private var sendDanMuListener: OnSendDanMuClickListener? = null
    /**
     * Id used for new course messages in mode 0 and new topic comments in mode 1; replies use the
     * comment's own id instead.
     */
    private var targetId = 0L
    // 0 留言, 1 评论, 2 弹幕
    private var mode = 0
    /**
     * Force-unwrapped by every keyboard call, so show must set it before showDanmu, showComment,
     * setReplyData or any button click.
     */
    private var activity: BaseActivity? = null
    private var closeView: ImageView? = null
    private var inputView: EditText? = null
    private var sendView: ImageView? = null
    private var titleView: TextView? = null
    /**
     * Non-null means send in mode 1 replies to this comment; cleared after a successful reply or
     * by the close button.
     */
    private var replyComment: CommentBean? = null

    /**
     * The fields are stored before initView because initView reads mode to choose the title and
     * hint; the default mode 0 gives the message box.
     */
    fun show(activity: BaseActivity?, id: Long, mode: Int = 0) {
        this.activity = activity
        targetId = id
        this.mode = mode
        initView()
    }

    /**
     * Switches an already built view to mode 2 without inflating again; before show, the views are
     * null and only the keyboard call runs.
     */
    fun showDanmu() {
        mode = 2
        titleView?.text = "弹幕"
        inputView?.hint = context.getString(R.string.hint_input_dan)
        KeyboardUtils.showSoftInput(activity!!)
    }

    /**
     * Returns to mode 0, the message title and hint, not to mode 1.
     */
    fun showComment() {
        mode = 0
        titleView?.text = "留言"
        inputView?.hint = context.getString(R.string.hint_course_message)
        KeyboardUtils.showSoftInput(activity!!)
    }

    fun focusInput() {
        inputView?.requestFocus()
    }

    /**
     * Passing null clears the reply target but keeps whatever hint is showing; the keyboard is
     * raised either way.
     */
    fun setReplyData(data: CommentBean?) {
        replyComment = data
        if (replyComment != null) {
            inputView?.hint = "回复@" + replyComment?.userNickname
        }
        KeyboardUtils.showSoftInput(activity!!)
    }

    private fun initView() {
        // Inflated without a parent and attached afterwards with addView, so the FrameLayout
        // supplies the layout params.
        val inflate = LayoutInflater.from(context).inflate(R.layout.view_input_message, null, false)
        addView(inflate)

        closeView = inflate?.findViewById(R.id.mIvClose)
        inputView = inflate?.findViewById(R.id.mEtText)
        sendView = inflate?.findViewById(R.id.mIvSend)
        titleView = inflate?.findViewById(R.id.mTvTitle)
        // Caps input at 300 characters; longer typed or pasted text is cut by the filter.
        inputView?.filters = arrayOf(InputFilter.LengthFilter(300))
        // Any other mode value keeps the title and hint from the layout file.
        when (mode) {
            0 -> {
                titleView?.text = "留言"
                inputView?.hint = context.getString(R.string.hint_course_message)
            }
            1 -> {
                titleView?.text = "评论"
                inputView?.hint = context.getString(R.string.hint_input_comment)
            }
            2 -> {
                titleView?.text = "弹幕"
                inputView?.hint = context.getString(R.string.hint_input_dan)
            }
        }

        sendView?.setOnClickListener {
            send()
        }

        // Close hides the keyboard and empties the field; it resets the hint only when a reply was
        // pending, and it uses the comment hint whatever the mode.
        closeView?.setOnClickListener {
            KeyboardUtils.hideSoftInput(activity!!)
            inputView?.setText("")
            if (replyComment != null) {
                inputView?.setHint(R.string.hint_input_comment)
                replyComment = null
            }
        }

        // textChanges emits the current text as soon as it is subscribed, so the send button
        // starts disabled with the first icon on an empty field; each later edit updates both.
        inputView?.let {
            RxTextView.textChanges(it)
                    .subscribe(Consumer<CharSequence> { message ->
                        val curLength = message.length
                        sendView?.isEnabled = curLength > 0
                        sendView?.setImageResource(if (curLength > 0) R.drawable.anli_fasong2 else R.drawable.anli_fasong)
                    })
        }

    }

    @SuppressLint("CheckResult")
    private fun send() {
        // Send is enabled only for non-empty text, so at least one character arrives here, though
        // text of only spaces still passes.
        when (mode) {
            // doOnSubscribe and doFinally bracket the request with the loading indicator, which is
            // hidden after success and after error alike; the last consumer hands the Disposable
            // to the activity.
            0 -> {
                //留言
                CourseApi.addComment(targetId, inputView?.text.toString())
                        .doOnSubscribe(Consumer<Disposable> { activity?.showDefaultLoading() })
                        .doFinally(Action { activity?.hideLoading() })
                        .subscribe(Consumer<BaseResponse<Any>> {
                            // Runs only on success; after a failure the typed text stays in the
                            // field.
                            ToastUtils.showShort("留言成功")
                            KeyboardUtils.hideSoftInput(activity!!)
                            inputView?.setText("")
                            EventBus.getDefault().post(MessageEvent(615))
                        }, MessageErrorConsumer, MessageCompleteAction, Consumer<Disposable> { activity?.addDisposable(it) })
            }
            // Mode 1 chooses between a reply and a new topic comment by whether replyComment is
            // set.
            1 -> {
                //评论
                if (replyComment != null) {
                    //回复
                    TopicApi.replyComment(replyComment?.id ?: 0, inputView?.text.toString())
                            .doOnSubscribe(Consumer<Disposable> { activity?.showDefaultLoading() })
                            .doFinally(Action { activity?.hideLoading() })
                            .subscribe(Consumer<BaseResponse<Any>> {
                                // After a reply, the hint and replyComment are reset, so the next
                                // send in mode 1 posts a new topic comment.
                                ToastUtils.showShort("回复成功")
                                KeyboardUtils.hideSoftInput(activity!!)
                                inputView?.setText("")
                                inputView?.setHint(R.string.hint_input_comment)
                                replyComment = null
                                // Posts the same MessageEvent id, 738, as a new topic comment does
                                // below.
                                EventBus.getDefault().post(MessageEvent(738))
                            }, ReplyErrorConsumer, ReplyCompleteAction, Consumer<Disposable> { activity?.addDisposable(it) })
                    // Returning here keeps the reply text from also being posted as a new topic
                    // comment.
                    return
                }

                TopicApi.addTopicComment(targetId, inputView?.text.toString())
                        .doOnSubscribe(Consumer<Disposable> { activity?.showDefaultLoading() })
                        .doFinally(Action { activity?.hideLoading() })
                        .subscribe(Consumer<BaseResponse<Any>> {
                            ToastUtils.showShort("评论成功")
                            KeyboardUtils.hideSoftInput(activity!!)
                            inputView?.setText("")
                            EventBus.getDefault().post(MessageEvent(738))
                        }, CommentErrorConsumer, CommentCompleteAction, Consumer<Disposable> { activity?.addDisposable(it) })

            }
            // Mode 2 stays local: no request and no loading indicator, only the listener call,
            // then the field is cleared and the keyboard hidden.
            2 -> {
                //发送弹幕
                sendDanMuListener?.onSendDanMu(inputView?.text.toString())
                inputView?.setText("")
                KeyboardUtils.hideSoftInput(activity!!)
            }
        }
    }

    fun setOnSendDanMuClickListener(onSendDanMuClickListener: OnSendDanMuClickListener) {
        sendDanMuListener = onSendDanMuClickListener
    }

    interface OnSendDanMuClickListener {
        fun onSendDanMu(content: String)
    }

    /**
     * handleError takes no action, so after a failed message request only doFinally's hideLoading
     * runs.
     */
    private object MessageErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            handleError(e)
        }

        private fun handleError(e: Throwable) {

        }
    }

    /**
     * Empty onComplete actions, shared as stateless singletons by every instance of this view.
     */
    private object MessageCompleteAction : Action {
        override fun run() {

        }
    }

    private object CommentErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            handleError(e)
        }

        private fun handleError(e: Throwable) {

        }
    }

    private object CommentCompleteAction : Action {
        override fun run() {

        }
    }

    private object ReplyErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            handleError(e)
        }

        private fun handleError(e: Throwable) {

        }
    }

    private object ReplyCompleteAction : Action {
        override fun run() {

        }
    }


}
