/*
 * Pages through a live session's questions in a list anchored to the bottom of the screen.
 * newInstance puts the id into the arguments and onCreate reads it back. onCreateView builds the
 * list and starts the first load, and the adapter's load-more callback fetches each later page.
 * lastId carries the paging position from one response to the next request. Every subscription is
 * added to disposables, which onDestroyView clears so that no response reaches a destroyed view.
 */
package com.rallevel.knowledge.widget.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.api.LiveApi
import com.rallevel.knowledge.feature.live.QuestionAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * 直播间的提问列表，自底部弹出，每页10条，滑到底加载更早的提问
 */
class QuestionDialog : DialogFragment() {

    private var liveId: String? = null
    /**
     * Uid of the tenth record of the latest page that had at least 10 records; null until such a
     * page arrives.
     */
    private var lastId: Long? = null
    private var adapter: QuestionAdapter? = null
    private val disposables = CompositeDisposable()

    companion object {
        @JvmStatic
        fun newInstance(liveId: String?): QuestionDialog {
            val dialog = QuestionDialog()
            val bundle = Bundle()
            bundle.putString("live_id", liveId)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        liveId = arguments?.getString("live_id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_question, container, false)
        val rcvQuestion = view.findViewById<RecyclerView>(R.id.mRcvQuestion)
        view.findViewById<View>(R.id.mIvClose)?.setOnClickListener { dismiss() }
        rcvQuestion?.layoutManager = LinearLayoutManager(context)
        adapter = QuestionAdapter()
        rcvQuestion?.adapter = adapter
        // The root view is passed along so each load can reach the empty-state text.
        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadQuestions(false, view) }, rcvQuestion)
        loadQuestions(true, view)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            // Full width and three fifths of the screen height: on a screen 1920 pixels tall the
            // sheet is 1152 pixels. Multiplying before dividing keeps the integer result exact
            // here.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight() * 3 / 5)
        }
    }

    /**
     * 第一页按当前时间查询，之后用上一页第10条的 uid 查询更早的提问
     */
    private fun loadQuestions(first: Boolean, view: View) {
        // The first page is asked for by the current time with no id; each later page passes
        // lastId and no time.
        val request = if (first) LiveApi.queryLiveQuestions(liveId, null, System.currentTimeMillis())
        else LiveApi.queryLiveQuestions(liveId, lastId, null)
        disposables.add(request
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val records = it.data?.records
                    if (ObjectUtils.isNotEmpty(records)) {
                        // The first page replaces the list and later pages append to it. An empty
                        // or null result leaves the list unchanged.
                        if (first) adapter?.setNewData(ArrayList<Any>(records!!)) else adapter?.addData(ArrayList<Any>(records!!))
                    }
                    view.findViewById<TextView>(R.id.mTvEmpty)?.visibility =
                            if ((adapter?.data?.size ?: 0) == 0) View.VISIBLE else View.GONE
                    // Ten or more records means more may exist. With 10 records, lastId becomes
                    // the uid at index 9; with 7, load-more is ended.
                    if ((records?.size ?: 0) >= 10) {
                        lastId = records?.get(9)?.uid
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd(true)
                    }
                }, {
                    // A failed first load shows the empty text. A failed later page marks
                    // load-more as failed and leaves the list untouched.
                    if (first) {
                        view.findViewById<TextView>(R.id.mTvEmpty)?.visibility = View.VISIBLE
                    } else {
                        adapter?.loadMoreFail()
                    }
                }))
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
