/*
 * Shows one item_select_tenant row per CorpInfo. BaseQuickAdapter calls convert for each row it
 * binds, and convert passes the row to bindItem, which fills only mTvTenantName with corpName.
 */
package com.rallevel.knowledge.feature.login

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.bean.CorpInfo

class SelectTenantAdapter : BaseQuickAdapter<CorpInfo, BaseViewHolder>(R.layout.item_select_tenant) {

    override fun convert(helper: BaseViewHolder, item: CorpInfo) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: CorpInfo) {
        helper.setText(R.id.mTvTenantName, item.corpName)
    }
}
