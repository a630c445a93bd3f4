/*
 * Binds LiveNotice items to a row showing the name, description and notice time, with a nested
 * list of the notice's guests.
 */
package com.rallevel.knowledge.feature.live

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.LiveNotice
import java.text.SimpleDateFormat
import java.util.Locale

/**
 *<pre>
 *     desc   : 直播通知列表适配器
 *</pre>
 */
class LiveNoticeAdapter:BaseQuickAdapter<Any,BaseViewHolder>(R.layout.item_live_notice){

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        bindNotice(helper!!,item as LiveNotice)
    }

    /**
     * 绑定直播通知数据
     */
    protected  fun bindNotice(helper: BaseViewHolder,item:LiveNotice){
        helper.setText(R.id.mTvLiveName,"直播名称："+item.name)
        helper.setText(R.id.mTvLiveDesc,"直播简介："+item.description)
        helper.setText(R.id.mTvFileCount,"直播时间："+TimeUtils.millis2String(item.noticeDate,
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())))
        // Each bind sets a new layout manager and a new LiveGuestAdapter built from item.guests,
        // so a recycled row never keeps the guests of the notice it showed before.
        var mRcvGuest=helper.getView<RecyclerView>(R.id.mRcvGuest)
        mRcvGuest.layoutManager= object : LinearLayoutManager(mContext){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
            val adapter = LiveGuestAdapter(item.guests)
            mRcvGuest.adapter = adapter

    }
}
