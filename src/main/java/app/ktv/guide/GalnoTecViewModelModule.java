/*
 * Supplies a newly constructed GuideSongLoader on every create call.
 */
package app.ktv.guide;

import inject.ProviderFactory;

public final class GalnoTecViewModelModule implements ProviderFactory {

    public static GuideSongLoader create() {
        return new GuideSongLoader();
    }
}
