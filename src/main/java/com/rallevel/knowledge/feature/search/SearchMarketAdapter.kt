/*
 * Binds market report search results to rows, each showing a title, a view count, a publish date
 * and a cover image.
 */
package com.rallevel.knowledge.feature.search

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.feature.marketdata.bean.ReportItemBean
import com.rallevel.knowledge.util.AppHelper
import java.text.SimpleDateFormat
import java.util.Locale

/**
 *
 * 市场动态适配器
 *
 */
class SearchMarketAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_search_market) {

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        // Items arrive as Any and are cast to ReportItemBean, so the list must hold only that
        // type; a null holder or item throws here.
        bindItem(helper!!, item as ReportItemBean)
    }

    protected fun bindItem(helper: BaseViewHolder, item: ReportItemBean) {
        helper.setText(R.id.mTvMarketTitle, item.name)
        helper.setText(R.id.mTvViewNum, "阅读${item.viewsCount}")
        // publishDate is read as epoch milliseconds and formatted as year, month and day, using
        // the device's default locale.
        helper.setText(R.id.mTvDate, TimeUtils.millis2String(item.publishDate, SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())))
        AppHelper.loadImage(helper.getView(R.id.mIvMarketCover), item.coverUrl)
    }
}
