/*
 * Wraps the server calls for the family feature. Each public method checks connectivity, makes
 * sure the shared HttpClientUtil exists, validates its id arguments, sends one request and passes
 * the reply text to a private parser. The parser maps short JSON keys onto model objects. Requests
 * go out as query-string GETs, as key=value bodies (plain UTF-8, AppUtils.encryptBytes or
 * KCryptor.encrypt), or as positional lists packed by AppUtils.buildSendPayload, usually
 * KCryptor-encrypted; shares with images go through an upload call. Most parsers treat a non-zero
 * "o" as failure and return null or a status object instead of data. First pages of the recommend
 * and rank lists are cached in DataCache, and the newest share comment id is kept in Prefs so the
 * share feed requests can send it back.
 */
package app.api;

import android.graphics.Bitmap;

import album.AlbumItem;
import charset.AppCharsets;

import com.app.hero.ui.R;
import com.welrafen.kcrypt.KCryptor;

import exception.DataException;
import exception.NetworkException;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import app.hero.model.BlacklistPage;
import app.hero.model.BlacklistRecord;
import app.hero.model.CategoryNode;
import app.hero.model.DownloadStatus;
import app.hero.model.FamilyDetail;
import app.hero.model.FamilyMember;
import app.hero.model.FamilyMemberPage;
import app.hero.model.FanUser;
import app.hero.model.InviteInfo;
import app.hero.model.MediaResult;
import app.hero.model.PagingInfo;
import app.hero.model.PopularizeStatus;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.ApiResult;
import setting.SettingItem;
import share.FamilyShareState;
import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Holder;
import app.util.JsonUtil;
import util.Logger;
import app.util.Prefs;
import app.util.StorageUtil;
import app.util.StringUtils;

public class FamilyApi {

	/**
	 * One client instance shared by every request method in this class; the methods that send
	 * create it when the field is null, so it is built lazily if the constructor's instance is
	 * ever missing.
	 */
	private HttpClientUtil client = null;

	public FamilyApi() {
		client = new HttpClientUtil();
	}

