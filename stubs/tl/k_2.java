// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its IDanmakus tl.k_2.
package tl;

import java.util.List;

/** A set of comments. */
public interface k_2 {
    void addItem(c_2 item);

    List<c_2> items();
}
