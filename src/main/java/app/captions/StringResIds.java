/*
 * Holds a single string resource ID, assigned once in a static initializer.
 */
package app.captions;

public final class StringResIds {

    public static final int stringId;

    static {
        stringId = 2131099818;
    }
}
