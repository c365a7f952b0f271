/*
 * Sends requests to several account endpoints and turns their JSON replies into strings or lists.
 * Each request method first checks connectivity and throws NetworkException when offline.
 * Otherwise it builds the client lazily, sends either an encrypted POST or a plain GET, and sets
 * the client back to null in its finally block, so the next call starts with a fresh one. Failures
 * inside a request are logged and give null instead of an exception. The parse methods take the
 * reply text afterwards and read its "o" status and "m" message fields.
 */
package app.api;

import app.util.Logger;

import com.welrafen.kcrypt.KCryptor;

import java.util.ArrayList;

import exception.NetworkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

/**
 * 账户服务
 */
public class AccountService {

	/**
	 * Created on demand by each request method and set back to null in that method's finally
	 * block, so it does not outlive a single call.
	 */
	private HttpClientUtil client = null;

	/**
	 * 发送验证码
	 * 
	 * @param mobile
	 * @throws NetworkException
	 */
	public String sendVerifyCode(String mobile) throws NetworkException {
		// Connectivity is checked before any client exists, so an offline call throws
		// NetworkException and leaves client untouched.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		String data = null;
		try {
			Logger.kLog("获取手机验证码：" + mobile);
			// The mobile number is encrypted and sent as the raw POST body; getBytes() uses the
			// platform default charset.
			byte[] params = KCryptor.encrypt(mobile.getBytes());
			String url = UrlConfig.getUrlForPath(ApiEndpoint.SEND_VERIFY_CODE);
			// A null reply falls through to the final return, which also gives null; on the early
			// return the finally block still clears client.
			data = client.sendPostForString(url, params);
			if (data != null) {
				return data;
			}
		} catch (Exception e) {
			// Any exception from encryption, URL lookup or sending is logged and swallowed, so
			// callers see null rather than an error.
			Logger.kLog("获取手机验证码失败：" + e);
		} finally {
			client = null;
		}
		return data;

	}

