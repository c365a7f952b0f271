/*
 * Holds two integer resource IDs as constants set in a static block.
 */
package app.captions;

public final class IntegerResIds {

    public static final int integerIdA;
    public static final int integerIdB;

    static {
        integerIdA = 2131820544;
        integerIdB = 2131820545;
    }
}
