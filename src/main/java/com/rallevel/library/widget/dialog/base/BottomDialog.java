/*
 * Adds nothing to BottomBaseDialog; subclasses supply the content views.
 */
package com.rallevel.library.widget.dialog.base;

import android.content.Context;

/**
 * 底部弹窗，内容由 createView / initViews 提供
 */
public abstract class BottomDialog<T extends BaseDialog<T>> extends BottomBaseDialog<T> {

    public BottomDialog(Context context) {
        super(context);
    }
}
