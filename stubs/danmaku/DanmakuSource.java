// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app
// names its BaseDanmaku danmaku.DanmakuSource.
package danmaku;

import tl.e_2;

/** A comment on a danmaku view, as the app keeps it beside the barrage it was made from. */
public class DanmakuSource {
    /** Where the comment came from; -1 marks one the app keeps on screen for good. */
    public int sourceId;

    /** text */
    public CharSequence c;
    /** padding */
    public int m;
    /** textSize */
    public float k;
    /** textColor */
    public int f;
    /** textShadowColor */
    public int i;

    public final int type;
    long time;

    public DanmakuSource(int type) {
        this.type = type;
    }

    /** setTime */
    public void B(long time) {
        this.time = time;
    }

    public long getActualTime() {
        return time;
    }

    /** mTimer: the clock of the view the comment was added to. */
    public e_2 timer;
    /** duration: how long the comment takes to cross the view, in ms. */
    public long duration;

    /** isTimeOut: the comment has crossed the view and left it. */
    public boolean isExpired() {
        return timer == null || timer.a - time >= duration;
    }
}
