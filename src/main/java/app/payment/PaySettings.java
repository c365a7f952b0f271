/*
 * Holds payment settings through setters only, defaulting to state 1, 3 retries, and a null app id
 * and key.
 */
package app.payment;

public class PaySettings {
	
	private int state = 1;
	private int retries = 3;
	private String appId = null;
	private String appKey = null;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setState(int state) {
		this.state = state;
	}
}
