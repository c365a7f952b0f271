package app.gift;

import checks.ProvisionChecks;

public final class LiveGiftViewModelRef implements inject.ViewModelNameProvider {
    /**
     * The key is exactly the class name from LiveGiftClassName, passed through
     * ProvisionChecks.checkProvided.
     */
    public static String getViewModelKey() {
        return ProvisionChecks.checkProvided(LiveGiftClassName.getClassName());
    }
}
