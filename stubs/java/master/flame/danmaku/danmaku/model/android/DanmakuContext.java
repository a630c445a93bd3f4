// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

/**
 * 弹幕的显示设置。
 */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    /**
     * This stub's DanmakuView reads only scrollSpeedFactor, scaleTextSize and margin. The style,
     * duplicate merging, line limits, overlap and cache stuffer settings are stored but have no
     * effect, unlike the library.
     */
    public int danmakuStyle;
    public float[] danmakuStyleValues;
    public boolean duplicateMergingEnabled;
    public float scrollSpeedFactor = 1.0f;
    public float scaleTextSize = 1.0f;
    public Map<Integer, Integer> maximumLines;
    public Map<Integer, Boolean> overlappingEnabled;
    public int margin;
    public BaseCacheStuffer cacheStuffer;
    public BaseCacheStuffer.Proxy cacheStufferProxy;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        danmakuStyleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enable) {
        duplicateMergingEnabled = enable;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines = pairs;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlappingEnabled = pairs;
        return this;
    }

    public DanmakuContext setDanmakuMargin(int m) {
        margin = m;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = cacheStuffer;
        this.cacheStufferProxy = proxy;
        return this;
    }
}
