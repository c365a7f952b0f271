package app.download3;

/** Whether the user has shared a work in this session; set when a share goes out. */
public final class ShareStatus {
    public static volatile boolean shared;

    private ShareStatus() {
    }
}
