/*
 * Collects date-picker settings in public fields through chained setters that each return the
 * builder. build passes the builder itself to TimePickerView. Most fields are read once, in that
 * view's constructor, so later changes do not reach a view already built. The select listener is
 * the exception: it is read again at each submit.
 */
package com.rallevel.knowledge.widget.pickerview.builder;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.rallevel.knowledge.widget.pickerview.listener.OnLayoutCustomListener;
import com.rallevel.knowledge.widget.pickerview.listener.OnTimeSelectListener;
import com.rallevel.knowledge.widget.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * 日期选择器的配置，build() 生成 TimePickerView
 */
public class TimePickerBuilder {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    /**
     * 0 means no custom layout; the view then adds a plain DatePicker by itself.
     */
    public int layoutRes;
    public OnLayoutCustomListener customListener;
    /**
     * Only the first three entries are used by the view. A null array, or one shorter than 3,
     * leaves every column as it is.
     */
    public boolean[] visibleFields = new boolean[]{true, true, true, false, false, false}; // 年月日时分秒
    public boolean centerLabel = true;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public int dividerColor = 0xFFd5d5d5;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerBuilder setLayoutRes(@LayoutRes int res, OnLayoutCustomListener customListener) {
        this.layoutRes = res;
        this.customListener = customListener;
        return this;
    }

    public TimePickerBuilder setVisibleFields(boolean[] visibleFields) {
        // The array is kept rather than copied, so changes made to it before build still take
        // effect.
        this.visibleFields = visibleFields;
        return this;
    }

    public TimePickerBuilder setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /**
     * Either bound may be null to leave that side open. The view widens a start to midnight of its
     * day and an end to 23:59:59.999 of its day.
     */
    public TimePickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
