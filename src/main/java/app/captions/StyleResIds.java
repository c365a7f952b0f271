/*
 * Holds a single style resource ID, assigned once in a static initializer.
 */
package app.captions;

public final class StyleResIds {

    public static final int styleId;

    static {
        styleId = 2132017430;
    }
}
