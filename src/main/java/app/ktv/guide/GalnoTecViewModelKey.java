package app.ktv.guide;

import providers.ProvideChecks;

import inject.ProviderFactory;

public final class GalnoTecViewModelKey implements ProviderFactory {
    /**
     * Passes the class name from GalnoTecViewModelNames through a non-null check.
     */
    public static String getViewModelKey() {
        return ProvideChecks.checkNotNull(GalnoTecViewModelNames.getViewModelClassName());
    }
}
