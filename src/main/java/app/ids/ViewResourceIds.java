/*
 * Holds three fixed integer view resource ids, for footer, subtitle and title, as constants.
 */
package app.ids;

public final class ViewResourceIds {

    public static final int footerId = 2131558453;

    public static final int subtitleId = 2131558659;

    public static final int titleId = 2131559148;

    public ViewResourceIds() {
        // Constants only
    }
}
