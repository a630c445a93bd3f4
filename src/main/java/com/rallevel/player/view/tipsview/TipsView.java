/*
 * Builds five prompt overlays and exposes show and hide methods for them, plus a listener for
 * their buttons: mobile-network confirmation, initial loading, buffering, error with retry, and
 * end of playback with replay and next. Each overlay is a hidden child of this layout. The three
 * prompts that need a decision cover the whole player with a translucent background and swallow
 * touches. The two loading indicators are small, centered and let touches through. Showing a
 * decision prompt first calls hideAll so that only it remains, while the loading indicators can
 * appear on top of whatever else is showing. Button taps go to OnTipClickListener when one is set,
 * and setTheme recolors the buttons recorded in themeButtons.
 */
package com.rallevel.player.view.tipsview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.player.theme.ITheme;
import com.rallevel.player.widget.AliyunVodPlayerView;

/**
 * 播放器上的提示：移动网络确认、加载中、缓冲中、出错重试、重播
 */
public class TipsView extends RelativeLayout implements ITheme {

    private LinearLayout netChangeTipView;
    private LinearLayout netLoadingTipView;
    private LinearLayout bufferLoadingTipView;
    private TextView bufferPercentView;
    private LinearLayout errorTipView;
    private TextView errorMsgView;
    private LinearLayout replayTipView;
    /**
     * Slots 0 to 3 hold the continue, retry, replay and next buttons; the stop button is not
     * recorded, so setTheme leaves it at its initial color.
     */
    private final Button[] themeButtons = new Button[4];
    /**
     * Null until setOnTipClickListener is called; every button handler checks it, so taps before
     * then have no effect.
     */
    private OnTipClickListener onTipClickListener = null;

