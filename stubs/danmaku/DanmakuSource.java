// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its BaseDanmaku both danmaku.DanmakuSource and tl.c_2 (which extends this).
package danmaku;

/** A comment on a danmaku view, as the app keeps it beside the barrage it was made from. */
public abstract class DanmakuSource {
    /** Where the comment came from; -1 marks one the app keeps on screen for good. */
    public int sourceId;

    /** isTimeOut: the comment has crossed the view and left it. */
    public abstract boolean isExpired();
}
