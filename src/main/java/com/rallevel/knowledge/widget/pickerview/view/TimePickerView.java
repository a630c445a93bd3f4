/*
 * Builds a dialog anchored at the bottom of the screen around a DatePicker, using a
 * TimePickerBuilder's settings. The constructor inflates the optional layout into a white vertical
 * container. It uses that layout's picker with id timepicker, or adds one, then applies the range,
 * the start date and the visible columns. After that it sets the default buttons, runs the custom
 * callback and creates the dialog last. submit reads the picker's current day and passes it, with
 * the root view, to the builder's listener; show, dismiss and isShowing only forward to the
 * dialog.
 */
package com.rallevel.knowledge.widget.pickerview.view;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.rallevel.knowledge.R;
import com.rallevel.knowledge.widget.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * 底部弹出的日期选择器：自定义布局 + 系统 DatePicker（滚轮模式），submit() 把选中日期交给 OnTimeSelectListener
 */
public class TimePickerView {
    private final TimePickerBuilder builder;
    private final Dialog dialog;
    private final View rootView;
    private final DatePicker datePicker;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        LayoutInflater inflater = LayoutInflater.from(builder.context);
        LinearLayout container = new LinearLayout(builder.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        if (builder.layoutRes != 0) {
            inflater.inflate(builder.layoutRes, container, true);
        }
        // A layout without that id, or no layout at all, gets a new picker added at the end of the
        // container.
        DatePicker picker = container.findViewById(R.id.timepicker);
        if (picker == null) {
            // The added picker is themed with Holo light through a wrapper instead of taking the
            // caller's theme.
            picker = new DatePicker(new ContextThemeWrapper(builder.context, android.R.style.Theme_Holo_Light));
            container.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        datePicker = picker;
        rootView = container;
        datePicker.setCalendarViewShown(false);
        if (builder.startDate != null) {
            // Both bounds are widened to whole days so the end days stay selectable: a start at
            // 15:30 becomes 00:00 that day, and an end at 09:00 becomes 23:59:59.999.
            datePicker.setMinDate(startOfDay(builder.startDate).getTimeInMillis());
        }
        if (builder.endDate != null) {
            datePicker.setMaxDate(endOfDay(builder.endDate).getTimeInMillis());
        }
        // With no date in the builder, today is shown.
        setDate(builder.date != null ? builder.date : Calendar.getInstance());
        applyVisibleFields();

        // 默认按钮行为，自定义布局回调可以覆盖
        View submit = container.findViewById(R.id.btnSubmit);
        if (submit != null) {
            // Submit passes the date to the listener and then closes the dialog.
            submit.setOnClickListener(v -> {
                submit();
                dismiss();
            });
        }
        View cancel = container.findViewById(R.id.btnCancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> dismiss());
        }
        if (builder.customListener != null) {
            // Runs after the defaults above, so any listener it sets on the same buttons replaces
            // them.
            builder.customListener.customLayout(container);
        }

        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background leaves the container's white as the only fill, and
            // the window spans the full width at the bottom.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setDate(Calendar date) {
        // Only year, month and day are taken. Calendar months run 0 to 11, as DatePicker's do, so
        // no offset is needed.
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * 读出选中的年月日（当天 0 点）交给监听
     */
    public void submit() {
        if (builder.timeSelectListener != null) {
            builder.timeSelectListener.onTimeSelect(getSelectedDate(), rootView);
        }
    }

    public Date getSelectedDate() {
        // clear() drops the time and every other field before the date is set. The result
        // therefore always has time 00:00:00.000 in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    /**
     * 只有年月日三列；隐藏的列对应的滚轮不显示
     */
    private void applyVisibleFields() {
        boolean[] fields = builder.visibleFields;
        if (fields == null || fields.length < 3) return;
        // Column ids are looked up by name in the framework's resources. If a name is not found,
        // or the picker has no view with that id, that column is left as it is.
        Resources res = Resources.getSystem();
        String[] names = {"year", "month", "day"};
        for (int i = 0; i < 3; i++) {
            int id = res.getIdentifier(names[i], "id", "android");
            View column = id != 0 ? datePicker.findViewById(id) : null;
            if (column != null) {
                // Entry 0 is the year, 1 the month and 2 the day. false hides the column with
                // GONE, so the remaining columns close up.
                column.setVisibility(fields[i] ? View.VISIBLE : View.GONE);
            }
        }
    }

    private static Calendar startOfDay(Calendar c) {
        // Cloned so the caller's Calendar is not changed.
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static Calendar endOfDay(Calendar c) {
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        day.set(Calendar.MILLISECOND, 999);
        return day;
    }
}
