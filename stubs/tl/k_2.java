// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its IDanmakus tl.k_2.
package tl;

import java.util.List;

import danmaku.DanmakuSource;

/** A set of comments. */
public interface k_2 {
    void addItem(DanmakuSource item);

    List<DanmakuSource> items();
}
