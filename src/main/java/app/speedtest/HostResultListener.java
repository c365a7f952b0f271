package app.speedtest;

/** Hears each host's timing from a HostSpeedTester, on the tester's thread. */
public interface HostResultListener {
    void onHostResult(HostTestResult result);
}
