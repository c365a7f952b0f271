/*
 * Returns a fixed, fully qualified LuckyBubble view model class name as the key.
 */
package lucky.bubble.viewmodel;

public final class LuckyBubbleViewModelName {
    public static String getViewModelName() {
        return "com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel";
    }
}
