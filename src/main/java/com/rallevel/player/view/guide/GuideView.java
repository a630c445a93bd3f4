/*
 * Full-screen text overlay with gesture instructions that appears the first time the screen mode
 * is set to full and disappears on tap or on a return to small mode. The shown flag lives only as
 * long as this instance, so each new instance shows the guide again on its first switch to full
 * screen.
 */
package com.rallevel.player.view.guide;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.rallevel.player.widget.AliyunScreenMode;

/**
 * 全屏手势引导：第一次进入全屏时显示一次，点击后消失
 */
public class GuideView extends TextView {

    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    private boolean shown = false;

    public GuideView(Context context) {
        super(context);
        init();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(0x99000000);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("左侧上下滑动调节亮度\n右侧上下滑动调节音量\n左右滑动调节进度");
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    public void setScreenMode(AliyunScreenMode mode) {
        this.screenMode = mode;
        // Later switches to Full leave it hidden because shown stays true.
        if (mode == AliyunScreenMode.Full && !shown) {
            shown = true;
            setVisibility(VISIBLE);
        } else if (mode == AliyunScreenMode.Small) {
            setVisibility(GONE);
        }
    }
}