    public TipsView(Context context) {
        super(context);
        init();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Creation order fixes drawing order: each tip added later draws above the ones before it,
        // so the replay tip is on top and the network prompt is lowest.
        netChangeTipView = newTip(true);
        addText(netChangeTipView, "当前为移动网络，继续播放将消耗流量");
        // A default LinearLayout is horizontal, so the continue and stop buttons sit side by side
        // inside the vertical tip.
        LinearLayout netButtons = new LinearLayout(getContext());
        themeButtons[0] = addButton(netButtons, "继续播放", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipClickListener != null) {
                    onTipClickListener.onContinuePlay();
                }
            }
        });
        addButton(netButtons, "停止播放", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipClickListener != null) {
                    onTipClickListener.onStopPlay();
                }
            }
        });
        netChangeTipView.addView(netButtons);

        netLoadingTipView = newTip(false);
        netLoadingTipView.addView(new ProgressBar(getContext()));
        addText(netLoadingTipView, "加载中...");

        bufferLoadingTipView = newTip(false);
        bufferLoadingTipView.addView(new ProgressBar(getContext()));
        // The label is kept so that the buffering text can later be replaced with a percentage.
        bufferPercentView = addText(bufferLoadingTipView, "缓冲中...");

        errorTipView = newTip(true);
        // The label starts empty; showNetErrorTipView fills in the message, code and event.
        errorMsgView = addText(errorTipView, "");
        // Unlike the other prompts, retry is added straight to the vertical tip, so it sits below
        // the message on its own.
        themeButtons[1] = addButton(errorTipView, "重试", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipClickListener != null) {
                    onTipClickListener.onRetryPlay();
                }
            }
        });

        replayTipView = newTip(true);
        LinearLayout replayButtons = new LinearLayout(getContext());
        themeButtons[2] = addButton(replayButtons, "重播", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipClickListener != null) {
                    onTipClickListener.onReplay();
                }
            }
        });
        themeButtons[3] = addButton(replayButtons, "下一个", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipClickListener != null) {
                    onTipClickListener.onNext();
                }
            }
        });
        replayTipView.addView(replayButtons);
    }

    /**
     * @param fullCover 盖住整个播放器（需要用户确认的提示）
     */
    private LinearLayout newTip(boolean fullCover) {
        LinearLayout tip = new LinearLayout(getContext());
        tip.setOrientation(LinearLayout.VERTICAL);
        tip.setGravity(Gravity.CENTER);
        LayoutParams lp;
        if (fullCover) {
            tip.setBackgroundColor(0xcc000000);
            // Being clickable makes the overlay consume touches, so the gesture and control layers
            // beneath do not react while a decision is pending.
            tip.setClickable(true);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Non-covering tips wrap their content and are centered in the player by the
            // RelativeLayout rule.
            lp.addRule(CENTER_IN_PARENT);
        }
        // Every tip starts hidden; only the show methods make one visible.
        tip.setVisibility(GONE);
        addView(tip, lp);
        return tip;
    }

    private TextView addText(LinearLayout parent, String text) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        parent.addView(textView);
        return textView;
    }

    private Button addButton(LinearLayout parent, String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // The initial color equals Theme.Blue's value; for the recorded buttons the host's
        // setTheme call replaces it.
        button.setBackgroundColor(0xff00c1de);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 8dp converted to pixels on every side; at density 3.0 that is 24px around each button.
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        parent.addView(button, lp);
        return button;
    }

    public void showNetChangeTipView() {
        // hideAll first, so that a loading or error tip left visible does not stay stacked with
        // this prompt.
        hideAll();
        netChangeTipView.setVisibility(VISIBLE);
    }

    public void hideNetChangeTipView() {
        netChangeTipView.setVisibility(GONE);
    }

    public void showNetLoadingTipView() {
        // There is no hideAll here: the loading indicator may overlay other state and is removed
        // by hideNetLoadingTipView or hideAll.
        netLoadingTipView.setVisibility(VISIBLE);
    }

    public void hideNetLoadingTipView() {
        netLoadingTipView.setVisibility(GONE);
    }

    public void showBufferLoadingTipView() {
        // The text is reset so that a percentage from an earlier buffering does not reappear at
        // the start of a new one.
        bufferPercentView.setText("缓冲中...");
        bufferLoadingTipView.setVisibility(VISIBLE);
    }

    public void updateLoadingPercent(int percent) {
        // The value is shown as given, without clamping; for example, 45 produces the buffering
        // label followed by "45%".
        bufferPercentView.setText("缓冲中 " + percent + "%");
    }

    public void hideBufferLoadingTipView() {
        bufferLoadingTipView.setVisibility(GONE);
    }

    public void showNetErrorTipView(int errorCode, String errorEvent, String errorMsg) {
        hideAll();
        // The message is followed by a new line holding the code label, the numeric code and the
        // event in full-width brackets; with code 26 and event "1a", the second line reads the
        // label, 26 and (1a).
        errorMsgView.setText(errorMsg + "\n错误码：" + errorCode + "（" + errorEvent + "）");
        errorTipView.setVisibility(VISIBLE);
    }

    public void hideErrorTipView() {
        errorTipView.setVisibility(GONE);
    }

    public boolean isErrorShow() {
        // The host uses this check to keep network prompts from replacing an error that is still
        // on screen.
        return errorTipView.getVisibility() == VISIBLE;
    }

    public void showReplayTipView() {
        hideAll();
        replayTipView.setVisibility(VISIBLE);
    }

    public void hideReplayTipView() {
        replayTipView.setVisibility(GONE);
    }

    public void hideAll() {
        // All five tips are hidden unconditionally, whichever were visible.
        hideNetChangeTipView();
        hideNetLoadingTipView();
        hideBufferLoadingTipView();
        hideErrorTipView();
        hideReplayTipView();
    }

    @Override
    public void setTheme(AliyunVodPlayerView.Theme theme) {
        for (Button button : themeButtons) {
            // The null check covers any slot that was never filled.
            if (button != null) {
                button.setBackgroundColor(theme.getColor());
            }
        }
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        this.onTipClickListener = listener;
    }

    public interface OnTipClickListener {
        void onContinuePlay();

        void onStopPlay();

        void onRetryPlay();

        void onReplay();

        void onNext();
    }
}
