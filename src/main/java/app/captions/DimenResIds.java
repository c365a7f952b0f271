/*
 * Holds four dimension resource IDs as constants, each assigned once in a static initializer
 * block.
 */
package app.captions;

public final class DimenResIds {

    public static final int dimenIdA;
    public static final int dimenIdB;
    public static final int dimenIdC;
    public static final int dimenIdD;

    static {
        dimenIdA = 2131165601;
        dimenIdB = 2131165609;
        dimenIdC = 2131165614;
        dimenIdD = 2131165618;
    }
}
