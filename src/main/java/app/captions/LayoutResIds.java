/*
 * Holds a single layout resource ID, assigned once in a static initializer.
 */
package app.captions;

public final class LayoutResIds {

    public static final int layoutId;

    static {
        layoutId = 2130903045;
    }
}
