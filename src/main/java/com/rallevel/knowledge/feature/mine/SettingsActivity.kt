/*
 * Settings screen that only supplies activity_settings as its layout; initViews and initData bind
 * nothing in code.
 */
package com.rallevel.knowledge.feature.mine

import android.os.Bundle

import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity

/**
 * @desc   设置页
 */
class SettingsActivity : WUBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun initViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }
}
