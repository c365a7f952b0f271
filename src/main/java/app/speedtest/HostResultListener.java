package app.speedtest;

/** Receives a host's speed test result when its HostSpeedTester finishes (on the tester's thread). */
public interface HostResultListener {
    void onHostResult(HostTestResult host);
}
