/*
 * Mutable bean of download progress: sizes, retry limits, state, priority, speed, path and MIME
 * type, each with a zero or null default and set and read through plain accessors. A second set of
 * getters reads these same fields under sign-in reward names, so whatever a setter writes is what
 * both views return. For example, setTotalBytes also decides what getOilGain returns.
 */
package app.hero.model;

public class DownloadStatus {
	
	private int maxRetries = 0;
	private int retryCount = 0;
	private long totalBytes = 0;
	
	private String mimeType = null;
	private String path = null;
	
	private long downloadedBytes = 0;
	
	private int state = 0;
	private int priority = 0;
	
	private int speed = 0;
	
	public DownloadStatus() {
		super();
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getPath() {
		return path;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public int getState() {
		return state;
	}
	
	public int getSpeed() {
		return speed;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	// A family sign-in reward arrives in this shape (FamilyApi.signinFamily): oil gained (b), level
	// gained (c), level (d), oil total (e), level text (process), level progress (f) of level max
	// (g), and the seconds until the next sign-in (signTime).
	public int getOilGain() {
		// The cast keeps the low 32 bits of the long, so values above Integer.MAX_VALUE wrap:
		// 5,000,000,000 comes back as 705,032,704.
		return (int) totalBytes;
	}

	public int getLevelGain() {
		return state;
	}

	public String getLevel() {
		return path;
	}

	public int getOilTotal() {
		// This value is narrowed the same way as in getOilGain, and setDownloadedBytes is the only
		// method that writes it.
		return (int) downloadedBytes;
	}

	public String getLevelText() {
		return mimeType;
	}

	public int getLevelProgress() {
		return retryCount;
	}

	public int getLevelMax() {
		return maxRetries;
	}

	public int getSignCountdown() {
		return speed;
	}
}
