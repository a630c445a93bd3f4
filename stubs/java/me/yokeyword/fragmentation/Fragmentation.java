// Stand-in for Fragmentation (not served here): only the members this app calls.
package me.yokeyword.fragmentation;

/**
 * 全局配置：栈视图模式与调试开关，install() 后生效（本实现不显示栈视图）。
 */
public class Fragmentation {
    private static volatile Fragmentation sInstance;

    private final boolean debug;
    private final int mode;

    Fragmentation(FragmentationBuilder builder) {
        debug = builder.debug;
        mode = builder.mode;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public boolean isDebug() {
        return debug;
    }

    public int getMode() {
        return mode;
    }

    public static class FragmentationBuilder {
        boolean debug;
        int mode;

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public FragmentationBuilder stackViewMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Fragmentation install() {
            sInstance = new Fragmentation(this);
            return sInstance;
        }
    }
}
