/*
 * Returns a fixed, fully qualified view model class name as a string.
 */
package app.ktv.guide;

public final class GalnoTecViewModelNames {

    public static String getViewModelClassName() {
        return "com.app.hero.ui.page.live.galnoTec.GalnoTecViewModel";
    }
}
