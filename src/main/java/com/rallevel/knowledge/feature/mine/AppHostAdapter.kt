/*
 * Binds each AppHostBean in the list to an item_app_host row by writing its hostName into
 * mTvHostName; BaseQuickAdapter calls convert once per row, which hands off to bindHostName.
 */
package com.rallevel.knowledge.feature.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.AppHostBean

/**
 * 描述  显示主机名列表的baseAdapter<AppHostBean>
 */

class AppHostAdapter : BaseQuickAdapter<AppHostBean, BaseViewHolder>(
        R.layout.item_app_host) {
    override fun convert(helper: BaseViewHolder, item: AppHostBean) {
        bindHostName(helper, item)
    }

    protected fun bindHostName(helper: BaseViewHolder, item: AppHostBean) {
        helper.setText(R.id.mTvHostName, item.hostName)
    }

}
