/*
 * Sends the app's HTTP requests and downloads. The send and download methods first reject a blank
 * url, check connectivity and rewrite the url through normalizeUrl. The send methods then take one
 * of two paths. On API level 20 or lower they open an HttpURLConnection through openConnection2,
 * which adds timeouts and the common headers, and read the body themselves. On newer levels they
 * delegate to a lazily built ApiClient. Most string and byte results then pass through
 * verifyResult. Two instance fields, the legacy connection of the cancelable and share requests
 * and the ApiClient, are what disconnectAll and its aliases abort.
 */
package app.network;

import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.AppUtils;
import app.util.MessageHelper;
import app.util.NetworkUtils;
import util.Logger;
import app.util.Prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import exception.NetworkException;
import error.ErrorChecker;

public class HttpClientUtil {
	/**
	 * Timeouts in milliseconds (60000 is 60 seconds), read by openConnection2 and
	 * openGetConnection each time a connection is opened. Being public static and mutable, a
	 * change affects every later connection in the process.
	 */
	public static int connectTimeout = 60000;
	public static int readTimeout = 60000;

	/** 支持取消网络连接的HttpClient */
	private ApiClient httpClient = null;

	/**
	 * Set only while a legacy-path cancelable or share request is in flight, and reset to null in
	 * that request's finally block, so disconnectAll can break the connection from outside.
	 */
	private HttpURLConnection currentConnection = null;

	public HttpClientUtil() {
	}

	/**
	 * getActiveNetworkInfo returns null when there is no default network, so the null check turns
	 * "no network" into false rather than a crash.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) HeroApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		return networkInfo != null && networkInfo.isAvailable();
	}

	/**
	 * Pins a certificate by comparing the SHA-256 digest of its DER encoding with the embedded
	 * byte array. Any failure along the way (no encoded bytes, a parse error, a digest error) ends
	 * in false, never in an exception.
	 */
	public static final boolean isCertificateTrusted(SslCertificate certificate) {
		// 这里是预先设定的本地信任证书的哈希
		byte[] confirmedHash = { 0x1f, 0x3a, (byte) 0xc3, 0x6e, (byte) 0x99, 0x74, 0x62, (byte) 0x96, (byte) 0xa9, (byte) 0xb1, 0x6b, 0x67, (byte) 0xa6, 0x7a, 0x04, (byte) 0x8b, 0x02, 0x08, 0x7b, 0x7e, 0x1d, 0x2e, (byte) 0x91, (byte) 0x90, 0x11, 0x65, (byte) 0xac, (byte) 0xb2, (byte) 0x87, 0x57,
				0x32, 0x20 };

		// 将证书转换成X509对象
		Bundle bundle = SslCertificate.saveState(certificate);
		// SslCertificate exposes no encoded form directly, so its saved Bundle state is read for
		// the raw certificate bytes under this key.
		byte[] bytes = bundle.getByteArray("x509-certificate");
		X509Certificate x509Cert = null;

		if (bytes == null) {
			x509Cert = null;
		} else {
			try {
				Certificate cert = CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(bytes));
				x509Cert = (X509Certificate) cert;
			} catch (Exception e1) {
				x509Cert = null;
			}
		}

