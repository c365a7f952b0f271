// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its DanmakuFactory ul.d_2.
package ul;

import danmaku.DanmakuSource;

public class d_2 {
    public static final int TYPE_SCROLL_RL = 1;

    /** createDanmaku(type) */
    public DanmakuSource b(int type) {
        return new DanmakuSource(type);
    }
}
