/*
 * Mutable record of one host's speed test: the host, URL and IP to test, a flag telling which
 * candidate list it came from, and the timings, body size and error text that HostSpeedTester
 * fills in. Elapsed time is not stored but computed from the start and end stamps, so it is only
 * meaningful once both are set.
 */
package app.speedtest;

public class HostTestResult {
    private long bodySize;
    private long downTime;
    private long endTime;
    private String errorMessage;
    private String host;
    private String ip;
    private long startTime;
    private long upTime;

    private String url;
    /**
     * True for entries from the main host list and false for protocol server entries;
     * NetworkOptimizer2.onHostResult branches on it.
     */
    private boolean valid;

    /**
     * Example: a start of 1000 and an end of 1350 give 350 ms; before setEndTime is called the end
     * is 0 and the result is negative.
     */
    public long getElapsed() {
        return this.endTime - this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getHost() {
        return this.host;
    }

    public String getIp() {
        return this.ip;
    }

    public long getUpTime() {
        return this.upTime;
    }

    public long getDownTime() {
        return this.downTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setBodySize(long bodySize) {
        this.bodySize = bodySize;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
