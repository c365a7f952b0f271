/*
 * Supplies the LuckyBubble view model key; Dagger's check throws NullPointerException if the name
 * is null.
 */
package lucky.bubble.viewmodel;

import dagger.internal.Preconditions;
import inject.ViewModelNameProvider;

public final class LuckyBubbleViewModelKeyProvider
    implements ViewModelNameProvider
{
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(
            LuckyBubbleViewModelName.getViewModelName());
    }
}
