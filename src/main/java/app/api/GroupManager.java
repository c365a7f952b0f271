/*
 * Manages the user's contact groups in two places: a delimited string in preferences and a server
 * reached over HTTP. loadLocalGroups and saveLocalGroups read and write the same
 * "KURO_OK_GROUP_INFO" string. In it, records are joined by "herok#", and each record's id and
 * name are joined by "herok@". The network methods share a lazily created singleton client, check
 * connectivity first and read the current user id from the session. fetchGroups and updateGroups
 * parse JSON replies whose "o" field is "1" on failure.
 */
package app.api;

import app.util.DeviceInfo;
import app.util.Prefs;

import app.chorus.download.UserSession;

import com.welrafen.kcrypt.KCryptor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import exception.DataException;
import exception.NetworkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.network.ApiEndpoint;

import app.group.GroupInfo;

public class GroupManager {
	private final String successCode = "0";
	private final String failCode = "1";
	private HttpClientUtil client = null;
	private static GroupManager instance = null;

	private GroupManager() {
		client = new HttpClientUtil();
	}

	public static GroupManager getInstance() {
		if (instance == null) {
			instance = new GroupManager();
		}
		return instance;
	}

	/**
	 * True only when the reply is JSON with a non-null "o" that is not "1", so {"o":"0"} and
	 * {"o":"2"} both give true. Blank text or a missing "o" gives false, and malformed JSON throws
	 * JSONException to the caller.
	 */
	private boolean parseResultCode(String data) throws JSONException {
		if (data != null && data.trim().length() != 0) {
			JSONObject jsonSlice = new JSONObject(data);
			if (!jsonSlice.isNull("o")) {
				String o = jsonSlice.getString("o");
				if (o.equals("1")) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 获取用户本地分组
	 * 
	 * @return
	 */
	public ArrayList<GroupInfo> loadLocalGroups() {
		// An empty or missing preference gives null, not an empty list.
		String data = Prefs.getString(
				"KURO_OK_GROUP_INFO", "");
		ArrayList<GroupInfo> localGroups = null;
		if (data != null && data.trim().length() > 0) {
			localGroups = new ArrayList<GroupInfo>();
			// split drops trailing empty strings. A record is kept only when it contains exactly
			// one "herok@"; a name that contains that separator gives three parts, and the record
			// is skipped.
			String[] group = data.split("herok#");
			for (int i = 0; i < group.length; i++) {
				String gInfo = group[i];
				String[] ginfo2 = gInfo.split("herok@");
				if (ginfo2 != null && ginfo2.length == 2) {
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.setId(ginfo2[0]);
					groupInfo.setName(ginfo2[1]);
					localGroups.add(groupInfo);
				}
			}
		}
		return localGroups;
	}

	/**
	 * Returns null for blank input or an "o" of "1"; a missing "a" gives an empty list.
	 */
	private ArrayList<GroupInfo> parseGroupList(String data)
			throws JSONException {
		if (data != null && data.trim().length() != 0) {
			JSONObject jsonSlice = new JSONObject(data);
			if (!jsonSlice.isNull("o")) {
				String o = jsonSlice.getString("o");
				if (o.equals("1")) {
					return null;
				}
			}
			ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();
			if (!jsonSlice.isNull("a")) {
				// The "a" value is read as text and then parsed again as a JSON array.
				JSONArray jsonArray = new JSONArray(jsonSlice.getString("a"));
				for (int i = 0; i < jsonArray.length(); i++) {
					GroupInfo gInfo = new GroupInfo();
					JSONObject jInfo = jsonArray.getJSONObject(i);
					// A missing "a1" or "a2" leaves that field unset; fetchGroups later drops the
					// groups whose names are blank.
					if (!jInfo.isNull("a1")) {
						gInfo.setId(jInfo.getString("a1"));
					}
					if (!jInfo.isNull("a2")) {
						gInfo.setName(jInfo.getString("a2"));
					}
					groupList.add(gInfo);
				}
			}
			return groupList;
		}
		return null;
	}

	/**
	 * 存储分组
	 * 
	 * @param groupList
	 */
	public void saveLocalGroups(ArrayList<GroupInfo> groupList) {
		// Null or empty input clears the stored string.
		if (groupList == null || groupList.size() <= 0) {
			Prefs.putString("KURO_OK_GROUP_INFO",
					"");
		} else {
			// Walks backwards so that a removal does not shift indices still to be visited.
			// Blank-named groups are removed from the caller's own list.
			for (int i = groupList.size() - 1; i >= 0; i--) {
				if (groupList.get(i).getName() == null
						|| groupList.get(i).getName().trim().length() <= 0) {
					groupList.remove(i);
				}
			}
			if (groupList.size() > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < groupList.size(); i++) {
					// Each record is written as id, "herok@", name, "herok#"; for (1,"A") and
					// (2,"B") the buffer becomes "1herok@Aherok#2herok@Bherok#".
					buffer.append(groupList.get(i).getId() + "");
					buffer.append("herok@");
					buffer.append(groupList.get(i).getName());
					buffer.append("herok#");
				}
				String result = buffer.toString();
				// Cutting the last 6 characters drops the final "herok#", leaving
				// "1herok@Aherok#2herok@B", which loadLocalGroups splits back into two groups.
				Prefs.putString(
						"KURO_OK_GROUP_INFO",
						result.substring(0, result.length() - 6));
			} else {
				Prefs.putString(
						"KURO_OK_GROUP_INFO",
						"");
			}
		}
	}

	/**
	 * 获取用户服务端分组
	 * 
	 * @return
	 * @throws NetworkException
	 */
	public ArrayList<GroupInfo> fetchGroups() throws NetworkException,
			DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}
		String userId = UserSession.getInstance().getUserId();
		String urlStr = UrlConfig.getUrlForPath(ApiEndpoint.GET_USER_GROUP)
				+ "?user_id=" + userId + "&platform="
				+ DeviceInfo.getPlatformCode() + "&channel_id="
				+ DeviceInfo.getChannelId();
		// A failed status returns null from parseGroupList. Any thrown failure, including a
		// JSONException from parsing, is rethrown as DataException.
		try {
			String data = client.sendGetForString(urlStr);
			ArrayList<GroupInfo> list = parseGroupList(data);
			if (list != null && list.size() > 0) {
				for (int i = list.size() - 1; i >= 0; i--) {
					// A group without "a2" has a null name and is skipped.
					if (list.get(i).getName() == null
							|| list.get(i).getName().trim().length() <= 0) {
						list.remove(i);
					}
				}
			}
			return list;
		} catch (Exception e) {
			throw new DataException();
		}
	}