	/**
	 * Returns null without any request when familyId is null or blank. A null reply body reaches
	 * parseMedalList and also gives null. A non-zero "o" in the reply gives null as well, so null
	 * has several causes.
	 */
	public ArrayList<CategoryNode> getMedalList(String familyId) throws NetworkException, DataException {
		// Connectivity is checked before the id, so an offline call throws NetworkException even
		// when familyId is blank.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (familyId != null && familyId.trim().length() > 0) {
			try {
				// The id is appended to the query unencoded, for example familyId "12" gives the
				// endpoint followed by ?family_id=12.
				String _url = UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_MEDAL2) + "?family_id=" + familyId;
				String _json = client.sendGetForString(_url);
				return parseMedalList(_json);
			} catch (Exception e) {
				// Anything thrown by the send or the parse is reduced to a DataException with no
				// message, so callers cannot tell a transport failure from a parse failure here.
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Reports every problem as null instead of throwing: offline, empty familyId, an empty reply
	 * or an exception. Callers must treat null as "no settings" rather than as an error with
	 * details.
	 */
	public Holder getMoreSetting(String familyId, String userId) {
		boolean available = HttpClientUtil.isNetworkAvailable();
		Holder holder = null;
		if (!available) {
			return null;
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}
		// The id check comes after the connectivity check but before any request is built, so an
		// empty familyId never reaches the server.
		if (AppUtilsKt.isEmptyValue(familyId)) {
			return null;
		}
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_MORE_SETTING);
		// Body is "userId=<id>&familyId=<id>" passed through AppUtils.encryptBytes; userId is not
		// validated, so a null becomes the text "null" in the body.
		byte[] message = AppUtils.encryptBytes("userId=" + userId + "&familyId=" + familyId);
		try {
			byte[] data = this.client.sendPostForBytes(url, message);
			if (AppUtilsKt.isEmptyValue(data)) {
				return null;
			}
			// The reply may come back plain or KCryptor-encrypted; isEncrypted decides, so both
			// forms are accepted and decoded as UTF-8 afterwards.
			if (KCryptor.isEncrypted(data)) {
				data = KCryptor.decrypt(data);
			}
			String m = new String(data, AppCharsets.utf8);
			// The holder is obtained before parsing starts, which matters for what the catch below
			// returns.
			holder = Holder.obtain();
			JSONObject json = AppUtilsKt.parseJsonObject(m);
			// index is assigned only when "o" is present, so a reply without it keeps the value
			// Holder.obtain supplied; label is read unconditionally from "m".
			if (json.has("o")) {
				holder.index = AppUtilsKt.optInt(json, "o");
			}
			holder.label = AppUtilsKt.optString(json, "m");

			// Each element of "data" becomes a SettingItem with "name" as key and "title" as
			// value. A missing array still stores an empty list in payload, never null.
			JSONArray array = AppUtilsKt.optJsonArray(json, "data");
			ArrayList<SettingItem> items = new ArrayList<>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					SettingItem item = SettingItem.obtain();
					item.key = AppUtilsKt.optString(obj, "name");
					item.value = AppUtilsKt.optString(obj, "title");
					items.add(item);
				}
			}
			holder.payload = items;
		} catch (Exception e) {
			// The exception is only printed. The method then returns null if the failure came
			// before Holder.obtain, or the partly filled holder if it came after, for example when
			// "data" holds a non-object element.
			e.printStackTrace();
		}
		return holder;
	}

	/**
	 * Posts userId, fId and op as a plain UTF-8 body, not encrypted on the way out, and reads "o"
	 * and "m" into a Holder. Unlike getMoreSetting it throws on every failure: NetworkException
	 * when offline, and DataException for an empty familyId, an empty body, a blank decoded string
	 * or any parse error.
	 */
	public Holder changeNoState(String familyId, String userId, int op) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (this.client == null) {
			this.client = new HttpClientUtil();
		}

		if (AppUtilsKt.isEmptyValue(familyId)) {
			// Thrown outside the try, so this message reaches the caller unchanged, unlike the
			// DataExceptions raised inside the try.
			throw new DataException(AppUtilsKt.concat("家族ID错误"));
		}

		try {
			String url = UrlConfig.getUrlForPath(ApiEndpoint.CHANGE_NO_STATE);
			// For userId "7", familyId "30" and op 1 the body is userId=7&fId=30&op=1; the family
			// key here is fId, not familyId as in the other form bodies.
			String message = AppUtilsKt.concat("userId=", userId, "&fId=", familyId, "&op=", op);
			Charset charset = AppCharsets.utf8;

			byte[] data = this.client.sendPostForBytes(url, message.getBytes(charset));
			if (AppUtilsKt.isEmptyValue(data)) {
				// Thrown inside the try, so the catch below replaces it with a new DataException
				// built from this one's localized message.
				throw new DataException();
			}
			if (KCryptor.isEncrypted(data)) {
				data = KCryptor.decrypt(data);
			}
			String m = new String(data, charset);
			Holder holder = Holder.obtain();
			if (AppUtilsKt.isEmptyValue(m)) {
				throw new DataException();
			}
			JSONObject json = AppUtilsKt.parseJsonObject(m);
			if (json.has("o")) {
				holder.index = AppUtilsKt.optInt(json, "o");
			}
			holder.label = AppUtilsKt.optString(json, "m");
			return holder;
		} catch (Exception e) {
			// Every failure inside the try, including the DataExceptions thrown above, is
			// rewrapped with getLocalizedMessage, so the cause's type is lost but its text is
			// kept.
			throw new DataException(e.getLocalizedMessage());
		}
	}

	/**
	 * Parses the first page that fetchRankList wrote to the cache, using the same parser as live
	 * replies; a cached body whose "o" is non-zero therefore reads as null and makes getRankList
	 * refetch.
	 */
	private ArrayList<FamilyDetail> getCachedRankList(String cacheKey) {
		return parseRankList(DataCache.INSTANCE.readDecryptedText(cacheKey));
	}

	/**
	 * The six update wrappers differ only in the code passed to updateFamilyItem: cover 6, avatar
	 * 2, name 1, notice 5, tag 3, intro 4. Codes 2 and 6 need a Bitmap and the rest a String; a
	 * wrong type fails the cast in updateFamilyItem with ClassCastException before any request.
	 */
	public PagingInfo updateFamilyCover(String familyId, Object bitmap) throws NetworkException, Exception {
		return updateFamilyItem(familyId, 6, bitmap);
	}

	public PagingInfo updateFamilyAvatar(String familyId, Object bitmap) throws NetworkException, Exception {
		return updateFamilyItem(familyId, 2, bitmap);
	}

	public PagingInfo updateFamilyName(String familyId, Object name) throws NetworkException, Exception {
		return updateFamilyItem(familyId, 1, name);
	}

	public PagingInfo updateFamilyNotice(String familyId, Object notice) throws NetworkException, Exception {
		return updateFamilyItem(familyId, 5, notice);
	}

	public PagingInfo updateFamilyTag(String familyId, Object tag) throws NetworkException, Exception {
		return updateFamilyItem(familyId, 3, tag);
	}

	public PagingInfo updateFamilyIntro(String familyId, Object intro) throws NetworkException, Exception {
		return updateFamilyItem(familyId, 4, intro);
	}

	// code 为 2、6 时 message 为图片，其余为文本
	private PagingInfo updateFamilyItem(String familyId, int code, Object message) throws Exception {
		// This NetworkException and the ClassCastException from the casts below are raised outside
		// the try, so they reach the caller with their own types; only send and parse failures are
		// rewrapped.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		// A null or blank familyId returns null without sending. The payload is positional: family
		// id as an integer, the code, then the value.
		if (familyId != null && familyId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(code);
			// The cast picks the element's type for buildSendPayload, so updateFamilyAvatar and
			// updateFamilyCover put an image into the packed list and the other codes put text.
			if (code == 2 || code == 6) {
				list.add((Bitmap) message);
			} else {
				list.add((String) message);
			}
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.UPDATE_FAMILY_ITEM_INFO),
						AppUtils.buildSendPayload(list));
				return parseCodeResult(_json);
			} catch (Exception e) {
				// Failures are rethrown as a plain Exception carrying only the message, so callers
				// never see DataException from this path and the original stack is dropped.
				throw new Exception(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Both create wrappers delegate to createFamilyOfType and differ only in the type value, 1 or
	 * 2, placed last in the payload.
	 */
	public Object createFamilyMode1(String userId) throws NetworkException, DataException {
		return createFamilyOfType(userId, 1);
	}

	public Object createFamilyMode2(String userId) throws NetworkException, DataException {
		return createFamilyOfType(userId, 2);
	}

	/**
	 * Returns Object because parseFamilyInfoOrError yields a FamilyDetail on success or a
	 * PagingInfo holding the non-zero result code. Callers have to test with instanceof before
	 * using the result.
	 */
	private Object createFamilyOfType(String userId, int type) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0) {
			// Positional payload in this order: platform code, channel id, version name, user id,
			// type. It is packed, then KCryptor-encrypted before posting.
			ArrayList<Object> list = new ArrayList<>();
			list.add(DeviceInfo.getPlatformCode());
			list.add(DeviceInfo.getChannelId());
			list.add(DeviceInfo.getVersionName());
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(type);
			try {
				String _url = UrlConfig.getUrlForPath(ApiEndpoint.CREATE_FAMILY);
				String _json = client.sendPostForString(_url, KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseFamilyInfoOrError(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Returns the whole page holder. getFamilyUsers sends the identical request but keeps only the
	 * member list.
	 */
	public FamilyMemberPage getUserList(String familyId, String userId, int pageNumber, int pageSize)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (familyId != null && familyId.trim().length() > 0) {
			// A null userId is replaced with "0" before parsing, while an empty or blank string is
			// passed to parseIntOrZero as it is.
			if (userId == null) {
				userId = "0";
			}
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(pageNumber);
			list.add(pageSize);
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_USER_LIST),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				// parseFamilyUsersHolder returns null for a non-zero "o", so a null result can
				// mean either a blank familyId or a refusal in the reply.
				return parseFamilyUsersHolder(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Unlike the other request methods it makes no connectivity check, and it needs both ids
	 * non-blank. familyId, page and userId go into the query unencoded.
	 */
	public BlacklistPage getBackList(String userId, String familyId, int page) throws Exception {
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			String _url = UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_BACK_LIST) + "?familyId=" + familyId
					+ "&page=" + page + "&userId=" + userId;
			try {
				// The GET reply is raw bytes decrypted with AppUtils.decryptToString. A null body
				// skips decryption, and parseBlacklist(null) then returns null.
				byte[] _json = client.sendGetForBytes(_url);
				String _xml = null;
				if (_json != null) {
					_xml = AppUtils.decryptToString(_json);
				}
				return parseBlacklist(_xml);
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure is reported as NetworkException, including the load-failure
				// Exception that parseBlacklist throws for malformed JSON, so callers see a parse
				// error as a network error.
				throw new NetworkException();
			}
		}
		return null;
	}

	/**
	 * Posts "familyId=..&userId=..&type=.." as plain UTF-8. A zero "o" builds a PopularizeStatus
	 * from whichever of "a" to "g" are present. A non-zero "o" with non-blank "m" throws
	 * DataException carrying "m". A non-zero "o" without text, or a missing "o", returns null.
	 */
	public PopularizeStatus checkPopularizeStatus(String familyId, String userId, int type)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		PopularizeStatus status = null;
		// error lives outside the try so the catch can still rethrow the server's text. The
		// DataException thrown inside the try lands in that catch and is rebuilt with the same
		// message.
		String error = null;
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			String message = "familyId=" + familyId + "&userId=" + userId + "&type=" + type;
			try {
				String _json = client.sendPostForString(
						UrlConfig.getUrlForPath(ApiEndpoint.CHECK_FAMILY_POPULARIZE_STATUS),
						message.getBytes(AppCharsets.utf8));
				JSONObject json = new JSONObject(_json);
				// isNull is true for an absent key too, so a reply with no "o" skips both branches
				// and returns the still-null status.
				if (!json.isNull("o")) {
					if (JsonUtil.optInt(json, "o") != 0) {
						if (!json.isNull("m")) {
							error = JsonUtil.optText(json, "m");
						} else {
							error = null;
						}
						if (StringUtils.isNotBlank(error)) {
							throw new DataException(error);
						}
					} else {
						status = new PopularizeStatus();

						if (!json.isNull("a")) {
							status.setStatus(JsonUtil.optInt(json, "a"));
						}
						if (!json.isNull("b")) {
							status.setBeginTime(JsonUtil.optLong(json, "b"));
						}
						if (!json.isNull("c")) {
							status.setEndTime(JsonUtil.optLong(json, "c"));
						}
						if (!json.isNull("d")) {
							status.setDescription(JsonUtil.optText(json, "d"));
						}
						if (!json.isNull("e")) {
							status.setCost(JsonUtil.optInt(json, "e"));
						}
						if (!json.isNull("f")) {
							status.setTitle(JsonUtil.optText(json, "f"));
						}
						if (!json.isNull("g")) {
							status.setType(JsonUtil.optInt(json, "g"));
						}
					}
				}
				return status;
			} catch (Exception e) {
				// A JSONException from a malformed reply leaves error null and produces a
				// message-less DataException; only the deliberate throw above keeps the server's
				// text.
				if (StringUtils.isNotBlank(error)) {
					throw new DataException(error);
				}
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Closes the shared client but keeps the reference. The null checks elsewhere only create a
	 * client when the field is null, so later calls reuse this closed instance.
	 */
	public void close() {
		if (client != null) {
			client.close();
		}
	}

	/**
	 * Sends family id then user id, packed and KCryptor-encrypted. parseSimpleResult puts "o" into
	 * currentPage and "a" into nextUrl, so callers read the result code from getCurrentPage and
	 * the reply text from getNextUrl.
	 */
	public PagingInfo quitFamily(String familyId, String userId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			String _url = UrlConfig.getUrlForPath(ApiEndpoint.QUIT_FAMILY);
			try {
				byte[] _b = AppUtils.buildSendPayload(list);
				String _json = client.sendPostForString(_url, KCryptor.encrypt(_b));
				// The PagingInfo returned here carries a status code and text, not paging data;
				// the same reuse applies to every method that returns parseSimpleResult.
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Encrypts a key=value string with KCryptor instead of a packed list. The reply is read with
	 * errcode and msg keys by parseErrorResult, not with "o" and "a".
	 */
	public PagingInfo dissolveFamily(String familyId, String userId, int clear) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			String message = "familyId=" + familyId + "&userId=" + userId;
			// type is added only when clear is exactly 1: familyId=5&userId=9 becomes
			// familyId=5&userId=9&type=1, and any other value leaves the body without type.
			if (clear == 1) {
				message += "&type=" + clear;
			}
			String _url = UrlConfig.getUrlForPath(ApiEndpoint.DISSOLUTE_FAMILY);
			try {
				String _json = client.sendPostForString(_url, KCryptor.encrypt(message.getBytes()));
				return parseErrorResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Returns null for a blank name without sending. parseSearchResult returns null on a non-zero
	 * "o" and an empty list when "a" is absent.
	 */
	public ArrayList<FanUser> searchFamily(String familyName, int pageNumber, int pageSize)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (familyName != null && familyName.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			// The name is packed as a String, while ids elsewhere are converted to integers; page
			// number and size follow it.
			list.add(familyName);
			list.add(pageNumber);
			list.add(pageSize);
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.SEARCH_FAMILY),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseSearchResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Same payload shape as quitFamily, family id then user id, sent to the join endpoint; the
	 * result code is in getCurrentPage.
	 */
	public PagingInfo joinFamily(String familyId, String userId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.JOIN_FAMILY),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * All three ids must be non-blank. The payload order is family id, user id, target id, then
	 * action unchanged as an int.
	 */
	public PagingInfo handleRequest(String familyId, String userId, String target, int action)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (target != null && target.trim().length() > 0 && familyId != null && familyId.trim().length() > 0
				&& userId != null && userId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(AppUtils.parseIntOrZero(target));
			list.add(action);
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.HANDLE_FAMILY_REQUEST),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * setManager and cancelManager build the same three-id payload (family, user, member) and
	 * differ only in endpoint.
	 */
	public PagingInfo setManager(String familyId, String userId, String memberId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0
				&& memberId != null && memberId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(AppUtils.parseIntOrZero(memberId));
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.SET_FAMILY_MANAGER),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Mirror of setManager: same checks, same payload order and same parseSimpleResult mapping.
	 */
	public PagingInfo cancelManager(String familyId, String userId, String memberId)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0
				&& memberId != null && memberId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(AppUtils.parseIntOrZero(memberId));
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.CANCEL_FAMILY_MANAGER),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Returns "0" when "o" is 0, the server's "m" text on a non-zero "o", and null on a blank id,
	 * a null or unparsable reply, or a send failure, which is only printed.
	 */
	public String setFamilyMsgSetup(String userId, String familyId, int type, int show)
			throws NetworkException, DataException {
		String status = null;
		// The ids are checked before connectivity, so blank ids return null even while offline;
		// only a request that would actually be sent can throw NetworkException.
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			if (!HttpClientUtil.isNetworkAvailable()) {
				throw new NetworkException();
			}
			if (client == null) {
				client = new HttpClientUtil();
			}
			// type and show go out under the keys reciveMsg and pushMsg; the body is encrypted
			// with AppUtils.encryptBytes.
			String message = "userId=" + userId + "&familyId=" + familyId + "&reciveMsg=" + type + "&pushMsg="
					+ show;
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.FAMILY_MSG_SETUP),
						AppUtils.encryptBytes(message));
				status = parseResultMessage(_json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}
		return null;
	}

	/**
	 * Same return convention as setFamilyMsgSetup: "0" on success, the server text on failure,
	 * null on blank ids or an exception.
	 */
	public String deleteUserRequest(String userId, String familyId) throws NetworkException {
		String status = null;
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			if (!HttpClientUtil.isNetworkAvailable()) {
				throw new NetworkException();
			}
			if (client == null) {
				client = new HttpClientUtil();
			}
			String message = "userId=" + userId + "&familyId=" + familyId;
			try {
				String _json = client.sendPostForString(
						UrlConfig.getUrlForPath(ApiEndpoint.DELETE_USER_FAMILY_REQUEST),
						AppUtils.encryptBytes(message));
				status = parseResultMessage(_json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}
		return null;
	}

	/**
	 * GET with user_id, family_id and share_id in the query, unencoded. setDown takes familyId
	 * first while setupShare takes userId first, though both send the same three parameters.
	 */
	public PagingInfo setDown(String familyId, String userId, String songId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0
				&& songId != null && songId.trim().length() > 0) {
			try {
				String _url = UrlConfig.getUrlForPath(ApiEndpoint.SET_DOWN) + "?user_id=" + userId + "&family_id="
						+ familyId + "&share_id=" + songId;
				String _json = client.sendGetForString(_url);
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Parameter order is userId, familyId, songId, which differs from setDown; swapping arguments
	 * between the two would send the wrong ids without any error.
	 */
	public PagingInfo setupShare(String userId, String familyId, String songId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0
				&& songId != null && songId.trim().length() > 0) {
			try {
				String _json = client.sendGetForString(UrlConfig.getUrlForPath(ApiEndpoint.SETUP) + "?user_id="
						+ userId + "&family_id=" + familyId + "&share_id=" + songId);
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Does not validate userId; it is always converted by parseIntOrZero. The result is
	 * parseHotFamilyList's two-slot array: slot 0 the family list, slot 1 a single FamilyDetail
	 * built from the top-level fields.
	 */
	public Object[] getHotFamily(String userId, int pageNumber, int pageSize) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		// Positional payload of user id, page number and page size, packed and KCryptor-encrypted
		// like the recommend and rank requests.
		ArrayList<Object> list = new ArrayList<>();
		list.add(AppUtils.parseIntOrZero(userId));
		list.add(pageNumber);
		list.add(pageSize);
		try {
			String _url = UrlConfig.getUrlForPath(ApiEndpoint.GET_HOT_FAMILY);
			String _json = client.sendPostForString(_url, KCryptor.encrypt(AppUtils.buildSendPayload(list)));
			return parseHotFamilyList(_json);
		} catch (Exception e) {
			throw new DataException();
		}
	}

	/**
	 * Keeps only slot 0 of getHotFamily. Null when the reply was empty or had a non-zero "o", or
	 * when it lacked the "a" array.
	 */
	public ArrayList<FamilyDetail> getHotFamilyList(String userId, int pageNumber, int pageSize)
			throws NetworkException, DataException {
		Object[] tmpArray = getHotFamily(userId, pageNumber, pageSize);
		// The length check guards the unchecked cast; parseHotFamilyList always makes two slots
		// when it succeeds.
		if (tmpArray != null && tmpArray.length == 2 && tmpArray[0] != null) {
			return (ArrayList<FamilyDetail>) tmpArray[0];
		}
		return null;
	}

	/**
	 * Payload of family id, user id, platform code and version name, packed but not
	 * KCryptor-encrypted. A blank familyId returns null; userId is not checked.
	 */
	public FamilyDetail getFamilyInfo(String familyId, String userId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (familyId != null && familyId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(DeviceInfo.getPlatformCode());
			list.add(DeviceInfo.getVersionName());
			try {
				String _url = UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_INFO);
				String _json = client.sendPostForString(_url, AppUtils.buildSendPayload(list));
				return parseFamilyDetail(_json);
			} catch (Exception e) {
				// A non-zero "o" makes parseFamilyDetail throw a DataException whose message is a
				// small JSON object. Rewrapping with getLocalizedMessage passes that text on, so
				// callers can parse it for "m" and "kicked".
				throw new DataException(e.getLocalizedMessage());
			}
		}
		return null;
	}

	/**
	 * Runs two requests one after the other: family info, then a page of the share feed. An
	 * exception from the first stops the method before the feed is requested. Slot 0 holds the
	 * FamilyDetail and slot 1 the share list, and either may be null.
	 */
	public Object[] getFamilyWithShares(String familyId, String userId, int page, int pageSize, String feedTime)
			throws NetworkException, DataException {
		Object[] list = new Object[2];
		FamilyDetail detail = getFamilyInfo(familyId, userId);
		ArrayList<MediaResult> sharelist = getShareFeed(userId, familyId, page, pageSize, feedTime);
		list[0] = detail;
		list[1] = sharelist;
		return list;
	}

	/**
	 * Returns a DownloadStatus on success or a PagingInfo holding the non-zero code through
	 * parseSigninResult, so callers must check the type.
	 */
	public Object signinFamily(String familyId, String userId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.SIGNIN_FAMILY),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseSigninResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Checks ids before connectivity and follows the "0"/server text/null return convention of
	 * parseResultMessage; op goes out under the key type.
	 */
	public String updateJoinState(String userId, String familyId, int op) throws NetworkException {
		String status = null;
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			if (!HttpClientUtil.isNetworkAvailable()) {
				throw new NetworkException();
			}
			if (client == null) {
				client = new HttpClientUtil();
			}
			String info = "userId=" + userId + "&familyId=" + familyId + "&type=" + op;
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.UPDATE_FAMILY_JOIN_STATE),
						AppUtils.encryptBytes(info));
				status = parseResultMessage(_json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}
		return null;
	}

	/**
	 * Declares Exception, but the only throw is NetworkException; a failed send is printed and
	 * gives null.
	 */
	public String deleteFamilyBack(String userId, String familyId, String adminId) throws Exception {
		String status = null;
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0
				&& adminId != null && adminId.trim().length() > 0) {
			if (!HttpClientUtil.isNetworkAvailable()) {
				throw new NetworkException();
			}
			if (client == null) {
				client = new HttpClientUtil();
			}
			String info = "userId=" + userId + "&adminId=" + adminId + "&familyId=" + familyId;
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.DEL_FAMILY_BACK),
						AppUtils.encryptBytes(info));
				status = parseResultMessage(_json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}
		return null;
	}

	/**
	 * Same three-id payload as setManager, family id then user id then member id, sent to the
	 * kick-out endpoint.
	 */
	public PagingInfo kickOut(String familyId, String userId, String memberId)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0
				&& memberId != null && memberId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(AppUtils.parseIntOrZero(memberId));
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.KICKOUT_FAMILY),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Packs eight positional values: family id, cover Bitmap (may be null), name, intro, type as 1
	 * or 0, notice, snatchType, anonymous as 1 or 0. Two flag bytes are then added after the
	 * packed bytes, and the whole array is KCryptor-encrypted.
	 */
	public PagingInfo updateFamilyInfo(String familyId, Bitmap cover, String name, String intro, boolean type,
			String notice, int snatchType, boolean anonymous, int updateCover, int updateName)
			throws NetworkException, Exception {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (familyId != null && familyId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(cover);
			list.add(name);
			list.add(intro);
			// Booleans are sent as the integers 1 and 0 because the packed list carries numbers,
			// not boolean values.
			list.add(type ? 1 : 0);
			list.add(notice);
			list.add(snatchType);
			list.add(anonymous ? 1 : 0);
			try {
				byte[] _b = AppUtils.buildSendPayload(list);
				// 在负载末尾追加两个标志字节
				byte[] data2 = new byte[_b.length + 2];
				System.arraycopy(_b, 0, data2, 0, _b.length);
				// The byte casts keep only the low 8 bits, so 0 and 1 arrive intact. With a
				// 40-byte packed payload the array is 42 bytes long, updateCover at index 40 and
				// updateName at index 41.
				data2[_b.length] = (byte) updateCover;
				data2[_b.length + 1] = (byte) updateName;

				String _url = UrlConfig.getUrlForPath(ApiEndpoint.UPDATE_FAMILY_INFO);
				Logger.kLog("testUrl   " + _url);
				String _json = client.sendPostForString(_url, KCryptor.encrypt(data2));
				// parseStatusResult fills nextUrl from "a" when "o" is 0 and from "error"
				// otherwise, so the text's meaning depends on getCurrentPage.
				return parseStatusResult(_json);
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Goes through the same code-4 path as updateFamilyIntro, with the literal text "-1" as the
	 * value.
	 */
	public PagingInfo resetFamilyItem(String familyId) throws Exception {
		return updateFamilyItem(familyId, 4, "-1");
	}

	/**
	 * Needs non-blank family and user ids. The payload is family, user and share ids as integers,
	 * then the text, then the image count followed by each image. For two images the list is [fid,
	 * uid, sid, text, 2, img1, img2].
	 */
	public PagingInfo addShare(String familyId, String userId, String shareId, String content,
			ArrayList<Bitmap> bitmaps) throws Exception {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (familyId != null && familyId.trim().length() > 0 && userId != null && userId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(AppUtils.parseIntOrZero(shareId));
			// A blank content is replaced by the integer 0, so the slot after the ids is never a
			// blank string.
			if (content != null && content.trim().length() > 0) {
				list.add(content);
			} else {
				list.add(0);
			}
			// With no images a single 0 takes the count slot and nothing follows, which keeps the
			// positions of later readers of the list consistent.
			if (bitmaps != null && bitmaps.size() > 0) {
				list.add(bitmaps.size());
				for (int i = 0; i < bitmaps.size(); i++) {
					list.add(bitmaps.get(i));
				}
			} else {
				list.add(0);
			}
			try {
				// Sent through uploadForString rather than sendPostForString, and without KCryptor
				// encryption; failures are rethrown as a plain Exception with the original
				// message.
				String _json = client.uploadForString(UrlConfig.getUrlForPath(ApiEndpoint.ADD_FAMILY_SHARE),
						AppUtils.buildSendPayload(list));
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * GET with user_id, page and page_size. parseRecList returns null when "a" is missing or
	 * empty, and each AlbumItem gets the same top-level "peti" value.
	 */
	public ArrayList<AlbumItem> getRecList(String userId, int pageNumber, int pageSize)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0) {
			try {
				String _json = client.sendGetForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_REC)
						+ "?user_id=" + userId + "&page=" + pageNumber + "&page_size=" + pageSize);
				return parseRecList(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	public ArrayList<MediaResult> getShareFeed(String userId, String familyId, int pageNumber, int pageSize,
			String feedTime) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			try {
				// Sends feedTime as last_id exactly as given, plus the last family message id that
				// getShareComments saved, or "0" if nothing has been saved yet. parseShareFeed
				// also pushes "e" into FamilyShareState.
				String _json = client.sendGetForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_SHARE)
						+ "?user_id=" + userId + "&page=" + pageNumber + "&page_size=" + pageSize + "&last_id="
						+ feedTime + "&family_id=" + familyId + "&last_family_msg_id="
						+ Prefs.getString("KURO_OK_FAMILY_LAST_MSG_ID", "0"));
				return parseShareFeed(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Sends the same query values as getShareFeed in a different order to another endpoint. The
	 * reply goes to parseShareListByUser, which stores this userId in each item's wifiUrl.
	 */
	public ArrayList<MediaResult> deleteShareByUser(String userId, String familyId, int pageNumber, int pageSize,
			String feedTime) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			try {
				String _url = UrlConfig.getUrlForPath(ApiEndpoint.DEL_FAMILY_SHARE_BY_USER) + "?user_id=" + userId
						+ "&family_id=" + familyId + "&page=" + pageNumber + "&page_size=" + pageSize + "&last_id="
						+ feedTime + "&last_family_msg_id=" + Prefs.getString("KURO_OK_FAMILY_LAST_MSG_ID", "0");
				// userId is passed to the parser as well as to the query, since the parser copies
				// it into every item it builds.
				return parseShareListByUser(userId, client.sendGetForString(_url));
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Besides returning the parsed list, it updates the saved last family message id that the two
	 * feed requests read.
	 */
	public ArrayList<MediaResult> getShareComments(String userId, String familyId, int pageNumber, int pageSize,
			String feedTime) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			try {
				String _url = UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_SHARE_COMMENTINFO) + "?user_id="
						+ userId + "&family_id=" + familyId + "&page=" + pageNumber + "&page_size=" + pageSize
						+ "&last_id=" + feedTime;
				ArrayList<MediaResult> list = parseShareList(client.sendGetForString(_url));
				// Saves the first item's url, which parseShareList reads from "a18", as the last
				// family message id. An empty or null result leaves the saved value unchanged.
				if (list != null && list.size() > 0) {
					Prefs.putString("KURO_OK_FAMILY_LAST_MSG_ID", list.get(0).getUrl());
				}
				return list;
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * buyOil puts the user id before the family id, the reverse of addOil and most other payloads
	 * here.
	 */
	public PagingInfo buyOil(String familyId, String userId, int amount) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(amount);
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.BUY_OIL),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseSimpleResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Payload is family id, user id, score. parseOilResult reads the code from "o", the text from
	 * "m" and four integers from "a" to "d".
	 */
	public PagingInfo addOil(String familyId, String userId, int score)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(score);
			String _url = UrlConfig.getUrlForPath(ApiEndpoint.ADD_FAMILY_OIL);
			try {
				String _json = client.sendPostForString(_url, KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseOilResult(_json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Returns the raw reply text without parsing, or null for a blank id or a send failure, which
	 * is only printed. Connectivity is checked before the id.
	 */
	public String deleteComment(String msgId) throws NetworkException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		String ret = null;
		if (msgId != null && msgId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(msgId));
			try {
				ret = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.DEL_FAMILY_COMMENT),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Same contract as deleteComment: raw reply text or null, with both user id and message id
	 * required non-blank.
	 */
	public String deleteShare(String userId, String msgId) throws NetworkException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		String ret = null;
		if (userId != null && userId.trim().length() > 0 && msgId != null && msgId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(AppUtils.parseIntOrZero(msgId));
			try {
				ret = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.DEL_FAMILY_SHARE),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Only page 1 uses the cache: a stale entry triggers a fetch, and a fresh entry is parsed and
	 * refetched only when that gives null or an empty list. Later pages always fetch with a null
	 * cache key.
	 */
	public ArrayList<FamilyDetail> getRecommendList(String userId, int page, int pageSize)
			throws NetworkException, DataException {
		ArrayList<FamilyDetail> result;
		if (page == 1) {
			DataCache dataCache = DataCache.INSTANCE;
			StorageUtil.ResourcePaths paths = StorageUtil.resourcePaths;
			// isExpired gets the cache key and the limit 600000; the comparison itself is inside
			// DataCache.
			if (dataCache.isExpired(paths.getRecommendCacheKey(), 600_000L)) {
				result = fetchRecommendList(paths.getRecommendCacheKey(), userId, page, pageSize);
			} else {
				result = getCachedRecommendList(paths.getRecommendCacheKey());
				// A fresh cache that parses to nothing, for example a cached reply with a non-zero
				// "o", falls back to the network rather than returning an empty page.
				if (result == null || result.size() <= 0) {
					result = fetchRecommendList(paths.getRecommendCacheKey(), userId, page, pageSize);
				}
			}
		} else {
			// The null key is never written, because fetchRecommendList caches only when
			// pageNumber is 1.
			result = fetchRecommendList(null, userId, page, pageSize);
		}
		return result;
	}

	private ArrayList<FamilyDetail> fetchRecommendList(String cacheKey, String userId, int pageNumber, int pageSize)
			throws NetworkException, DataException {
		// The connectivity check is here rather than in getRecommendList, so a stale first page
		// while offline throws NetworkException instead of falling back to the cached copy.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		ArrayList<FamilyDetail> result = null;
		ArrayList<Object> list = new ArrayList<>();
		list.add(AppUtils.parseIntOrZero(userId));
		list.add(pageNumber);
		list.add(pageSize);
		String _json;
		try {
			_json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_RECOMMENT_LIST),
					KCryptor.encrypt(AppUtils.buildSendPayload(list)));
		} catch (Exception e) {
			throw new DataException();
		}
		// Parsing happens before caching, and the raw body is written even if parsing returned
		// null; the next fresh-cache read then parses to null and triggers a refetch.
		Object[] objs = parseRecommendList(_json);
		if (pageNumber == 1 && _json != null && _json.trim().length() > 0) {
			DataCache.INSTANCE.writeText(cacheKey, _json);
		}
		// result is still null at this point, so the method returns slot 0 of the parsed array or
		// null.
		return objs != null && objs.length == 2 && objs[0] != null ? (ArrayList<FamilyDetail>) objs[0] : result;
	}

	/**
	 * Public and makes no request: reads the cached text with readDecryptedText and parses it like
	 * a live reply, returning slot 0 or null.
	 */
	public ArrayList<FamilyDetail> getCachedRecommendList(String cacheKey) {
		Object[] objs = parseRecommendList(DataCache.INSTANCE.readDecryptedText(cacheKey));
		return objs != null && objs.length == 2 && objs[0] != null ? (ArrayList<FamilyDetail>) objs[0] : null;
	}

	/**
	 * Same caching rules as getRecommendList, under the rank cache key and with parseRankList,
	 * which returns the list directly instead of a two-slot array.
	 */
	public ArrayList<FamilyDetail> getRankList(String userId, int pageNumber, int pageSize)
			throws NetworkException, DataException {
		ArrayList<FamilyDetail> result;
		if (pageNumber == 1) {
			DataCache dataCache = DataCache.INSTANCE;
			StorageUtil.ResourcePaths paths = StorageUtil.resourcePaths;
			if (dataCache.isExpired(paths.getRankCacheKey(), 600_000L)) {
				result = fetchRankList(paths.getRankCacheKey(), userId, pageNumber, pageSize);
			} else {
				result = getCachedRankList(paths.getRankCacheKey());
				if (result == null || result.size() <= 0) {
					result = fetchRankList(paths.getRankCacheKey(), userId, pageNumber, pageSize);
				}
			}
		} else {
			result = fetchRankList(null, userId, pageNumber, pageSize);
		}
		return result;
	}

	private ArrayList<FamilyDetail> fetchRankList(String cacheKey, String userId, int pageNumber, int pageSize)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		ArrayList<Object> list = new ArrayList<>();
		list.add(AppUtils.parseIntOrZero(userId));
		list.add(pageNumber);
		list.add(pageSize);
		String _json;
		try {
			_json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_RANK_LIST),
					KCryptor.encrypt(AppUtils.buildSendPayload(list)));
		} catch (Exception e) {
			throw new DataException();
		}
		// Parses before writing the cache, as in fetchRecommendList, so an unparsable first page
		// is still cached and later read back as null.
		ArrayList<FamilyDetail> result = parseRankList(_json);
		if (pageNumber == 1 && _json != null && _json.trim().length() > 0) {
			DataCache.INSTANCE.writeText(cacheKey, _json);
		}
		return result;
	}

	/**
	 * Returns 0 without a request when either id is blank. On a zero "o" it returns "familyOil" if
	 * present, otherwise 0. A non-zero "o" with non-blank "m" throws DataException carrying "m"; a
	 * non-zero "o" without text also returns 0.
	 */
	public int getPopularizeTime(String familyId, String userId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		int ret = 0;
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (userId != null && userId.trim().length() > 0 && familyId != null && familyId.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			// Declared outside the try so the catch can rethrow the server's text; the deliberate
			// throw lands in that catch and is rebuilt with the same message.
			String errorMsg = null;
			try {
				String _json = client.sendPostForString(
						UrlConfig.getUrlForPath(ApiEndpoint.SUB_FAMILY_POPULARIZE_TIME),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				JSONObject json = new JSONObject(_json);
				if (!json.isNull("o")) {
					if (JsonUtil.optInt(json, "o") != 0) {
						if (!json.isNull("m")) {
							errorMsg = JsonUtil.optText(json, "m");
						}
						if (StringUtils.isNotBlank(errorMsg)) {
							throw new DataException(errorMsg);
						}
					} else if (!json.isNull("familyOil")) {
						// Only reached when "o" is 0; a missing "o" skips both branches and leaves
						// ret at 0.
						ret = JsonUtil.optInt(json, "familyOil");
					}
				}
				return ret;
			} catch (Exception e) {
				if (StringUtils.isNotBlank(errorMsg)) {
					throw new DataException(errorMsg);
				}
				throw new DataException();
			}
		}
		return 0;
	}

	/**
	 * Same request as getUserList but returns only getMembers of the page holder. Null when the
	 * family id is blank or the reply had a non-zero "o".
	 */
	public ArrayList<FamilyMember> getFamilyUsers(String familyId, String userId, int pageNumber, int pageSize)
			throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (familyId != null && familyId.trim().length() > 0) {
			// A null userId becomes "0", matching getUserList; a blank one is sent as it is.
			if (userId == null) {
				userId = "0";
			}
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(familyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(pageNumber);
			list.add(pageSize);
			FamilyMemberPage pmh;
			try {
				pmh = parseFamilyUsersHolder(client.sendPostForString(
						UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_USER_LIST),
						KCryptor.encrypt(AppUtils.buildSendPayload(list))));
			} catch (Exception e) {
				throw new DataException();
			}
			// setMembers is called only when the reply has "a", so without it the result is
			// whatever FamilyMemberPage holds by default.
			if (pmh != null) {
				return pmh.getMembers();
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns parseCommentList's pair: slot 0 the Integer count from "a", slot 1 the comment list
	 * from "b". shareId must be non-blank and goes into the query unencoded.
	 */
	public Object[] getCommentListRaw(String shareId, int page, int pageSize) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (shareId != null && shareId.trim().length() > 0) {
			try {
				String json = client.sendGetForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_COMMENT_LIST)
						+ "?id=" + shareId + "&page=" + page + "&page_size=" + pageSize);
				return parseCommentList(json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * Keeps slot 1, the comment list, and drops the count. Null when the request returned null.
	 */
	public ArrayList<MediaResult> getCommentList(String shareId, int page, int pageSize)
			throws NetworkException, DataException {
		Object[] array = getCommentListRaw(shareId, page, pageSize);
		return array != null && array.length == 2 ? (ArrayList<MediaResult>) array[1] : null;
	}

	/**
	 * A null or blank userId is sent as "0", while a blank shareId returns null without sending.
	 */
	public MediaResult getShareDetail(String shareId, String userId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (shareId != null && shareId.trim().length() > 0) {
			if (userId == null || userId.trim().length() <= 0) {
				userId = "0";
			}
			try {
				String json = client.sendGetForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_FAMILY_SHARE_DETAIL)
						+ "?id=" + shareId + "&user_id=" + userId);
				return parseShareDetail(json);
			} catch (Exception e) {
				throw new DataException();
			}
		}
		return null;
	}

	/**
	 * All four arguments must be non-blank, checked before connectivity. Failures are printed and
	 * give null; otherwise the result carries "o" as code and "m" as message.
	 */
	public ApiResult shareSongToFamily(String userId, String shareId, String familyId, String content)
			throws NetworkException {
		ApiResult result = null;
		if (userId != null && userId.trim().length() > 0 && shareId != null && shareId.trim().length() > 0
				&& familyId != null && familyId.trim().length() > 0 && content != null
				&& content.trim().length() > 0) {
			if (!HttpClientUtil.isNetworkAvailable()) {
				throw new NetworkException();
			}
			if (client == null) {
				client = new HttpClientUtil();
			}
			try {
				// content is URL-encoded as UTF-8, so "a&b c" becomes "a%26b+c" and cannot split
				// the key=value body before encryptBytes.
				String message = "userId=" + userId + "&shareId=" + shareId + "&familyId=" + familyId + "&content="
						+ URLEncoder.encode(content, "utf-8");
				result = parseShareResult(client.sendPostForString(
						UrlConfig.getUrlForPath(ApiEndpoint.SHARE_SONG_TO_FAMILY), AppUtils.encryptBytes(message)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		return null;
	}

	/**
	 * Returns null both on success ("o" is 0) and when an input is blank, and the server's "m"
	 * text on failure. A null return means success only when the inputs were non-blank.
	 */
	public String addComment(String shareId, String userId, String content) throws Exception {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (shareId != null && shareId.trim().length() > 0 && userId != null && userId.trim().length() > 0
				&& content != null && content.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(shareId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(content);
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.ADD_FAMILY_COMMENT_URL2),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseMessageOrNull(_json);
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Same contract as addComment, with replyId in place of shareId and the reply endpoint.
	 */
	public String addReply(String replyId, String userId, String content) throws Exception {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		if (replyId != null && replyId.trim().length() > 0 && userId != null && userId.trim().length() > 0
				&& content != null && content.trim().length() > 0) {
			ArrayList<Object> list = new ArrayList<>();
			list.add(AppUtils.parseIntOrZero(replyId));
			list.add(AppUtils.parseIntOrZero(userId));
			list.add(content);
			try {
				String _json = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.ADD_FAMILY_REPLY_URL2),
						KCryptor.encrypt(AppUtils.buildSendPayload(list)));
				return parseMessageOrNull(_json);
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
		return null;
	}

	// 结果码为0时返回"0"，否则返回服务端信息
	private String parseResultMessage(String data) {
		String message = null;
		// A blank body, malformed JSON, or a non-zero "o" without "m" all give null, so null here
		// carries no reason.
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") == 0) {
					return "0";
				}
				if (!json.isNull("m")) {
					message = json.optString("m");
				}
			} catch (JSONException e) {
			}
		}
		return message;
	}

	/**
	 * A new ApiResult exists only once the JSON parses; code and message keep their defaults when
	 * "o" or "m" is absent. Malformed JSON or a blank body gives null.
	 */
	private ApiResult parseShareResult(String data) {
		ApiResult result = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				result = new ApiResult();
				if (!json.isNull("o")) {
					result.code = JsonUtil.optInt(json, "o");
				}
				if (!json.isNull("m")) {
					result.message = json.optString("m");
				}
			} catch (JSONException e) {
			}
			return result;
		}
		return null;
	}

	// 结果码为0时返回null，否则返回服务端信息
	private String parseMessageOrNull(String data) {
		// Mirror of parseResultMessage, except that success gives null here instead of "0";
		// callers must not confuse the two conventions.
		String info = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") == 0) {
					return null;
				}
				if (!json.isNull("m")) {
					info = json.optString("m");
				}
			} catch (JSONException e) {
			}
		}
		return info;
	}

	/**
	 * A non-zero "o" returns a PagingInfo with the code in currentPage and "a" in nextUrl. A zero
	 * or missing "o" falls through to a FamilyDetail built from "b" to "m".
	 */
	private Object parseFamilyInfoOrError(String data) {
		FamilyDetail detail = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o")) {
					int code = JsonUtil.optInt(json, "o");
					if (code != 0) {
						PagingInfo pInfo = new PagingInfo();
						pInfo.setCurrentPage(code);
						pInfo.setNextUrl(JsonUtil.optText(json, "a"));
						// Only for code 3 is "i" copied into totalCount; getInt throws for a
						// non-numeric value, and the catch then returns null because detail is
						// still unset.
						if (pInfo.getCurrentPage() == 3 && !json.isNull("i")) {
							pInfo.setTotalCount(json.getInt("i"));
						}
						return pInfo;
					}
				}
				// A JSONException after this point returns the partly filled detail, while one
				// before it returns null.
				detail = new FamilyDetail();
				detail.setFamilyId(JsonUtil.optText(json, "b"));
				detail.setOwnerName(JsonUtil.optText(json, "c"));
				detail.setAvatarUrl(JsonUtil.optText(json, "d"));
				detail.setAddress(JsonUtil.optText(json, "e"));
				// "f" is passed to optFlag with "0", whereas the other flags in this class are
				// passed "1".
				detail.setPending(JsonUtil.optFlag(json, "f", "0"));
				detail.setAnnouncement(JsonUtil.optText(json, "g"));
				detail.setRankType(JsonUtil.optInt(json, "h"));
				detail.setBulletin(JsonUtil.optText(json, "m"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return detail;
		}
		return null;
	}

	/**
	 * Reads "errcode" and "msg" instead of "o" and "a". The PagingInfo exists before parsing, so
	 * malformed text gives an empty PagingInfo while a null or blank body gives null.
	 */
	private PagingInfo parseErrorResult(String data) {
		PagingInfo info = null;
		if (data != null && data.trim().length() > 0) {
			try {
				info = new PagingInfo();
				JSONObject json = new JSONObject(data);
				info.setCurrentPage(JsonUtil.optInt(json, "errcode"));
				info.setNextUrl(JsonUtil.optText(json, "msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}
		return null;
	}

	/**
	 * Logs the body, returns null on a non-zero "o", and otherwise returns a page whose records
	 * are set only when "a" is non-empty. "isNextPage" is stored through setStatus.
	 */
	private BlacklistPage parseBlacklist(String data) throws Exception {
		if (data != null && data.trim().length() > 0) {
			Logger.getInstance().debugLog("获取家族黑名单数据  ：  " + data);
			try {
				JSONObject jSONObject = new JSONObject(data);
				// A missing "o" is treated as success here, the same rule the other list parsers
				// follow.
				if (!jSONObject.isNull("o") && JsonUtil.optInt(jSONObject, "o") != 0) {
					return null;
				}
				BlacklistPage blacklistPage = new BlacklistPage();
				if (!jSONObject.isNull("a")) {
					JSONArray array = jSONObject.getJSONArray("a");
					if (array != null && array.length() > 0) {
						ArrayList<BlacklistRecord> discoveryDataList = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							if (json != null) {
								BlacklistRecord item = new BlacklistRecord();
								if (!json.isNull("userId")) {
									// The keys are stored as follows: "userId" via setAction,
									// "nickName" via setOperatorName, "headUrl" via setOperatorId,
									// "pullBlackUserName" via setTargetName and "pullBlackTime"
									// via setDate.
									item.setAction(json.getInt("userId"));
								}
								if (!json.isNull("nickName")) {
									item.setOperatorName(json.getString("nickName"));
								}
								if (!json.isNull("headUrl")) {
									item.setOperatorId(json.getString("headUrl"));
								}
								if (!json.isNull("pullBlackUserName")) {
									item.setTargetName(json.getString("pullBlackUserName"));
								}
								if (!json.isNull("pullBlackTime")) {
									item.setDate(json.getString("pullBlackTime"));
								}
								discoveryDataList.add(item);
							}
						}
						blacklistPage.setRecords(discoveryDataList);
					}
				}
				if (!jSONObject.isNull("isNextPage")) {
					blacklistPage.setStatus(jSONObject.getInt("isNextPage"));
				}
				return blacklistPage;
			} catch (JSONException e) {
				throw new Exception(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			}
		}
		return null;
	}

	/**
	 * A non-zero "o" throws DataException. Otherwise every field of a FamilyDetail is filled, and
	 * a malformed body gives null rather than an exception.
	 */
	private FamilyDetail parseFamilyDetail(String data) throws DataException {
		FamilyDetail detail = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && AppUtilsKt.optInt(json, "o") != 0) {
					String error = JsonUtil.optText(json, "error");
					// The exception message is itself JSON, with "error" or a fixed default text
					// quoted by JSONObject.quote, and "ak" as kicked. For error "x" and ak 1 the
					// message is {"m":"x","kicked":1}.
					String message = "{\"m\":"
							+ JSONObject.quote(AppUtilsKt.isEmptyValue(error) ? "获取家族信息失败" : error);
					String payload = message + ",\"kicked\":" + AppUtilsKt.optInt(json, "ak") + "}";
					throw new DataException(payload);
				}
				detail = new FamilyDetail();

				detail.setAvatarUrl(JsonUtil.optText(json, "a"));
				detail.setOwnerName(JsonUtil.optText(json, "b"));
				detail.setFamilyId(JsonUtil.optText(json, "c"));
				detail.setMaxMembers(JsonUtil.optInt(json, "d"));
				detail.setCategoryName(JsonUtil.optText(json, "e"));
				detail.setCreateTime(JsonUtil.optLong(json, "f"));
				detail.setUpdateTime(JsonUtil.optLong(json, "g"));
				detail.setNotice(JsonUtil.optText(json, "process"));
				detail.setStatus(JsonUtil.optInt(json, "h"));
				detail.setIntro(JsonUtil.optText(json, "i"));
				// sortWeight is read with AppUtilsKt.optInt, while the neighbouring fields use
				// JsonUtil.
				detail.sortWeight = AppUtilsKt.optInt(json, "sk");

				if (!json.isNull("j")) {
					JSONArray jSONArray = json.getJSONArray("j");
					if (jSONArray != null && jSONArray.length() > 0) {
						ArrayList<String> tagList = new ArrayList<>();
						for (int i = 0; i < jSONArray.length(); i++) {
							JSONObject obj = jSONArray.getJSONObject(i);
							if (obj != null) {
								tagList.add(JsonUtil.optText(obj, "j1"));
							}
						}
						detail.setTags(tagList);
					}
				}
				detail.setInviteCode(JsonUtil.optText(json, "k"));
				detail.setSummary(JsonUtil.optText(json, "l"));
				detail.setMemberCount(JsonUtil.optInt(json, "m"));
				detail.setJoinType(JsonUtil.optInt(json, "n"));
				// The address comes from "oo", a key distinct from the "o" result code checked
				// above.
				detail.setAddress(JsonUtil.optText(json, "oo"));
				detail.setApprovalRequired(JsonUtil.optFlag(json, "p", "1"));
				detail.setRole(JsonUtil.optInt(json, "q"));
				detail.setAllowChat(JsonUtil.optFlag(json, "r", "1"));
				detail.setScore(JsonUtil.optInt(json, "s"));
				detail.setJoined(JsonUtil.optFlag(json, "t", "1"));
				detail.setPending(JsonUtil.optFlag(json, "u", "1"));
				detail.setAnnouncement(JsonUtil.optText(json, "v"));
				detail.setRankType(JsonUtil.optInt(json, "w"));

				if (!json.isNull("x")) {
					// "x" and "z" become 1 only for the exact text "1", otherwise 0, and stay
					// unset when null; the other flags go through optFlag instead.
					detail.setFansCount(!"1".equals(json.getString("x")) ? 0 : 1);
				}
				detail.setActiveCount(JsonUtil.optInt(json, "y"));
				if (!json.isNull("z")) {
					detail.setWeekPoints(!"1".equals(json.getString("z")) ? 0 : 1);
				}
				detail.setMonthPoints(JsonUtil.optInt(json, "aa"));
				detail.setBulletin(JsonUtil.optText(json, "ab"));
				if (!json.isNull("ac")) {
					JSONArray jSONArray = json.getJSONArray("ac");
					if (jSONArray != null && jSONArray.length() > 0) {
						ArrayList<FamilyMember> memberList = new ArrayList<>();
						for (int i = 0; i < jSONArray.length(); i++) {
							JSONObject obj = jSONArray.getJSONObject(i);
							if (obj != null) {
								FamilyMember member = new FamilyMember();
								member.setAvatarUrl(JsonUtil.optText(obj, "ac1"));
								member.setDisplayName(JsonUtil.optText(obj, "ac2"));
								member.setNickname(JsonUtil.optText(obj, "ac3"));
								memberList.add(member);
							}
						}
						detail.setMembers(memberList);
					}
				}
				detail.setFrozen(JsonUtil.optFlag(json, "ad", "1"));
				detail.setDraft(JsonUtil.optText(json, "ae"));
				detail.setWelcomeText(JsonUtil.optText(json, "af"));
				detail.setLabel(JsonUtil.optText(json, "ag"));
				detail.setShareUrl(JsonUtil.optText(json, "ah"));
				detail.setPendingCount(JsonUtil.optInt(json, "ai"));
				detail.setPinned(JsonUtil.optFlag(json, "aj", "1"));
				detail.setContribution(JsonUtil.optInt(json, "signTime"));
				detail.startIndex = JsonUtil.optInt(json, "joinStatus");
				detail.endIndex = JsonUtil.optInt(json, "requstStatus");
				detail.extra = JsonUtil.optText(json, "shareUrl");
				detail.extraText = AppUtilsKt.optString(json, "unFamilyMasterText");
				// The info screen's switches, sign-in, oil, level and rank parts.
				detail.closedState = JsonUtil.optInt(json, "closedState");
				detail.applyState = JsonUtil.optInt(json, "applyState");
				detail.hideState = JsonUtil.optInt(json, "hideState");
				detail.stepDownTip = JsonUtil.optText(json, "stepDownTip");
				detail.setCoverUrl(JsonUtil.optText(json, "coverUrl"));
				detail.setOilCount(JsonUtil.optInt(json, "oilCount"));
				detail.setOilUrl(JsonUtil.optText(json, "oilUrl"));
				detail.setPopularizeCost(JsonUtil.optInt(json, "popularizeCost"));
				detail.setPopularized(JsonUtil.optFlag(json, "popularized", "1"));
				detail.setSignCountdown(JsonUtil.optInt(json, "signCountdown"));
				detail.setSignEnabled(JsonUtil.optFlag(json, "signEnabled", "1"));
				detail.setLevelText(JsonUtil.optText(json, "levelText"));
				detail.setVersion(JsonUtil.optText(json, "level"));
				detail.setLevelProgress(JsonUtil.optInt(json, "levelProgress"));
				detail.setLevelMax(JsonUtil.optInt(json, "levelMax"));
				detail.setMemberLimit(JsonUtil.optInt(json, "memberLimit"));
				detail.setLiveRoomCount(JsonUtil.optInt(json, "liveRoomCount"));
				detail.setRankText(JsonUtil.optText(json, "rankText"));
				detail.setRankUrl(JsonUtil.optText(json, "rankUrl"));
				detail.setPenaltyAmount(JsonUtil.optInt(json, "penaltyAmount"));
				detail.setPenaltyCurrency(JsonUtil.optInt(json, "penaltyCurrency"));
			} catch (JSONException e) {
				// A JSONException part-way returns the fields assigned so far; callers cannot tell
				// that detail from a complete one.
				e.printStackTrace();
			}
			return detail;
		}
		return null;
	}

	/**
	 * Slot 0 gets the family list only when "a" is present (empty if "a" is empty). Slot 1 always
	 * gets a FamilyDetail built from the top-level fields.
	 */
	private Object[] parseHotFamilyList(String data) {
		Object[] objs = null;
		String hot = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") != 0) {
					return null;
				}
				// The array is created after the "o" check, so a non-zero "o" returns null rather
				// than an empty pair.
				objs = new Object[2];
				if (!json.isNull("a")) {
					ArrayList<FamilyDetail> familyList = new ArrayList<>();
					JSONArray array = json.getJSONArray("a");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								FamilyDetail detail = new FamilyDetail();
								detail.setFamilyId(JsonUtil.optText(obj, "a1"));
								detail.setOwnerName(JsonUtil.optText(obj, "a2"));
								detail.setAvatarUrl(JsonUtil.optText(obj, "a3"));
								detail.setCategoryName(JsonUtil.optText(obj, "a4"));
								detail.setJoinType(JsonUtil.optInt(obj, "a5"));
								detail.setLabel(JsonUtil.optText(obj, "a6"));
								detail.setSubtitle(JsonUtil.optText(obj, "a7"));
								detail.setFrozen(JsonUtil.optFlag(obj, "a8", "1"));
								detail.setIntro(AppUtilsKt.optString(obj, "a9"));
								familyList.add(detail);
							}
						}
					}
					objs[0] = familyList;
				}
				// The top-level keys are read by different letters than the list items; "b" is the
				// id here while "a1" is the id inside "a".
				FamilyDetail detail2 = new FamilyDetail();
				detail2.setFamilyId(JsonUtil.optText(json, "b"));
				detail2.setAvatarUrl(JsonUtil.optText(json, "c"));
				detail2.setOwnerName(JsonUtil.optText(json, "d"));
				detail2.setCategoryName(JsonUtil.optText(json, "e"));
				detail2.setJoinType(JsonUtil.optInt(json, "f"));
				detail2.setHeadline(JsonUtil.optText(json, "g"));
				detail2.setInviteCode(JsonUtil.optText(json, "h"));
				detail2.setSummary(JsonUtil.optText(json, "i"));
				detail2.setIntro(AppUtilsKt.optString(json, "l"));
				// hot joins the "j2" texts with commas: elements "x" and "y" give "x,y". With no
				// "j" array it stays null and is stored as null.
				if (!json.isNull("j")) {
					JSONArray array = json.getJSONArray("j");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								if (i == 0) {
									hot = JsonUtil.optText(obj, "j2");
								} else {
									hot = hot + "," + JsonUtil.optText(obj, "j2");
								}
							}
						}
					}
				}
				detail2.setHotTag(hot);
				detail2.setLabel(JsonUtil.optText(json, "k"));
				detail2.setShareUrl(AppUtilsKt.optString(json, "cc"));
				objs[1] = detail2;
			} catch (JSONException e) {
				// After a JSONException the array is returned with whatever slots were filled, so
				// slot 1 can be null even when slot 0 is set.
				e.printStackTrace();
			}
			return objs;
		}
		return null;
	}

	/**
	 * Puts "o" in currentPage and "a" in nextUrl. The PagingInfo is created before parsing, so
	 * malformed text gives an empty PagingInfo and only a null or blank body gives null.
	 */
	private PagingInfo parseSimpleResult(String data) {
		PagingInfo info = null;
		if (data != null && data.trim().length() > 0) {
			try {
				info = new PagingInfo();
				JSONObject json = new JSONObject(data);
				info.setCurrentPage(JsonUtil.optInt(json, "o"));
				info.setNextUrl(JsonUtil.optText(json, "a"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}
		return null;
	}

	/**
	 * Like parseSimpleResult, but the text comes from "m" and four more integers are copied: "a"
	 * to totalCount, "b" to offset, "c" to limit, "d" to loadedCount.
	 */
	private PagingInfo parseOilResult(String data) {
		PagingInfo pgInfo = null;
		if (data != null && data.trim().length() > 0) {
			try {
				pgInfo = new PagingInfo();
				JSONObject json = new JSONObject(data);
				pgInfo.setCurrentPage(JsonUtil.optInt(json, "o"));
				pgInfo.setTotalCount(JsonUtil.optInt(json, "a"));
				pgInfo.setOffset(JsonUtil.optInt(json, "b"));
				pgInfo.setNextUrl(JsonUtil.optText(json, "m"));
				pgInfo.setLimit(JsonUtil.optInt(json, "c"));
				pgInfo.setLoadedCount(JsonUtil.optInt(json, "d"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pgInfo;
		}
		return null;
	}

	/**
	 * The key for nextUrl depends on the code: "a" when "o" is 0 and "error" otherwise.
	 */
	private PagingInfo parseStatusResult(String data) {
		PagingInfo info = null;
		if (data != null && data.trim().length() > 0) {
			try {
				info = new PagingInfo();
				JSONObject json = new JSONObject(data);
				info.setCurrentPage(JsonUtil.optInt(json, "o"));
				if (info.getCurrentPage() == 0) {
					info.setNextUrl(JsonUtil.optText(json, "a"));
				} else {
					info.setNextUrl(JsonUtil.optText(json, "error"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}
		return null;
	}

	/**
	 * On a zero "o", "b" and "c" fill nextUrl and prevUrl; on any other code "a" fills nextUrl and
	 * prevUrl stays unset.
	 */
	private PagingInfo parseCodeResult(String data) {
		PagingInfo info = null;
		if (data != null && data.trim().length() > 0) {
			try {
				info = new PagingInfo();
				JSONObject json = new JSONObject(data);
				info.setCurrentPage(JsonUtil.optInt(json, "o"));
				if (info.getCurrentPage() == 0) {
					info.setNextUrl(JsonUtil.optText(json, "b"));
					info.setPrevUrl(JsonUtil.optText(json, "c"));
				} else {
					info.setNextUrl(JsonUtil.optText(json, "a"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}
		return null;
	}

	/**
	 * Returns null on a non-zero "o". Members are set only when "a" exists, and an empty "a" gives
	 * an empty list. "c" and "e" to "h" are copied as integers.
	 */
	private FamilyMemberPage parseFamilyUsersHolder(String data) {
		FamilyMemberPage pmh = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && AppUtilsKt.optInt(json, "o") != 0) {
					return null;
				}
				pmh = new FamilyMemberPage();
				ArrayList<FamilyMember> eInfo = new ArrayList<>();
				if (!json.isNull("a")) {
					JSONArray jSONArray = json.getJSONArray("a");
					if (jSONArray != null && jSONArray.length() > 0) {
						for (int i = 0; i < jSONArray.length(); i++) {
							JSONObject obj = jSONArray.getJSONObject(i);
							if (obj != null) {
								FamilyMember info = new FamilyMember();
								info.setNickname(JsonUtil.optText(obj, "a1"));
								info.setDisplayName(JsonUtil.optText(obj, "a2"));
								info.setAvatarUrl(JsonUtil.optText(obj, "a3"));
								info.setPosition(JsonUtil.optText(obj, "a4"));
								info.setDescription(JsonUtil.optText(obj, "a5"));
								info.setTitle(JsonUtil.optText(obj, "a6"));
								info.setRank(JsonUtil.optInt(obj, "a7"));
								info.setContribution(JsonUtil.optInt(obj, "a8"));
								eInfo.add(info);
							}
						}
					}
					pmh.setMembers(eInfo);
				}
				if (!json.isNull("b")) {
					// "b" and "d" become 1 only for the exact text "1", otherwise 0, and are
					// stored as totalCount and pageSize.
					pmh.setTotalCount("1".equals(json.getString("b")) ? 1 : 0);
				}
				pmh.setPageIndex(JsonUtil.optInt(json, "c"));
				if (!json.isNull("d")) {
					pmh.setPageSize("1".equals(json.getString("d")) ? 1 : 0);
				}
				pmh.setPageCount(JsonUtil.optInt(json, "e"));
				pmh.startPage = JsonUtil.optInt(json, "f");
				pmh.step = JsonUtil.optInt(json, "g");
				pmh.windowSize = JsonUtil.optInt(json, "h");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pmh;
		}
		return null;
	}

	/**
	 * Null on a non-zero "o" or a missing "a", an empty list when "a" is empty. Unlike
	 * parseRecommendList there is no second slot and no member parsing.
	 */
	private ArrayList<FamilyDetail> parseRankList(String data) {
		ArrayList<FamilyDetail> familyList = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") != 0) {
					return null;
				}
				if (!json.isNull("a")) {
					familyList = new ArrayList<>();
					JSONArray array = json.getJSONArray("a");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								FamilyDetail detail = new FamilyDetail();
								detail.setFamilyId(JsonUtil.optText(obj, "a1"));
								detail.setOwnerName(JsonUtil.optText(obj, "a2"));
								detail.setAvatarUrl(JsonUtil.optText(obj, "a3"));
								detail.setCategoryName(JsonUtil.optText(obj, "a4"));
								detail.setJoinType(JsonUtil.optInt(obj, "a5"));
								detail.setLabel(JsonUtil.optText(obj, "a6"));
								detail.setSubtitle(JsonUtil.optText(obj, "a7"));
								// "a8" is read as intro text here, while parseRecommendList reads
								// "a8" as a member array.
								detail.setIntro(AppUtilsKt.optString(obj, "a8"));
								familyList.add(detail);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return familyList;
	}

	/**
	 * Returns a pair: slot 0 the recommended families from "a", slot 1 one FamilyDetail from the
	 * top-level fields. Null on a non-zero "o" or a blank body.
	 */
	private Object[] parseRecommendList(String data) {
		Object[] objs = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (!jsonObject.isNull("o") && JsonUtil.optInt(jsonObject, "o") != 0) {
					return null;
				}
				objs = new Object[2];
				if (!jsonObject.isNull("a")) {
					ArrayList<FamilyDetail> recommendList = new ArrayList<>();
					JSONArray array = jsonObject.getJSONArray("a");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								FamilyDetail detail = new FamilyDetail();
								detail.setFamilyId(JsonUtil.optText(obj, "a1"));
								detail.setOwnerName(JsonUtil.optText(obj, "a2"));
								detail.setAvatarUrl(JsonUtil.optText(obj, "a3"));
								detail.setCategoryName(JsonUtil.optText(obj, "a4"));
								detail.setJoinType(JsonUtil.optInt(obj, "a5"));
								detail.setLabel(JsonUtil.optText(obj, "a6"));
								detail.setSubtitle(JsonUtil.optText(obj, "a7"));
								// The "a82" display names are joined with commas into the
								// subtitle: "x" and "y" give "x,y". This replaces the subtitle set
								// from "a7" a few lines above.
								if (!obj.isNull("a8")) {
									JSONArray memberArray = obj.getJSONArray("a8");
									if (memberArray != null && memberArray.length() > 0) {
										ArrayList<FamilyMember> memberList = new ArrayList<>();
										String members = null;
										for (int j = 0; j < memberArray.length(); j++) {
											JSONObject memberObj = memberArray.getJSONObject(j);
											if (memberObj != null) {
												FamilyMember member = new FamilyMember();
												member.setNickname(JsonUtil.optText(memberObj, "a81"));
												member.setDisplayName(JsonUtil.optText(memberObj, "a82"));
												if (j == 0) {
													members = member.getDisplayName();
												} else {
													members = members + "," + member.getDisplayName();
												}
												memberList.add(member);
											}
										}
										detail.setMembers(memberList);
										// Set only when the "a8" array is non-empty, so families
										// without members keep the "a7" subtitle.
										detail.setSubtitle(members);
									}
								}
								detail.setIntro(AppUtilsKt.optString(obj, "a9"));
								recommendList.add(detail);
							}
						}
					}
					objs[0] = recommendList;
				}
				FamilyDetail familyDetail = new FamilyDetail();
				familyDetail.setFamilyId(JsonUtil.optText(jsonObject, "b"));
				familyDetail.setAvatarUrl(JsonUtil.optText(jsonObject, "c"));
				familyDetail.setOwnerName(JsonUtil.optText(jsonObject, "d"));
				familyDetail.setCategoryName(JsonUtil.optText(jsonObject, "e"));
				familyDetail.setJoinType(JsonUtil.optInt(jsonObject, "f"));
				familyDetail.setHeadline(JsonUtil.optText(jsonObject, "g"));
				familyDetail.setInviteCode(JsonUtil.optText(jsonObject, "h"));
				familyDetail.setSummary(JsonUtil.optText(jsonObject, "i"));

				// The same joining is applied to "j", with "j2" names forming the second slot's
				// subtitle and the members stored alongside.
				if (!jsonObject.isNull("j")) {
					JSONArray memberArray = jsonObject.getJSONArray("j");
					if (memberArray != null && memberArray.length() > 0) {
						ArrayList<FamilyMember> hotList = new ArrayList<>();
						String members = null;
						for (int j = 0; j < memberArray.length(); j++) {
							JSONObject memberObj = memberArray.getJSONObject(j);
							if (memberObj != null) {
								FamilyMember member = new FamilyMember();
								member.setNickname(JsonUtil.optText(memberObj, "j1"));
								member.setDisplayName(JsonUtil.optText(memberObj, "j2"));
								if (j == 0) {
									members = member.getDisplayName();
								} else {
									members = members + "," + member.getDisplayName();
								}
								hotList.add(member);
							}
						}
						familyDetail.setMembers(hotList);
						familyDetail.setSubtitle(members);
					}
				}
				familyDetail.setLabel(JsonUtil.optText(jsonObject, "k"));
				objs[1] = familyDetail;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return objs;
		}
		return null;
	}

	/**
	 * Builds top-level nodes from "a" with name, image, optional price, description and level.
	 * Child nodes come from "a5" and use the keys level, img and desc. Only a non-zero "o" gives
	 * null; a missing "a" gives an empty list.
	 */
	private ArrayList<CategoryNode> parseMedalList(String data) {
		ArrayList<CategoryNode> familyList = null;
		if (data != null && data.trim().length() >= 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && AppUtilsKt.optInt(json, "o") != 0) {
					return null;
				}
				familyList = new ArrayList<>();
				if (!json.isNull("a")) {
					JSONArray array = json.getJSONArray("a");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								CategoryNode node = new CategoryNode();
								node.setName(JsonUtil.optText(obj, "a1"));
								node.setImageUrl(JsonUtil.optText(obj, "a2"));
								if (!obj.isNull("a3")) {
									// getDouble throws JSONException for a non-numeric value; the
									// catch below then returns the nodes parsed before it.
									node.setPrice(obj.getDouble("a3"));
								}
								node.setDescription(JsonUtil.optText(obj, "a4"));
								if (!obj.isNull("a5")) {
									JSONArray childArray = obj.getJSONArray("a5");
									if (childArray != null && childArray.length() > 0) {
										ArrayList<CategoryNode> child = new ArrayList<>();
										for (int j = 0; j < childArray.length(); j++) {
											JSONObject childObj = childArray.getJSONObject(j);
											if (childObj != null) {
												CategoryNode movement = new CategoryNode();
												movement.setLevel(JsonUtil.optInt(childObj, "level"));
												movement.setImageUrl(JsonUtil.optText(childObj, "img"));
												movement.setDescription(JsonUtil.optText(childObj, "desc"));
												child.add(movement);
											}
										}
										node.setChildren(child);
									}
								}
								node.setLevel(JsonUtil.optInt(obj, "a6"));
								familyList.add(node);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A failure returns the list built so far rather than null, so a partly parsed
				// medal list looks complete to callers.
				e.printStackTrace();
			}
			return familyList;
		}
		return null;
	}

	/**
	 * Null on a non-zero "o"; otherwise a list, empty when "a" is absent, of FanUser entries
	 * mapped from "a1" to "a6".
	 */
	private ArrayList<FanUser> parseSearchResult(String data) {
		ArrayList<FanUser> list = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") != 0) {
					return null;
				}
				list = new ArrayList<>();
				if (!json.isNull("a")) {
					JSONArray array = json.getJSONArray("a");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								FanUser info = new FanUser();
								info.setDisplayName(JsonUtil.optText(obj, "a1"));
								info.setAvatarUrl(JsonUtil.optText(obj, "a2"));
								info.setLevel(JsonUtil.optText(obj, "a3"));
								info.setMemberCount(JsonUtil.optInt(obj, "a4"));
								info.setMemberId(JsonUtil.optText(obj, "a5"));
								info.roomNumber = AppUtilsKt.optString(obj, "a6");
								list.add(info);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		return null;
	}

	/**
	 * Returns a pair: the Integer count from "a" in slot 0 and the comments from "b" in slot 1.
	 */
	private Object[] parseCommentList(String data) {
		Object[] results = null;
		if (data != null && data.trim().length() > 0) {
			ArrayList<MediaResult> array = null;
			try {
				JSONObject json = new JSONObject(data);
				// Here "o" is compared as text with "0" rather than as an integer, unlike the
				// other parsers.
				if (!json.isNull("o") && !"0".equals(JsonUtil.optText(json, "o"))) {
					return null;
				}
				results = new Object[2];
				Integer cnt = JsonUtil.optInt(json, "a");
				results[0] = cnt;
				array = new ArrayList<>();
				if (!json.isNull("b")) {
					JSONArray jSONArray = json.getJSONArray("b");
					if (jSONArray != null && jSONArray.length() > 0) {
						for (int i = 0; i < jSONArray.length(); i++) {
							JSONObject obj = jSONArray.getJSONObject(i);
							if (obj != null) {
								MediaResult info = new MediaResult();
								info.setName(JsonUtil.optText(obj, "b1"));
								info.setWifiUrl(JsonUtil.optText(obj, "b2"));
								info.setLiveUrl(JsonUtil.optText(obj, "b3"));
								info.setLabel(JsonUtil.optText(obj, "b4"));
								info.setSubtitle(JsonUtil.optText(obj, "b5"));
								info.setTitle(JsonUtil.optText(obj, "b6"));
								info.setAuthor(JsonUtil.optText(obj, "b8"));
								info.setCoverUrl(JsonUtil.optText(obj, "b9"));
								array.add(info);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set after the try, so slot 1 receives the list parsed so far even when an item fails
			// part-way.
			results[1] = array;
			return results;
		}
		return null;
	}

	/**
	 * Returns null on a non-zero "o" or a missing "a". Items whose "a2" equals 6 read a shorter
	 * set of keys; all others also read title, keyword pairs, "a14" entries and weight.
	 */
	private ArrayList<MediaResult> parseShareList(String data) {
		ArrayList<MediaResult> list = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") != 0) {
					return null;
				}
				if (!json.isNull("a")) {
					JSONArray array = json.getJSONArray("a");
					list = new ArrayList<>();
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								MediaResult info = new MediaResult();
								info.setName(JsonUtil.optText(obj, "a1"));
								info.setMsgType(JsonUtil.optInt(obj, "a2"));
								// Both branches read "a18" into url and "a19" into pageIndex, so
								// getShareComments can save the first item's url whatever its
								// type.
								if (info.getMsgType() == 6) {
									info.setWifiUrl(JsonUtil.optText(obj, "a3"));
									info.setLiveUrl(JsonUtil.optText(obj, "a4"));
									info.setCoverUrl(JsonUtil.optText(obj, "a5"));
									info.setLabel(JsonUtil.optText(obj, "a6"));
									info.setAuthor(JsonUtil.optText(obj, "a7"));
									info.setSubtitle(JsonUtil.optText(obj, "a9"));
									info.setUrl(JsonUtil.optText(obj, "a18"));
									info.setPageIndex(JsonUtil.optInt(obj, "a19"));
								} else {
									info.setWifiUrl(JsonUtil.optText(obj, "a3"));
									info.setLiveUrl(JsonUtil.optText(obj, "a4"));
									info.setCoverUrl(JsonUtil.optText(obj, "a5"));
									info.setLabel(JsonUtil.optText(obj, "a6"));
									info.setAuthor(JsonUtil.optText(obj, "a7"));
									info.setTitle(JsonUtil.optText(obj, "a8"));
									info.setSubtitle(JsonUtil.optText(obj, "a9"));
									info.setSourceId(JsonUtil.optText(obj, "a10"));
									info.setArtist(JsonUtil.optText(obj, "a11"));
									info.setCount(JsonUtil.optInt(obj, "a12"));
									info.setTotal(JsonUtil.optInt(obj, "a13"));
									// "jumpTermK" and "jumpTermV" are paired by index and kept
									// only when both are non-empty and of equal length: [k1,k2]
									// with [v1,v2] gives keywords [k1,k2] and tags [v1,v2];
									// lengths 2 and 3 keep neither.
									if (!obj.isNull("jumpTermK") && !obj.isNull("jumpTermV")) {
										JSONArray karray = obj.optJSONArray("jumpTermK");
										JSONArray varray = obj.optJSONArray("jumpTermV");
										ArrayList<String> keywords = new ArrayList<>();
										ArrayList<String> tags = new ArrayList<>();
										if (karray.length() > 0 && varray.length() > 0
												&& karray.length() == varray.length()) {
											for (int j = 0; j < karray.length(); j++) {
												keywords.add(karray.getString(j));
												tags.add(varray.getString(j));
											}
										}
										if (keywords.size() > 0 && tags.size() > 0
												&& keywords.size() == tags.size()) {
											info.setKeywords(keywords);
											info.setTags(tags);
										}
									}
									// Each "a14" object becomes an InviteInfo with code, url, max
									// uses and valid days, taken without any prefix, unlike
									// parseShareFeed.
									if (!obj.isNull("a14")) {
										JSONArray array2 = obj.getJSONArray("a14");
										if (array2 != null && array2.length() > 0) {
											ArrayList<InviteInfo> gifts = new ArrayList<>();
											for (int j = 0; j < array2.length(); j++) {
												JSONObject obj2 = array2.getJSONObject(j);
												if (obj2 != null) {
													InviteInfo gift = new InviteInfo();
													gift.setInviteCode(JsonUtil.optText(obj2, "a14a"));
													gift.setInviteUrl(JsonUtil.optText(obj2, "a14b"));
													gift.setMaxUses(JsonUtil.optInt(obj2, "a14c"));
													gift.setValidDays(JsonUtil.optInt(obj2, "a14d"));
													gifts.add(gift);
												}
											}
											info.setItems(gifts);
										}
									}
									info.setShareText(JsonUtil.optText(obj, "a15"));
									info.setSortOrder(JsonUtil.optInt(obj, "a16"));
									info.setShareTitle(JsonUtil.optText(obj, "a17"));
									info.setUrl(JsonUtil.optText(obj, "a18"));
									info.setPageIndex(JsonUtil.optInt(obj, "a19"));
									info.priority = JsonUtil.optInt(obj, "weight");
									info.localPath = JsonUtil.optText(obj, "tt");
								}
								list.add(info);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Builds one MediaResult from top-level keys. Null on a non-zero "o" or a blank body; a
	 * JSONException part-way returns the partial result.
	 */
	private MediaResult parseShareDetail(String data) {
		MediaResult info = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") != 0) {
					return null;
				}
				info = new MediaResult();
				String jUrl = JsonUtil.optText(json, "v");
				String cover = JsonUtil.optText(json, "w");
				info.setName(JsonUtil.optText(json, "b"));
				info.setWifiUrl(JsonUtil.optText(json, "d"));
				// "w" is a prefix joined directly to "e": "p/" and "c.jpg" give the cover
				// "p/c.jpg".
				info.setCoverUrl(cover + JsonUtil.optText(json, "e"));
				info.setLiveUrl(JsonUtil.optText(json, "f"));
				info.setLabel(JsonUtil.optText(json, "g"));
				info.setSubtitle(JsonUtil.optText(json, "i"));
				info.setType(JsonUtil.optInt(json, "j"));
				info.setSourceId(JsonUtil.optText(json, "n"));
				info.setTotal(JsonUtil.optInt(json, "p"));
				info.setCount(JsonUtil.optInt(json, "q"));
				info.setArtist(JsonUtil.optText(json, "r"));
				info.setSortOrder(JsonUtil.optInt(json, "t"));
				info.priority = JsonUtil.optInt(json, "weight");
				if (!json.isNull("jumpTermK") && !json.isNull("jumpTermV")) {
					JSONArray karray = json.optJSONArray("jumpTermK");
					JSONArray varray = json.optJSONArray("jumpTermV");
					ArrayList<String> keywords = new ArrayList<>();
					ArrayList<String> tags = new ArrayList<>();
					if (karray.length() > 0 && varray.length() > 0 && karray.length() == varray.length()) {
						for (int i = 0; i < karray.length(); i++) {
							keywords.add(karray.getString(i));
							tags.add(varray.getString(i));
						}
					}
					if (keywords.size() > 0 && tags.size() > 0 && keywords.size() == tags.size()) {
						info.setKeywords(keywords);
						info.setTags(tags);
					}
				}

				JSONArray array = json.optJSONArray("u");
				if (array != null && array.length() > 0) {
					ArrayList<InviteInfo> gifts = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						if (obj != null) {
							InviteInfo gift = new InviteInfo();
							// "v" prefixes both the url and the code of each "u" item, so both
							// values share the same base text.
							gift.setInviteUrl(jUrl + JsonUtil.optText(obj, "u1"));
							gift.setInviteCode(jUrl + JsonUtil.optText(obj, "u2"));
							gift.setMaxUses(JsonUtil.optInt(obj, "u3"));
							gift.setValidDays(JsonUtil.optInt(obj, "u4"));
							gifts.add(gift);
						}
					}
					info.setItems(gifts);
				}
				info.setStatus(JsonUtil.optInt(json, "x"));
				info.setMode(JsonUtil.optInt(json, "y"));
				info.setThumbUrl(JsonUtil.optText(json, "z"));
				info.setPageSize(JsonUtil.optInt(json, "c"));
				info.flags = JsonUtil.optInt(json, "b2");
				info.setTitle(JsonUtil.optText(json, "h"));
				info.setSourceId(JsonUtil.optText(json, "n"));
				info.setAuthor(JsonUtil.optText(json, "l"));
				info.setName(JsonUtil.optText(json, "b"));
				info.setShareText(JsonUtil.optText(json, "b1"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}
		return null;
	}

	/**
	 * Returns null on a non-zero "o" or when "a" is missing. "b" prefixes each cover from "a11",
	 * and "c" prefixes each "aa" item's code and url.
	 */
	private ArrayList<MediaResult> parseShareFeed(String data) {
		ArrayList<MediaResult> list = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") != 0) {
					return null;
				}
				String coverPrefix = JsonUtil.optText(json, "b");
				String imagePrefix = JsonUtil.optText(json, "c");
				// The share state is updated before the list is read, so it changes even when "a"
				// is absent and the method returns null.
				FamilyShareState.setShareState(JsonUtil.optInt(json, "e"));
				if (!json.isNull("a")) {
					JSONArray array = json.getJSONArray("a");
					list = new ArrayList<>();
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								MediaResult result = new MediaResult();
								result.setName(JsonUtil.optText(obj, "a1"));
								result.setLabel(JsonUtil.optText(obj, "a2"));
								result.setSubtitle(JsonUtil.optText(obj, "a3"));
								result.setType(JsonUtil.optInt(obj, "a4"));
								result.setSourceId(JsonUtil.optText(obj, "a5"));
								result.setCount(JsonUtil.optInt(obj, "a6"));
								result.setTotal(JsonUtil.optInt(obj, "a7"));
								result.setSortOrder(JsonUtil.optInt(obj, "a8"));
								result.setArtist(JsonUtil.optText(obj, "a9"));
								result.setWifiUrl(JsonUtil.optText(obj, "a10"));
								result.setCoverUrl(coverPrefix + JsonUtil.optText(obj, "a11"));
								result.setLiveUrl(JsonUtil.optText(obj, "a12"));
								result.setPageSize(JsonUtil.optInt(obj, "a13"));
								result.setTagText(JsonUtil.optText(obj, "a14"));
								if (!obj.isNull("jumpTermK") && !obj.isNull("jumpTermV")) {
									JSONArray karray = obj.optJSONArray("jumpTermK");
									JSONArray varray = obj.optJSONArray("jumpTermV");
									ArrayList<String> keywords = new ArrayList<>();
									ArrayList<String> tags = new ArrayList<>();
									if (karray.length() > 0 && varray.length() > 0
											&& karray.length() == varray.length()) {
										for (int j = 0; j < karray.length(); j++) {
											keywords.add(karray.getString(j));
											tags.add(varray.getString(j));
										}
									}
									if (keywords.size() > 0 && tags.size() > 0 && keywords.size() == tags.size()) {
										result.setKeywords(keywords);
										result.setTags(tags);
									}
								}
								result.flags = JsonUtil.optInt(obj, "a15");
								result.remark = JsonUtil.optText(obj, "b1");
								result.setShareText(JsonUtil.optText(obj, "b2"));
								result.setShareTitle(JsonUtil.optText(obj, "b3"));
								result.errorCode = JsonUtil.optInt(obj, "b4");
								result.setTitle(JsonUtil.optText(obj, "b5"));
								if (!obj.isNull("aa")) {
									JSONArray array2 = obj.getJSONArray("aa");
									if (array2 != null && array2.length() > 0) {
										ArrayList<InviteInfo> gifts = new ArrayList<>();
										for (int j = 0; j < array2.length(); j++) {
											JSONObject obj2 = array2.getJSONObject(j);
											if (obj2 != null) {
												InviteInfo gift = new InviteInfo();
												gift.setInviteCode(imagePrefix + JsonUtil.optText(obj2, "aa1"));
												gift.setInviteUrl(imagePrefix + JsonUtil.optText(obj2, "aa2"));
												gift.setValidDays(JsonUtil.optInt(obj2, "aa3"));
												gift.setMaxUses(JsonUtil.optInt(obj2, "aa4"));
												gifts.add(gift);
											}
										}
										result.setItems(gifts);
									}
								}
								result.priority = JsonUtil.optInt(obj, "weight");
								list.add(result);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Every item gets the same top-level values: "d" as liveUrl, "b" as coverUrl and the caller's
	 * userId as wifiUrl. "c" prefixes each "a10" item's code and url.
	 */
	private ArrayList<MediaResult> parseShareListByUser(String userId, String data) {
		ArrayList<MediaResult> list = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") != 0) {
					return null;
				}
				String domain = JsonUtil.optText(json, "b");
				String head = JsonUtil.optText(json, "c");
				String json1 = JsonUtil.optText(json, "d");
				FamilyShareState.setShareState(JsonUtil.optInt(json, "e"));
				// The list is created before checking "a", so a missing "a" gives an empty list,
				// not null as in parseShareFeed.
				list = new ArrayList<>();
				if (!json.isNull("a")) {
					JSONArray array = json.getJSONArray("a");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								MediaResult result = new MediaResult();
								result.setName(JsonUtil.optText(obj, "a1"));
								result.setLabel(JsonUtil.optText(obj, "a2"));
								result.setSubtitle(JsonUtil.optText(obj, "a3"));
								result.setType(JsonUtil.optInt(obj, "a4"));
								result.setSourceId(JsonUtil.optText(obj, "a5"));
								result.setCount(JsonUtil.optInt(obj, "a6"));
								result.setTotal(JsonUtil.optInt(obj, "a7"));
								result.setArtist(JsonUtil.optText(obj, "a8"));
								result.setSortOrder(JsonUtil.optInt(obj, "a11"));
								result.setPageSize(JsonUtil.optInt(obj, "a12"));
								result.setTagText(JsonUtil.optText(obj, "a13"));
								result.flags = JsonUtil.optInt(obj, "a14");
								result.remark = JsonUtil.optText(obj, "b1");
								result.setShareText(JsonUtil.optText(obj, "b2"));
								result.setShareTitle(JsonUtil.optText(obj, "b3"));
								result.errorCode = JsonUtil.optInt(obj, "b4");
								result.setTitle(JsonUtil.optText(obj, "b5"));
								if (!obj.isNull("jumpTermK") && !obj.isNull("jumpTermV")) {
									JSONArray karray = obj.optJSONArray("jumpTermK");
									JSONArray varray = obj.optJSONArray("jumpTermV");
									ArrayList<String> keywords = new ArrayList<>();
									ArrayList<String> tags = new ArrayList<>();
									if (karray.length() > 0 && varray.length() > 0
											&& karray.length() == varray.length()) {
										for (int j = 0; j < karray.length(); j++) {
											keywords.add(karray.getString(j));
											tags.add(varray.getString(j));
										}
									}
									if (keywords.size() > 0 && tags.size() > 0
											&& keywords.size() == tags.size()) {
										result.setKeywords(keywords);
										result.setTags(tags);
									}
								}
								if (!obj.isNull("a10")) {
									JSONArray array2 = obj.getJSONArray("a10");
									if (array2 != null && array2.length() > 0) {
										ArrayList<InviteInfo> gifts = new ArrayList<>();
										for (int j = 0; j < array2.length(); j++) {
											JSONObject obj2 = array2.getJSONObject(j);
											if (obj2 != null) {
												InviteInfo gift = new InviteInfo();
												gift.setInviteCode(head + JsonUtil.optText(obj2, "a10a"));
												gift.setInviteUrl(head + JsonUtil.optText(obj2, "a10b"));
												gift.setMaxUses(JsonUtil.optInt(obj2, "a10c"));
												gift.setValidDays(JsonUtil.optInt(obj2, "a10d"));
												gifts.add(gift);
											}
										}
										result.setItems(gifts);
									}
								}
								result.setLiveUrl(json1);
								result.setCoverUrl(domain);
								result.setWifiUrl(userId);
								result.priority = JsonUtil.optInt(obj, "weight");
								list.add(result);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		return null;
	}

	/**
	 * Same split as parseFamilyInfoOrError: a non-zero "o" returns a PagingInfo with the code, "a"
	 * as text and, for code 3, "i" as totalCount. Otherwise it returns a DownloadStatus filled
	 * from "b" to "h", "process" and "signTime".
	 */
	private Object parseSigninResult(String data) {
		DownloadStatus downloadStatus = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o")) {
					int status = JsonUtil.optInt(json, "o");
					if (status != 0) {
						PagingInfo pInfo = new PagingInfo();
						pInfo.setCurrentPage(status);
						pInfo.setNextUrl(JsonUtil.optText(json, "a"));
						if (pInfo.getCurrentPage() == 3 && !json.isNull("i")) {
							pInfo.setTotalCount(json.getInt("i"));
						}
						return pInfo;
					}
				}
				downloadStatus = new DownloadStatus();
				downloadStatus.setTotalBytes(JsonUtil.optLong(json, "b"));
				downloadStatus.setState(JsonUtil.optInt(json, "c"));
				downloadStatus.setPath(JsonUtil.optText(json, "d"));
				downloadStatus.setDownloadedBytes(JsonUtil.optLong(json, "e"));
				downloadStatus.setMimeType(JsonUtil.optText(json, "process"));
				downloadStatus.setRetryCount(JsonUtil.optInt(json, "f"));
				downloadStatus.setMaxRetries(JsonUtil.optInt(json, "g"));
				downloadStatus.setPriority(JsonUtil.optInt(json, "h"));
				downloadStatus.setSpeed(JsonUtil.optInt(json, "signTime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return downloadStatus;
		}
		return null;
	}

	/**
	 * Null on a non-zero "o". Each AlbumItem copies "a1" to "a4", "petc" and "petl", plus the
	 * top-level "peti" unchanged.
	 */
	private ArrayList<AlbumItem> parseRecList(String data) {
		ArrayList<AlbumItem> list = null;
		if (data != null && data.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(data);
				if (!json.isNull("o") && JsonUtil.optInt(json, "o") != 0) {
					return null;
				}
				String petUrl = JsonUtil.optText(json, "peti");
				if (!json.isNull("a")) {
					JSONArray array = json.getJSONArray("a");
					if (array != null && array.length() > 0) {
						// The list is created only when "a" has elements, so a missing and an
						// empty "a" both give null.
						list = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null) {
								AlbumItem result = new AlbumItem();
								result.setName(JsonUtil.optText(obj, "a1"));
								result.setCoverUrl(JsonUtil.optText(obj, "a2"));
								result.setArtist(JsonUtil.optText(obj, "a3"));
								result.setDescription(JsonUtil.optText(obj, "a4"));
								result.setPetCount(JsonUtil.optInt(obj, "petc"));
								result.setPetLevel(JsonUtil.optInt(obj, "petl"));
								result.setPetInfo(petUrl);
								list.add(result);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
