package share;

/**
 * Whether family shares may currently be made, as the family share lists last reported ("e").
 */
public final class FamilyShareState {

    private static volatile int shareState = 0;

    private FamilyShareState() {
    }

    public static void setShareState(int state) {
        shareState = state;
    }
}
