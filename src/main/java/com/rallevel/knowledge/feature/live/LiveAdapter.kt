/*
 * Binds one LiveResponse to each row of the live list: title, start time, cover, the mIvPwdRoom
 * icon and a status label. Every value comes from the item alone, so the adapter keeps no state
 * between rows.
 */
package com.rallevel.knowledge.feature.live

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.R.id
import com.rallevel.knowledge.data.entity.live.LiveResponse
import com.rallevel.knowledge.util.AppHelper
import java.text.SimpleDateFormat
import java.util.Locale

class LiveAdapter : BaseQuickAdapter<LiveResponse,BaseViewHolder>(R.layout.item_live_list){
    override fun convert(helper: BaseViewHolder, item: LiveResponse) {
        helper.setText(id.mTvLiveTitle,item.name)
        // start is read as epoch milliseconds and printed as year-month-day hour:minute in the
        // device's default locale.
        helper.setText(id.mTvLiveDatetime,TimeUtils.millis2String(item.start,SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault())))
        val logoImg = helper.getView<ImageView>(R.id.mIvLiveCover)
        AppHelper.loadImage(logoImg,item.logoFileUrl)
        helper.setVisible(R.id.mIvPwdRoom,item.liveType==1)
        // Status 1 splits on liveBackCount: a positive count shows the replay label in red, and
        // zero or less shows the ended label in grey. Status 2 is not started (grey) and 3 is live
        // (red). Any other status sets neither text nor color on mTvStatus.
        when(item.status){
            1->{
                if(item.liveBackCount>0) {
                    helper.setText(id.mTvStatus, "可回看")
                    helper.getView<TextView>(id.mTvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.main_txt_red_color))
                }else{
                    helper.setText(id.mTvStatus, "已结束")
                    helper.getView<TextView>(id.mTvStatus).setTextColor(ContextCompat.getColor(mContext, R.color.fourth_txt_black_color))
                }
            }
            2->{
                helper.setText(id.mTvStatus,"未开始")
                helper.getView<TextView>(id.mTvStatus).setTextColor(ContextCompat.getColor(mContext,R.color.fourth_txt_black_color))
            }
            3->{
                helper.setText(id.mTvStatus,"直播中")
                helper.getView<TextView>(id.mTvStatus).setTextColor(ContextCompat.getColor(mContext,R.color.main_txt_red_color))
            }
            else->{

            }
        }

    }
}
