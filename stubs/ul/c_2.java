// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which no served package provides; the app names
// its DanmakuContext ul.c_2.
package ul;

/** Settings of a danmaku view, and the factory of its comments. */
public class c_2 {
    /** mDanmakuFactory */
    public final d_2 A = new d_2();

    private boolean mergeEnabled = true;
    private float speedFactor = 1f;
    private java.util.Map<Integer, Boolean> overlapRules;

    public static c_2 create() {
        return new c_2();
    }

    /** setDuplicateMergingEnabled */
    public c_2 setMergeEnabled(boolean enabled) {
        mergeEnabled = enabled;
        return this;
    }

    /** setScrollSpeedFactor: a comment takes this many times the usual time to cross the view. */
    public c_2 setSpeedFactor(float factor) {
        speedFactor = factor;
        return this;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    /** preventOverlapping: per comment type, whether its comments may not overlap. */
    public c_2 setOverlapRules(java.util.Map<Integer, Boolean> rules) {
        overlapRules = rules;
        return this;
    }
}
