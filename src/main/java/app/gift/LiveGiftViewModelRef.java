package app.gift;

import dagger.internal.Preconditions;

public final class LiveGiftViewModelRef implements inject.ViewModelNameProvider {
    /**
     * The key is exactly the class name from LiveGiftClassName, passed through
     * Preconditions.checkNotNullFromProvides.
     */
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(LiveGiftClassName.getClassName());
    }
}
