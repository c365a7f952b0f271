// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its BaseDanmakuParser wl.a_2.
package wl;

import tl.k_2;

/** Reads the comments a view starts with. */
public abstract class a_2 {
    private k_2 danmakus;

    /** parse */
    protected abstract k_2 c();

    public k_2 getDanmakus() {
        if (danmakus == null) {
            danmakus = c();
        }
        return danmakus;
    }
}