	/**
	 * 获取国家列表
	 * 
	 * @throws NetworkException
	 */
	public String getCountryList() throws NetworkException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		String data = null;
		try {
			String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_COUNTRY_LIST);
			// The country list is a GET with no parameters, unlike the encrypted POSTs in the
			// other request methods.
			data = client.sendGetForString(url);
			if (data != null) {
				return data;
			}
		} catch (Exception e) {
			Logger.kLog("获取国家列表失败：" + e);
		} finally {
			client = null;
		}
		return data;
	}

	/**
	 * 解析国家请求的数据
	 * 
	 * @param data
	 * @return 国家省份的集合
	 */
	public ArrayList<String> parseNameList(String data) {
		// Null or blank input returns null; any other input returns a list, which may be empty.
		if (data != null && data.trim().length() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			try {
				JSONObject jsonSlice = new JSONObject(data);
				// A missing or null "o" returns null, while any other status than "0" returns the
				// empty list.
				if (jsonSlice.isNull("o")) {
					return null;
				}
				String o = jsonSlice.getString("o");
				if (o.equals("0")) {
					String content;
					// Flattens groups into one list: each group's name with "&&&" appended comes
					// first, then its content strings. For
					// {"o":"0","list":[{"name":"A","content":["x","y"]}]} the result is
					// ["A&&&","x","y"].
					JSONArray jArray0 = jsonSlice.getJSONArray("list");
					for (int i = 0; i < jArray0.length(); i++) {
						JSONObject jsonObject0 = (JSONObject) jArray0.opt(i);
						content = jsonObject0.getString("name");
						content += "&&&";
						list.add(content);
						JSONArray jArray = jsonObject0.getJSONArray("content");
						for (int j = 0; j < jArray.length(); j++) {
							content = jArray.getString(j);
							list.add(content);
						}
					}
				}
			} catch (JSONException e) {
			}
			// A JSONException part way through is swallowed, so the entries added up to that point
			// are returned.
			return list;
		}
		return null;
	}

	/**
	 * 绑定手机号码
	 * 
	 * @param mobile
	 * @return
	 * @throws NetworkException
	 */
	public String bindPhoneNumber(String mobile) throws NetworkException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		String data = null;
		try {
			// Encrypted the same way as the verification request; the reply text is returned
			// unchanged for the parse methods to read.
			byte[] params = KCryptor.encrypt(mobile.getBytes());
			String url = UrlConfig
					.getUrlForPath(ApiEndpoint.BINDING_PHONE_NUMBER);
			data = client.sendPostForString(url, params);
			if (data != null) {
				return data;
			}
		} catch (Exception e) {
			Logger.kLog("绑定手机号码失败：" + e);
		} finally {
			client = null;
		}
		return data;
	}

	/**
	 * 解析返回消息
	 * 
	 * @param data
	 * @return
	 */
	public String parseResultMessage(String data) {
		// Returns null both on success and on unusable input: a reply whose "o" is "0" gives null,
		// and any other reply gives its "m" text if present. {"o":"1","m":"busy"} gives "busy";
		// {"m":"busy"} with no "o" also gives "busy"; malformed JSON gives null.
		String message = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject jsonSlice = new JSONObject(data);
				if (!jsonSlice.isNull("o") && jsonSlice.getString("o")
						.equals("0")) {
					return null;
				} else if (!jsonSlice.isNull("m")) {
					message = jsonSlice.getString("m");
				}
			} catch (JSONException e) {
			}

		}
		return message;
	}

	/**
	 * 修改密码
	 * 
	 * @param mobile
	 * @return
	 * @throws NetworkException
	 */
	public String modifyPassword(String mobile) throws NetworkException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		String data = null;
		try {
			byte[] params = KCryptor.encrypt(mobile.getBytes());
			String url = UrlConfig
					.getUrlForPath(ApiEndpoint.MODIFY_PASSWORD);
			data = client.sendPostForString(url, params);
			if (data != null) {
				return data;
			}
		} catch (Exception e) {
			Logger.kLog("修改密码失败：" + e);
		} finally {
			client = null;
		}
		return data;
	}
	

	/**
	 * 解析返回消息
	 * 
	 * @param data
	 * @return
	 */
	public String parseStatusMessage(String data) {
		// Same rules as parseResultMessage: null when "o" is "0" or the input is blank or
		// malformed, otherwise the "m" text, or null when "m" is absent.
		String message = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject jsonSlice = new JSONObject(data);
				if (!jsonSlice.isNull("o") && jsonSlice.getString("o")
						.equals("0")) {

					return null;
				} else if (!jsonSlice.isNull("m")) {
					message = jsonSlice.getString("m");
				}
			} catch (JSONException e) {
			}

		}
		return message;
	}

	/**
	 * 解析返回消息
	 * 
	 * @param data
	 * @return
	 */
	public String parseNoticeMessage(String data) {
		// Same logic as parseResultMessage, so a success status gives null.
		String message = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject jsonSlice = new JSONObject(data);
				if (!jsonSlice.isNull("o") && jsonSlice.getString("o")
						.equals("0")) {

					return null;
				} else if (!jsonSlice.isNull("m")) {
					message = jsonSlice.getString("m");
				}
			} catch (JSONException e) {
			}

		}
		return message;
	}

	/**
	 * 解析返回消息
	 * 
	 * @param data
	 * @return
	 */
	public String parseResponseMessage(String data) {
		// Same logic as parseResultMessage; only a non-success reply carrying "m" gives text.
		String message = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject jsonSlice = new JSONObject(data);
				if (!jsonSlice.isNull("o") && jsonSlice.getString("o")
						.equals("0")) {

					return null;
				} else if (!jsonSlice.isNull("m")) {
					message = jsonSlice.getString("m");
				}
			} catch (JSONException e) {
			}

		}
		return message;
	}

	/**
	 * 取消绑定
	 * 
	 * @param mobile
	 * @return
	 * @throws NetworkException
	 */
	public String cancelBinding(String mobile) throws NetworkException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		String data = null;
		try {
			// The reply text is returned as is; callers pass it to one of the parse methods to
			// tell success from failure.
			byte[] params = KCryptor.encrypt(mobile.getBytes());
			String url = UrlConfig.getUrlForPath(ApiEndpoint.CANCLE_BINDING);
			data = client.sendPostForString(url, params);
			if (data != null) {
				return data;
			}
		} catch (Exception e) {
			Logger.kLog("取消绑定失败：" + e);
		} finally {
			client = null;
		}
		return data;
	}
}
