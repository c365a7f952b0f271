package app.ktv.guide;

import dagger.internal.Preconditions;

import inject.ProviderFactory;

public final class GalnoTecViewModelKey implements ProviderFactory {
    /**
     * Passes the class name from GalnoTecViewModelNames through a non-null check.
     */
    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(GalnoTecViewModelNames.getViewModelClassName());
    }
}