	/**
	 * 设置组内用户
	 * 
	 * @param userIds
	 * @param groupName
	 * @return
	 * @throws NetworkException
	 */
	public boolean addGroupUser(ArrayList<String> userIds, String groupName)
			throws NetworkException, Exception {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}
		boolean result = false;
		String userId = UserSession.getInstance().getUserId();
		// Checked only after the connectivity test, so an offline call still throws even when the
		// arguments are null.
		if (userIds == null || groupName == null || userId == null) {
			return false;
		}
		StringBuffer b = new StringBuffer();
		// Ids are joined with "|" and the trailing bar is removed: ["7","9"] becomes "7|9" and is
		// sent URL-encoded as "7%7C9". An empty list sends an empty value.
		for (String id : userIds) {
			b.append(id);
			b.append("|");
		}
		String ids = "";
		if (b.length() != 0) {
			ids = b.substring(0, b.length() - 1);
		}
		String urlStr = UrlConfig
				.getUrlForPath(ApiEndpoint.ADD_GROUP_USER)
				+ "?user_id="
				+ userId
				+ "&attention_user_id="
				+ groupName
				+ "&group_name=" + URLEncoder.encode(ids, "utf-8");
		String data = client.sendGetForString(urlStr);
		// Success means the body is exactly "0"; any other text, including JSON, gives false.
		if (data.equals("0")) {
			result = true;
		}
		return result;
	}

	/**
	 * 设置备注名称
	 * 
	 * @param attUserId
	 * @param remarkName
	 * @throws NetworkException
	 * @throws Exception
	 */
	public String setAttentionRemark(String attUserId, String remarkName)
			throws Exception {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}
		String userId = UserSession.getInstance().getUserId();
		String data = null;
		String path = UrlConfig
				.getUrlForPath(ApiEndpoint.KURO_ADDATTENTIONREMARKNAME);
		// The form-style body is encrypted and sent as the POST payload.
		String body = "userId=" + userId + "&attUserId=" + attUserId
				+ "&name=" + remarkName;
		try {
			String result = client.sendPostForString(path,
					KCryptor.encrypt(body.getBytes()));
			// A null result means success. Otherwise the result is the server's "m" text, or this
			// default message when the reply is blank, lacks "o", or has a blank "m".
			String errMsg = "设置备注名失败";
			if (result != null && result.trim().length() > 0) {
				JSONObject jsonSlice = new JSONObject(result);
				if (!jsonSlice.isNull("o")) {
					String resultCode = jsonSlice.getString("o");
					// "o" is compared as an integer, so "00" counts as success and a non-numeric
					// code throws.
					int rc = Integer.parseInt(resultCode);
					if (rc == 0) {
						errMsg = null;
					} else {
						String msg = jsonSlice.getString("m");
						if (msg != null && msg.trim().length() > 0) {
							errMsg = msg;
						}
					}
				}
			}
			data = errMsg;
		} catch (Exception e) {
			// Every failure, including a missing "m" on a non-zero code, is replaced by a bare
			// Exception without the original cause.
			throw new Exception();
		}
		return data;
	}

	/**
	 * 同步用户分组
	 * 
	 * @param groups
	 * @throws NetworkException
	 * @throws Exception
	 */
	public boolean updateGroups(ArrayList<GroupInfo> groups)
			throws NetworkException, Exception {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}
		boolean result = false;
		String userId = UserSession.getInstance().getUserId();
		if (groups == null || userId == null) {
			return false;
		}
		Iterator<GroupInfo> it = groups.iterator();
		StringBuffer content = new StringBuffer();
		// Each group becomes id|name|flag with the name URL-encoded, and groups are joined by
		// commas: (5,"My Friends",1) and (6,"B",0) give "5|My+Friends|1,6|B|0".
		while (it.hasNext()) {
			GroupInfo info = it.next();
			content.append(info.getId() + "|");
			content.append(URLEncoder.encode(info.getName(), "utf-8") + "|");
			content.append(info.getUpdateFlag());
			if (it.hasNext()) {
				content.append(",");
			}
		}
		String syncTime = content.toString();
		String urlStr = UrlConfig
				.getUrlForPath(ApiEndpoint.UPDATE_GROUPS)
				+ "?user_id="
				+ userId
				+ "&is_update=" + syncTime;
		String data = client.sendGetForString(urlStr);
		// True when the reply's "o" is present and not "1"; a malformed reply throws
		// JSONException.
		result = parseResultCode(data);
		return result;
	}

	/**
	 * 清除本地分组数据
	 */
	public void clearLocalGroups() {
		// Storing an empty string makes loadLocalGroups return null afterwards.
		Prefs.putString("KURO_OK_GROUP_INFO",
				"");
	}

}
