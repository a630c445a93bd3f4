/*
 * Defines a fragment whose hooks are all empty and whose layout id is 0, so it adds no view or
 * data of its own.
 */
package com.rallevel.knowledge.feature.wuexam;

import android.os.Bundle;

import com.rallevel.knowledge.base.WUBaseFragment;

/**
 * 考试流程--答题页面
 */
public class WUExamAnswerItemFragment extends WUBaseFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initLazyView() {

    }
}
