/*
 * Returns one fixed, fully qualified view-model class name as a string.
 */
package app.gift;

public final class LiveGiftClassName {
    public static String getClassName() {
        return "com.app.hero.ui.page.live.gift.LiveGiftViewModel";
    }
}
