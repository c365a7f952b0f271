// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its Danmakus ul.e_2.
package ul;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import danmaku.DanmakuSource;
import tl.k_2;

/** Comments kept in time order. */
public class e_2 implements k_2 {
    private final List<DanmakuSource> items = new ArrayList<>();

    @Override
    public synchronized void addItem(DanmakuSource item) {
        items.add(item);
    }

    @Override
    public synchronized List<DanmakuSource> items() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }
}
