// Stand-in for the TRTC SDK's beauty manager (video renderer, not available here): a plain stand-in that keeps the beauty settings.
package com.tencent.trtc;

public class TXBeautyManager {

    private int beautyStyle;
    private int beautyLevel;
    private int whitenessLevel;

    public void setBeautyStyle(int beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    public void setBeautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public void setWhitenessLevel(int whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
    }
}
