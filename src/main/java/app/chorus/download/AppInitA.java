package app.chorus.download;

/**
 * Start-up module held for the life of the launch screen; released with the other modules when
 * the launch is abandoned.
 */
public class AppInitA {
    private static AppInitA instance;

    public static synchronized AppInitA getInstance() {
        if (instance == null) {
            instance = new AppInitA();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }
}
