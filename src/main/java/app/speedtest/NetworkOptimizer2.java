/*
 * Picks the fastest servers by testing candidates in parallel and reports the winner to a
 * SpeedTestListener. start3 posts a start message to a main-looper Handler, beginOptimize resets
 * state and fetches the candidate lists on a background thread, and the Handler then launches one
 * HostSpeedTester thread per entry. Each tester reports back through the synchronized
 * onHostResult, which picks the first error-free arrival of each list, uploads every result,
 * caches the protocol winner's IP for each protocol name, and finishes once both lists are fully
 * counted. Listener callbacks are posted to the main thread, and release stops further reporting.
 */
package app.speedtest;

import app.chorus.download.UserSession;
import app.network.ApiEndpoint;
import app.network.ApiUrlCache;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.Logger;
import app.util.StorageUtil;
import app.util.StringUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkOptimizer2 implements HostResultListener {

	/**
	 * First main-host entry to report without an error; reset at the start of each run.
	 */
	private HostTestResult bestHost;
	/**
	 * Same as bestHost but for the protocol server list; its IP is what saveProtocolHost caches.
	 */
	private HostTestResult bestProtocolHost;
	/**
	 * Number of main-host results received; completion compares it with hostList.size().
	 */
	private int checkedCount = 0;
	private boolean cancelled;
	private Handler handler;
	private List<HostTestResult> hostList;
	private SpeedTestListener listener;
	/**
	 * Protocol names read from roomProtocolList; each is mapped to the winning protocol server IP.
	 */
	private List<String> list;
	private List<HostTestResult> protocolList;
	private boolean running;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private final int msgStart = 1000;
	private final int msgCheckHosts = 1002;
	/**
	 * Counts every protocol-list result, with or without an error; completion compares it with
	 * protocolList.size().
	 */
	private int failedCount = 0;
	/**
	 * Cache lifetime in milliseconds, 60 s by default; replaced by the server's time field, which
	 * is given in seconds.
	 */
	public static long hostCacheTime = 60 * 1000;

	public NetworkOptimizer2() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case msgStart:
					beginOptimize();
					break;
				case msgCheckHosts:
					// With no hosts to test the run ends here, reporting an error instead of
					// onOptimizeFinished, and protocol servers are not tested.
					if (!cancelled && hostList != null && hostList.size() > 0) {
						testAllHosts();
					} else {
						running = false;
						if (!cancelled && listener != null) {
							listener.onError("测试主机列表为空！");
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * Wall-clock time of the latest start3 call that was not skipped as already running.
	 */
	public static long lastOptimizeTime;

	/**
	 * Starts one thread per entry in both lists at once, so results arrive in completion order and
	 * the first error-free arrival wins.
	 */
	private void testAllHosts() {
		for (final HostTestResult result : hostList) {
			final HostSpeedTester speedTester = new HostSpeedTester(result, this);
			Thread thread = new Thread(speedTester);
			thread.start();
		}
		for (final HostTestResult result : protocolList) {
			final HostSpeedTester speedTester = new HostSpeedTester(result, this);
			Thread thread = new Thread(speedTester);
			thread.start();
		}
	}

	private void beginOptimize() {
		// Guards against overlapping runs. running is cleared in finishOptimize, on an empty host
		// list and in release.
		if (running) {
			return;
		} else {
			running = true;
		}
		// Lists are cleared when non-empty and recreated otherwise; either way each run starts
		// with all three empty.
		bestHost = null;
		bestProtocolHost = null;
		checkedCount = 0;
		failedCount = 0;

		if (hostList != null && hostList.size() > 0) {
			hostList.clear();
		} else {
			this.hostList = new ArrayList<HostTestResult>();
		}

		if (protocolList != null && protocolList.size() > 0) {
			protocolList.clear();
		} else {
			protocolList = new ArrayList<HostTestResult>();
		}

		if (list != null && list.size() > 0) {
			list.clear();
		} else {
			this.list = new ArrayList<String>();
		}

		// The network fetch runs off the main thread and reports back by sending msgCheckHosts to
		// the handler.
		new Thread(() -> fetchHostList()).start();
	}

	private void fetchHostList() {
		// Holds the host-list length; it stays zero when the list is absent or empty or the
		// response code is not 0, which posts onFastHostUrl(null) ahead of the empty-list error.
		int i = 0;
		try {
			HttpClientUtil httpClient = new HttpClientUtil();
			String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_OPTIMISED_DATA);

			Logger.log("url", "getHostList()\n"+url);
			String post = httpClient.sendGetForString(url);
			if (post != null && post.length() > 0) {
				Logger.log("url", post);
				final JSONObject json = new JSONObject(post);
				if (!json.isNull("o")) {
					final int code = json.getInt("o");
					if (code == 0) {
						if (!json.isNull("time"))
							hostCacheTime = json.getInt("time") * 1000;

						if (!json.isNull("list")) {
							JSONArray array = json.getJSONArray("list");
							i = array.length();
							for (int index = 0; index < array.length(); index++) {
								JSONObject obj = array.getJSONObject(index);
								HostTestResult result = new HostTestResult();
								if (!obj.isNull("a1")) {
									result.setHost(obj.getString("a1"));
								}
								if (!obj.isNull("a2")) {
									result.setUrl(obj.getString("a2"));
								}
								if (!obj.isNull("a3")) {
									result.setIp(obj.getString("a3"));
								}
								// true routes these results to the main-host branch of
								// onHostResult.
								result.setValid(true);
								hostList.add(result);
							}
						}

						if (!json.isNull("roomProtocolServerList")) {
							JSONArray protocolArray = json.getJSONArray("roomProtocolServerList");
							for (int index = 0; index < protocolArray.length(); index++) {
								JSONObject obj = protocolArray.getJSONObject(index);
								HostTestResult result = new HostTestResult();
								if (!obj.isNull("a1")) {
									result.setHost(obj.getString("a1"));
								}
								if (!obj.isNull("a2")) {
									result.setUrl(obj.getString("a2"));
								}
								if (!obj.isNull("a3")) {
									result.setIp(obj.getString("a3"));
								}
								// false routes these results to the protocol-server branch of
								// onHostResult.
								result.setValid(false);
								protocolList.add(result);
							}
						}

						if (!json.isNull("roomProtocolList")) {
							JSONArray roomProtocolArray = json.getJSONArray("roomProtocolList");
							for (int index = 0; index < roomProtocolArray.length(); index++) {
								JSONObject obj = roomProtocolArray.getJSONObject(index);
								if (!obj.isNull("a1")) {
									list.add(obj.getString("a1"));
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
			// Emptying hostList on any failure makes the handler take the empty-list error path.
			hostList.clear();
		}
		// After release nothing is posted, so a cancelled run never reaches testAllHosts.
		if (!cancelled) {
			if (i <= 0) {
				postFastHost(null);
			}
			handler.sendEmptyMessage(msgCheckHosts);
		}
	}

	private void notifyFastHost(String str) {
		if (listener != null) {
			Logger.kLog("####### notifyFastHostUrl getHostUrl " + str);
			listener.onFastHostUrl(str);
		}
	}

	/**
	 * Runs on the main thread through handler.post; clearing running lets a later start3 begin a
	 * new run.
	 */
	private void finishOptimize() {
		running = false;
		if (!cancelled) {
			SpeedTestListener listener = this.listener;
			if (listener != null) {
				listener.onOptimizeFinished();
			}
		}
	}

	/**
	 * Posts one result as an encrypted form-style body; fastest is 1 only for the chosen winner,
	 * and type is 1 for main-host entries and 2 for protocol entries.
	 */
	private static void uploadResult(HostTestResult host, int fastest, OptimizeCallback listener) {
		try {

			String userId = UserSession.getInstance().getUserId();
			if (userId == null || userId.length() <= 0) {
				// Users without an id are reported with userId 0.
				userId = "0";
			}
			String url = UrlConfig.getUrlForPath(ApiEndpoint.UPLOAD_OPTIMISED_DATA);

			String text = StringUtils.concat("lineId=", host.getHost(), "&userId=", userId, "&startTime=",
					host.getStartTime(), "&endTime=", host.getEndTime(), "&upTime=", host.getUpTime(), "&downTime=",
					host.getDownTime(), "&allTime=", host.getElapsed(), "&fastest=", fastest, "&type=",
					(host.isValid() ? 1 : 2));
			Logger.kLog("优化结果:" + text);
			String post = new HttpClientUtil().sendPostForString(url, AppUtils.encryptBytes(text));
			if (post != null && post.length() > 0) {
				final JSONObject json = new JSONObject(post);
				if (!json.isNull("o")) {
					final int code = json.getInt("o");
					if (code == 0) {
						return;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// the callback runs exactly once, whatever the outcome
			if (listener != null) {
				listener.run();
			}
		}
	}

	/**
	 * Each upload gets its own thread, so the callback also runs off the main thread.
	 */
	private void uploadResultAsync(HostTestResult host, int fastest, OptimizeCallback listener) {
		new Thread(() -> uploadResult(host, fastest, listener)).start();
	}

	interface OptimizeCallback {
		void run();
	}

	/**
	 * Maps every protocol name to the winner's IP, persists the map as JSON at the path from
	 * StorageUtil's getCacheDir and hands it to ApiUrlCache; with no names or a blank IP it
	 * deletes that file and clears the cached URLs. Example: names p1 and p2 with IP X are written
	 * as {"list":[{"p":"p1","u":"X"},{"p":"p2","u":"X"}]}.
	 */
	private void saveProtocolHost(HostTestResult result) {
		Logger.log("url", "writeProtocolHost() url:"+result.getUrl() + ",host:"+result.getIp());
		final String cacheUrlFile = StorageUtil.INSTANCE.getCacheDir();
		if (list.size() >= 1 && StringUtils.isNotBlank(result.getIp())) {
			// Duplicate protocol names collapse in the map, so each name is written once.
			Map<String, String> map = new HashMap<String, String>();
			for (String protocol : list) {
				map.put(protocol, result.getIp());
			}
			try {
				JSONObject json = new JSONObject();
				JSONArray list = new JSONArray();
				for (String key : map.keySet()) {
					String url = map.get(key);
					if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(url)) {
						JSONObject item = new JSONObject();
						item.put("p", key);
						item.put("u", url);
						list.put(item);
					}
				}
				json.put("list", list);
				Logger.log("url", "writeProtocolHost()\n"+json.toString());
				DataCache.INSTANCE.writeText(cacheUrlFile, json.toString());
			} catch (Exception e) {
			}
			ApiUrlCache.getInstance().setOptimisedUrls(map);
		} else {
			if (DataCache.INSTANCE.exists(cacheUrlFile))
				DataCache.INSTANCE.deleteFile(cacheUrlFile);
			ApiUrlCache.getInstance().setOptimisedUrls(null);
		}
	}

	@Override
	public synchronized void onHostResult(HostTestResult host) {
		// Called from tester threads, one at a time, so only one host becomes the best. Results that
		// arrive after release are ignored.
		if (!cancelled) {
			if (host.isValid()) {
				Logger.kLog("####### checkDone getHostUrl " + host.getIp());
				int isRecommend = 0;
				checkedCount++;
				// Only the first hostList.size() main-host results are counted toward the winner
				// and uploaded.
				if (checkedCount <= hostList.size()) {
					if (bestHost == null && host.getErrorMessage() == null) {
						bestHost = host;
						isRecommend = 1;
					}
					final int recommend = isRecommend;
					// The winner's IP is announced only after its upload finishes, through
					// onFastestChecked.
					uploadResultAsync(host, isRecommend, () -> onFastestChecked(recommend));

				}
			} else {
				int isRecommend = 0;
				failedCount++;
				if (bestProtocolHost == null && host.getErrorMessage() == null) {
					bestProtocolHost = host;
					isRecommend = 1;
					saveProtocolHost(host);
				}
				uploadResultAsync(host, isRecommend, () -> doNothing());
			}
		}
		// When every main host has reported and none was error-free, onFastHostUrl(null) is
		// posted; notifyFastHost drops it if the listener was cleared.
		if (host.isValid() && checkedCount == hostList.size() && bestHost == null) {
			postFastHost(null);
		}
		// Finishing waits for both lists to be fully reported.
		if (checkedCount == hostList.size() && failedCount == protocolList.size()) {
			handler.post(() -> finishOptimize());
		}
	}

	/**
	 * Later results and fetch completions stop reaching the listener and running is cleared;
	 * threads already started are not stopped.
	 */
	public void release() {
		cancelled = true;
		listener = null;
		running = false;
	}

	/**
	 * Ignored while a run is active; otherwise stores the listener, clears cancellation and starts
	 * a run on the main thread through msgStart.
	 */
	public void start3(SpeedTestListener callback) {
		Logger.kLog("###### 开始网络优化");
		if (running) {
			return;
		}
		lastOptimizeTime = System.currentTimeMillis();
		listener = callback;
		cancelled = false;
		running = false;
		handler.sendEmptyMessage(msgStart);
	}

	/**
	 * Runs on an upload thread; bestHost was set before that upload began, so it is non-null
	 * whenever isRecommend is 1.
	 */
	private void onFastestChecked(int isRecommend) {
		if (isRecommend == 1) {
			postFastHost(bestHost.getIp());
		}
	}

	private static void doNothing() {

	}

	private void postFastHost(String host) {
		handler.post(() -> notifyFastHost(host));
	}

	/**
	 * Drops the listener without cancelling: the run still tests, uploads and caches the protocol
	 * winner but reports nothing.
	 */
	public void stop() {
		listener = null;
	}
}
