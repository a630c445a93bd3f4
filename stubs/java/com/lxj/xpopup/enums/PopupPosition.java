// Stand-in for XPopup (not served here): only the members this app calls.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right, Top, Bottom
}
