/*
 * A bottom sheet listing a course's chapters for audio playback. Tapping a playable chapter marks
 * it as the only selected one, closes the sheet and posts the chosen position over EventBus. The
 * course detail passed to the constructor supplies the list content and also decides whether a
 * chapter may be played. initViews reaches the list through Kotlin synthetic view access on the
 * inflated layout.
 */
package com.rallevel.knowledge.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.ChapterInfo
import com.rallevel.knowledge.data.entity.course.CourseDetailResponse
import com.rallevel.knowledge.feature.course.AudioPlayListAdapter
import com.rallevel.library.event.MessageEvent
import com.rallevel.library.widget.dialog.animation.bottomenter.BottomEnterAnim
import com.rallevel.library.widget.dialog.animation.bottomexit.BottomExitAnim
import com.rallevel.library.widget.dialog.base.BaseBottomDialog
import kotlinx.android.synthetic.main.dialog_audio_play_list.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 *
 * 音频播放列表
 */
@SuppressLint("CheckResult")
class AudioPlayListDialog(context: Context?, courseDetailResponse: CourseDetailResponse) : BaseBottomDialog<AudioPlayListDialog>(context) {

    /**
     * Kept for the click handler, which checks payType and isPay on every tap.
     */
    private val courseDetail = courseDetailResponse

    override fun createView(): View {
        showAnim(BottomEnterAnim())
        dismissAnim(BottomExitAnim())
        val view = View.inflate(context, R.layout.dialog_audio_play_list, null)

        return view
    }

    override fun initViews() {

        val mAdapter = AudioPlayListAdapter()
        mRcvPlayList.layoutManager = LinearLayoutManager(mContext)
        mRcvPlayList.adapter = mAdapter

        // A tap on the chapter already selected returns early, so no event is re-posted and the
        // sheet stays open.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val baseC = adapter.getItem(position) as ChapterInfo
            //已选中的章节直接无操作返回
            if (baseC.isSelected) {
                return@setOnItemClickListener
            }

            //可试听或已购买，可以播放
            if (baseC.isSupportTest == 1 || (courseDetail.payType == 0) || courseDetail.isPay == 1) {
                // Walks every row with a manual index so that exactly the tapped position ends up
                // selected. For example, tapping 2 in a list of 5 leaves only item 2 with
                // isSelected true.
                var i = 0
                val iterator = adapter.data.iterator()
                while (iterator.hasNext()) {
                    val c = iterator.next() as ChapterInfo
                    c.isSelected = i == position
                    i++
                }
                // Redraws all rows because up to two items changed their selected state.
                adapter.notifyDataSetChanged()

                // The sheet is dismissed before the event is posted, and receivers match on code
                // 123 with the position as payload.
                dismiss()
                //通知选中的章节
                EventBus.getDefault().post(MessageEvent(123, position))
            }

            else {
                ToastUtils.showShort(R.string.course_buy_tip)
            }
        }

        // A null chapter list leaves the new adapter empty.
        val chapterInfo = courseDetail.chapterInfo
        if (chapterInfo != null) {
            mAdapter.replaceData(chapterInfo)
        }

        //关闭事件
        com.jakewharton.rxbinding2.view.RxView.clicks(findViewById(R.id.mTvCloseBtn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { dismiss() }
    }
}
