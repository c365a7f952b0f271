package lucky.bubble.viewmodel;

import keys.ViewModelKeys;
import inject.ViewModelNameProvider;

public final class LuckyBubbleViewModelKeyProvider
    implements ViewModelNameProvider
{
    /**
     * The key is derived from the view-model name, so both stay tied to one string.
     */
    public static String getViewModelKey() {
        return ViewModelKeys.keyOf(
            LuckyBubbleViewModelName.getViewModelName());
    }
}
