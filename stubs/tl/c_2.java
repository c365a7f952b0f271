// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its BaseDanmaku tl.c_2.
package tl;

/** One comment: its text, look, and the play time at which it enters. */
public class c_2 extends danmaku.DanmakuSource {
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

    public c_2(int type) {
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

    /** isTimeOut */
    @Override
    public boolean isExpired() {
        return timer == null || timer.a - time >= duration;
    }
}
