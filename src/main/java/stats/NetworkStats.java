package stats;

import java.util.HashMap;
import java.util.Map;

/** Requests and bytes received per host by the app's HTTP client since the last clear(). */
public class NetworkStats {
    private static final NetworkStats INSTANCE = new NetworkStats();

    private final Map<String, long[]> hosts = new HashMap<>();

    public static NetworkStats getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String host, long bytes) {
        long[] counts = hosts.get(host);
        if (counts == null) {
            counts = new long[2];
            hosts.put(host, counts);
        }
        counts[0]++;
        counts[1] += Math.max(bytes, 0);
    }

    public synchronized void clear() {
        hosts.clear();
    }
}
