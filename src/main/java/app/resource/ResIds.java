/*
 * Holds three consecutive integer constants, each one greater than the last.
 */
package app.resource;

public final class ResIds {
    public static final int firstResId = 2131231062;
    public static final int secondResId = 2131231063;
    public static final int thirdResId = 2131231064;
}
