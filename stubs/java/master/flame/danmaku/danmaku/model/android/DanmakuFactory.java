// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    /**
     * 只支持从右向左滚动（TYPE_SCROLL_RL），其它类型返回 null。
     */
    public BaseDanmaku createDanmaku(int type) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL) return null;
        return new BaseDanmaku(type);
    }
}
