// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its DanmakuTimer tl.e_2.
package tl;

/** The play clock that comments are placed by, in milliseconds. */
public class e_2 {
    /** currMillisecond */
    public long a;

    public long update(long millis) {
        a = millis;
        return a;
    }
}
