/*
 * Binds each linked-live row from one LiveResponse: the title, the start time, the cover image,
 * and the mIvPwdRoom image, which is visible only when liveType is 1.
 */
package com.rallevel.knowledge.feature.mine

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.live.LiveResponse
import com.rallevel.knowledge.util.AppHelper
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The lives linked to an order (OrderDetailsActivity), one LiveResponse a row.
 */
class OrderLinkAdapter : BaseQuickAdapter<LiveResponse, BaseViewHolder>(R.layout.item_order_link_live) {
    override fun convert(helper: BaseViewHolder, item: LiveResponse) {
        bindLiveItem(helper, item)
    }

    protected fun bindLiveItem(holder: BaseViewHolder, data: LiveResponse) {
        holder.setText(R.id.mTvLiveTitle, data.name)
        // A new SimpleDateFormat is built on each bind, so the yyyy-MM-dd HH:mm text follows the
        // device's current default locale.
        holder.setText(R.id.mTvLiveDatetime, TimeUtils.millis2String(data.start, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())))
        AppHelper.loadImage(holder.getView<ImageView>(R.id.mIvLiveCover), data.logoFileUrl)
        // liveType 0, the value OrderDetailsActivity substitutes for null, hides this image.
        holder.setVisible(R.id.mIvPwdRoom, data.liveType == 1)
    }

}
