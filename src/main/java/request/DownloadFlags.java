package request;

/**
 * Flags set where a download finishes and read by the screen that shows it.
 */
public final class DownloadFlags {
    /** A share finished while the player was away; the player refreshes its share info on return. */
    public static boolean shareRefreshNeeded = false;

    private DownloadFlags() {
    }
}
