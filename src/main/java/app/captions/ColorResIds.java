/*
 * Holds two color resource IDs as constants set in a static block.
 */
package app.captions;

public final class ColorResIds {

    public static final int colorIdA;
    public static final int colorIdB;

    static {
        colorIdA = 2131427337;
        colorIdB = 2131427338;
    }
}
