/*
 * Sends song-related HTTP requests to the app's server, decrypts some responses, and turns compact
 * single-letter-keyed JSON into Song, ChorusItem2, KtvInfo, WeekTaskList and related models.
 * Search results from the server are merged with on-device matches into one mixed list, where
 * section header strings sit between song objects. The refresh methods download configuration JSON
 * into DataCache files when those files are expired or out of date, and the load and read methods
 * parse those same files, with a bundled asset as fallback. Whether a live room is on top of the
 * ActivityStack, and that room's flags from LiveManager, decide query parameters and which cache
 * file is used. All requests share one lazily recreated HttpClientUtil.
 */
package app.api;

import android.app.Activity;

import app.util.AppUtils;
import app.chorus.download.LocalSongStore;
import app.util.DeviceInfo;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util.StorageUtil;
import app.util.ConfigTool;
import app.util.DataCache;
import app.util.DialogManager;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import app.chorus.download.ChorusDownloader;
import app.chorus.download.DownloadManager;
import app.chorus.download.InfoCache;
import app.chorus.download.SongListManager;
import app.chorus.download.TextLoader;
import app.chorus.download.UserSession;

import app.gift2.RoomInfo;
import app.live.LiveManager;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.welrafen.kcrypt.KCryptor;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ApiResult;
import model.KsongRankInfo;
import model.KtvInfo;
import model.KtvSongEntry;
import model.LocalSong2;
import model.SortableSong;
import model.Song;
import model.WeekTaskList;

import exception.DataException;
import exception.NetworkException;

