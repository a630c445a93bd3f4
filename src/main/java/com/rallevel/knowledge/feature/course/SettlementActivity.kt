/*
 * Settlement screen that only supplies its layout; initViews and initData are empty, so it shows
 * just what the layout declares.
 */
package com.rallevel.knowledge.feature.course

import android.os.Bundle
import com.rallevel.knowledge.R

/**
 * @desc 结算页
 */
class SettlementActivity : com.rallevel.knowledge.base.WUBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_settlement
    }

    override fun initViews() {

    }

    override fun initData(bundle: Bundle?) {

    }

}
