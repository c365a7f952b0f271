package app.chorus.download;

/**
 * Start-up module held for the life of the launch screen; released with the other modules when
 * the launch is abandoned.
 */
public class AppInitB {
    private static AppInitB instance;

    public static synchronized AppInitB getInstance() {
        if (instance == null) {
            instance = new AppInitB();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }
}