import chorus.ChorusItem;
import chorus.ChorusItem2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongRemoteRepository {
	/**
	 * Shared by every request this instance makes; each network method recreates it when it is
	 * null before using it.
	 */
	private HttpClientUtil client = null;

	public SongRemoteRepository(){
		client = new HttpClientUtil();
	}

	/**
	 * Returns null for null, blank or malformed text. Otherwise it returns a KsongRankInfo in
	 * which only keys that are present and non-null are copied: "o" to status, "m" to message, "a"
	 * to title, "b" to detail. Only the JSONObject constructor can throw here, because the opt*
	 * reads return defaults instead of throwing.
	 */
	private KsongRankInfo parsePrivinixRank(String json) {
		KsongRankInfo privinixRank = null;
		if (json != null && json.trim().length() > 0) {
			try {
				JSONObject jSONObject = new JSONObject(json);
				privinixRank = new KsongRankInfo();
				if (!jSONObject.isNull("o"))
					privinixRank.status = jSONObject.optInt("o");
				if (!jSONObject.isNull("m"))
					privinixRank.message = jSONObject.optString("m");
				if (!jSONObject.isNull("a"))
					privinixRank.title = jSONObject.optString("a");
				if (!jSONObject.isNull("b"))
					privinixRank.detail = jSONObject.optString("b");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return privinixRank;
	}

	/**
	 * Same shape as parsePrivinixRank: "o" becomes code, "m" becomes message, and "a" is kept as a
	 * string in data. Blank or unparsable input yields null.
	 */
	private ApiResult parseWeekTaskReward(String json) {
		ApiResult apiResult = null;
		if (json != null && json.trim().length() > 0) {
			try {
				JSONObject jSONObject = new JSONObject(json);

				apiResult = new ApiResult();
				if (!jSONObject.isNull("o"))
					apiResult.code = jSONObject.optInt("o");

				if (!jSONObject.isNull("m"))
					apiResult.message = jSONObject.optString("m");

				if (!jSONObject.isNull("a"))
					apiResult.data = jSONObject.optString("a");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return apiResult;
	}

	/**
	 * Parses one page of weekly-task songs. The header fields "o", "m", "np" and "d" are filled
	 * first, then each object in the "a" array becomes a Song through the fixed keys a1 to a40.
	 */
	private WeekTaskList parseWeekTaskList(String json) {
		WeekTaskList weekTaskList = null;
		if (json != null && json.trim().length() > 0) {
			try {
				JSONObject jSONObject = new JSONObject(json);

				weekTaskList = new WeekTaskList();
				if (!jSONObject.isNull("o"))
					weekTaskList.status = jSONObject.optInt("o");

				if (!jSONObject.isNull("m"))
					weekTaskList.message = jSONObject.optString("m");

				// hasNext is true only when "np" reads as 1. optInt gives 0 for values it cannot
				// convert to a number, so those values leave hasNext false.
				if (!jSONObject.isNull("np"))
					weekTaskList.hasNext = jSONObject.optInt("np") == 1;

				if (!jSONObject.isNull("d"))
					weekTaskList.dataText = jSONObject.optString("d");

				if (!jSONObject.isNull("a")) {

					// getJSONArray throws when "a" is not an array. The catch then returns the
					// object with its header fields set but no songs.
					JSONArray jSONArray = jSONObject.getJSONArray("a");
					if (jSONArray != null && jSONArray.length() > 0) {
						// The list is attached only after the loop finishes. A JSONException on
						// any element therefore leaves songs unset instead of partly filled.
						ArrayList<Song> list = new ArrayList<Song>();
						for (int i = 0; i < jSONArray.length(); ++i) {
							JSONObject jsonSong = jSONArray.getJSONObject(i);

							if (jsonSong != null) {
								Song song = new Song();
								// Every song built from this response is marked valid before any
								// field is read.
								song.validate = true;
								if (!jsonSong.isNull("a1"))
									song.setId(jsonSong.getString("a1"));

								if (!jsonSong.isNull("a2"))
									song.setName(jsonSong.getString("a2"));

								if (!jsonSong.isNull("a3"))
									song.setSinger(jsonSong.getString("a3"));

								if (!jsonSong.isNull("a4")) {
									// While AppUtils.isRefreshing is set, the cover becomes "0"
									// instead of the server value. parseSystemSong applies the
									// same rule.
									if (AppUtils.isRefreshing) {
										song.setCover("0");
									} else {
										song.setCover(jsonSong.getString("a4"));
									}
								}

								if (!jsonSong.isNull("a5"))
									song.setUrl(jsonSong.getString("a5"));

								// Integer.parseInt throws NumberFormatException on non-numeric
								// text. That is not a JSONException, so it leaves this method, and
								// fetchWeekTaskList's catch then returns null for the whole page.
								if (!jsonSong.isNull("a6"))
									song.setType(Integer.parseInt(jsonSong.getString("a6")));
								if (!jsonSong.isNull("a7"))
									song.setLyric(jsonSong.getString("a7"));
								if (!jsonSong.isNull("a8"))
									song.setSize(Integer.parseInt(jsonSong.getString("a8")));
								if (!jsonSong.isNull("a9"))
									song.setPath(jsonSong.getString("a9"));
								if (!jsonSong.isNull("a10"))
									song.setDuration(Integer.parseInt(jsonSong.getString("a10")));
								if (!jsonSong.isNull("a11"))
									song.setAlbum(jsonSong.getString("a11"));
								if (!jsonSong.isNull("a12"))
									song.setLevel(Integer.parseInt(jsonSong.getString("a12")));
								if (!jsonSong.isNull("a13"))
									song.setAlias(jsonSong.getString("a13"));
								if (!jsonSong.isNull("a14"))
									song.setFlag(Integer.parseInt(jsonSong.getString("a14")));
								if (!jsonSong.isNull("a15"))
									song.setCategory(jsonSong.getString("a15"));
								if (!jsonSong.isNull("a16"))
									song.setLanguage(jsonSong.getString("a16"));
								if (!jsonSong.isNull("a17"))
									song.setTag(jsonSong.getString("a17"));
								if (!jsonSong.isNull("a18"))
									song.setRank(Integer.parseInt(jsonSong.getString("a18")));

								if (!jsonSong.isNull("a19"))
									song.setTitle(jsonSong.getString("a19"));

								if (!jsonSong.isNull("a20"))
									song.setDesc(jsonSong.getString("a20"));

								if (!jsonSong.isNull("a21"))
									song.setAuthor(jsonSong.getString("a21"));

								if (!jsonSong.isNull("a22"))
									song.setGenre(jsonSong.getString("a22"));

								if (!jsonSong.isNull("a23"))
									song.setStatus(Integer.parseInt(jsonSong.getString("a23")));
								if (!jsonSong.isNull("a24"))
									song.setExtra(jsonSong.getString("a24"));
								if (!jsonSong.isNull("a25"))
									song.setSource(jsonSong.getString("a25"));
								if (!jsonSong.isNull("a26"))
									song.setQuality(Integer.parseInt(jsonSong.getString("a26")));
								if (!jsonSong.isNull("a27"))
									song.setRemark(jsonSong.getString("a27"));
								if (!jsonSong.isNull("a28"))
									song.setOrigin(jsonSong.getString("a28"));
								// a29 is applied after a20 through the same setter, so when both
								// are present the a29 text is kept.
								if (!jsonSong.isNull("a29"))
									song.setDesc(jsonSong.getString("a29"));

								// parseSongStatus maps "0" to 0, "-1" to 1 and "1" to 2; any other
								// text, including null, gives 0.
								if (!jsonSong.isNull("a30"))
									song.setMode(parseSongStatus(jsonSong.getString("a30")));

								if (!jsonSong.isNull("a31"))
									song.setMark(Integer.parseInt(jsonSong.getString("a31")));

								// Only the exact string "1" makes the song playable. Any other
								// present value sets it to not playable, and a missing key leaves
								// the Song default.
								if (!jsonSong.isNull("a32")) {
									String tmp32 = jsonSong.getString("a32");
									if ("1".equals(tmp32))
										song.setPlayable(true);
									else
										song.setPlayable(false);
								}
								if (!jsonSong.isNull("a33")) {

									String type = jsonSong.getString("a33");

									if (type != null) {
										// A server type of 5 is stored as song type 2, and other
										// numbers are kept as they are. For example, "5" becomes 2
										// and "3" stays 3.
										if (Integer.parseInt(type) == 5) {
											song.setSongType(2);
										} else {
											song.setSongType(Integer.parseInt(type));
										}
									}
								}

								// Unlike the keys above, a34 to a40 are read without a presence
								// check. a34 falls back to "1", and optInt and optString give 0
								// and "" for a missing a37 to a40. Note that a38 goes to localPath
								// and a39 to cacheKey.
								song.setRecordFlag(JsonUtil.getStringOrDefault(jsonSong, "a34", "1"));
								song.setFrom(JsonUtil.getStringValue(jsonSong, "a35"));
								song.setCount(JsonUtil.getIntValue(jsonSong, "a36"));
								song.position = jsonSong.optInt("a37");
								song.cacheKey = jsonSong.optString("a39");
								song.localPath = jsonSong.optString("a38");
								song.resultInfo = jsonSong.optString("a40");

								list.add(song);
							}
						}

						weekTaskList.songs = list;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return weekTaskList;
	}

	/**
	 * Returns null for blank or malformed input, for a missing "o", and for an "o" equal to "1".
	 * Any other "o" gives a list, which is empty when "a" is absent.
	 */
	private ArrayList<ChorusItem2> parseChorusSongs(String json) {
		ArrayList<ChorusItem2> songs = null;

		if (json != null && json.trim().length() > 0) {
			try {

				JSONObject jSONObject = new JSONObject(json);

				if (!jSONObject.isNull("o")) {
					if ("1".equals(jSONObject.get("o"))) {
						songs = null;
					} else {
						songs = new ArrayList<ChorusItem2>();
						if (!jSONObject.isNull("a")) {
							// "a" is read as text and reparsed, so this works whether the server
							// sends a real array or a string holding array JSON.
							JSONArray jSONArray = new JSONArray(jSONObject.getString("a"));
							for (int i = 0; i < jSONArray.length(); i++) {
								JSONObject item = jSONArray.getJSONObject(i);
								// Passing key "a" makes parseChorusSong read the fields "a1" to
								// "a18" of each element.
								ChorusItem2 chorus = parseChorusSong(item, "a");
								songs.add(chorus);
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return songs;
	}

	/**
	 * Parses a paged cloud-library search. Entries from "j" (parseSimpleSong) come first in the
	 * result and entries from "c" (parseNetSong) follow. The null and error rules for "o" are the
	 * same as in parseChorusSongs.
	 */
	private ArrayList<Song> parseNetSongs(String json) {
		ArrayList<Song> songs = null;

		if (json != null && json.trim().length() > 0) {
			try {

				JSONObject jSONObject = new JSONObject(json);

				if (!jSONObject.isNull("o")) {
					if ("1".equals(jSONObject.get("o"))) {
						songs = null;
					} else {
						// These top-level values are prefixes that parseNetSong prepends to each
						// "c" item's cover URL and path. For example, prefix "p/" with c5 "x.mp3"
						// gives the path "p/x.mp3".
						String netCover = JsonUtil.getStringValue(jSONObject, "a");
						String netPath = JsonUtil.getStringValue(jSONObject, "b");

						songs = new ArrayList<Song>();
						if (!jSONObject.isNull("j")) {
							JSONArray jSONArray = new JSONArray(jSONObject.getString("j"));
							for (int i = 0; i < jSONArray.length(); i++) {
								JSONObject item = jSONArray.getJSONObject(i);
								Song song = parseSimpleSong(item, "j");
								songs.add(song);
							}
						}

						if (!jSONObject.isNull("c")) {
							JSONArray jSONArray = new JSONArray(jSONObject.getString("c"));
							for (int i = 0; i < jSONArray.length(); i++) {
								JSONObject item = jSONArray.getJSONObject(i);
								Song song = parseNetSong(item, "c", netCover, netPath);
								songs.add(song);
							}
						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return songs;
	}

	/**
	 * Builds the combined search result as one list of Objects. Each section that has entries
	 * starts with a localized header String, then holds its items, and may end with a localized
	 * "more" String. Sections appear in this order: the "k" list, system songs "d", cloud songs
	 * "j" and "e", local library, chorus "f", downloaded. Callers must check each element's type.
	 * The result is null when "o" is missing or "1", so the local and downloaded sections are then
	 * skipped as well.
	 */
	private ArrayList<Object> parseSearchResults(String json, String word) {
		ArrayList<Object> songs = null;
		if (json != null && json.trim().length() > 0) {
			try {
				JSONObject jSONObject = new JSONObject(json);

				if (!jSONObject.isNull("o")) {
					if ("1".equals(jSONObject.get("o"))) {
						// 发生错误
						songs = null;
					} else {
						songs = new ArrayList<Object>();
						// The "k" section is parsed only when a live room is on top and that room
						// reports youtubeEnabled. Otherwise "k" is ignored even when the server
						// sends it.
						boolean isRoomOpen = false;
						boolean liveTop = ActivityStack.getInstance().isLiveTopInStack();
						if (liveTop) {
							RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
							if (roomInfo != null) {
								isRoomOpen = roomInfo.youtubeEnabled;
							}
						}


						//解析ytb歌曲的搜索结果
						if (isRoomOpen && !jSONObject.isNull("k")) {
							Logger.kLog("ytb--->>> parserQuerySongInfo k:" + jSONObject.getString("k"));
							JSONArray jSONArray = new JSONArray(jSONObject.getString("k"));
							if (jSONArray.length() > 0) {
								songs.add(AppUtils.getStringRes(R.string.song_from_youtube));

								for (int i = 0; i < jSONArray.length(); ++i) {
									JSONObject jsonSong = jSONArray.getJSONObject(i);
									Song song = new Song();
									// Mark 5 tags these entries, and searchYoutubeSongs uses the
									// same mark. The "yt_" id prefix is what fetchSongInfoDetail
									// strips before it asks for details.
									song.setMark(5);
									song.sourceId = JsonUtil.getStringValue(jsonSong,"k1");
									song.youtubeId = JsonUtil.getStringValue(jsonSong,"k2");
									song.offset = JsonUtil.optDoubleValue(jsonSong,"k3");
									song.backupFlag = JsonUtil.getIntValue(jsonSong,"k4");
									song.backupPath = JsonUtil.getStringValue(jsonSong,"k5");
									song.backupSize = JsonUtil.getIntValue(jsonSong,"k6");

									song.ytFlag = JsonUtil.getIntValue(jsonSong, "k19");
									song.setId("yt_"+JsonUtil.getStringValue(jsonSong, "k7"));
									song.setSinger(JsonUtil.getStringValue(jsonSong, "k9"));
									song.setLanguage(JsonUtil.getStringValue(jsonSong, "k10"));
									song.setPath(JsonUtil.getStringValue(jsonSong, "k11"));
									song.setSongType(JsonUtil.getIntValue(jsonSong,"k16"));
									// The playable flag follows Song.getKind, evaluated after
									// setSongType above; it is playable only when getKind returns
									// 0.
									song.setPlayable(song.getKind() == 0);

									songs.add(song);
								}

								// The "more" marker for this section is added only inside the
								// non-empty branch, and only when hasMoreExogenous equals 1.
								if (JsonUtil.getIntValue(jSONObject, "hasMoreExogenous") == 1) {
									songs.add(AppUtils.getStringRes(R.string.song_from_youtube_more));
								}
							}
						}

						//系统曲目
						if (!jSONObject.isNull("d")) {
							JSONArray jSONArray = new JSONArray(jSONObject.getString("d"));
							// The header depends on the array being non-empty, but the "a"
							// more-flag below is checked either way. A flag of 1 with an empty "d"
							// array therefore adds a "more" string with no header before it.
							if (jSONArray.length() > 0) {
								songs.add(AppUtils.getStringRes(R.string.song_from_system_pf));
							}

							for (int i = 0; i < jSONArray.length(); ++i) {
								JSONObject jsonSong = jSONArray.getJSONObject(i);
								Song song = parseSystemSong(jsonSong, "d");
								songs.add(song);
							}

							if (JsonUtil.getIntValue(jSONObject, "a") == 1) {
								songs.add(AppUtils.getStringRes(R.string.song_from_system_more));
							}

						}

						//网站云库
						if (!jSONObject.isNull("e") || !jSONObject.isNull("j")) {

							// The section is entered when either "e" or "j" is present, and it
							// gets one shared header when either array has items. Simple "j" songs
							// are listed before "e" songs, and "e" songs take their cover and path
							// prefixes from "g" and "h".
							JSONArray jSONArrayNet = null;
							JSONArray jSONArraySimple = null;

							if (!jSONObject.isNull("e")) {
								jSONArrayNet = new JSONArray(jSONObject.getString("e"));
							}

							if (!jSONObject.isNull("j")) {
								jSONArraySimple = new JSONArray(jSONObject.getString("j"));
							}

							String netCover = JsonUtil.getStringValue(jSONObject, "g");
							String netPath = JsonUtil.getStringValue(jSONObject, "h");

							if ((jSONArrayNet != null && jSONArrayNet.length() > 0) || (jSONArraySimple != null && jSONArraySimple.length() > 0)) {
								songs.add(AppUtils.getStringRes(R.string.song_from_net));
							}

							if (jSONArraySimple != null && jSONArraySimple.length() > 0) {
								for (int i = 0; i < jSONArraySimple.length(); ++i) {
									JSONObject jsonSong = jSONArraySimple.getJSONObject(i);
									Song song = parseSimpleSong(jsonSong, "j");
									songs.add(song);
								}
							}

							if (jSONArrayNet != null && jSONArrayNet.length() > 0) {
								for (int i = 0; i < jSONArrayNet.length(); ++i) {
									JSONObject jsonSong = jSONArrayNet.getJSONObject(i);
									Song song = parseNetSong(jsonSong, "e", netCover, netPath);
									songs.add(song);
								}
							}

							// Top-level "b" equal to 1 appends the cloud section's "more" marker
							// whenever this section was entered.
							if (JsonUtil.getIntValue(jSONObject, "b") == 1) {
								songs.add(AppUtils.getStringRes(R.string.song_from_net_more));
							}
						}

						//本地音乐库
						{
							// Local-library matches come from LocalSongStore through getLocalSongs
							// and bring their own header and three-item cap. They are added for
							// every non-error response, even when all server sections are empty.
							ArrayList<Object> localhomonymousSongs = getLocalSongs(word);
							if (localhomonymousSongs != null && localhomonymousSongs.size() > 0) {
								songs.addAll(localhomonymousSongs);
							}
						}

						//合唱库
						if (!jSONObject.isNull("f")) {
							// Chorus entries are parsed with key "f", so fields "f1" to "f18" are
							// read. The top-level flag "c" controls the chorus "more" marker.
							JSONArray jSONArray = new JSONArray(jSONObject.getString("f"));
							if (jSONArray.length() > 0) {
								songs.add(AppUtils.getStringRes(R.string.song_from_chorus));
							}

							for (int i = 0; i < jSONArray.length(); ++i) {
								JSONObject jsonSong = jSONArray.getJSONObject(i);
								ChorusItem2 song = parseChorusSong(jsonSong, "f");
								songs.add(song);
							}
							if (JsonUtil.getIntValue(jSONObject, "c") == 1) {
								songs.add(AppUtils.getStringRes(R.string.song_from_chorus_more));
							}
						}

						//已下载的歌曲
						{
							// Downloaded and chorus-downloaded matches go last, at most three,
							// with their own header and marker from getDownloadedSongs.
							ArrayList<Object> localhomonymousSongs = getDownloadedSongs(word);
							if (localhomonymousSongs != null && localhomonymousSongs.size() > 0) {
								songs.addAll(localhomonymousSongs);
							}
						}
					}
				}
			} catch (JSONException e) {
				// The list exists from the point "o" has been accepted. A JSONException after that
				// returns the sections parsed so far instead of null.
				e.printStackTrace();
			}
		}
		return songs;
	}

	/**
	 * Parses a paged system-library search: each element of "a" becomes a Song through
	 * parseSystemSong with key "a". The null cases are the same as in parseChorusSongs.
	 */
	private ArrayList<Song> parseSystemSongs(String json) {
		ArrayList<Song> songs = null;

		if (json != null && json.trim().length() > 0) {
			try {

				JSONObject jSONObject = new JSONObject(json);

				if (!jSONObject.isNull("o")) {
					if ("1".equals(jSONObject.get("o"))) {
						songs = null;
					} else {
						songs = new ArrayList<Song>();
						if (!jSONObject.isNull("a")) {
							JSONArray jSONArray = new JSONArray(jSONObject.getString("a"));
							for (int i = 0; i < jSONArray.length(); i++) {
								JSONObject item = jSONArray.getJSONObject(i);
								Song song = parseSystemSong(item, "a");
								songs.add(song);
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return songs;
	}

	/**
	 * Unlike the parsers above, this one lets JSONException reach the caller, which
	 * fetchSearchWords turns into DataException. An "o" of "1" gives null, while a missing "o" is
	 * parsed normally.
	 */
	private ArrayList<String> parseSearchWords(String jsonData) throws JSONException {

		if (jsonData != null && jsonData.trim().length() != 0) {

			JSONObject jSONObject = new JSONObject(jsonData);

			if (!jSONObject.isNull("o"))
				if (jSONObject.getString("o").equals("1")) {
					return null;
				}

			ArrayList<String> words = new ArrayList<String>();

			if (!jSONObject.isNull("a")) {
				JSONArray jsonArray = new JSONArray(jSONObject.getString("a"));

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					String aitem = null;
					if (!item.isNull("a1")) {
						aitem = item.getString("a1");
					}
					// A null is added when "a1" is missing, so the list keeps one entry per server
					// element and may contain nulls.
					words.add(aitem);
				}
			}

			return words;
		}

		return null;
	}

	/**
	 * Does the same work as parseSystemSongs but throws JSONException instead of catching it.
	 * getSingerSongs catches that and rethrows DataException.
	 */
	private ArrayList<Song> parseSongList(String jsonData) throws JSONException {

		if (jsonData != null && jsonData.trim().length() != 0) {

			JSONObject jSONObject = new JSONObject(jsonData);

			if (!jSONObject.isNull("o"))
				if (jSONObject.getString("o").equals("1")) {
					return null;
				}

			ArrayList<Song> songs = new ArrayList<Song>();

			if (!jSONObject.isNull("a")) {
				JSONArray jsonArray = new JSONArray(jSONObject.getString("a"));

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Song song = parseSystemSong(item, "a");
					songs.add(song);
				}
			}

			return songs;
		}

		return null;
	}

	/**
	 * Converts a server status string into a mode value: "0" gives 0, "-1" gives 1, "1" gives 2,
	 * and anything else, including null, gives 0.
	 */
	public static int parseSongStatus(String s) {
		if ("0".equals(s)) {
			return 0;
		} else if ("-1".equals(s)) {
			return 1;
		} else if ("1".equals(s)) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Returns null when nothing matches. Otherwise it returns a download header, at most three
	 * songs, and a "more" marker when more than three matched in total. For example, 2 downloads
	 * and 4 chorus downloads give songsSize 6: two downloads plus one chorus item fill the three
	 * slots, the header goes first, and "more" goes last, for five entries.
	 */
	private ArrayList<Object> getDownloadedSongs(String word) {
		ArrayList<Object> downloadSongs = null;
		int songsSize = 0;

		//搜索已下载的歌曲
		ArrayList<LocalSong2> songs2 = DownloadManager.getInstance().findDownloaded(word);
		if (songs2 != null && songs2.size() > 0) {
			songsSize = songs2.size();
		}
		// 如果已下载的歌曲搜索的没超过3首的话，在搜索下合唱库的歌曲
		ArrayList<ChorusItem> choruss = null;
		// Chorus downloads are searched only when at most three regular downloads matched. With
		// four or more, the cap is already exceeded and the chorus search is skipped.
		if (songsSize <= 3) {

			choruss = ChorusDownloader.getInstance().searchDownloaded(word);
			if (choruss != null && choruss.size() > 0) {
				songsSize += choruss.size();
			}
		}

		if (songsSize > 0) {
			downloadSongs = new ArrayList<Object>();
			if (songs2 != null && songs2.size() > 0) {
				final int count = songs2.size();
				for (int i = 0; i < count; ++i) {
					// The cap counts songs only, because the header is inserted after both loops.
					if (downloadSongs.size() >= 3) {
						break;
					}
					downloadSongs.add(songs2.get(i).toSong());
				}
			}

			if (choruss != null && choruss.size() > 0) {
				final int count = choruss.size();
				for (int i = 0; i < count; ++i) {
					if (downloadSongs.size() >= 3) {
						break;
					}
					ChorusItem song = choruss.get(i);
					downloadSongs.add(song.toSong());
				}
			}

			downloadSongs.add(0, AppUtils.getStringRes(R.string.song_from_download));

			// The "more" marker depends on the total number of matches, not on how many were
			// shown. For example, 5 downloads give 3 shown songs plus "more".
			if (songsSize > 3) {
				downloadSongs.add(AppUtils.getStringRes(R.string.song_from_download_more));
			}
		}

		return downloadSongs;
	}

	/**
	 * Returns null when LocalSongStore finds nothing. Otherwise it returns a local header followed
	 * by every match when there are three or fewer. With more than three, it returns the first
	 * three followed by a "more" marker; for example, 5 matches become 5 entries.
	 */
	private ArrayList<Object> getLocalSongs(String word) {
		ArrayList<Object> localSongs = null;

		ArrayList<Object> songsHomonymous = LocalSongStore.getInstance().searchLocalSongs(word);

		if (songsHomonymous != null && songsHomonymous.size() > 0) {
			localSongs = new ArrayList<Object>();
			localSongs.add(AppUtils.getStringRes(R.string.song_from_local));

			if (songsHomonymous.size() > 3) {
				for (int i = 0; i < 3; ++i) {
					localSongs.add(songsHomonymous.get(i));
				}

				localSongs.add(AppUtils.getStringRes(R.string.song_from_local_more));

			} else {
				localSongs.addAll(songsHomonymous);
			}
		}

		return localSongs;
	}

	/**
	 * Requests one page of songs by artist and returns the raw, possibly encrypted, bytes.
	 * getSingerSongs does the decoding and parsing.
	 */
	private byte[] requestSingerSongs(int page, int pageSize, String singer) throws NetworkException, DataException,
			UnsupportedEncodingException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		String path = UrlConfig.getUrlForPath(ApiEndpoint.GET_SONG_LIST_BY_SINGER);
		StringBuilder builder = new StringBuilder();
		builder.append(path);
		builder.append("?page=").append(page);
		builder.append("&page_size=").append(pageSize);
		builder.append("&platform=").append(DeviceInfo.getPlatformCode());

		builder.append("&artist=");
		// The artist is URL-encoded as UTF-8 because it is free text. A null singer throws here,
		// before the request is sent, and getSingerSongs wraps that in DataException.
		builder.append(URLEncoder.encode(singer, "UTF-8"));

		builder.append("&channel_id=");
		builder.append(DeviceInfo.getChannelId());
		builder.append("&version=");
		builder.append(DeviceInfo.getVersionName());

		// 在直播间
		if (ActivityStack.getInstance().isLiveTopInStack()) {

			RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
			if (roomInfo != null) {
				builder.append("&roomId=").append(roomInfo.roomId);
			} else {
				builder.append("&roomId=").append(0);
			}

			if (roomInfo != null && roomInfo.youtubeEnabled) {
				builder.append("&supportYT=").append(1);
			}
		}

		// Any failure of the request becomes a DataException. The original cause is only printed.
		try {
			byte[] data = client.sendGetForBytes(builder.toString());
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	/**
	 * Returns "a" when "o" is missing or reads as 0. optInt gives 0 for values it cannot convert
	 * to a number, so those values also pass. Malformed JSON quietly yields null.
	 */
	private String parseHotSearchWord(String json) {
		String hotWord = null;
		if (json != null && json.trim().length() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.isNull("o") || jsonObject.optInt("o") == 0) {
					if (!jsonObject.isNull("a")) {
						hotWord = jsonObject.optString("a");
					}
				}
			} catch (JSONException e) {
			}
		}
		return hotWord;
	}

	/**
	 * Returns null unless "o" is present and parses to 0. Entries from "a" become SortableSongs in
	 * reversed comparator order, entries from "c" become KtvSongEntries in comparator order, and
	 * "b" sets searchMode.
	 */
	public KtvInfo parseKtvInfo(String json) {
		KtvInfo ktvInfo = null;

		if (json != null && json.trim().length() > 0) {

			try {
				JSONObject jSONObject = new JSONObject(json);

				if (jSONObject.isNull("o")) {
					return null;
				}
				if (!jSONObject.isNull("o")) {
					// "o" is read as text and parsed as an int. For example, "0" creates the
					// KtvInfo with code 0, and "2" returns null.
					if (Integer.parseInt(jSONObject.optString("o")) != 0) {
						return null;
					} else {
						ktvInfo = new KtvInfo();
						ktvInfo.setCode(jSONObject.optInt("o"));
					}
				}
				if (!jSONObject.isNull("m")) {
					ktvInfo.setMessage(jSONObject.optString("m"));
				}

				if (!jSONObject.isNull("b")) {
					// searchMode is true only for the exact string "search".
					ktvInfo.searchMode = "search".equals(jSONObject.optString("b"));
				}

				if (!jSONObject.isNull("a")) {
					JSONArray jSONArray = jSONObject.getJSONArray("a");
					if (jSONArray != null && jSONArray.length() > 0) {
						ArrayList<SortableSong> sortableSongs = new ArrayList<SortableSong>();
						for (int i = 0; i < jSONArray.length(); ++i) {
							JSONObject jsonSong = jSONArray.getJSONObject(i);
							if (jsonSong != null) {
								SortableSong sortableSong = new SortableSong();
								sortableSong.setId(jsonSong.optString("a1"));
								sortableSong.setName(jsonSong.optString("a2"));
								sortableSong.setSinger(jsonSong.optString("a3"));
								sortableSong.setPriority(jsonSong.optInt("a4"));
								sortableSongs.add(sortableSong);
							}
						}
						// The list is sorted with SortableSong as its own comparator and then
						// reversed, which gives the opposite of the comparator's order.
						// parseKtvInfoWithKtvSongs does not reverse its list.
						Collections.sort(sortableSongs, new SortableSong());
						Collections.reverse(sortableSongs);
						ktvInfo.setSortableSongs(sortableSongs);
					}
				}

				if (!jSONObject.isNull("c")) {
					JSONArray jSONArray = jSONObject.getJSONArray("c");
					if (jSONArray != null && jSONArray.length() > 0) {
						ArrayList<KtvSongEntry> ktvSongs = new ArrayList<KtvSongEntry>();
						for (int i = 0; i < jSONArray.length(); ++i) {
							JSONObject jsonSong = jSONArray.getJSONObject(i);
							if (jsonSong != null) {
								KtvSongEntry ktvSong = new KtvSongEntry();
								ktvSong.id = jsonSong.optString("c3");
								ktvSong.name = jsonSong.optString("c4");
								ktvSong.singer = jsonSong.optString("c5");
								ktvSongs.add(ktvSong);
							}
						}

						// KTV entries keep the KtvSongEntry comparator order and are not reversed.
						Collections.sort(ktvSongs, new KtvSongEntry());
						ktvInfo.setKtvSongs(ktvSongs);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ktvInfo;
	}


	/**
	 * Chooses a room-specific cache file and parses it. When that file is missing or parses to
	 * null, it falls back to a bundled encrypted asset. Any failure on the asset path yields null.
	 */
	public KtvInfo loadKtvInfo() {

		boolean isHostMicRoom = false;
		RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
		String path = StorageUtil.resourcePaths.getKRoomInfoPath();

		// 在直播间
		if (roomInfo != null && ActivityStack.getInstance().isLiveTopInStack()) {
			// 直播间连麦
			if (roomInfo.hostMic) {
				isHostMicRoom = true;
				path =StorageUtil.resourcePaths.getKRoomHostMicPath();
			}
			//是否ytb直播间
			if (roomInfo.youtubeEnabled){
				if(isHostMicRoom){
					path =StorageUtil.resourcePaths.getKRoomYtHostMicPath();
				}else{
					path = StorageUtil.resourcePaths.getKRoomYtPath();
				}
			}
		}

		// 先从缓存文件读取
		boolean isCacheFileExists = DataCache.instance.isCacheFileExists(path);
		KtvInfo ktvInfo = null;
		// The cached download is used first. A missing file, or one whose "o" is not 0, sends
		// control to the asset fallback.
		if (isCacheFileExists) {
			String json = DataCache.instance.readText(path);
			ktvInfo = parseKtvInfo(json);
		}

		if (ktvInfo == null) {
			// 读取assets目录
			try {
				//加载KRoom_info 文件
				Activity topActivity = ActivityStack.getInstance().getTopActivity();
				InputStream inputStream = null;
				// Only host-mic rooms use the host-mic asset. YouTube rooms fall back to the same
				// assets as other rooms.
				if (roomInfo != null && isHostMicRoom) {
					inputStream = topActivity.getAssets().open("KRoom_infoHostMicKey");
				} else {
					inputStream = topActivity.getAssets().open("KRoom_info");
				}
				if (inputStream != null) {
					byte[] input = SecureFileUtils.readStreamFully(inputStream);
					// The asset is stored encrypted and is decrypted with KCryptor before parsing.
					// new String uses the platform default charset.
					byte[] output = KCryptor.decrypt(input);
					String json = new String(output);
					ktvInfo = parseKtvInfo(json);
				}
			} catch (Exception e) {

			}
		}
		return ktvInfo;
	}

	/**
	 * Parses the cached "/KTV_info1" format. "o" must be present and 0, "b" becomes SortableSongs,
	 * and "a" and "c" are merged by id into one sorted list of KtvSongEntry.
	 */
	public KtvInfo parseKtvInfoWithKtvSongs(String json) {
		KtvInfo ktvInfo = null;


		if (json != null && json.trim().length() > 0) {
			Logger.kLog("ytb--->>> parseKtvSongInfo:" + json);

			try {
				JSONObject jSONObject = new JSONObject(json);

				if (!jSONObject.isNull("o")) {
					if (Integer.parseInt(jSONObject.optString("o")) != 0) {
						return null;
					} else {
						ktvInfo = new KtvInfo();
						ktvInfo.setCode(jSONObject.optInt("o"));
					}
				} else {
					return null;
				}
				if (!jSONObject.isNull("m")) {
					ktvInfo.setMessage(jSONObject.optString("m"));
				}
				if (!jSONObject.isNull("b")) {
					JSONArray jSONArray = jSONObject.getJSONArray("b");
					if (jSONArray != null && jSONArray.length() > 0) {
						ArrayList<SortableSong> sortableSongs = new ArrayList<SortableSong>();
						for (int i = 0; i < jSONArray.length(); ++i) {
							JSONObject jsonSong = jSONArray.getJSONObject(i);
							if (jsonSong != null) {
								SortableSong sortableSong = new SortableSong();
								sortableSong.setId(jsonSong.optString("b1"));
								sortableSong.setName(jsonSong.optString("b2"));
								sortableSong.setSinger(jsonSong.optString("b3"));
								sortableSong.setPriority(jsonSong.optInt("b4"));
								sortableSongs.add(sortableSong);
							}
						}
						// This list keeps the comparator order and is not reversed, unlike the one
						// in parseKtvInfo.
						Collections.sort(sortableSongs, new SortableSong());
						ktvInfo.setSortableSongs(sortableSongs);
					}
				}

				// Entries are keyed by id, so a "c" entry overwrites an "a" entry with the same
				// id, and within one array the last duplicate wins.
				Map<String, KtvSongEntry> songMap = new HashMap<String, KtvSongEntry>();
				if (!jSONObject.isNull("a")) {
					JSONArray jSONArray = jSONObject.getJSONArray("a");
					if (jSONArray != null && jSONArray.length() > 0) {
						for (int i = 0; i < jSONArray.length(); ++i) {
							JSONObject jsonSong = jSONArray.getJSONObject(i);
							if (jsonSong != null) {
								// Entries with a missing id, or an id of "0", are skipped.
								if (!jsonSong.isNull("a1") && !(jsonSong.optString("a1")).equals("0")) {
									String tmpStr = null;
									// -1 marks "not parsed", so an a3 of exactly "-1" is dropped
									// as well. For example, a3 "12" is kept, while "abc" and "-1"
									// are dropped. The a3 text itself is stored as the singer.
									int tmp = -1;
									try {
										tmpStr = jsonSong.optString("a3");
										tmp = Integer.parseInt(tmpStr);
									} catch (Exception e) {

									}
									// 只保留a3为数字的条目
									if (tmp != -1) {
										KtvSongEntry ktvSong = new KtvSongEntry();
										ktvSong.id = jsonSong.optString("a1");
										ktvSong.name = jsonSong.optString("a2");
										ktvSong.singer = jsonSong.optString("a3");
										songMap.put(ktvSong.id, ktvSong);
									}
								}
							}
						}
					}
				}

				if (!jSONObject.isNull("c")) {
					JSONArray jSONArray = jSONObject.getJSONArray("c");
					if (jSONArray != null && jSONArray.length() > 0) {
						for (int i = 0; i < jSONArray.length(); ++i) {
							JSONObject jsonSong = jSONArray.getJSONObject(i);
							if (jsonSong != null) {
								if (!jsonSong.isNull("c3") && !(jsonSong.optString("c3")).equals("0")) {
									KtvSongEntry ktvSong = new KtvSongEntry();
									ktvSong.id = jsonSong.optString("c3");
									ktvSong.name = jsonSong.optString("c4");
									ktvSong.singer = jsonSong.optString("c5");
									songMap.put(ktvSong.id, ktvSong);
								}
							}
						}
					}
				}

				if (!songMap.isEmpty()) {
					// HashMap iteration order is undefined, so the final order comes only from
					// this sort.
					ArrayList<KtvSongEntry> ktvSongs = new ArrayList<KtvSongEntry>(songMap.values());
					Collections.sort(ktvSongs, new KtvSongEntry());
					ktvInfo.setKtvSongs(ktvSongs);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ktvInfo;
	}

	/**
	 * Reads the file that refreshKtvInfo writes. A missing or blank file makes the parser return
	 * null.
	 */
	public KtvInfo readCachedKtvInfo() {

		String json = DataCache.instance.readText("/KTV_info1");
		return parseKtvInfoWithKtvSongs(json);
	}

	/**
	 * Reads a chorus item from fields named key plus a number, for example "f1" to "f18" for key
	 * "f". If a field throws, the partly filled item is still returned.
	 */
	public ChorusItem2 parseChorusSong(JSONObject json, String key) {

		if (json == null || key == null) {
			return null;
		}
		ChorusItem2 song = new ChorusItem2();

		try {
			// The same value is stored as both id and songId.
			song.songId = song.id = JsonUtil.getStringValue(json, key + "1");
			song.name = JsonUtil.getStringValue(json, key + "2");
			song.singer = JsonUtil.getStringValue(json, key + "3");
			song.coverPath = JsonUtil.getStringValue(json, key + "4");
			song.userId = JsonUtil.getStringValue(json, key + "5");
			song.userName = JsonUtil.getStringValue(json, key + "6");
			song.audioUrl = JsonUtil.getStringValue(json, key + "7");
			song.lyricUrl = JsonUtil.getStringValue(json, key + "8");

			if (!json.isNull(key + "9")) {
				String type = json.getString(key + "9");

				if (type != null) {
					// A type of 5 becomes song type 2, matching the Song parsers.
					if (Integer.parseInt(type) == 5) {
						song.songType = 2;
					} else {
						song.songType = Integer.parseInt(type);
					}
				}
			}

			song.duration = JsonUtil.getIntValue(json, key + "10");
			song.headUrl = JsonUtil.getStringValue(json, key + "11");
			song.description = JsonUtil.getStringValue(json, key + "12");

			song.audioSize = JsonUtil.getIntValue(json, key + "13");
			song.lyricSize = JsonUtil.getIntValue(json, key + "14");

			song.accompanyUrl = JsonUtil.getStringValue(json, key + "15");
			song.accompanySize = JsonUtil.getIntValue(json, key + "16");
			song.voiceUrl = JsonUtil.getStringValue(json, key + "17");
			song.voiceSize = JsonUtil.getIntValue(json, key + "18");
			// sourceKind 2 is set last, so an exception in an earlier field leaves it at its
			// default.
			song.sourceKind = 2;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return song;
	}

	/**
	 * Builds a cloud-library Song, adding coverPrefix to key 4 and pathPrefix to key 5. It returns
	 * null only for a null json or key.
	 */
	public Song parseNetSong(JSONObject json, String key, String coverPrefix, String pathPrefix) {
		if (json == null || key == null) {
			return null;
		}

		Song song = new Song();

		try {
			if (!json.isNull(key + "1")) {
				song.setSinger(json.getString(key + "1"));
			}

			if (!json.isNull(key + "2")) {
				song.setLanguage(json.getString(key + "2"));
			}

			if (!json.isNull(key + "3")) {
				song.setArtistName(json.getString(key + "3"));
			}

			if (!json.isNull(key + "4")) {
				song.setUrl(coverPrefix + json.getString(key + "4"));
			}

			if (!json.isNull(key + "5")) {
				song.setPath(pathPrefix + json.getString(key + "5"));
			}

			if (!json.isNull(key + "6")) {
				String type = json.getString(key + "6");

				if (type != null) {
					// Type 5 is stored as 2 here, just as in parseSystemSong.
					if (Integer.parseInt(type) == 5) {
						song.setSongType(2);
					} else {
						song.setSongType(Integer.parseInt(type));
					}
				}
			}

			if (!json.isNull(key + "7")) {
				song.setType(Integer.parseInt(json.getString(key + "7")));
			}

			if (!json.isNull(key + "8")) {
				song.setDuration(Integer.parseInt(json.getString(key + "8")));
			}
			// The id is built from the fields parsed above, so it must stay after them. An
			// exception earlier leaves the id unset and the mark not equal to 1.
			song.setId(AppUtils.buildChatCacheKey(song.getId(), song.getName(), song.getArtist(), song.getLocalPath()));
			song.setMark(1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return song;
	}

	/**
	 * Fills a Song from fields key plus 1 to key plus 39, with the same field mapping as the
	 * weekly-task song loop. Any exception stops further fields, and the partly filled song is
	 * returned.
	 */
	public Song parseSystemSong(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}

		Song song = new Song();
		try {
			if (!json.isNull(key + "1")) {
				song.setId(json.getString(key + "1"));
			}

			if (!json.isNull(key + "2")) {
				song.setName(json.getString(key + "2"));
			}

			if (!json.isNull(key + "3")) {
				song.setSinger(json.getString(key + "3"));
			}

			if (!json.isNull(key + "4")) {
				// While AppUtils.isRefreshing is set, the cover becomes "0", the same rule as in
				// parseWeekTaskList.
				if (AppUtils.isRefreshing) {
					song.setCover("0");
				} else {
					song.setCover(json.getString(key + "4"));
				}
			}

			if (!json.isNull(key + "5")) {
				song.setUrl(json.getString(key + "5"));
			}

			if (!json.isNull(key + "6")) {
				song.setType(Integer.parseInt(json.getString(key + "6")));
			}
			if (!json.isNull(key + "7")) {
				song.setLyric(json.getString(key + "7"));
			}
			if (!json.isNull(key + "8")) {
				song.setSize(Integer.parseInt(json.getString(key + "8")));
			}
			if (!json.isNull(key + "9")) {
				song.setPath(json.getString(key + "9"));
			}
			if (!json.isNull(key + "10")) {
				song.setDuration(Integer.parseInt(json.getString(key + "10")));
			}
			if (!json.isNull(key + "11")) {
				song.setAlbum(json.getString(key + "11"));
			}
			if (!json.isNull(key + "12")) {
				song.setLevel(Integer.parseInt(json.getString(key + "12")));
			}
			if (!json.isNull(key + "13")) {
				song.setAlias(json.getString(key + "13"));
			}
			if (!json.isNull(key + "14")) {
				song.setFlag(Integer.parseInt(json.getString(key + "14")));
			}
			if (!json.isNull(key + "15")) {
				song.setCategory(json.getString(key + "15"));
			}
			if (!json.isNull(key + "16")) {
				song.setLanguage(json.getString(key + "16"));
			}
			if (!json.isNull(key + "17")) {
				song.setTag(json.getString(key + "17"));
			}
			if (!json.isNull(key + "18")) {
				song.setRank(Integer.parseInt(json.getString(key + "18")));
			}

			if (!json.isNull(key + "19")) {
				song.setTitle(json.getString(key + "19"));
			}

			if (!json.isNull(key + "20")) {
				song.setDesc(json.getString(key + "20"));
			}

			if (!json.isNull(key + "21")) {
				song.setAuthor(json.getString(key + "21"));
			}

			if (!json.isNull(key + "22")) {
				song.setGenre(json.getString(key + "22"));
			}

			if (!json.isNull(key + "23")) {
				song.setStatus(Integer.parseInt(json.getString(key + "23")));
			}
			if (!json.isNull(key + "24")) {
				song.setExtra(json.getString(key + "24"));
			}
			if (!json.isNull(key + "25")) {
				song.setSource(json.getString(key + "25"));
			}
			if (!json.isNull(key + "26")) {
				song.setQuality(Integer.parseInt(json.getString(key + "26")));
			}
			if (!json.isNull(key + "27")) {
				song.setRemark(json.getString(key + "27"));
			}
			if (!json.isNull(key + "28")) {
				song.setOrigin(json.getString(key + "28"));
			}
			// Key 29 is applied after key 20 through the same setter, so its text wins when both
			// are present.
			if (!json.isNull(key + "29")) {
				song.setDesc(json.getString(key + "29"));
			}

			if (!json.isNull(key + "30")) {
				song.setMode(parseSongStatus(json.getString(key + "30")));
			}

			if (!json.isNull(key + "31")) {
				song.setMark(Integer.parseInt(json.getString(key + "31")));
			}

			if (!json.isNull(key + "32")) {
				String tmp32 = json.getString(key + "32");
				if ("1".equals(tmp32))
					song.setPlayable(true);
				else
					song.setPlayable(false);
			}

			if (!json.isNull(key + "33")) {
				String type = json.getString(key + "33");
				if (type != null) {
					if (Integer.parseInt(type) == 5) {
						song.setSongType(2);
					} else {
						song.setSongType(Integer.parseInt(type));
					}
				}
			}
			song.setRecordFlag(JsonUtil.getStringOrDefault(json, key + "34", "1"));
			song.setFrom(JsonUtil.getStringValue(json, key + "35"));
			song.setCount(JsonUtil.getIntValue(json, key + "36"));

			// A present key 38 overrides the mark set from key 31.
			if (!json.isNull(key + "38")) {
				song.setMark(JsonUtil.getIntValue(json, key + "38"));
			}

			//获取Ytb歌曲信息
			if (song.getType() == 5) {
				song.setId("yt_" + (song.getRawId()));
				song.ytFlag = JsonUtil.getIntValue(json, key + "39");
				song.youtubeId = JsonUtil.getStringValue(json, "youtubeId");
				song.sourceId = JsonUtil.getStringValue(json, "sourceId");
				song.offset = JsonUtil.getDoubleValue(json, "offset");
				song.backupFlag = JsonUtil.getIntValue(json, "isBackupsSong");
				song.backupPath = JsonUtil.getStringValue(json, "backupsSongPath");
				song.backupSize = JsonUtil.getIntValue(json, "backupsSongSize");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return song;
	}

	/**
	 * Builds a compact cloud entry with mark -1. Key 4 goes to sourceInfo, and key 10 is stored as
	 * the song type directly, without the 5-to-2 mapping the other parsers apply.
	 */
	public Song parseSimpleSong(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		Song song = new Song();
		try {
			if (!json.isNull(key + "1")) {
				song.setId(json.getString(key + "1"));
			}

			if (!json.isNull(key + "2")) {
				song.setSinger(json.getString(key + "2"));
			}

			if (!json.isNull(key + "3")) {
				song.setAuthor(json.getString(key + "3"));
			}

			if (!json.isNull(key + "4")) {
				song.sourceInfo = json.getString(key + "4");
			}

			if (!json.isNull(key + "5")) {
				song.setAlias(json.getString(key + "5"));
			}

			if (!json.isNull(key + "6")) {
				song.setLanguage(json.getString(key + "6"));
			}

			if (!json.isNull(key + "7")) {
				song.setUrl(json.getString(key + "7"));
			}

			if (!json.isNull(key + "8")) {
				song.setType(Integer.parseInt(json.getString(key + "8")));
			}

			if (!json.isNull(key + "9")) {
				song.setPath(json.getString(key + "9"));
			}

			if (!json.isNull(key + "10")) {
				song.setSongType(Integer.parseInt(json.getString(key + "10")));
			}

			if (!json.isNull(key + "11")) {
				song.setDuration(Integer.parseInt(json.getString(key + "11")));
			}
			song.setMark(-1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return song;
	}

	/**
	 * Concatenates getLocalSongs and getDownloadedSongs, each with its own header and cap of
	 * three. The result is null when both are empty.
	 */
	public ArrayList<Object> getLocalAndDownloadSongs(String word){
		ArrayList<Object> localSongs = getLocalSongs(word);

		//已下载的歌曲
		ArrayList<Object> localhomonymousSongs = getDownloadedSongs(word);
		//合并本地音乐和已下载的歌曲
		ArrayList<Object> localAllsong = null;
		if (localSongs != null && localSongs.size() > 0) {
			localAllsong = new ArrayList<Object>();
			localAllsong.addAll(localSongs);
		}

		if (localhomonymousSongs != null && localhomonymousSongs.size() > 0) {
			if (localAllsong == null) {
				localAllsong = new ArrayList<Object>();
			}
			localAllsong.addAll(localhomonymousSongs);
		}
		return localAllsong;
	}

	/**
	 * Unlike getDownloadedSongs, this method has no cap and adds no headers: every matching
	 * download and every chorus download is converted with toSong. The result is null when there
	 * are none.
	 */
	public ArrayList<Object> getDownloadedAndHotSongs(String word) {
		ArrayList<LocalSong2> downloadSongs = DownloadManager.getInstance().findDownloaded(word);
		ArrayList<ChorusItem> hotChoruss = ChorusDownloader.getInstance().searchDownloaded(word);
		//合并本地下载热门歌曲
		ArrayList<Object> downHotsong = null;
		if (downloadSongs != null && downloadSongs.size() > 0) {
			downHotsong = new ArrayList<Object>();
			for (int i = 0; i < downloadSongs.size(); i++) {
				downHotsong.add(((downloadSongs.get(i)).toSong()));
			}
		}

		if (hotChoruss != null && hotChoruss.size() > 0) {
			if (downHotsong == null) {
				downHotsong = new ArrayList<Object>();
			}
			for (int i = 0; i < hotChoruss.size(); i++) {
				downHotsong.add(((hotChoruss.get(i)).toSong()));
			}
		}
		return downHotsong;
	}

	/**
	 * Runs the combined search and returns parseSearchResults' mixed list. It throws
	 * NetworkException when offline and DataException when the request or encoding fails.
	 */
	public ArrayList<Object> searchSongs(String word) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		// 在直播间
		boolean isLiveTop = ActivityStack.getInstance().isLiveTopInStack();

		StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.QUERY_SONG));
		builder.append("?word=").append(URLEncoder.encode(word));
		builder.append("&platform=").append(DeviceInfo.getPlatformCode());
		builder.append("&channelId=").append(DeviceInfo.getChannelId());
		builder.append("&version=").append(DeviceInfo.getVersionName());

		// Inside a live room, inRoom=1 is sent with LiveManager's room id; outside, both values
		// are 0. supportYT is added below only for rooms with YouTube enabled.
		if (isLiveTop) {
			builder.append("&inRoom=").append(1);
			builder.append("&roomId=").append(LiveManager.getInstance().getRoomId());

		} else {
			builder.append("&inRoom=").append(0);
			builder.append("&roomId=").append(0);
		}

		// 在直播间
		if (isLiveTop) {
			RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
			if (roomInfo != null) {
				if (roomInfo.youtubeEnabled) {
					builder.append("&supportYT=").append(1);
				}
			}
		}

		ArrayList<Object> objects = null;
		// An "o" of "1" makes the result null without an exception. Only a thrown failure becomes
		// DataException.
		try {
			String json = client.sendGetForString(builder.toString());
			objects = parseSearchResults(json, word);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
		// The whole list, header strings included, is passed to InfoCache and to SongListManager
		// for download state before it is returned.
		InfoCache.getInstance().saveList(objects);
		SongListManager.getInstance().attachDownloadState(objects);
		return objects;
	}

	/**
	 * Returns one page of 24 results from the separate "k" endpoint, marked 5 and with ids
	 * prefixed "yt_". It has the same "o" null rule as the other searches.
	 */
	public ArrayList<Song> searchYoutubeSongs(String word, int page) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		ArrayList<Song> songs = null;

		try {
			StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.QUERY_YOUTUBE_SONG));
			builder.append("?word=").append(URLEncoder.encode(word, "utf-8"));
			builder.append("&platform=").append(DeviceInfo.getPlatformCode());
			builder.append("&channelId=").append(DeviceInfo.getChannelId());
			builder.append("&version=").append(DeviceInfo.getVersionName());
			builder.append("&page=").append(page);
			builder.append("&pageSize=").append(24);
			byte[] data = client.sendGetForBytes(builder.toString());

			// Here the encryption check is given the whole body, whereas fetchSearchWords and
			// getSingerSongs pass only its first 16 bytes.
			if (data != null && (KCryptor.isEncrypted(data))) {
				byte[] output = KCryptor.decrypt(data);
				data = output;
			}
			// A null body makes new String throw, and the catch turns that into DataException.
			String json = new String(data, "utf-8");

			JSONObject jSONObject = new JSONObject(json);

			if (!jSONObject.isNull("o")) {
				if ("1".equals(jSONObject.get("o"))) {
					songs = null;
				} else {
					songs = new ArrayList<Song>();
					if (!jSONObject.isNull("k")) {
						JSONArray jSONArray = new JSONArray(jSONObject.getString("k"));
						for (int i = 0; i < jSONArray.length(); i++) {
							JSONObject item = jSONArray.getJSONObject(i);
							Song song = new Song();
							// The keys match the "k" section of parseSearchResults, plus k12 for
							// duration, k13 for rank, k14 for author and k15 for extra.
							song.sourceId = JsonUtil.getStringValue(item,"k1");
							song.youtubeId = JsonUtil.getStringValue(item,"k2");
							song.offset = JsonUtil.getDoubleValue(item,"k3");
							song.backupFlag = JsonUtil.getIntValue(item,"k4");
							song.backupPath = JsonUtil.getStringValue(item,"k5");
							song.backupSize = JsonUtil.getIntValue(item,"k6");
							song.ytFlag = JsonUtil.getIntValue(item, "k19");
							song.setId("yt_"+JsonUtil.getStringValue(item, "k7"));
							song.setSinger(JsonUtil.getStringValue(item, "k9"));
							song.setLanguage(JsonUtil.getStringValue(item, "k10"));
							song.setPath(JsonUtil.getStringValue(item, "k11"));

							song.setDuration(JsonUtil.getIntValue(item,"k12"));
							song.setSongType(JsonUtil.getIntValue(item,"k16"));

							song.setRank(JsonUtil.getIntValue(item,"k13"));
							song.setAuthor(JsonUtil.getStringValue(item,"k14"));
							song.setExtra(JsonUtil.getStringValue(item,"k15"));

							song.setMark(5);

							songs.add(song);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}

		return songs;
	}

	/**
	 * Posts userId, songId and score as a form string, encrypted by AppUtils.encryptBytes. It
	 * throws only when offline; request failures are printed and the response is only logged.
	 */
	public void uploadWeekTaskScore(String userId,String songId,String score) throws NetworkException {

		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		StringBuilder builder = new StringBuilder();
		builder.append("userId=").append(userId);
		builder.append("&songId=").append(songId);
		builder.append("&score=").append(score);
		String body = builder.toString();

		try {
			String jsonData = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.UPLOAD_WEEK_TASK_SCORE), AppUtils.encryptBytes(body));
			Logger.getInstance().debugLog("周任务分数上传：" + jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Re-downloads the room info JSON for the current room's cache file when that file is older
	 * than the expiry window. It does nothing when offline, and failures leave the old file
	 * untouched.
	 */
	public void refreshKRoomInfo() {

		if (!HttpClientUtil.isNetworkAvailable()) {
			return;
		}

		boolean isYtbRoom = false;
		boolean isHostMicRoom = false;
		RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
		String path = StorageUtil.resourcePaths.getKRoomInfoPath();

		// 在直播间
		if (roomInfo != null && ActivityStack.getInstance().isLiveTopInStack()) {
			// 直播间连麦
			if (roomInfo.hostMic) {
				isHostMicRoom = true;
				path =StorageUtil.resourcePaths.getKRoomHostMicPath();
			}
			//是否ytb直播间
			if (roomInfo.youtubeEnabled){
				isYtbRoom = true;
				if(isHostMicRoom){
					path =StorageUtil.resourcePaths.getKRoomYtHostMicPath();
				}else{
					path = StorageUtil.resourcePaths.getKRoomYtPath();
				}
			}
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		DataCache dataCache = DataCache.instance;
		// 600000 ms is a ten-minute expiry window.
		if (dataCache.isExpired(path, 600000L)) {
			// 已过期
			try {
				String jsonData = null;
				StringBuilder builder = new StringBuilder();
				builder.append("?platform=").append(DeviceInfo.getPlatformCode());
				builder.append("&channel_id=").append(DeviceInfo.getChannelId());
				builder.append("&version=").append(DeviceInfo.getVersionName());
				builder.append("&roomId=").append(LiveManager.getInstance().getRoomId());
				if (isHostMicRoom) {
					builder.append("&hostMic=").append(1);
				} else {
					builder.append("&hostMic=").append(0);
				}
				//yt-加上youtube参数
				boolean liveYouTube = Prefs.getBoolean("KURO_OK_OVERSEAS_IP", false);
				if (isYtbRoom) {
					if (liveYouTube) {
						builder.append("&supportYT=").append(1);
					}
				}
				String url = UrlConfig.getUrl(ApiEndpoint.GET_KROOM_INFO) + builder.toString();

				jsonData = client.sendGetForString(url);
				// Only a non-blank response overwrites the cache, after which ConfigTool copies
				// the server version.
				if (jsonData != null && jsonData.trim().length() > 0) {
					DataCache.instance.writeText(path, jsonData);
					ConfigTool.instance.copyServerVersion();
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Keeps ConfigTool's server and current version at the higher of their stored values and the
	 * preference values, then downloads "/privinix_info" when the server version is ahead or the
	 * file is missing.
	 */
	public void refreshPrivinixInfo() {
		if (!HttpClientUtil.isNetworkAvailable()) {
			return;
		}

		int newServerVersion = 0;
		int newCurrVersion = 0;

		// Preference versions are read only when DialogManager reports ready. Otherwise both stay
		// 0, so the stored ConfigTool values win below.
		if (DialogManager.isDialogReady()) {
			newServerVersion = Prefs.getInt("KURO_OK_PRIVINIX_INFO_SERVER_VERION", 0);
			newCurrVersion = Prefs.getInt("KURO_OK_PRIVINIX_INFO_CURR_VERION", 0);
		}

		ConfigTool config = ConfigTool.instance;
		int oldServerVersion = config.getServerVersion();

		// For example, a preference server version of 7 against a stored 5 raises the stored value
		// to 7. A preference current version of 0 against a stored 5 keeps 5, and 7 > 5 then
		// triggers a download.
		if (newServerVersion > oldServerVersion) {
			config.setServerVersion(newServerVersion);
		} else {
			newServerVersion = oldServerVersion;
		}

		int oldCurrVersion = config.getCurrentVersion();

		if (newCurrVersion > oldCurrVersion) {
			config.setCurrentVersion(newCurrVersion);
		} else {
			newCurrVersion = oldCurrVersion;
		}

		if (newServerVersion > newCurrVersion || !DataCache.instance.isCacheFileExists("/privinix_info")) {
			// 当前为旧版本 , 或未下载，需要更新
			try {
				if (client == null) {
					client = new HttpClientUtil();
				}
				// api_version is read after the update above, so it is the raised server version.
				String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_PRIVINIX_INFO)+ "?api_version=" + config.getServerVersion();

				String jsonData = client.sendGetForString(url);

				// Only a non-blank response replaces the file and calls copyServerVersion, so a
				// failed download leaves the next call with the same version gap.
				if (jsonData != null && jsonData.trim().length() > 0) {
					DataCache.instance.writeText("/privinix_info", jsonData);
					config.copyServerVersion();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Downloads the KTV info into "/KTV_info1" at most once per ten-minute window.
	 * readCachedKtvInfo parses that file.
	 */
	public void refreshKtvInfo() {
		if (!HttpClientUtil.isNetworkAvailable()) {
			return;
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		DataCache dataCache = DataCache.instance;
		if (dataCache.isExpired("/KTV_info1", 600000L)) {
			// 已过期
			try {
				StringBuilder builder = new StringBuilder();
				builder.append("?version=").append(DeviceInfo.getVersionName());
				builder.append("&platform=").append(DeviceInfo.getPlatformCode());
				builder.append("&size=").append(DeviceInfo.getScreenSize());

				String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_KTV_INFO);
				Logger.kLog("ytb--->>> downloadKtvInfo url:" + url + builder.toString());
				String jsonData = client.sendGetForString(url + builder.toString());
				Logger.kLog("ytb--->>> downloadKtvInfo:" + jsonData);
				if (jsonData != null && jsonData.trim().length() > 0) {
					dataCache.writeText("/KTV_info1", jsonData);
					ConfigTool.instance.copyServerVersion();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns the raw response bytes. Callers decode and parse them.
	 */
	public byte[] fetchAuctionSongList() throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		try {
			String url = UrlConfig.getUrlForPath(ApiEndpoint.AUCTION_SONG_LIST);
			byte[] data = client.sendGetForBytes(url);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	/**
	 * Reads the hot words that fetchHotSearchList cached for this type and splits them on "|". For
	 * example, "a|b" gives ["a","b"], while "|" splits to an empty array and gives null.
	 * Arrays.asList returns a fixed-size list.
	 */
	public List<String> getCachedHotSearchWords(int type) {
		String json = DataCache.instance.readText(StorageUtil.resourcePaths.getHotSearchPrefix() + type);
		List<String> hotWords = null;
		if (json != null && json.length() > 0) {
			try {
				String[] words = json.split("\\|");
				if (words != null && words.length > 0) {
					hotWords = Arrays.asList(words);
				}
			} catch (Exception e) {

			}
		}
		return hotWords;
	}

	/**
	 * Pages through chorus search results. Parsing follows parseChorusSongs, and failures become
	 * DataException.
	 */
	public ArrayList<ChorusItem2> searchChorusSongs(String word, int page, int pageSize) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		ArrayList<ChorusItem2> songs = null;

		StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.QUERY_CHORUS_SONG));
		builder.append("?word=").append(URLEncoder.encode(word));
		builder.append("&page=").append(page);
		builder.append("&page_size=").append(pageSize);

		try {
			String json = client.sendGetForString(builder.toString());
			songs = parseChorusSongs(json);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}

		return songs;
	}

	/**
	 * Unlike most fetchers, a request or parse failure returns null instead of DataException. Only
	 * a non-null hot word is written to the cache key that getCachedHotSearchWords reads.
	 */
	public String fetchHotSearchList(int type) throws NetworkException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		String hotWord = null;

		String cacheKey = StorageUtil.resourcePaths.getHotSearchPrefix() + type;

		StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.GET_HOT_SEARCH_LIST));
		builder.append("?type=").append(type);
		builder.append("&platform=").append(DeviceInfo.getPlatformCode());
		builder.append("&veriosn=").append(DeviceInfo.getVersionName());

		try {
			String json = client.sendGetForString(builder.toString());
			hotWord = parseHotSearchWord(json);
			if (hotWord != null) {
				DataCache.instance.writeText(cacheKey, hotWord);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hotWord;
	}

	/**
	 * Uses the current UserSession user id. Failures are printed and give null; only being offline
	 * throws.
	 */
	public KsongRankInfo fetchPrivinixRank() throws NetworkException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}
		KsongRankInfo privinixRank = null;

		String userId = UserSession.getInstance().getUserId();

		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_PRIVINIX_RANK) + "?userId=" + userId;

		try {
			String json = client.sendGetForString(url);
			Logger.log("http","获取k歌排位赛信息:",json);
			privinixRank = parsePrivinixRank(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return privinixRank;
	}

	/**
	 * Pages through cloud-library results parsed by parseNetSongs. The list goes to InfoCache and
	 * download-state tracking, like the results of searchSongs.
	 */
	public ArrayList<Song> searchNetSongs(String word, int page, int pageSize) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		ArrayList<Song> songs = null;

		StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.QUERY_NET_SONG));
		builder.append("?word=").append(URLEncoder.encode(word));
		builder.append("&page=").append(page);
		builder.append("&page_size=").append(pageSize);

		try {
			String json = client.sendGetForString(builder.toString());
			songs = parseNetSongs(json);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
		InfoCache.getInstance().saveList(songs);
		SongListManager.getInstance().attachDownloadState(songs);
		return songs;
	}

	/**
	 * Returns raw page bytes; callers parse them.
	 */
	public byte[] fetchOrgVoiceList(int page, int pageSize) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.GET_ORG_VOICE_LIST));
		builder.append("?page=").append(page);
		builder.append("&page_size=").append(pageSize);
		builder.append("&platform=").append(DeviceInfo.getPlatformCode());

		try {
			byte[] data = client.sendGetForBytes(builder.toString());
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	/**
	 * Returns raw bytes for one record. Any failure becomes DataException.
	 */
	public byte[] fetchRecordDetail(String recordId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}

		try {
			StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.GET_RECORD_INFO_DETAIL));
			builder.append("?recordId=").append(recordId);
			byte[] data = client.sendGetForBytes(builder.toString());
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	/**
	 * Fetches suggested search words, decrypts them when needed, and parses them with
	 * parseSearchWords.
	 */
	public ArrayList<String> fetchSearchWords(int page, int page_size,String word) throws NetworkException, DataException, UnsupportedEncodingException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		try {
			byte[] response = fetchSearchWordsRaw(page,page_size,word);
			// Responses shorter than 16 bytes give null. Only a 16-byte copy is tested for
			// encryption, but the full response is decrypted.
			if (response != null && response.length >= 16) {
				byte[] buffer = new byte[16];
				System.arraycopy(response, 0, buffer, 0, 16);

				if (KCryptor.isEncrypted(buffer)) {
					byte[] output = KCryptor.decrypt(response);
					return parseSearchWords(new String(output));
				} else {
					return parseSearchWords(new String(response));
				}
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	/**
	 * Returns the raw suggestion bytes for a UTF-8 encoded word.
	 */
	public byte[] fetchSearchWordsRaw(int page, int page_size,String word) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		String url = null;
		try {
			StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.GET_SEARCH_WORD_LIST));
			builder.append("?word=").append(URLEncoder.encode(word, "UTF-8"));
			url =  builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			byte[] data = client.sendGetForBytes(url);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	/**
	 * Returns the song type group response as unparsed text.
	 */
	public String fetchSongTypeGroup() throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		String jSONArray = null;
		String url = null;
		url = UrlConfig.getUrlForPath(ApiEndpoint.GET_SONG_TYPE_GROUP);

		try {
			jSONArray = client.sendGetForString(url);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}

		return jSONArray;
	}

	/**
	 * Returns raw bytes for one page of a song type. fetchPureSongs calls this method.
	 */
	public byte[] fetchSongsByType(int page, int pageSize, int songType) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		String url = null;
		url = UrlConfig.getUrlForPath(ApiEndpoint.GET_SONG_INFO_BY_SONG_TYPE);
		StringBuilder builder = new StringBuilder();
		builder.append("?page=").append(page);
		builder.append("&page_size=").append(pageSize);
		builder.append("&platform=").append(DeviceInfo.getPlatformCode());
		builder.append("&song_type=").append(songType);

		try {
			byte[] data = client.sendGetForBytes(url + builder.toString());
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	// One page of a song-list tab: curSel is the list page, tabIndex the tab, requestCode the list kind.
	public byte[] fetchSongList(int curSel, int tabIndex, int requestCode) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}
		StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.GET_SONG_LIST));
		builder.append("?page=").append(curSel);
		builder.append("&tab=").append(tabIndex);
		builder.append("&type=").append(requestCode);
		builder.append("&platform=").append(DeviceInfo.getPlatformCode());
		builder.append("&version=").append(DeviceInfo.getVersionName());
		builder.append("&channel_id=").append(DeviceInfo.getChannelId());
		// Any failure, including a null result from the builder chain, becomes DataException.
		try {
			return client.sendGetForBytes(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	// Accompaniment-only songs of one song type, page request.
	public byte[] fetchPureSongs(int type, int request) throws NetworkException, DataException {
		// The arguments change places here: type is sent as song_type and request as the page
		// number, with AppUtils.pageSize as the page size.
		return fetchSongsByType(request, AppUtils.pageSize, type);
	}

	/**
	 * Returns raw detail bytes for one song. Inside a YouTube-enabled live room it also asks for
	 * YouTube data.
	 */
	public byte[] fetchSongInfoDetail(String songId) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		try {
			// replace removes every "yt_" in the id, not only a leading one; for example "yt_123"
			// becomes "123". A null songId throws inside the try and becomes DataException.
			StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.GET_SONG_INFO_DETAIL));
			builder.append("?platform=").append(DeviceInfo.getPlatformCode());

			//yt-song_id里面可能携带yt_,去掉之后再请求
			builder.append("&song_id=").append(songId.replace("yt_",""));

			builder.append("&version=").append(DeviceInfo.getVersionName());
			builder.append("&channel_id=").append(DeviceInfo.getChannelId());

			// 在直播间
			if (ActivityStack.getInstance().isLiveTopInStack()) {
				RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
				if (roomInfo != null) {
					if (roomInfo.youtubeEnabled) {
						builder.append("&supportYT=").append(1);
					}
				}
			}
			byte[] data = client.sendGetForBytes(builder.toString());
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	/**
	 * Fetches one page of an artist's songs, decrypts the body when its first 16 bytes test as
	 * encrypted, and parses it with parseSongList.
	 */
	public ArrayList<Song> getSingerSongs(int page, int pageSize, String param) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		ArrayList<Song> songs = null;
		try {
			byte[] data = requestSingerSongs(page, pageSize, param);

			if (data != null && (data.length >= 16)) {
				byte[] buffer = new byte[16];
				System.arraycopy(data, 0, buffer, 0, 16);
				if (KCryptor.isEncrypted(buffer)) {
					byte[] output = KCryptor.decrypt(data);
					songs = parseSongList(new String(output));
				} else {
					songs = parseSongList(new String(data));
				}
			} else {
				// A null or short body returns null directly and skips the InfoCache and
				// download-state steps below.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}

		// A parsed list, or null when "o" was "1", is registered with InfoCache and
		// SongListManager.
		InfoCache.getInstance().saveList(songs);
		SongListManager.getInstance().attachDownloadState(songs);
		return songs;
	}

	/**
	 * Returns raw recommendation bytes. The endpoint depends on the model, a preference and the
	 * debug mode.
	 */
	public byte[] fetchRecommendSongs(int page, int pageSize, int model) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}
		if (client == null) {
			client = new HttpClientUtil();
		}

		// 选择推荐接口
		String url = UrlConfig.getUrl(ApiEndpoint.GET_SONG_LIST);
		boolean useNewRecommend = Prefs.getBoolean("USE_NEW_SONG_RECOMMEND", true);
		// The newer recommend endpoint is used only for model 9, and only while
		// USE_NEW_SONG_RECOMMEND is set; that preference defaults to true.
		if (model == 9 && useNewRecommend) {
			url = UrlConfig.getUrl(ApiEndpoint.GET_SONG_RECOM_LIST);
		}

		// In debug mode a fixed test URL replaces whichever endpoint was chosen above.
		if (UrlConfig.debugMode) {
			url = "http://test1.example/api/v3/GetSongList";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("?page=").append(page);
		builder.append("&page_size=").append(pageSize);
		builder.append("&platform=").append(DeviceInfo.getPlatformCode());
		builder.append("&model=").append(model);
		builder.append("&channel_id=").append(DeviceInfo.getChannelId());
		builder.append("&version=").append(DeviceInfo.getVersionName());

		// 在直播间
		if (ActivityStack.getInstance().isLiveTopInStack()) {
			// supportYT is added only for YouTube-enabled rooms, but the room id is sent whenever
			// a live room is on top.
			RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
			if (roomInfo != null) {
				if (roomInfo.youtubeEnabled) {
					builder.append("&supportYT=").append(1);
				}
			}
			builder.append("&roomId=").append(LiveManager.getInstance().getRoomId());
		}

		try {
			byte[] data = client.sendGetForBytes(url + builder.toString());
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	/**
	 * Pages through system-library results parsed by parseSystemSongs. The list is registered with
	 * InfoCache and download-state tracking.
	 */
	public ArrayList<Song> searchSystemSongs(String word, int page, int pageSize) throws NetworkException, DataException {
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}

		ArrayList<Song> songs = null;

		StringBuilder builder = new StringBuilder(UrlConfig.getUrlForPath(ApiEndpoint.QUERY_SYSTEM_SONG));
		builder.append("?word=").append(URLEncoder.encode(word));
		builder.append("&page=").append(page);
		builder.append("&page_size=").append(pageSize);

		try {
			String json = client.sendGetForString(builder.toString());
			songs = parseSystemSongs(json);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
		InfoCache.getInstance().saveList(songs);
		SongListManager.getInstance().attachDownloadState(songs);
		return songs;
	}

	/**
	 * Only being offline throws. Any request failure, and any number-format error from
	 * parseWeekTaskList, gives null.
	 */
	public WeekTaskList fetchWeekTaskList(String userId,int page) throws NetworkException {

		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}
		WeekTaskList weekTaskList = null;

		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_WEEK_TASK_LIST) + "?userId=" + userId + "&page=" + page;
		try {
			String json = client.sendGetForString(url);
			Logger.getInstance().debugLog("周任务歌曲列表："+json);
			Logger.log("http","周任务歌曲列表：",json);
			weekTaskList = parseWeekTaskList(json);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return weekTaskList;
	}

	/**
	 * Posts userId and songId as an encrypted form string and parses the reply with
	 * parseWeekTaskReward. Failures give null.
	 */
	public ApiResult fetchWeekTaskReward(String userId,String songId) throws NetworkException {

		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		if (client == null) {
			client = new HttpClientUtil();
		}
		ApiResult apiResult = null;

		StringBuilder builder = new StringBuilder();
		builder.append("userId=").append(userId);
		builder.append("&songId=").append(songId);
		String body = builder.toString();

		try {
			String jsonData = client.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_WEEK_TASK_REWARD), AppUtils.encryptBytes(body));
			Logger.getInstance().debugLog("周任务奖励："+jsonData);
			apiResult = parseWeekTaskReward(jsonData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return apiResult;
	}

}