		if (bytes != null) {
			try {
				// 取出证书的编码
				byte[] cert;
				// If parsing failed above, x509Cert is null here and the resulting exception is
				// swallowed by the catch, giving false.
				cert = x509Cert.getEncoded();
				// 计算证书哈希
				MessageDigest sha = MessageDigest.getInstance("SHA-256");
				// Arrays.equals below is true only when the digest and the stored array have the
				// same length and every byte matches.
				byte[] hash = sha.digest(cert);

				// 比较证书哈希是否和本地证书的哈希一致
				return Arrays.equals(hash, confirmedHash);
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * For the listed host and any of its subdomains, a connection is accepted when the first peer
	 * certificate is an X509Certificate that passes isCertificateTrusted. In every other case, and
	 * when reading the peer certificates throws, the platform's default verifier decides.
	 */
	private static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// endsWith with a leading dot matches real subdomains only; a host that merely ends in
			// the same letters without the dot does not match.
			if (hostname.equals("service.example") || hostname.endsWith(".service.example")) {
				try {
					Certificate[] peers = session.getPeerCertificates();
					if (peers != null && peers.length > 0 && peers[0] instanceof X509Certificate
							&& isCertificateTrusted(new SslCertificate((X509Certificate) peers[0]))) {
						return true;
					}
				} catch (Exception e) {
				}
			}
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Creates the ApiClient only when none exists (first use or after disconnectAll) but rebuilds
	 * its client from the builder on every call, so each newer-path request runs on a freshly
	 * built client.
	 */
	private void initClient(String url) throws CertificateException,
			NoSuchAlgorithmException, KeyStoreException,
			KeyManagementException, IOException {
		if (httpClient == null) {
			httpClient = new ApiClient();
		}
		OkHttpClient.Builder builder = httpClient.getClientBuilder();
		httpClient.buildClient(builder);
	}

	// 加入和头文件
	public static void addRequestHeaders(HttpURLConnection con) {
		// Each value is sent under two header names, snake_case and camelCase. addRequestProperty
		// appends rather than replaces, so calling this twice on one connection duplicates every
		// header.
		if (con == null) {
			return;
		}
		con.addRequestProperty("Accept-Encoding", "identity");
		con.addRequestProperty("Accept-Language", "zh-CN");
		con.addRequestProperty("real_version", DeviceInfo.getVersionName());

		con.addRequestProperty("realVersion", DeviceInfo.getVersionName());
		con.addRequestProperty("version", DeviceInfo.getVersionName());

		con.addRequestProperty("client_token", DeviceInfo.getSignature());

		con.addRequestProperty("clienttoken", DeviceInfo.getSignature());
		con.addRequestProperty("platform", DeviceInfo.getPlatformCode() + "");

		con.addRequestProperty("channel_id", DeviceInfo.getChannelId() + "");

		con.addRequestProperty("appChannelId", DeviceInfo.getChannelId() + "");
		con.addRequestProperty("c_user_id", DeviceInfo.getEncryptedUserId());

		con.addRequestProperty("cUserId", DeviceInfo.getEncryptedUserId());
		con.addRequestProperty("c_client_token",
				DeviceInfo.getEncryptedSignature());

		con.addRequestProperty("cclienttoken", DeviceInfo.getEncryptedSignature());
		con.addRequestProperty("device", DeviceInfo.getHandsetType());
		con.addRequestProperty(
				"system",
				DeviceInfo.getSystemDisplay() + " "
						+ DeviceInfo.getSdkVersion());

		// Screen size is sent as width "x" height, for example 1080 and 1920 give "1080x1920".
		con.addRequestProperty("kuro_app_WH", ScreenAdapter.screenWidth + "x"
				+ ScreenAdapter.screenHeight);

		con.addRequestProperty("kuroAppWH", ScreenAdapter.screenWidth + "x"
				+ ScreenAdapter.screenHeight);

		// The stored value defaults to "0" when the preference is absent, so the header is
		// normally present.
		String deviceToken = Prefs.getString("KURO_OK_PUSH_USERID", "0");
		if (deviceToken != null) {
			con.addRequestProperty("device_token", deviceToken);

			con.addRequestProperty("deviceToken", deviceToken);
		}

		con.addRequestProperty("device_emulator_ex", HeroApplication.getInstance().isEmulator + "");
		con.addRequestProperty("deviceEmulatorEX", HeroApplication.getInstance().isEmulator + "");
		// The boolean preference is sent as "1" or "0", not as "true" or "false".
		con.addRequestProperty("isYoungstersMode", Prefs.getBoolean("YOUNGSTERS_MODE_STATUS",
				false) ? 1 + "" : 0 + "");
	}

	// 安装自定义的网络连接工厂类
	public static void installSslSocketFactory() {
		// Replaces the process-wide default socket factory for every HttpsURLConnection created
		// afterwards. A failure is printed and ignored, leaving the previous default in place.
		try {
			HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * http get请求
	 *
	 */
	public static final HttpURLConnection openConnection2(String urlstr,
														  boolean isWap) throws Exception {
		HttpURLConnection con = null;
		try {
			// The url is normalized here as well, so callers that already normalized pass it
			// through normalizeUrl twice.
			URL url = new URL(normalizeUrl(urlstr));
			NetworkUtils.releaseApn();

			con = (HttpURLConnection) url.openConnection();
			// Timeouts and the common headers are applied only when isWap is true; every caller in
			// this class passes true. openConnection does not connect yet, so these settings take
			// effect on first use.
			if (isWap) {
				con.setConnectTimeout(connectTimeout);
				con.setReadTimeout(readTimeout);
				HttpClientUtil.addRequestHeaders(con);
			}
		} finally {
		}

		return con;
	}

	/**
	 * Delegates the check to the ErrorChecker singleton. On rejection it throws with the message
	 * read from that same singleton's errorMessage field, so the message belongs to the most
	 * recent check.
	 */
	private void verifyResult(String url, String json) throws Exception {
		if (!ErrorChecker.getInstance().checkResponse(url, json)) {
			throw new Exception(ErrorChecker.getInstance().errorMessage);
		}
	}

	/**
	 * Disconnects the legacy connection first, then cancels ApiClient requests and drops the
	 * client. initClient builds a new client on the next newer-path request.
	 */
	public void disconnectAll() {
		if (currentConnection != null) {
			currentConnection.disconnect();
			currentConnection = null;
		}
		if (httpClient != null) {
			// 取消请求
			httpClient.cancelAll();
			httpClient = null;
		}

	}

	/** 打开一个Get连接 */
	public HttpURLConnection openGetConnection(String urlStr)
			throws Exception {
		// Unlike openConnection2, no common headers are added here. Only GET, Accept and the
		// timeouts are set, and the caller must connect and read.
		if (!isNetworkAvailable()) {
			throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
		}

		URL url = null;
		HttpURLConnection con = null;
		url = new URL(normalizeUrl(urlStr));
		con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("GET");
		con.setRequestProperty("Accept", "*/*");
		con.setConnectTimeout(HttpClientUtil.connectTimeout);
		con.setReadTimeout(HttpClientUtil.readTimeout);

		return con;
	}

	/**
	 * Returns null for a blank url, for no network, or when any step fails.
	 * BitmapFactory.decodeStream also yields null when the bytes are not a decodable image.
	 */
	public Bitmap downloadBitmap(String url) {
		// 确认网络是否好使的
		if (url == null || url.trim().length() <= 0) {
			return null;
		}

		if (!isNetworkAvailable()) {
			return null;
		}

		InputStream is = null;
		HttpURLConnection conn = null;
		Bitmap bm = null;
		url = normalizeUrl(url);

		try {
			conn = HttpClientUtil.openConnection2(url.toString(), true);
			is = conn.getInputStream();
			bm = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed before the connection is disconnected, and each step runs only
			// if it was reached.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return bm;
	}

	/**
	 * Download errors are printed and give null; only an IOException from closing the stream in
	 * finally escapes through the throws clause.
	 */
	public Drawable downloadDrawable(String url) throws Exception {
		// 确认网络是否好使的
		if (url == null || url.trim().length() <= 0) {
			return null;
		}
		if (!isNetworkAvailable()) {
			return null;
		}

		InputStream is = null;
		HttpURLConnection conn = null;
		Drawable dw = null;
		url = normalizeUrl(url);

		try {
			conn = HttpClientUtil.openConnection2(url.toString(), true);
			is = conn.getInputStream();
			dw = Drawable.createFromStream(is, "src");
			Logger.getInstance().debugLog("下载图片 使用input  时间 == "+System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return dw;
	}

	/**
	 * The url with the server setting applied (UrlConfig.withServer): a backend host goes to the
	 * server that the setting names.
	 */
	public static final String normalizeUrl(String url) {

		return UrlConfig.withServer(url);
	}

	/**
	 * 根据Url下载二进制 文件
	 *
	 */
	public boolean downloadFile(String filepath, String url) throws Exception {
		// 确认网络是否好使的
		if (url == null || url.trim().length() <= 0 || filepath == null
				|| filepath.endsWith("/")
				|| DataCache.instance.isInvalidPath(filepath)) {
			// Rejects a blank url, a null path, a path ending in "/" (a directory, not a file) and
			// any path DataCache reports as invalid.
			return false;
		}

		if (!isNetworkAvailable()) {
			return false;
		}

		InputStream is = null;

		try {
			url = normalizeUrl(url);
			HttpURLConnection conn = HttpClientUtil.openConnection2(url.toString(), true);
			is = conn.getInputStream();

			// The existence check comes after the request has been opened, so an existing file
			// still costs a request but its body is not read; true is returned either way.
			if (new File(filepath).exists()) {
				return true;
			}

			// The body is buffered fully in memory in chunks of up to 1024 bytes, for example 2500
			// bytes arrive as reads of 1024, 1024 and 452, before one write through DataCache.
			byte b[] = new byte[1024];
			int j = 0;
			ByteArrayOutputStream bit = new ByteArrayOutputStream();
			while ((j = is.read(b)) != -1) {
				bit.write(b, 0, j);
			}
			bit.close();
			byte[] buff = bit.toByteArray();
			DataCache.instance.writeData(filepath, buff, false);
		} catch (Exception e) {
			// Any failure, including a network error or a write error, is reported as false rather
			// than thrown.
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		return true;
	}

	// 本方法对外公开，请不要删掉。 需要返回string类型的get请求 返回为string类型
	public String sendGetForString(String url) throws Exception {
		// Returns null for a blank url but throws when offline. The catches below map
		// MalformedURLException to request_no_url_info and other IOExceptions to net_error; the
		// MalformedURLException catch must stay first because it is a subclass of IOException.
		Logger.getInstance().debugLog("***********************sendGet(return String) url:" + url);
		if (url == null || url.trim().length() <= 0) {
			return null;
		}
		if (!isNetworkAvailable()) {
			throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
		}
		String result = null;
		url = normalizeUrl(url);
		// API level 20 or lower reads through HttpURLConnection here; newer levels go through
		// ApiClient.
		if (Build.VERSION.SDK_INT <= 20) {
			HttpURLConnection conn = null;
			InputStream is = null;
			// 返回String类型的Get请求
			try {
				conn = HttpClientUtil.openConnection2(url.toString(), true);
				Logger.getInstance().debugLog("send get string == " + conn.getResponseCode());
				is = conn.getInputStream();

				// Lines are joined with "\n" and no trailing newline is added. Reading continues
				// to the end of the stream. An empty body leaves
				// result null.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String line;
				StringBuffer sb = new StringBuffer();
				boolean firstLine = true;

				while ((line = in.readLine()) != null) {
					if (!firstLine) {
						sb.append("\n");
					}
					firstLine = false;
					sb.append(line);
				}

				if (sb.length() > 0) {
					result = sb.toString();
				}
				in.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			} finally {
				if (is != null)
					is.close();
			}
		} else {
			initClient(url);
			result = httpClient.getString(url);
		}

		// A null result, which is an empty body on the legacy path, skips verifyResult and is
		// returned as null; a non-empty result that ErrorChecker rejects throws instead.
		if (result != null) {
			verifyResult(url, result);
		}
		return result;

	}

	/**
	 * Never throws: every failure, including no network, gives false.
	 */
	public boolean sendGetToFile(String url, String filepath) {
		Logger.getInstance().debugLog("*******************sendGet(download) url:" + url + ",path:"
				+ filepath);
		if (url == null || url.trim().length() <= 0) {
			return false;
		}
		if (!isNetworkAvailable()) {
			return false;
		}
		url = normalizeUrl(url);
		if (Build.VERSION.SDK_INT <= 20) {
			HttpURLConnection conn = null;
			OutputStream os = null;
			InputStream is = null;
			try {
				conn = HttpClientUtil.openConnection2(url.toString(), true);

				Logger.getInstance().debugLog("send get bool == " + conn.getResponseCode());
				is = conn.getInputStream();

				// The parent directories are created first and an existing file is deleted, so the
				// download always replaces the old content rather than appending.
				DataCache.instance.createFileDir(filepath);
				File file = new File(filepath);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();

				os = new FileOutputStream(file);

				byte b[] = new byte[1024];
				int j = 0;
				while ((j = is.read(b)) != -1) {
					os.write(b, 0, j);
				}
				os.flush();

				// Returning inside try still runs the finally block, which closes both streams
				// before the method exits.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (os != null)
						os.close();
					if (is != null)
						is.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				// This path goes through sendGetForBytes, so a body that ErrorChecker rejects
				// makes it throw and this method returns false; the legacy path above writes the
				// body without that check.
				byte[] bytes = sendGetForBytes(url);
				if (bytes == null) {
					return false;
				}
				DataCache.instance.writeData(filepath, bytes, false);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public byte[] sendGetForBytes(String url) throws Exception {
		Logger.getInstance().debugLog("sendGet return byte[] url:" + url);
		InputStream is = null;

		if (url == null || url.trim().length() <= 0) {
			return null;
		}
		if (!isNetworkAvailable()) {
			// Offline and legacy IOExceptions throw NetworkException here, not the generic
			// Exception with net_error that the string methods use.
			throw new NetworkException();
		}
		url = normalizeUrl(url);
		byte[] result = null;

		if (Build.VERSION.SDK_INT <= 20) {
			HttpURLConnection conn = null;
			try {
				conn = HttpClientUtil.openConnection2(url.toString(), true);
				Logger.getInstance().debugLog("send getOfByte == " + conn.getResponseCode());
				is = conn.getInputStream();
				ByteArrayOutputStream bit = new ByteArrayOutputStream();

				byte b[] = new byte[4096];
				int j = 0;
				while ((j = is.read(b)) != -1) {
					bit.write(b, 0, j);
				}
				result = bit.toByteArray();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
			} catch (IOException e) {
				e.printStackTrace();
				throw new NetworkException();
			} finally {
				if (is != null)
					is.close();
			}
		} else {
			initClient(url);
			result = httpClient.getBytes(url);
		}

		if (result != null) {
			// The bytes are decoded with the platform default charset only for the ErrorChecker
			// check; the returned array is unchanged.
			verifyResult(url, new String(result));
		}

		return result;
	}

	/** 使用Get方式请求数据 */
	public String sendGetCancelable(String url) throws Exception {
		Logger.getInstance().debugLog("***********************sendGetOfCancelable url:" + url);

		if (url == null || url.trim().length() <= 0) {
			return null;
		}
		if (!isNetworkAvailable()) {
			throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
		}
		url = normalizeUrl(url);

		String result = null;

		InputStream is = null;
		if (Build.VERSION.SDK_INT <= 20) {
			try {
				HttpURLConnection conn = HttpClientUtil.openConnection2(url.toString(), true);
				// Published before any reading so that disconnectAll, called meanwhile, can
				// disconnect this connection.
				currentConnection = conn;

				Logger.getInstance().debugLog("send sendGetOfCancelable == " + conn.getResponseCode());
				is = conn.getInputStream();

				BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				StringBuffer sb = new StringBuffer();

				while ((line = in.readLine()) != null) {
					sb.append(line);
					// A newline is appended only when more input is ready, and the loop ends at
					// the first line after which ready() is false. The result therefore never ends
					// in "\n" and holds only what had arrived by then.
					if (!in.ready()) {
						break;
					}
					sb.append("\n");
				}

				if (sb.length() > 0) {
					result = sb.toString();
				}
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			} finally {
				if (is != null)
					is.close();

				// Cleared whether the request succeeded or failed, so a later disconnectAll does
				// not touch a finished connection.
				currentConnection = null;
			}
		} else {
			initClient(url);
			// The local copy keeps the instance that was checked, even if disconnectAll clears the
			// field meanwhile. The result on this method is returned without verifyResult on
			// either path.
			ApiClient client = httpClient;
			if (client == null) {
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			}
			result = client.getString(url);
		}
		return result;
	}

	public String sendPostForString(String url, byte[] buff) throws Exception {
		Logger.getInstance().debugLog("**************** sendPost(return String):" + url);
		if (url == null || url.trim().length() <= 0) {
			return null;
		}
		if (!isNetworkAvailable()) {
			throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
		}
		// The body is checked after connectivity, so an empty body while offline throws instead of
		// returning null.
		if (buff == null || buff.length <= 0) {
			return null;
		}
		String result = null;
		url = normalizeUrl(url);
		if (Build.VERSION.SDK_INT <= 20) {
			HttpURLConnection conn = null;

			OutputStream os = null;
			InputStream is = null;
			try {
				conn = HttpClientUtil.openConnection2(url.toString(), true);
				// doOutput and the POST method must be set before getOutputStream, which connects
				// and sends the headers.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// The header carries the body length in bytes, for example a 12-byte body gives
				// "12".
				conn.setRequestProperty("Content-length", "" + buff.length);
				os = conn.getOutputStream();
				os.write(buff);
				os.flush();

				Logger.getInstance().debugLog("send post string == " + conn.getResponseCode());
				is = conn.getInputStream();

				BufferedReader in = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String line;
				StringBuffer sb = new StringBuffer();
				boolean firstLine = true;
				while ((line = in.readLine()) != null) {
					if (!firstLine) {
						sb.append("\n");
					}
					firstLine = false;
					sb.append(line);
				}

				if (sb.length() > 0) {
					result = sb.toString();
				}
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			} finally {
				if (is != null)
					is.close();

				if (os != null) {
					os.close();
				}
			}
		} else {
			initClient(url);
			result = httpClient.postString(url, buff);
		}

		if (result != null) {
			verifyResult(url, result);
		}

		return result;
	}

	public byte[] sendPostForBytes(String url, byte[] buff) throws Exception {
		Logger.kLog("sendPostOfByte   (return bytes) url:" + url);

		// 确认请求URL是否有效
		if (url == null || url.trim().length() <= 0) {
			return null;
		}
		// Only a null body is rejected; an empty array is sent as a POST with no body, which
		// postUrl relies on. This check runs before connectivity, so a null body returns null even
		// offline.
		if (buff == null) {
			return null;
		}
		if (!isNetworkAvailable()) {
			throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
		}

		url = normalizeUrl(url);
		byte[] result = null;

		if (Build.VERSION.SDK_INT <= 20) {
			HttpURLConnection conn = null;
			OutputStream os = null;
			InputStream is = null;

			try {
				conn = HttpClientUtil.openConnection2(url.toString(), true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				conn.setRequestProperty("Content-length", "" + buff.length);
				os = conn.getOutputStream();
				os.write(buff);
				os.flush();

				Logger.kLog("sendPostOfByte code=="
						+ conn.getResponseCode());

				is = conn.getInputStream();
				ByteArrayOutputStream bit = new ByteArrayOutputStream();
				byte b[] = new byte[4096];
				int j = 0;
				while ((j = is.read(b)) != -1) {
					bit.write(b, 0, j);
				}
				result = bit.toByteArray();

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				Logger.kLog("sendPostOfByte e1:" + e1.getMessage());
				throw new Exception(HeroApplication.getInstance().getResources().getString(
						R.string.request_no_url_info));
			} catch (IOException e2) {
				e2.printStackTrace();
				Logger.kLog("sendPostOfByte e2:" + e2.getMessage());
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			} finally {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			}
		} else {
			initClient(url);
			result = httpClient.postBytes(url, buff);
		}

		if (result != null) {
			// As in sendGetForBytes, the bytes are decoded with the default charset only to run
			// the ErrorChecker check.
			verifyResult(url, new String(result));
		}
		return result;
	}

	/** 使用Post的方式请求数据，整个过程可取消 */
	public String sendPostCancelable(String url, byte[] buff) throws Exception {
		Logger.getInstance().debugLog("****************sendPostOfCancelable:" + url);
		// 确认请求URL是否有效
		if (url == null || url.trim().length() <= 0) {
			return null;
		}

		if (!isNetworkAvailable()) {
			throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
		}
		// 确认Post发送的数据是否有效
		if (buff == null || buff.length <= 0) {
			return null;
		}
		url = normalizeUrl(url);
		String result = null;

		if (Build.VERSION.SDK_INT <= 20) {
			OutputStream os = null;
			InputStream is = null;

			try {
				// Stored in the shared field at once so disconnectAll can break the request while
				// the body is being sent or read.
				currentConnection = HttpClientUtil.openConnection2(url.toString(), true);
				currentConnection.setDoOutput(true);
				currentConnection.setRequestMethod("POST");
				currentConnection.setRequestProperty("Content-length", "" + buff.length);
				os = currentConnection.getOutputStream();
				os.write(buff);
				os.flush();
				is = currentConnection.getInputStream();

				BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				StringBuffer sb = new StringBuffer();

				while ((line = in.readLine()) != null) {
					sb.append(line);
					if (!in.ready()) {
						break;
					}
					sb.append("\n");
				}

				if (sb.length() > 0) {
					result = sb.toString();
				}
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.request_no_url_info));
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
			} finally {
				if (is != null)
					is.close();

				if (os != null)
					os.close();

				currentConnection = null;
			}
		} else {
			initClient(url);
			// Neither path runs verifyResult, so error responses come back as plain strings.
			result = httpClient.postString(url, buff);
		}

		return result;
	}

	// 分享请求
	public String sendShareRequest(String url, byte[] buff) throws Exception {
		Logger.getInstance().debugLog("********** shareWeibo url:" + url);
		if (url == null || url.trim().length() <= 0) {
			return null;
		}

		if (!isNetworkAvailable()) {
			// Besides throwing, this request also shows a warning toast when offline.
			MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			throw new Exception(HeroApplication.getInstance().getResources().getString(R.string.net_error));
		}

		String result = null;
		url = normalizeUrl(url);
		if (Build.VERSION.SDK_INT <= 20) {
			OutputStream os = null;
			InputStream is = null;

			try {
				currentConnection = openConnection2(url.toString(), true);
				if (currentConnection == null) {
					throw new Exception("STOP_EXCEPTION");
				}

				// With a null body no Content-length is set and nothing is written; the request
				// goes out as openConnection2 left it.
				if (buff != null) {
					currentConnection
							.setRequestProperty("Content-length", "" + buff.length);
					os = currentConnection.getOutputStream();
					os.write(buff);
					os.flush();
				}

				is = currentConnection.getInputStream();

				BufferedReader breader = null;
				breader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				StringBuffer sb = new StringBuffer();
				while ((line = breader.readLine()) != null) {
					sb.append(line);
					if (!breader.ready()) {
						break;
					}
					sb.append("\n");
				}

				if (sb.length() > 0) {
					result = sb.toString();
				}
				breader.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Only a malformed url is rewrapped, keeping its original message; other
				// IOExceptions propagate unchanged, unlike the other send methods, which map them
				// to net_error.
				throw new Exception(e.getMessage());
			} finally {
				if (is != null)
					is.close();

				if (os != null) {
					os.close();
				}

				currentConnection = null;
			}
		} else {
			initClient(url);
			result = httpClient.postString(url, buff);
		}

		if (result != null) {
			verifyResult(url, result);
		}
		return result;
	}

	/**
	 * 统一关闭连接，既能关闭常规流程，也可以关闭异步的请求
	 */
	public void close2() {
		// close2, abort, cancel and close all end in disconnectAll, so any of them aborts both the
		// legacy connection and the ApiClient requests.
		disconnectAll();
	}

	// The names below are the ones the request classes call; each is one of the requests above.

	public String get(String url) throws Exception {
		return sendGetForString(url);
	}

	public String sendGet(String url) throws Exception {
		return sendGetForString(url);
	}

	public byte[] getBytes(String url) throws Exception {
		return sendGetForBytes(url);
	}

	public Bitmap getBitmap(String url) {
		return downloadBitmap(url);
	}

	/**
	 * The arguments are swapped to match downloadFile's (filepath, url) order.
	 */
	public boolean download(String url, String filepath) throws Exception {
		return downloadFile(filepath, url);
	}

	public String post(String url, byte[] buff) throws Exception {
		return sendPostForString(url, buff);
	}

	public String sendPost(String url, byte[] buff) throws Exception {
		return sendPostForString(url, buff);
	}

	public String postData(String url, byte[] buff) throws Exception {
		return sendPostForString(url, buff);
	}

	public String upload(String url, byte[] data) throws Exception {
		return sendPostForString(url, data);
	}

	public String uploadForString(String url, byte[] data) throws Exception {
		return sendPostForString(url, data);
	}

	public byte[] postForBytes(String url, byte[] buff) throws Exception {
		return sendPostForBytes(url, buff);
	}

	/** POST of a request that travels entirely in the url, with an empty body. */
	public String postUrl(String url) throws Exception {
		byte[] result = sendPostForBytes(url, new byte[0]);
		// The reply bytes are decoded as UTF-8 here, whereas the ErrorChecker check inside
		// sendPostForBytes used the default charset.
		return result == null ? null : new String(result, "UTF-8");
	}

	public void abort() {
		disconnectAll();
	}

	public void cancel() {
		disconnectAll();
	}

	public void close() {
		disconnectAll();
	}

	public static String formatUrl(String url) {
		return normalizeUrl(url);
	}

	/**
	 * Alias of installSslSocketFactory; call it before opening HTTPS connections that should use
	 * that factory.
	 */
	public static void initSsl() {
		installSslSocketFactory();
	}
}
