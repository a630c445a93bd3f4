// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * 按出现时间排序保存的弹幕集合。
 */
public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        if (item == null) return false;
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) i--;
        items.add(i, item);
        return true;
    }

    @Override
    public synchronized boolean removeItem(BaseDanmaku item) {
        return items.remove(item);
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized List<BaseDanmaku> subList(long start, long end) {
        List<BaseDanmaku> result = new ArrayList<>();
        for (BaseDanmaku item : items) {
            if (item.getTime() >= start && item.getTime() <= end) result.add(item);
        }
        return result;
    }
}
