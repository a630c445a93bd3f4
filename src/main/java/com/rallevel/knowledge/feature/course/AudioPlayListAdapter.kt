/*
 * Binds ChapterInfo items into play-list rows through BaseQuickAdapter. Each row shows a numbered
 * chapter name, colored red when selected and black otherwise. It also shows either the chapter
 * duration or a playing icon, depending on selection.
 */
package com.rallevel.knowledge.feature.course

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.ChapterInfo
import com.rallevel.player.utils.DurationFormatter

class AudioPlayListAdapter : BaseQuickAdapter<ChapterInfo, BaseViewHolder>(R.layout.item_audio_play_list) {
    override fun convert(helper: BaseViewHolder, item: ChapterInfo) {
        bindChapter(helper, item)
    }

    protected fun bindChapter(helper: BaseViewHolder, item: ChapterInfo) {
        // Numbers are 1-based and zero-padded below ten, so position 0 gives "01.", position 8
        // gives "09." and position 9 gives "10.".
        val index = if (helper.layoutPosition < 9) {
            "0${helper.layoutPosition + 1}."
        } else "${helper.layoutPosition + 1}."
        helper.setText(R.id.mTvChapterName, index + item.name)
        helper.setTextColor(R.id.mTvChapterName, ColorUtils.getColor(if (item.isSelected) {
            R.color.main_txt_red_color
        } else {
            R.color.main_txt_black_color
        }))
        helper.setText(R.id.mTvChapterTime, DurationFormatter.format(item.duration))
        // These two calls pass opposite flags, so exactly one of the duration and the playing icon
        // is visible on each row.
        helper.setGone(R.id.mTvChapterTime, !item.isSelected)
        helper.setGone(R.id.mIvPlaying, item.isSelected)
    }
}
