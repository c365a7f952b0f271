/*
 * Fetches chorus listings and details over HTTP GET and turns the replies into model objects. A
 * lazily created singleton holds one client for its lifetime. Each public method checks
 * connectivity first, throws NetworkException when offline, and then appends query parameters to
 * an endpoint URL. Most replies are XML read by a dedicated SAX handler through Xml.parse, with
 * any failure turned into DataException. The user list for a record is JSON read by
 * parseChorusList, and failures there give null instead.
 */
package app.api;

import android.util.Xml;

import java.util.ArrayList;

import exception.DataException;
import exception.NetworkException;

import chorus.ChorusItem;
import chorus.ChorusInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import app.chorus.parser.ChorusDetailHandler;
import app.chorus.parser.ChorusHomeHandler;
import app.chorus.parser.FriendChorusHandler;
import app.chorus.parser.FriendPartChorusHandler;
import app.chorus.parser.UserChorusHandler;

public class ChorusService {
	private HttpClientUtil client = null;
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static ChorusService instance = null;

	private ChorusService() {
		// Built up front and kept; no method in this class resets it to null.
		client = new HttpClientUtil();
	}

	public static ChorusService getInstance() {
		if (instance == null) {
			instance = new ChorusService();
		}
		return instance;
	}

	/**
	 * 解析作品特有用户数据
	 * 
	 * @param data
	 * @return
	 */
	private ArrayList<ChorusInfo> parseChorusList(String data) {
		// Returns null for blank input, an "o" status of "1", an "a" count of zero or less, or
		// JSON that fails before the list is created.
		if (data != null && data.trim().length() > 0) {
			ArrayList<ChorusInfo> chorusList = null;
			try {
				JSONObject jsonSlice = new JSONObject(data);
				if (!jsonSlice.isNull("o")) {
					if (jsonSlice.getString("o").equals("1")) { // 请求失败
						return null;
					}
				}
				if (!jsonSlice.isNull("a")) {
					// A non-numeric "a" throws NumberFormatException, which this catch does not
					// handle; it reaches getChorusUserList, where it becomes a null result.
					int num = Integer.parseInt(jsonSlice.getString("a"));
					if (num <= 0) {
						return null;
					}
				}
				// Created before "b" is read, so a missing "b" or a bad element yields an empty or
				// partial list rather than null.
				chorusList = new ArrayList<ChorusInfo>();
				JSONArray jsonArray = jsonSlice.getJSONArray("b");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jInfo = jsonArray.getJSONObject(i);
					ChorusInfo item = new ChorusInfo();
					// Each field is set only when its key is present and non-null, so absent keys
					// leave the ChorusInfo defaults in place.
					if (!jInfo.isNull("b1")) {
						item.setUserId(jInfo.getString("b1"));
					}
					if (!jInfo.isNull("b2")) {
						item.setUserName(jInfo.getString("b2"));
					}
					if (!jInfo.isNull("b3")) {
						item.setAvatarUrl(jInfo.getString("b3"));
					}
					if (!jInfo.isNull("b4")) {
						item.setPartInfo(jInfo.getString("b4"));
					}
					chorusList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return chorusList;
		}
		return null;
	}

	/**
	 * 获取声音详情
	 * 
	 * @param recordId
	 * @param curUserId
	 * @param page
	 * @param pageSize
	 * 
	 * @return [0] 声音详情, [1] 用户列表
	 * @throws NetworkException
	 * @throws DataException
	 */
	public Object[] getChorusDetail(String recordId, String curUserId,
			int page, int pageSize) throws NetworkException, DataException {

		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		// Slot 0 holds the handler's detail object and slot 1 its user list; callers must cast
		// both.
		Object[] result = new Object[2];
		String urlStr = UrlConfig.getUrlForPath(ApiEndpoint.CHORUS_DETAIL)
				+ "?record_id=" + recordId + "&cur_user_id=" + curUserId
				+ "&page=" + page + "&page_size=" + pageSize;
		ChorusDetailHandler xmlParser;
		try {
			// An exception from sending or parsing is printed and rethrown as DataException, so
			// callers never receive a half-filled array.
			String data = client.sendGetForString(urlStr);
			xmlParser = new ChorusDetailHandler();
			Xml.parse(data, xmlParser);
			result[0] = xmlParser.getDetail();
			result[1] = xmlParser.getUserList();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
		return result;
	}

	/**
	 * 获取用户声音
	 * 
	 * @param userId
	 * @param page
	 * @param pageSize
	 * 
	 * @return
	 * @throws NetworkException
	 * @throws DataException
	 */
	public ArrayList<ChorusInfo> getUserChorus(String userId, int page,
			int pageSize) throws NetworkException, DataException {

		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		// Built with UrlConfig.getUrl, whereas getChorusDetail and getFriendPartChorus use
		// getUrlForPath.
		String urlStr = UrlConfig.getUrl(ApiEndpoint.USER_CHOURS)
				+ "?user_id=" + userId + "&page=" + page + "&page_size="
				+ pageSize;
		if (client == null) {
			client = new HttpClientUtil();
		}

		ArrayList<ChorusInfo> result;
		UserChorusHandler xmlParser;
		try {
			String data = client.sendGetForString(urlStr);
			xmlParser = new UserChorusHandler();
			Xml.parse(data, xmlParser);
			// Returns whatever list the handler collected; any failure discards the original
			// exception and throws DataException.
			result = xmlParser.getList();
		} catch (Exception e) {
			throw new DataException();
		}
		return result;
	}

	/**
	 * 获取用户声音（特定用户）
	 * 
	 * @param userId
	 * @param page
	 * @param pageSize
	 * 
	 * @return
	 * @throws NetworkException
	 * @throws DataException
	 */
	public ArrayList<ChorusInfo> getFriendPartChorus(String userId, int page,
			int pageSize) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		String urlStr = UrlConfig
				.getUrlForPath(ApiEndpoint.FRIEND_PART_CHOURS)
				+ "?user_id="
				+ userId
				+ "&page="
				+ page
				+ "&page_size="
				+ pageSize;
		if (client == null) {
			client = new HttpClientUtil();
		}
		ArrayList<ChorusInfo> result;
		FriendPartChorusHandler xmlParser;
		try {
			String data = client.sendGetForString(urlStr);
			xmlParser = new FriendPartChorusHandler();
			Xml.parse(data, xmlParser);
			result = xmlParser.getList();
		} catch (Exception e) {
			throw new DataException();
		}
		return result;
	}

	/**
	 * 获取关注声音
	 * 
	 * @param userId
	 * @param page
	 * @param pageSize
	 * 
	 * @return
	 * @throws NetworkException
	 * @throws DataException
	 */
	public ArrayList<ChorusItem> getFriendChorus(String userId, int page,
			int pageSize) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		String urlStr = UrlConfig.getUrl(ApiEndpoint.FRIEND_CHOURS)
				+ "?user_id=" + userId + "&page=" + page + "&page_size="
				+ pageSize;
		if (client == null) {
			client = new HttpClientUtil();
		}
		ArrayList<ChorusItem> result;
		FriendChorusHandler xmlParser;
		try {
			String data = client.sendGetForString(urlStr);
			xmlParser = new FriendChorusHandler();
			Xml.parse(data, xmlParser);
			result = xmlParser.getList();
		} catch (Exception e) {
			throw new DataException();
		}
		return result;
	}

