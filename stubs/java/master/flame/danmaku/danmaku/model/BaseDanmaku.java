// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * 一条弹幕：文字、样式和出现时间（毫秒）。
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    public byte priority;
    public boolean isLive;
    public float textSize = -1;
    public int textColor;
    public int textShadowColor;
    public final int type;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
