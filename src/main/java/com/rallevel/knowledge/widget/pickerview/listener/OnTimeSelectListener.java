/*
 * Gets the picked day at midnight and the picker's root view.
 */
package com.rallevel.knowledge.widget.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * 选中日期后回调（确定按钮触发 submit 时）
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
