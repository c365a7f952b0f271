/*
 * Holds one fixed integer resource id as a public constant.
 */
package app.ids;

public final class ResourceIds {

    public static final int primaryId = 2131099809;

    public ResourceIds() {
        // Constants only
    }
}
