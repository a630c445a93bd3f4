// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

public abstract class BaseCacheStuffer {

    public abstract static class Proxy {
    }
}