	/**
	 * 声音列表
	 * 
	 * @param page
	 * @param pageSize
	 * 
	 * @return
	 * @throws NetworkException
	 * @throws DataException
	 */
	public ArrayList<ChorusItem> getChorusHomePage(int page, int pageSize)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		ChorusHomeHandler xmlParser;
		// Also uses UrlConfig.getUrl; only the paging parameters are sent, with no user id.
		String urlStr = UrlConfig.getUrl(ApiEndpoint.CHORUS_HOME_PAGE)
				+ "?page=" + page + "&page_size=" + pageSize;
		ArrayList<ChorusItem> result;
		try {
			String data = client.sendGetForString(urlStr);
			xmlParser = new ChorusHomeHandler();
			Xml.parse(data, xmlParser);
			result = xmlParser.getList();
		} catch (Exception e) {
			throw new DataException();
		}
		return result;
	}

	/**
	 * 获取作品特有用户列表
	 * 
	 * @param recordId
	 * @throws NetworkException
	 * @throws DataException
	 */
	public ArrayList<ChorusInfo> getChorusUserList(String recordId)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		// Stays null if the request or parsing throws, because failures here are printed and
		// swallowed rather than turned into DataException.
		ArrayList<ChorusInfo> users = null;
		String urlStr = UrlConfig.getUrlForPath(ApiEndpoint.GET_CHOURS_USER_LIST)
				+ "?record_id=" + recordId;
		try {
			String data = client.sendGetForString(urlStr);
			users = parseChorusList(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return users;
	}
}
