// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its DanmakuContext ul.c_2.
package ul;

/** Settings of a danmaku view, and the factory of its comments. */
public class c_2 {
    /** mDanmakuFactory */
    public final d_2 A = new d_2();

    public static c_2 create() {
        return new c_2();
    }
}
