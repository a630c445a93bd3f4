// Stand-in for Android-PickerView (not served here): only the members this app calls.
package com.contrarywind.interfaces;

/**
 * 滚轮上显示的文字。
 */
public interface IPickerViewData {
    String getPickerViewText();
}
