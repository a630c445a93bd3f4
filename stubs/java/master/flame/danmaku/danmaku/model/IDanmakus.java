// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    void clear();

    int size();

    boolean isEmpty();

    /**
     * 出现时间在 [start, end] 内的弹幕，按时间排序。
     */
    List<BaseDanmaku> subList(long start, long end);
}
