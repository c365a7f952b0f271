/*
 * Talks to the chat server over HTTP and keeps the client's view of chats in memory. Request
 * methods build a URL or body, send it through a lazily created HttpClientUtil, decrypt the reply
 * when needed and turn its short JSON keys into model objects. startPushMsg may first fetch the
 * full message list, then holds one streaming connection open and cuts length-prefixed frames out
 * of a shared byte buffer into ChatMsgStore. stopPush, stopPushInBackground, resetConnection and
 * reconnect end that stream through the shared connection, pushThreadId and pendingBytes fields. A
 * singleton also keeps a newest-first conversation list per signed-in user, with unread counts and
 * weakly held listeners.
 */
package app.api;

import app.chat.ChatMsgStore;
import app.chat.model.ChatBgList;
import model.ChatMessage;
import app.chat.model.ChatMessage2;
import app.chat.model.ChatResult;
import model.PrivacyConfig;
import app.chorus.download.UserSession;
import app.config.MsgPushService;
import exception.DataException;
import exception.NetworkException;
import app.gift2.ChatBgItem;
import app.hero.model.FanUser;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Holder;
import app.util.Logger;
import app.util.NetworkUtils;
import listener.ChatEventListener;
import listener.ChatShareListener;
import model.UserRelInfo;
import familyroom.RoomConstants;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.welrafen.kcrypt.KCryptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods can be called on any instance, but the conversation list and the push stream
 * lifecycle (stop, resume, reconnect) are meant to be used through the instance returned by
 * getInstance.
 */
public class ChatManager {
	/**
	 * Each request method recreates the client when this is null, so no call depends on the
	 * constructor having run first.
	 */
	private HttpClientUtil client = null;
	/**
	 * The open push stream, set by startPushMsg. A non-null value makes a new startPushMsg call
	 * return at once. stopPush and resetConnection disconnect it and set it to null;
	 * startPushMsg's finally block clears it only while it still holds the same connection.
	 */
	private volatile HttpURLConnection connection = null;

	/**
	 * Id of the thread that last called startPushMsg; zero means stopped. After its initial full
	 * fetch, a call whose id no longer matches returns without opening the stream.
	 */
	private volatile long pushThreadId = 0;
	/**
	 * Set to false when a full-list reply carries status "0".
	 */
	private boolean initialLoad = true;

	/**
	 * Time in milliseconds of the last completed full fetch. Zero forces the next startPushMsg to
	 * fetch the whole list again; otherwise it refetches only after 20 minutes.
	 */
	private long lastFetchTime = 0;
	/**
	 * Stream bytes read but not yet consumed as complete frames. Every access synchronizes on the
	 * list itself, because stop calls clear it from other threads.
	 */
	private ArrayList<Byte> pendingBytes = new ArrayList<Byte>();
	private String lastMsgId = "";
	public ChatManager(){
		client = new HttpClientUtil();
	}

	/**
	 * get map string.
     */
	private String getMapString(Map<Object, Object> map, String key) {
		// A missing key or a null value gives "" rather than null, so callers such as the type 9
		// branch of sendChatMsg can call equals on the result directly.
		Object val = map.get(key);
		if (val != null) {
			return val.toString();
		} else {
			return "";
		}
	}

	//资源回收
	private void resetConnection() {
		// Unlike stopPush, this leaves pushThreadId alone but zeroes lastFetchTime, so the next
		// startPushMsg fetches the full list again. pendingBytes is cleared only when a connection
		// was open.
		lastFetchTime = 0;
		if (this.connection != null) {
			this.connection.disconnect();
			this.connection = null;
			synchronized (this.pendingBytes) {
				this.pendingBytes.clear();
			}
		}
	}

	//解析聊天窗口背景图餐
	private ChatBgList parseChatBgList(String input) {
		// Null or blank input gives null. A parse error still returns the object with whatever
		// fields were filled before it: "h" is the title, and each entry of array "a" gives an
		// item from "a2" (image URL) and "a3" (name).
		if ((input != null) && (input.trim().length() > 0)) {
			ChatBgList result = new ChatBgList();
			try {
				JSONObject json1 = new JSONObject(input);
				if (!json1.isNull("h")) {
					result.title = json1.optString("h");
				}
				if (!json1.isNull("a")) {
					JSONArray jsa1 = json1.getJSONArray("a");
					ArrayList<ChatBgItem> items = new ArrayList<ChatBgItem>();
					for (int i = 0; i < jsa1.length(); i++) {
						JSONObject json2 = jsa1.getJSONObject(i);
						ChatBgItem item = new ChatBgItem();
						if (!json2.isNull("a2")) {
							item.imageUrl = json2.optString("a2");
						}
						if (!json2.isNull("a3")) {
							item.name = json2.optString("a3");
						}
						items.add(item);
					}
					result.items = items;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			return result;
		} else {
			return null;
		}
	}

	//解析通个对话ID
	private String parseGroupChatId(String input) {
		String result = null;
		if ((input != null) && (input.trim().length() > 0)) {
			try {
				JSONObject json = new JSONObject(input);
				if (!json.isNull("o")) {
					String value = json.optString("o");
					// A status of "0" makes the result the string "0" itself, not an id. Any other
					// status, or none, falls through to the "m" text. For example
					// {"o":"1","m":"x"} gives "x", and {"o":"0","m":"x"} gives "0".
					if ("0".equals(value)) {
						result = value;
						return result;
					}
				}
				if (!json.isNull("m")) {
					result = json.optString("m");
				}
			} catch (JSONException e) {
			}
		}
		return result;
	}

	//在resbody中得到所有的消息
	private ArrayList<ChatMessage> parseChatMsgList(String input) {
		// Null or blank input, a status "o" other than "0", or a JSON error all give null. A
		// missing "o" is accepted. A non-numeric message_type or type throws
		// NumberFormatException, which is not caught here.
		if ((input != null) && (input.trim().length() > 0)) {
			try {
				JSONObject json = new JSONObject(input);
				if (!json.isNull("o")) {
					if ("0".equals(json.getString("o"))) {
						this.initialLoad = false;
					} else {
						return null;
					}
				}
				// The signed-in user's id, used below to drop the user's own messages. If it is
				// null, every item is dropped and the list comes back empty.
				String curId = UserSession.getInstance().getUserId();
				ArrayList<ChatMessage> results = new ArrayList<ChatMessage>();
				if (!json.isNull("chartList")) {
					JSONArray jsa1 = json.getJSONArray("chartList");
					for (int i = 0; i < jsa1.length(); i++) {
						JSONObject json2 = jsa1.getJSONObject(i);
						ChatMessage item = new ChatMessage();
						if (!json2.isNull("user_id")) {
							item.setUserId(json2.getString("user_id"));
						}
						if (!json2.isNull("head_url")) {
							item.setHeadUrl(json2.getString("head_url"));
						}
						if (!json2.isNull("nick_name")) {
							item.setNickName(json2.getString("nick_name"));
						}
						if (!json2.isNull("message_type")) {
							item.setMessageType(Integer.parseInt(json2
									.getString("message_type")));
						}
						if (!json2.isNull("type")) {
							item.setType(Integer.parseInt(json2.getString("type")));
						}
						if (!json2.isNull("content")) {
							item.setContent(json2.getString("content"));
							// 将chatState置为1
							if (item.getType() == 3) {
								HashMap<Object, Object> mapAu = item.getExtra();
								mapAu.put("chatState", "1");
								item.setExtra(mapAu);
							}
						}
						if (!json2.isNull("create_time")) {
							item.setCreateTime(json2.getString("create_time"));
						}

						if (!json2.isNull("id")) {
							item.setId(json2.getString("id"));
						}
						if (!json2.isNull("gift_name")) {
							item.setGiftName(json2.getString("gift_name"));
						}

						if (!json2.isNull("rec_user_id")) {
							item.recUserId = json2.getString("rec_user_id");
						}
						
						// A message is kept only when it has content and a user id and was not
						// sent by the current user.
						if (item.getContent() != null && curId != null && item.getUserId() != null) {
							if (!item.getUserId().equals(curId)) {
								results.add(item);
							}
						}
					}
				}
				return results;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// if chatmsg error
	private void onChatMsgError(String userId, String finalLastId) {
		// Zeroes lastFetchTime so a later start fetches the full list again, then stops the stream
		// and clears pushThreadId and the buffer.
		Logger.kLog("********chatMsg parserChatMsgErrorDeal");
		lastFetchTime = 0;
		stopPush();
	}
	
	/**
	 * Same message fields as parseChatMsgList under the stream's short keys b1 to b12 (b8 and b11
	 * are not read). Unlike that method, it keeps the user's own messages.
	 */
	private ArrayList<ChatMessage> parsePushMsgList(String input) {
		ArrayList<ChatMessage> results = null;
		if (input != null && input.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(input);
				if (!json.isNull("o")) {
					// json.get returns the raw value, so only the string "1" counts as failure; a
					// numeric 1 does not match equals and parsing goes on.
					if ("1".equals(json.get("o"))) {
						// 出错
						return null;
					}
				}
				results = new ArrayList<ChatMessage>();
				if (!json.isNull("b")) {
					JSONArray jsa1 = json.getJSONArray("b");
					for (int i = 0; i < jsa1.length(); i++) {
						JSONObject json2 = jsa1.getJSONObject(i);
						ChatMessage item = new ChatMessage();
						if (!json2.isNull("b1")) {
							item.setUserId(json2.getString("b1"));
						}
						if (!json2.isNull("b2")) {
							item.setHeadUrl(json2.getString("b2"));
						}
						if (!json2.isNull("b3")) {
							item.setNickName(json2.getString("b3"));
						}
						if (!json2.isNull("b4")) {
							item.setMessageType(Integer.parseInt(json2
									.getString("b4")));
						}
						if (!json2.isNull("b5")) {
							item.setType(Integer.parseInt(json2.getString("b5")));
						}
						if (!json2.isNull("b6")) {
							item.setContent(json2.getString("b6"));
							// 将chatState置为1
							if (item.getType() == 3) {
								HashMap<Object, Object> mapAu = item.getExtra();
								mapAu.put("chatState", "1");
								item.setExtra(mapAu);
							}
						}
						if (!json2.isNull("b7")) {
							item.setCreateTime(json2.getString("b7"));
						}

						if (!json2.isNull("b9")) {
							item.setId(json2.getString("b9"));
						}
						if (!json2.isNull("b10")) {
							item.setGiftName(json2.getString("b10"));
						}
						
						if (!json2.isNull("b12")) {
							item.recUserId = json2.getString("b12");
						}
						// Items without "b6" content are skipped.
						if (item.getContent() != null) {
							results.add(item);
						}
					}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// After a JSON error, this returns the list holding the items parsed before the bad
			// one, which may be empty.
			return results;
		}
		return null;
	}

	//解析结果
	private ChatResult parseResult(String input) {
		// Null or blank input gives null. A non-numeric "o" throws JSONException from getInt; that
		// is caught, and the result comes back with the fields set up to that point.
		if ((input != null) && (input.trim().length() > 0)) {
			ChatResult result = new ChatResult();
			try {
				JSONObject json = new JSONObject(input);
				if (!json.isNull("o")) {
					// "o" is the status code; callers such as shareSong treat 0 as success.
					result.setCode(json.getInt("o"));
				}
				if (!json.isNull("id")) {
					result.setId(json.optString("id"));
				}
				if (!json.isNull("m")) {
					result.setMessage(json.optString("m"));
				}
				if (!json.isNull("b")) {
					result.setValueB(json.optInt("b"));
				}
				if (!json.isNull("c")) {
					result.setValueC(json.optInt("c"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		} else {
			return null;
		}
	}

	//parse push set
	private PrivacyConfig parseUserPushSet(String res) {
		// Stays null unless "a" holds at least nine pipe-separated numbers, in which case "b" and
		// "c" are also read. A non-numeric field throws NumberFormatException, which
		// getUserPushSet catches.
		PrivacyConfig result = null;
		if ((res != null) && (res.trim().length() > 0)) {
			try {
				JSONObject json = new JSONObject(res);
				// Only the string "1" matches; a numeric status does not.
				if (!json.isNull("o") && "1".equals(json.get("o"))) { // 失败
					return null;
				}
				if (!json.isNull("a")) {
					String val = json.getString("a");
					if ((val != null) && (val.trim().length() > 0)) {
						// A value without "|" is ignored, leaving the result null.
						if (val.contains("|")) {
							String[] values = val.split("\\|");
							if ((values != null) && (values.length >= 9)) {
								// Starts from the settings stored on the device, so fields the
								// reply does not carry keep their stored values. For example
								// "1|0|1|1|1|1|0|1|1" sets items 0 to 8, and items 9 and 10 keep
								// their loaded values.
								result = AppUtils.loadNotificationSettings();
								result.setItem0(Integer.parseInt(values[0]));
								result.setItem1(Integer.parseInt(values[1]));
								result.setItem2(Integer.parseInt(values[2]));
								result.setItem3(Integer.parseInt(values[3]));
								result.setItem4(Integer.parseInt(values[4]));
								result.setItem5(Integer.parseInt(values[5]));
								result.setItem6(Integer.parseInt(values[6]));
								result.setItem7(Integer.parseInt(values[7]));
								result.setItem8(Integer.parseInt(values[8]));
								if (values.length >= 10) {
									result.setItem9(Integer.parseInt(values[9]));
								}
								if (values.length >= 11) {
									result.setItem10(Integer.parseInt(values[10]));
								}
							}
						}
					}
				}
				// "b" and "c" are applied only when "a" produced a config.
				if (result != null) {
					result.optionB = AppUtilsKt.optInt(json, "b");
				}
				if (result != null) {
					result.optionC = AppUtilsKt.optString(json, "c");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	//parser users relation
	private ChatMessage2 parseUserRelation(String res) {
		// Mapping of the reply: a "0" gives user state 2 and anything else 1; b or c "0" turns
		// push or shield off; e and g become 1 only for exactly 1; h is inverted, as marked below.
		// Only the string "1" in "o" means failure, which gives null. A JSON error returns the
		// fields set so far.
		ChatMessage2 result = null;
		if ((res != null) && (res.trim().length() > 0)) {
			try {
				JSONObject json = new JSONObject(res);
				if (!json.isNull("o") && "1".equals(json.get("o"))) { // 失败
					return null;
				}
				result = new ChatMessage2();
				if (!json.isNull("a")) {
					if (json.getString("a").equals("0")) {
						result.setUserState(2);
					} else {
						result.setUserState(1);
					}
				}
				if (!json.isNull("b")) {
					if (json.getString("b").equals("0")) {
						result.setPushEnabled(false);
					} else {
						result.setPushEnabled(true);
					}
				}
				if (!json.isNull("c")) {
					if (json.getString("c").equals("0")) {
						result.setShieldEnabled(false);
					} else {
						result.setShieldEnabled(true);
					}
				}
				if (!json.isNull("d")) {
					result.setCount(json.getInt("d"));
				}
				if (!json.isNull("e")) {
					if (json.getInt("e") == 1) {
						result.setFlagE(1);
					} else {
						result.setFlagE(0);
					}
				}
				if (!json.isNull("f")) {
					result.setFlagF(json.getInt("f"));
				}
				if (!json.isNull("g")) {
					if (json.getInt("g") == 1) {
						result.setFlagG(1);
					} else {
						result.setFlagG(0);
					}
				}
				if (!json.isNull("h")) {
					// "0" 时为 true
					if (json.getString("h").equals("0")) {
						result.setFlagH(true);
					} else {
						result.setFlagH(false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		} else {
			return null;
		}
	}

	// update private chat set
	public Holder updatePrivateChatSet(String selected) {
		// Returns null when offline, with no session value, on an empty reply or on any exception.
		// Otherwise it returns a Holder whose payload is the parsed JSON reply.
		Holder localObject = null;
		if (! HttpClientUtil.isNetworkAvailable()) {
			return localObject;
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		String userId = AppUtilsKt.currentSessionToken();
		if (AppUtilsKt.isEmptyValue(userId)) {
			return localObject;
		}
		String url = UrlConfig.getUrlForPath(ApiEndpoint.UPDATE_USER_PRIVATE_CHAT_SET);
		String body = AppUtilsKt.concatToString("user_id=",userId,"&selected=",selected);
		try {
			// The body goes out encrypted by AppUtils.encryptBytes. The reply is decrypted only
			// when KCryptor reports it as encrypted, so a plain reply is read as UTF-8 as it is.
			byte[] resBytes = this.client.sendPostForBytes(url, AppUtils.encryptBytes(body));
			if (AppUtilsKt.isEmptyValue(resBytes)) {
				return localObject;
			}
			if (KCryptor.isEncrypted(resBytes)) {
				resBytes = KCryptor.decrypt(resBytes);
			}
			localObject = Holder.obtain();
			String resString = AppUtilsKt.toUtf8String(resBytes);
			localObject.payload = AppUtilsKt.parseJsonObject(resString);
			return localObject;
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace(System.err);
		}
		return localObject;
	}

	//push chatmessage stop.
	public void stopPush() {
		// Runs on the caller's thread. Zeroing pushThreadId makes a startPushMsg still in its
		// initial fetch return before opening the stream. lastFetchTime is kept, so a restart
		// within 20 minutes skips the full fetch.
		this.pushThreadId = 0;
		if (this.connection != null) {
			this.connection.disconnect();
			this.connection = null;
			synchronized (this.pendingBytes) {
				this.pendingBytes.clear();
			}
		}
	}

	// 停止push  后台
	public void stopPushInBackground() {
		// pushThreadId is zeroed at once on the caller's thread. The disconnect and buffer
		// clearing run on a new thread, so the caller does not wait for them.
		this.pushThreadId = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				resetConnection();
			}
		}).start();
	}

	//create group chat.(family id)
	public String createGroupChat(String mineId, String userId) throws DataException, NetworkException {
		// Only a missing network throws. Failures after the request starts are printed and give
		// null. A successful status gives "0", and any other gives the "m" text (see
		// parseGroupChatId).
		String result = null;
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		try {
			final String url = UrlConfig.getUrlForPath(ApiEndpoint.CREATE_GROUP_CHAT);
			// mineId is sent as userId and the second argument as familyId.
			final String postString = "userId=" + mineId + "&familyId=" + userId;
			String res = this.client.sendPostForString(url, AppUtils.encryptBytes(postString));
			result = parseGroupChatId(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 取消屏蔽消息
	public boolean deleteShieldNote(String curuUserId, String userId) throws NetworkException, DataException {
		// curuUserId goes out as shield_user_id here, while addShieldNote sends its first argument
		// as cur_user_id.
		boolean result = false;
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		try {
			String url = UrlConfig.getUrlForPath(ApiEndpoint.DEL_SHIELD_NOTE)
					+ "?platform="
					+ DeviceInfo
					.getPlatformCode()
					+ "&channel_id="
					+ DeviceInfo.getChannelId()
					+ "&shield_user_id="
					+ curuUserId + "&user_id=" + userId;
			String res = this.client.sendGetForString(url);
			// Only a reply body of exactly "0" counts as success. Any exception during the request
			// becomes DataException.
			if (res != null && "0".equals(res)) {
				result = true;
			}
		} catch (Exception e) {
			throw new DataException();
		}
		return result;
	}

	//get chat bg list.
	public ChatBgList getChatBgList() throws DataException, NetworkException {
		// Returns null when the request fails or the reply is blank. Only a missing network
		// throws.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		ChatBgList chatBgList = null;
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_CHAT_BG_LIST);
		try {
			String res = this.client.sendGetForString(url);
			chatBgList = parseChatBgList(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatBgList;
	}

	/**
	 * 全部消息接口。
     */
	public ArrayList<ChatMessage> getChatMsgList(String userId, String lastId)
			throws Exception {
		// Unlike most request methods, network and decryption exceptions are not caught here; they
		// reach the caller.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		// A null lastId is sent as "0", the value loadChatList uses to fetch every message.
		if (lastId == null) {
			lastId = "0";
		}
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_CHATMSG)
				+ "?userId=" + userId + "&lastId=" + lastId;
		ArrayList<ChatMessage> ms = null;
		// A null reply gives null. Otherwise the bytes are decrypted by AppUtils.decryptToString
		// and parsed, and the result may still be null (see parseChatMsgList).
		byte[] resByte = this.client.sendGetForBytes(url);
		if (resByte != null) {
			String res = AppUtils.decryptToString(resByte);
			Logger.log("ChatMsgDecode"+"聊天:","res    "+res);
			ms = parseChatMsgList(res);
		}
		return ms;
	}

	/** 获取已屏蔽列表 */
	public Holder getNoSeeList(String userId, int page) {
		// Page size comes from RoomConstants.getMaxRooms(). Returns null when offline or when the
		// reply is empty.
		Holder localObject = null;
		if (! HttpClientUtil.isNetworkAvailable()) {
			return localObject;
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		String url = AppUtilsKt.concatToString(
				UrlConfig.getUrlForPath(ApiEndpoint.GET_NO_SEE_LIST),
				"?userId=",
				userId,
				"&page=",page,
				"&pageSize=", RoomConstants.getMaxRooms());
		try {
			byte[] resBytes = this.client.sendGetForBytes(url);
			if (AppUtilsKt.isEmptyValue(resBytes)) {
				return localObject;
			}
			// The Holder exists before parsing, so a later exception still returns it with index,
			// label or payload set only as far as parsing got.
			localObject = Holder.obtain();
			if (KCryptor.isEncrypted(resBytes)) {
				resBytes = KCryptor.decrypt(resBytes);
			}
			String resString = AppUtilsKt.toUtf8String(resBytes);
			JSONObject resJson = AppUtilsKt.parseJsonObject(resString);
			if (resJson.has("o")) {
				localObject.index = AppUtilsKt.optInt(resJson, "o");
			}
			localObject.label = AppUtilsKt.optString(resJson, "m");
			String prefix = AppUtilsKt.optString(resJson, "a");
			JSONArray jsonArray = AppUtilsKt.optJsonArray(resJson, "b");
			ArrayList<FanUser> items = new ArrayList<FanUser>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i += 1) {
					JSONObject itemJson = AppUtilsKt.optJsonObjectAt(jsonArray, i);
					FanUser element = new FanUser();
					element.setMemberId(AppUtilsKt.optString(itemJson, "b7"));
					element.setDisplayName(AppUtilsKt.optString(itemJson, "b2"));
					element.setSignature(AppUtilsKt.optString(itemJson, "b3"));
					// The reply's top-level "a" is put in front of each entry's "b4"; for example
					// "ab" and "12" give "ab12".
					element.setAccount(prefix + AppUtilsKt.optString(itemJson, "b4"));
					element.setLevel(AppUtilsKt.optString(itemJson, "b5"));
					element.setMemberCount(AppUtilsKt.optInt(itemJson, "b6"));
					element.roomNumber = AppUtilsKt.optString(itemJson, "b1");
					items.add(element);
				}
			}
			localObject.payload = items;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return localObject;
	}

	/** 获取隐私模式 */
	public Holder getPrivateChatConfig() {
		// Same flow as updatePrivateChatSet, with only user_id in the encrypted body. The payload
		// is the parsed JSON reply.
		Holder localObject = null;
		if (! HttpClientUtil.isNetworkAvailable()) {
			return localObject;
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		String userId = AppUtilsKt.currentSessionToken();
		if (AppUtilsKt.isEmptyValue(userId)) {
			return localObject;
		}
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_USER_PRIVATE_CHAT_CONFIG);
		String body = AppUtilsKt.concatToString("user_id=",userId);
		try {
			byte[] resBytes = this.client.sendPostForBytes(url, AppUtils.encryptBytes(body));
			if (AppUtilsKt.isEmptyValue(resBytes)) {
				return localObject;
			}
			if (KCryptor.isEncrypted(resBytes)) {
				resBytes = KCryptor.decrypt(resBytes);
			}
			localObject = Holder.obtain();
			String resString = AppUtilsKt.toUtf8String(resBytes);
			localObject.payload = AppUtilsKt.parseJsonObject(resString);
			return localObject;
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace(System.err);
		}
		return localObject;
	}

	//get push set.
	public PrivacyConfig getUserPushSet(String userId) {
		// Returns null when offline, when the request throws, or when the reply cannot be parsed
		// into a config.
		PrivacyConfig result = null;
		if (!HttpClientUtil.isNetworkAvailable()) {
			return result;
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_USER_PUSH_SET)
				+ "?platform=" + DeviceInfo.getPlatformCode()
				+ "&channel_id=" + DeviceInfo.getChannelId()
				+ "&user_id=" + userId;
		Logger.kLog("buymode--->>> getUserPushSet url:" + url);
		try {
			String res = this.client.sendGetForString(url);
			Logger.kLog("buymode--->>> getUserPushSet res:" + res);
			result = parseUserPushSet(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//get user relation.
	public ChatMessage2 getUserRelation(String curuId, String userId)
			throws DataException, NetworkException {
		// Any failure after the network check, including building the URL, becomes DataException.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		try {
			String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_USER_RELATION)
							+ "?platform="
							+ DeviceInfo.getPlatformCode()
							+ "&channel_id="
							+ DeviceInfo.getChannelId()
							+ "&cur_user_id=" + curuId + "&user_id=" + userId;
			String res = this.client.sendGetForString(url);
			return parseUserRelation(res);
		} catch (Exception e) {
			throw new DataException();
		}
	}
	/**
	 * 取消屏蔽
	 */
	public Holder changeNoState(String fId, String rId, String userId) {
		// Returns null when offline, on an empty reply or on a request failure. When the decrypted
		// text is empty, it returns a Holder with default index and label.
		Holder localObject = null;
		if (!HttpClientUtil.isNetworkAvailable()) {
			return localObject;
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		try {
			String url = UrlConfig.getUrlForPath(ApiEndpoint.CHANGE_NO_STATE);
			String body = AppUtilsKt.concatToString("userId=", userId, "&fId=", fId, "&rId=", rId, "&op=2");
			// Unlike the other POST calls here, this body is sent as plain UTF-8, not encrypted.
			// op is always 2.
			byte[] resBytes =this.client.sendPostForBytes(url, body.getBytes(StandardCharsets.UTF_8));
			if (AppUtilsKt.isEmptyValue(resBytes)) {
				// This DataException is caught below, so the method returns null rather than
				// throwing.
				throw new DataException();
			}
			if (KCryptor.isEncrypted(resBytes)) {
				resBytes = KCryptor.decrypt(resBytes);
			}
			String resString = new String(resBytes, StandardCharsets.UTF_8);
			// The Holder is obtained before the empty-text check, so that case returns an empty
			// Holder instead of null.
			localObject = Holder.obtain();
			if (AppUtilsKt.isEmptyValue(resString)) {
				throw new DataException();
			}
			JSONObject resJson = AppUtilsKt.parseJsonObject(resString);
			if (resJson.has("o")) {
				localObject.index = AppUtilsKt.optInt(resJson, "o");
			}
			localObject.label = AppUtilsKt.optString(resJson, "m");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return localObject;
	}

	//发送消息
	public ChatResult sendChatMsg(ChatMessage item, String recUserId) 
			throws NetworkException, Exception {
		// Builds an ordered argument list, packs it with AppUtils.buildSendPayload, appends extra
		// fields for some types, encrypts the whole with KCryptor and posts it. Type 3 and 4
		// messages need "url" plus min/sec or width/height in their extra map; a missing key
		// throws NullPointerException before the try block.
		ChatResult result = null;
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		// Order of the arguments: sender (or "0"), receiver (or "0"), type as text, receiver
		// again, then "1" and the type-specific fields. Types not handled below (such as 7 or 8)
		// send only the first four.
		ArrayList<Object> args = new ArrayList<Object>();
		int audioTime = 0;
		//发送人id.
		if (item.getUserId() != null) {
			args.add(item.getUserId());
		} else {
			args.add("0");
		}
		//接受人id.
		if (recUserId != null) {
			args.add(recUserId);
		} else {
			args.add("0");
		}
		//消息类型.
		args.add(String.valueOf(item.getType()));
		if (recUserId != null) {
			args.add(recUserId);
		} else {
			args.add("0");
		}
		// Types 1, 6 and 5 send the content text, type 2 sends extraText, and null becomes "".
		// Type 3 and type 4 send the cached file bytes with min/sec or width/height.
		if (item.getType() == 1 || item.getType() == 6) {
			args.add("1");
			if (item.getContent() != null) {
				args.add(item.getContent());
			} else {
				args.add("");
			}
		} else if (item.getType() == 2) {
			args.add("1");
			if (item.extraText != null) {
				args.add(item.extraText);
			} else {
				args.add("");
			}
		} else if (item.getType() == 3) {
			args.add("1");
			HashMap<Object, Object> extra = item.getExtra();
			// The cached file path comes from the extra "url" and the receiver; its bytes are read
			// decrypted through DataCache.
			String filePath = AppUtils.getChatMessageCachePath(extra.get("url")
					.toString(), recUserId);
			byte[] videoByte = DataCache.instance.readDecryptedBytes(
					filePath);
			args.add(videoByte);
			
			args.add(extra.get("min").toString());
			args.add(extra.get("sec").toString());
		} else if (item.getType() == 4) {
			args.add("1");
			HashMap<Object, Object> extra = item.getExtra();
			String filePath = AppUtils.getChatMessageCachePath(extra.get("url")
					.toString(), recUserId);
			
			byte[] imageBuffer = DataCache.instance.readDecryptedBytes(
					filePath);
			args.add(imageBuffer);
			
			args.add(extra.get("width").toString());
			args.add(extra.get("height").toString());
			if (extra.get("image_org") != null) {
				// image_org is parsed as an int and appended after the packed payload further
				// down, not added to the argument list.
				audioTime = Integer.parseInt(extra.get("image_org").toString()); // audioTime 临时变量
			}
		} else if (item.getType() == 5) {
			args.add("1");
			if (item.getContent() != null) {
				args.add(item.getContent());
			} else {
				args.add("");
			}
		} else if (item.getType() == 9) {
			args.add("1");
			HashMap<Object,Object> map = item.getExtra();
			// For type 9, only fileType "1" adds file fields; any other value sends just the "1"
			// marker.
			String style = (getMapString(map, "fileType"));
			//fileType等于1，则解析其他参数
			if (style.equals("1")) {
				String a = getMapString(map, "a");
				String b = getMapString(map,"b");
				String c = getMapString(map,"c");
				String musicPath = getMapString(map,"path");
				Logger.kLog("发送的文件路径:"+musicPath);
				DataCache pic = DataCache.instance;
				byte[] mp3Buffer = pic.readRawBytes(musicPath);
				// A missing or empty song file returns null without sending anything.
				if (mp3Buffer == null || mp3Buffer.length == 0) {
					return null;
				}
				args.add(mp3Buffer);
				//得到歌词文件路径，加入bytes作为参数传递
				byte lrcBuffer[] = null;
				// The lyrics file shares the song path with its extension replaced, e.g.
				// "/a/song.mp3" gives "/a/song.lrc". The path must contain a dot, or substring
				// throws. A missing lyrics file is sent as zero bytes.
				int mp3PathN = musicPath.lastIndexOf(".");
				String sub = musicPath.substring(0,mp3PathN);
				String lrcPath = sub+".lrc";
				Logger.kLog("发送的文件2路径:"+lrcPath);
				lrcBuffer = pic.readRawBytes(lrcPath);
				if (lrcBuffer==null) {
					lrcBuffer = new byte[0];
				}
				args.add(lrcBuffer);
				Logger.kLog("发送的文件大小:"+mp3Buffer.length+" 文件2大小:"+lrcBuffer.length);
				JSONObject json = new JSONObject();
				json.put("a",a);
				json.put("b",b);
				json.put("c",c);
				args.add(json.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		
		try {
			// Everything from here on is wrapped: any failure is thrown again as a plain Exception
			// carrying only the original message.
			byte[] realData = AppUtils.buildSendPayload(args);
			// Type 4 adds image_org (0 when absent) as four trailing bytes after the packed
			// arguments.
			if (item.getType() == 4) {
				byte[] num = ByteUtil.intToBytes(audioTime, false);
				byte[] allData = new byte[realData.length + num.length];

				System.arraycopy(realData, 0, allData, 0, realData.length);
				System.arraycopy(num, 0, allData, realData.length, num.length);
				realData = allData;
			}
			// For messageType 3 the UTF-8 text goes last, preceded by its byte length from
			// ByteUtil.lengthToBytes. For example, a 6-byte text adds the length bytes and then
			// those 6 bytes.
			if (item.getMessageType() == 3) {
				byte[] textBytes = item.getText().getBytes(StandardCharsets.UTF_8);
				byte[] textLength = ByteUtil.lengthToBytes(textBytes.length, false);

				byte[] allData = new byte[realData.length + textBytes.length + textLength.length];
				System.arraycopy(realData, 0, allData, 0, realData.length);
				System.arraycopy(textLength, 0, allData, realData.length, textLength.length);
				System.arraycopy(textBytes, 0, allData, realData.length + textLength.length, textBytes.length);
				realData = allData;
			}
			String url = UrlConfig.getUrlForPath(ApiEndpoint.SEND_MSG);
			// The whole payload is encrypted as one block. The reply string is parsed by
			// parseResult, which gives null for a blank reply.
			String res = this.client.sendPostForString(url, KCryptor.encrypt(realData));
			result = parseResult(res);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		return result;
	}

	//设置 PUSH
	public boolean setPush(String userId, PrivacyConfig config)
			throws NetworkException, DataException {
		// A null config returns false without any request. A blank or null userId is sent as "0".
		boolean result = false;
		if (config == null) {
			return result;
		}
		if ((userId == null) || (userId.trim().length() <= 0)) {
			userId = "0";
		}
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		// 拼接成a字符串 当参数
		String set = config.getItem0() + "|" + config.getItem1() + "|"
				+ config.getItem2() + "|" + config.getItem3() + "|"
				+ config.getItem4() + "|" + config.getItem5() + "|"
				+ config.getItem6() + "|" + config.getItem7() + "|"
				+ config.getItem8() + "|" + config.getItem9() + "|"
				+ config.getItem10();
		// set joins all eleven config items with "|", e.g. "1|0|1|1|1|1|0|1|1|0|0", the same
		// layout parseUserPushSet reads.
		final String url = UrlConfig.getUrlForPath(ApiEndpoint.SET_PUSH)
				+ "?platform=" + DeviceInfo.getPlatformCode()
				+ "&channel_id=" + DeviceInfo.getChannelId() + "&user_id="
				+ userId + "&set=" + set;
		Logger.kLog("buymode--->>> setPush url:" + url);
		try {
			String res = this.client.sendGetForString(url);

			Logger.kLog("buymode--->>> setPush res:" + res);
			// Only a reply of exactly "0" counts as success. A request exception becomes
			// DataException.
			if ("0".equals(res)) {
				result = true;
			}
		} catch (Exception e) {
			throw new DataException();
		}
		return result;
	}

	//add shide note.
	public boolean addShieldNote(String curuUserId, String userId) throws NetworkException, DataException {
		// Same pattern as deleteShieldNote, but the first argument goes out as cur_user_id.
		boolean result = false;
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		try {
			String url = UrlConfig.getUrlForPath(ApiEndpoint.ADD_SHIELD_NOTE)
					+ "?platform="
					+ DeviceInfo
							.getPlatformCode()
					+ "&channel_id="
					+ DeviceInfo.getChannelId()
					+ "&cur_user_id=" + curuUserId + "&user_id=" + userId;
			String res = this.client.sendGetForString(url);
			if ("0".equals(res)) {
				result = true;
			}
		} catch (Exception e) {
			throw new DataException();
		}
		return result;
	}


	/**
	 * 开始加载聊天信息
     */
	public void startPushMsg(String userId, String lastId) {
		// Blocks until the stream ends, so it runs on a worker thread. It claims pushThreadId
		// before any check, so even a call that returns early because a connection is open still
		// takes over ownership from an earlier thread.
		long threadId = Thread.currentThread().getId();
		pushThreadId = threadId;
		Logger.kLog("********chatMsg startPushMsg " + threadId);
		if (this.connection != null) {
			Logger.kLog("********chatMsg startPushMsg isConnected");
			return;
		}
		if (!HttpClientUtil.isNetworkAvailable()) {
			Logger.kLog("********chatMsg startPushMsg net error");
			return;
		}
		String loginUserId = UserSession.getInstance().getUserId();
		if (loginUserId == null || loginUserId.trim().length() <= 0) {
			Logger.kLog("********chatMsg startPushMsg loginUserId error");
			return;
		}
		Logger.kLog("********chatMsg startPushMsg go go go");
		try {
			long currTime = System.currentTimeMillis();
			// The full list is fetched when none has been fetched or when 1,200,000 ms (20
			// minutes) have passed since the last fetch.
			if (lastFetchTime == 0 ||
					(currTime - lastFetchTime) >= (20 * 60 * 1000)) {
				// 20 min fetch once.
				Logger.kLog("********chatMsg startPushMsg http start");

				//get all msg.
				lastFetchTime = 0;
				// lastFetchTime was zeroed just before this call. If getChatMsgList throws, it
				// stays zero and the next start retries the full fetch.
				ArrayList<ChatMessage> resList = null;
				resList = getChatMsgList(userId, lastId);
				lastFetchTime = System.currentTimeMillis();

				Logger.kLog("********chatMsg startPushMsg http end");
				if (resList != null) {
					Logger.kLog("********chatMsg startPushMsg http end resList " + resList.size());
					ChatMsgStore.getInstance().saveList(resList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A stop or a newer start during the fetch changes pushThreadId; this call then returns
		// before opening the stream.
		if (this.pushThreadId != threadId) {
			// kill thread because of thread id is changed.
			Logger.kLog("********chatMsg startPushMsg kill" + threadId);
			return;
		}

		InputStream is = null;
		HttpURLConnection conn = null;
		// The stream resumes after the newest message id ChatMsgStore holds for the user; "0" when
		// the store has none.
		String finalLastId = ChatMsgStore.getInstance().getLastMsgId(userId);
		if (finalLastId == null) {
			finalLastId = "0";
		}
		try {
			final String url = HttpClientUtil.normalizeUrl(UrlConfig
					.getUrlForPath(ApiEndpoint.GET_MSG)
					+ "?platform="
					+ DeviceInfo.getPlatformCode()
					+ "&channel_id="
					+ DeviceInfo.getChannelId()
					+ "&user_id="
					+ userId
					+ "&last_id="
					+ finalLastId +
					"&version=" + DeviceInfo.getVersionName());
			NetworkUtils.releaseApn();
			Logger.kLog("********chatMsg startPushMsg url " + url);
			// The connection is published in the shared field before connecting, so stopPush from
			// another thread can disconnect it.
			conn = HttpClientUtil.openConnection2(url, false);
			this.connection = conn;
			this.connection.setUseCaches(false);
			/**
			 * 正式开始。
			 */
			this.connection.setRequestProperty("accept", "*/*");
			this.connection.setRequestProperty("connection", "Keep-Alive");
			this.connection.setRequestProperty("contentType", "utf-8");
			this.connection.setRequestProperty("Accept-Charset", "utf-8");
			if (this.connection != conn) {
				// stopped by another thread
				return;
			}
			is = conn.getInputStream();

			// Runs while MsgPushService.running stays true, until the stream ends or read throws.
			while (MsgPushService.running) {
				 byte[] data = null;
				is.available();
				data = new byte[1024];
				String outString = null;
				// Reads at most 1024 bytes per pass. A return of 0 leads to a one-second sleep
				// below, and -1 ends the loop.
				int readCount = is.read(data);
				if (readCount == -1) {
					// -1 end.
					break;
				}
				synchronized (this.pendingBytes) {
					for (int i = 0; i < readCount; i++) {
						this.pendingBytes.add(Byte.valueOf(data[i]));
					}
					// All unconsumed bytes, including a partial frame left from earlier reads, are
					// copied out and decoded together. A frame split across reads is therefore
					// found once its last bytes arrive.
					data = new byte[this.pendingBytes.size()];
					for (int i = 0; i < this.pendingBytes.size(); i++) {
						data[i] = this.pendingBytes.get(i);
					}
				}
				try {
					outString = new String(data, "utf-8");
					while (outString.length() > 8) {
						String lenString = outString.substring(0, 8);
						// Each frame starts with an 8-character length header padded with "&". For
						// example "&&&&&&42" gives 42, and the frame is complete once 50
						// characters are buffered. A non-numeric header throws and leads to
						// onChatMsgError.
						int len = Integer.parseInt(lenString.replace("&", ""));
						// A zero or negative length, or a frame still incomplete, leaves the
						// buffer as it is until the next read.
						if ((outString.length() >= len + 8) && (len > 0)) {
							String msgString = URLDecoder.decode(outString.substring(8,
									len + 8));
							if (msgString != null && msgString.length() > 0) {
								// Drops header plus payload (len + 8 entries) from the front of
								// the buffer. Every complete frame already buffered is taken in
								// the same pass.
								synchronized (this.pendingBytes) {
									for (int i = len + 8; i > 0; i -= 1) {
										this.pendingBytes.remove(0);
									}
								}
								outString = outString.substring(len + 8);
								ArrayList<ChatMessage> resList = parsePushMsgList(msgString);
								ChatMsgStore.getInstance().saveList(resList);
							}
							else {
								// An empty decoded message stops the push stream through
								// onChatMsgError.
								onChatMsgError(userId, finalLastId);
								break;
							}
						} else {
							break;
						}
					}
				} catch (Exception e) {
					// A parse failure in any frame also stops the stream and clears the buffer.
					onChatMsgError(userId, finalLastId);
					e.printStackTrace();
				}
				// Sleeps 1 ms after data and 1000 ms after a zero-byte read, to pace the loop.
				if (readCount > 0) {
					Thread.sleep(1);
				} else {
					// readCount == 0.
					Thread.sleep(1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Clears the shared fields only when they still hold this connection, so a stream
			// opened after a stop or reconnect is left alone.
			if (this.connection == conn) {
				synchronized (pendingBytes) {
					pendingBytes.clear();
				}
				this.connection = null;
			}
			Logger.kLog("********chatMsg startPushMsg httpURLConnection = null  " + threadId);
		}
	}

	/**
	 * Starts a chat line from selfId to the peer; the caller fills in the peer. Needs the network,
	 * as the line is sent right after.
	 */
	public message.ChatMessage2 createChatMessage(String selfId, String peerId) throws DataException, NetworkException {
		// The network is checked before selfId, so offline wins over a blank id. peerId may be
		// null here.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (selfId == null || selfId.trim().length() == 0) {
			throw new DataException();
		}
		message.ChatMessage2 line = new message.ChatMessage2();
		line.setSenderId(selfId);
		line.setUserId(peerId);
		// The id is the sender plus the current millisecond, e.g. "u1_1234"; two lines built in
		// the same millisecond by one sender get the same id.
		line.setMsgId(selfId + "_" + System.currentTimeMillis());
		line.setTime(app.util.Clock.format(app.util.Clock.DATE_TIME, System.currentTimeMillis()));
		return line;
	}

	/** Starts a chat line from selfId to peerId, as the friend picker sends it. */
	public ChatMessage buildMessage(String selfId, String peerId) throws DataException, NetworkException {
		// Unlike createChatMessage, a null peerId is rejected with DataException.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (selfId == null || selfId.trim().length() == 0 || peerId == null) {
			throw new DataException();
		}
		ChatMessage line = new ChatMessage();
		line.setUserId(selfId);
		line.recUserId = peerId;
		line.setCreateTime(app.util.Clock.format(app.util.Clock.DATE_TIME, System.currentTimeMillis()));
		return line;
	}

	// ---- the conversation list of the chat screen (one shared manager) ----

	/** Hears that the conversation list finished loading (may come from a loader thread). */
	public interface ChatListListener {
		void onChatListLoaded();
	}

	/** Hears that rows of the list changed: a chat added, removed or updated. */
	public interface UserInfoListener {
		void onChatListChanged();
	}

	/**
	 * Created on first use by getInstance. The public constructor still allows other instances,
	 * which have their own separate list and push state.
	 */
	private static ChatManager instance = null;

	/** The chat screen, for row clicks on a user. */
	public ChatEventListener eventListener = null;

	/**
	 * Bound to the main looper; shareSong posts its result through it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Conversations by peer id, the newest first; they belong to chatOwnerId. */
	private final LinkedHashMap<String, UserRelInfo> chats = new LinkedHashMap<String, UserRelInfo>();
	/**
	 * The user whose chats the map holds. resetOwner empties the map whenever another user id
	 * arrives.
	 */
	private String chatOwnerId = null;
	/** By user and peer: the count setUnreadCount was told and the chat's newest received message id then. */
	private final HashMap<String, Object[]> readMarks = new HashMap<String, Object[]>();
	/** By user and peer: the id of the chat's newest received message. */
	private final HashMap<String, String> newestIds = new HashMap<String, String>();
	/**
	 * Set by loadChatList even when its fetch fails; cleared by clear(). Volatile so isLoaded
	 * reads current values without holding the lock.
	 */
	private volatile boolean chatsLoaded = false;
	private volatile String loadedUserId = null;
	/**
	 * Starts true so the first resume starts the stream. resume sets it to false, and stop and
	 * reconnect set it back.
	 */
	private volatile boolean pushStopped = true;
	/** 1 while the chat list screen shows, 0 after it closed. */
	private int chatListState = 0;
	/**
	 * Listeners are held weakly, so a screen that is no longer referenced elsewhere stops
	 * receiving calls; the caller must keep its own reference.
	 */
	private WeakReference<ChatListListener> chatListListener = null;
	private WeakReference<UserInfoListener> userInfoListener = null;

	/**
	 * Synchronized on the class, so concurrent first calls create only one instance.
	 */
	public static synchronized ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	/**
	 * True only when the loaded list belongs to the user signed in now. Switching users makes it
	 * false without clearing anything.
	 */
	public boolean isLoaded() {
		return chatsLoaded && loadedUserId != null && loadedUserId.equals(UserSession.getInstance().getUserId());
	}

	/**
	 * Fetches all the user's messages (network; call off the main thread), keeps them in
	 * ChatMsgStore and folds them into conversations, then tells the list listener. Messages the
	 * push stream already stored are fetched again, or their chats would be missing from the list.
	 */
	public void loadChatList(String userId) {
		// Without messages (null reply or exception), the conversation map keeps its previous
		// contents and owner.
		try {
			ChatMsgStore.getInstance().init(userId);
			ArrayList<ChatMessage> messages = getChatMsgList(userId, "0");
			if (messages != null) {
				ChatMsgStore.getInstance().saveList(messages);
				synchronized (this) {
					resetOwner(userId);
					for (ChatMessage message : messages) {
						addMessage(userId, message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		// Set even after a failed fetch, and the listener is still called, on the thread that ran
		// the load.
		loadedUserId = userId;
		chatsLoaded = true;
		ChatListListener listener = chatListListener != null ? chatListListener.get() : null;
		if (listener != null) {
			listener.onChatListLoaded();
		}
	}

	/** A copy of the user's conversations; msgType 3 keeps the family chats only. */
	public synchronized ArrayList<UserRelInfo> getChatList(String userId, int msgType) {
		// The list is new, but its rows are the same objects held in the map, so changing a row
		// changes the held conversation. A user other than the owner gets an empty list.
		ArrayList<UserRelInfo> list = new ArrayList<UserRelInfo>();
		if (userId == null || !userId.equals(chatOwnerId)) {
			return list;
		}
		for (UserRelInfo info : chats.values()) {
			// Any msgType other than 3 returns every conversation.
			if (msgType != 3 || info.getType() == 3) {
				list.add(info);
			}
		}
		return list;
	}

	/** Puts the chat with relUserId at the top of the user's list. */
	public void addChat(String userId, String relUserId, UserRelInfo info) {
		// A null userId leaves the owner unchanged, and the chat is added to the current owner's
		// map.
		if (relUserId == null || info == null) {
			return;
		}
		synchronized (this) {
			resetOwner(userId);
			chats.remove(relUserId);
			// LinkedHashMap keeps insertion order, so the map is rebuilt with this entry first to
			// put it on top.
			LinkedHashMap<String, UserRelInfo> rest = new LinkedHashMap<String, UserRelInfo>(chats);
			chats.clear();
			chats.put(relUserId, info);
			chats.putAll(rest);
		}
		notifyChanged();
	}

	public void removeChat(String userId, String relUserId) {
		synchronized (this) {
			// Only the current owner's chats can be removed. The listener is still told when
			// relUserId was not in the map.
			if (userId == null || !userId.equals(chatOwnerId)) {
				return;
			}
			chats.remove(relUserId);
		}
		notifyChanged();
	}

	/** Removes the chat and, for a family chat (type 3), the family messages kept on the device. */
	public void deleteChat(String userId, String relUserId, int type) {
		removeChat(userId, relUserId);
		// Family messages are cleared by user and type, not by relUserId.
		if (type == 3) {
			ChatMsgStore.getInstance().clearFamily(userId, type);
		}
	}

	/** Folds messages received after the list was loaded into it and tells the list screen. */
	public void addMessages(String userId, ArrayList<ChatMessage> messages) {
		synchronized (this) {
			// Messages that arrive before the list is loaded, or for another user, are dropped
			// without notifying the listener.
			if (!chatsLoaded || userId == null || !userId.equals(chatOwnerId)) {
				return;
			}
			for (ChatMessage message : messages) {
				addMessage(userId, message);
			}
		}
		notifyChanged();
	}

	public void setUnreadCount(String userId, String relUserId, int count) {
		synchronized (this) {
			// Only an existing chat of the current owner is updated; otherwise nothing is recorded
			// or notified.
			UserRelInfo info = userId != null && userId.equals(chatOwnerId) ? chats.get(relUserId) : null;
			if (info == null) {
				return;
			}
			info.setUnreadCount(count);
			// Records the count together with the newest received id at this moment. For example,
			// after being told 0 while "m5" is newest, folding "m5" again gives 0, and a new "m6"
			// gives 1.
			readMarks.put(userId + "/" + relUserId, new Object[] {count, newestIds.get(userId + "/" + relUserId)});
		}
		notifyChanged();
	}

	public void setChatListListener(ChatListListener listener) {
		// Replaces any earlier listener; null removes it.
		chatListListener = listener != null ? new WeakReference<ChatListListener>(listener) : null;
	}

	public void setUserInfoListener(UserInfoListener listener) {
		userInfoListener = listener != null ? new WeakReference<UserInfoListener>(listener) : null;
	}

	/**
	 * A plain field, not synchronized or volatile; resume also sets it to 1.
	 */
	public void setChatListState(int state) {
		chatListState = state;
	}

	public int getChatListState() {
		return chatListState;
	}

	/** Stops receiving pushed messages until resume. */
	public void stop() {
		// Setting pushStopped first lets the next resume start a new stream.
		pushStopped = true;
		stopPushInBackground();
	}

	/** Receives pushed messages again for the signed-in user, on a thread of its own. */
	public void resume() {
		// pushStopped is not reset when startPushMsg returns, so after the stream ends a later
		// resume does nothing until stop or reconnect sets it again.
		if (!pushStopped) {
			return;
		}
		// Set even when no user is signed in and the method returns below.
		chatListState = 1;
		final String userId = UserSession.getInstance().getUserId();
		if (userId == null || userId.trim().length() == 0) {
			return;
		}
		// Cleared only once a user id is known, so a resume without a user can be retried.
		pushStopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				startPushMsg(userId, ChatMsgStore.getInstance().getLastMsgId(userId));
			}
		}).start();
	}

	/** After the network came back: drops the push stream and opens it again. */
	public void reconnect() {
		// Both flags are set on the caller's thread before the worker starts, so a running
		// startPushMsg still in its fetch stops and the resume below is not skipped.
		pushStopped = true;
		this.pushThreadId = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// resetConnection runs before resume so startPushMsg finds no open connection, and
				// its zeroed lastFetchTime makes that start fetch the full list.
				resetConnection();
				resume();
			}
		}).start();
	}

	/** Forgets the loaded conversations; the next screen loads them again. */
	public synchronized void clear() {
		// readMarks, newestIds and loadedUserId are left as they are.
		chats.clear();
		chatOwnerId = null;
		chatsLoaded = false;
	}

	/**
	 * Sends the song (its title and link) to the chat with info's user. The activity, when it is a
	 * ChatShareListener, hears the outcome on the main thread.
	 */
	public void shareSong(final Activity activity, final String name, final UserRelInfo info, Object songInfo,
			final String url) {
		if (info == null) {
			return;
		}
		// The activity is held weakly so the worker thread does not keep it alive. If it is gone
		// when the result arrives, nobody is told.
		final WeakReference<Activity> ref = new WeakReference<Activity>(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				String error = null;
				try {
					ChatMessage message = new ChatMessage();
					message.setUserId(UserSession.getInstance().getUserId());
					message.setType(1);
					// Sent as a type 1 text message: the name, a space, then the link, or only the
					// link when the name is null.
					message.setContent(name != null ? name + " " + url : url);
					ChatResult result = sendChatMsg(message, info.getUserId());
					// Success means a parsed reply with code 0. A null reply, as from a blank
					// response, fails with the fallback text.
					success = result != null && result.getCode() == 0;
					if (!success && result != null) {
						error = result.getMessage();
					}
				} catch (Exception e) {
					error = e.getMessage();
				}
				final boolean ok = success;
				// A missing or blank error message is replaced with a fixed failure text.
				final String text = error != null && error.trim().length() > 0 ? error : "分享失败";
				// The outcome is delivered on the main thread; on success the error text is passed
				// as null.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Activity target = ref.get();
						if (target instanceof ChatShareListener) {
							((ChatShareListener) target).onShareResult(ok, ok ? null : text);
						}
					}
				});
			}
		}).start();
	}

	private void resetOwner(String userId) {
		// A null userId keeps the current owner and its chats.
		if (userId != null && !userId.equals(chatOwnerId)) {
			chats.clear();
			chatOwnerId = userId;
		}
	}

	// Folds one message into its conversation (the peer is the sender, or the receiver of one's own).
	private void addMessage(String userId, ChatMessage message) {
		// Must be called while holding this object's lock. userId must not be null; callers check
		// it against chatOwnerId first.
		String peer = userId.equals(message.getSenderId()) ? message.recUserId : message.getSenderId();
		if (peer == null) {
			return;
		}
		// Removing the entry first lets the rebuild below put it back at the front, keeping one
		// entry per peer.
		UserRelInfo info = chats.remove(peer);
		if (info == null) {
			info = new UserRelInfo();
			info.setUserId(peer);
		}
		info.setType(message.getChatType());
		// Name, avatar, unread count and newestIds change only for messages received from the
		// peer. A message the user sent updates just the type, last text and time.
		if (!userId.equals(message.getSenderId())) {
			info.setUserName(message.getNickName());
			info.setHeadUrl(message.getHeadPath());
			// The message newest when setUnreadCount was told sets the count it was told; those folded after it count.
			Object[] mark = readMarks.get(userId + "/" + peer);
			// For example, with a mark {0, "m5"}, folding "m5" sets 0, while "m6" raises the
			// current count by one.
			info.setUnreadCount(mark != null && message.getId().equals(mark[1]) ? (Integer) mark[0] : info.getUnreadCount() + 1);
			newestIds.put(userId + "/" + peer, message.getId());
		}
		info.setLastMessage(message.getText());
		info.setLastTime(message.getTime());
		// Same front-insertion rebuild as addChat, so the chat with the latest folded message
		// comes first.
		LinkedHashMap<String, UserRelInfo> rest = new LinkedHashMap<String, UserRelInfo>(chats);
		chats.clear();
		chats.put(peer, info);
		chats.putAll(rest);
	}

	private void notifyChanged() {
		// The listener runs on whatever thread made the change, outside the lock, and may not be
		// the main thread.
		UserInfoListener listener = userInfoListener != null ? userInfoListener.get() : null;
		if (listener != null) {
			listener.onChatListChanged();
		}
	}
}
