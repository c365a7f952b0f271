/*
 * Fetches song lists, singer-category lists, song details and record details through
 * SongRemoteRepository, and keeps copies of the responses in DataCache under /songlist paths so
 * that later calls can work offline. A response is decrypted with KCryptor when its bytes test as
 * encrypted; otherwise it is read as plain text. It is then parsed from JSON with short keys into
 * Song or SongCategory objects. Most public getters then hand the list to InfoCache.cacheSongs and
 * to attachDownloadState, which asks DownloadManager for each song's state. A SQLite table,
 * k_song_history, stores the karaoke history; every access to it synchronizes on dbLock. Lists can
 * be regrouped into alphabetic sections in which a letter String is followed by its items.
 */
package app.chorus.download;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.Prefs;
import app.util.StorageUtil;

import android.database.Cursor;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.database.PriviNixHistoryDbHelper;

import model.LocalSong;
import model.LocalSong2;
import k7.SongCategory;
import k7.SongGroup;
import k7.SongTag;
import entity.KGamePart;
import model.Song;

import exception.DataException;
import exception.NetworkException;

import chorus.ChorusItem;
import chorus.ChorusItem2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.gift2.RoomInfo;

import app.api.ResourceConfig;
import app.api.SongRemoteRepository;

import app.network.HttpClientUtil;
import app.network.UrlConfig;

import he.PinyinUtil;

import app.live.LiveManager;

/**
 * Process-wide manager reached through getInstance; it owns the HTTP helper, the history database
 * helper, the lazily built repository and a weak refresh listener.
 */
public class SongListManager {

	/**
	 * Set by getInstance on first use and cleared by releaseInstance, after which the next
	 * getInstance call builds a fresh manager with new helpers.
	 */
	private static SongListManager instance = null; // 单例对象

	// for http
	private HttpClientUtil netUtil = null;
	
	// for k歌历史
	private PriviNixHistoryDbHelper historyDb = null;
	/**
	 * A zero-length array used only as a monitor. Every history read and write locks it. Java
	 * monitors are re-entrant, so addSongHistory can call hasHistory and updateSongHistoryTime
	 * while it already holds the lock.
	 */
	private final byte[] dbLock = new byte[0];

	// 列表索引字母表
	private final String[] indexLetters = {"A","B","C","D","E","F","G","H","I","J",
             "K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};
	
	// 歌曲接口
	private SongRemoteRepository api=null;
	
	// 歌曲缓存刷新监听器
	private WeakReference<RefreshListener> listener=null;

    /**
     * The history helper gets the application-wide context, so it does not keep any single screen
     * alive.
     */
    private SongListManager() {
    	netUtil = new HttpClientUtil();
        historyDb = new PriviNixHistoryDbHelper(HeroApplication.getInstance());
    }

    public static SongListManager getInstance() {
        if (null == instance) {
            instance = new SongListManager();
        }
        return instance;
    }
    
    /**
     * Builds the repository on first use. Parsers call api() before calling parseSystemSong, so
     * they never see a null repository.
     */
    public SongRemoteRepository api(){
    	if(api==null){api=new SongRemoteRepository();}
    	return api;
    }
    
    public void setRefreshListener(RefreshListener l){
    	// A weak reference does not keep the listener alive. Each call replaces the previous
    	// listener, and refreshSongListCache calls onRefresh only while the referent still exists.
    	listener=new WeakReference<RefreshListener>(l);
    }

    // 将歌单列表以索引策略，生成新的列表
    private List<Object> buildGroupedList(int type,boolean cache) throws NetworkException, DataException {
    	// With cache true the categories come from DataCache text. With cache false they come from
    	// the network, and that fetch also rewrites the cache. The result mixes letter headers
    	// (String) and SongCategory entries, for example ["all male", "A", Adele, "Z", Zhou] for
    	// type 1.
    	ArrayList<SongCategory> orignList = cache?loadCategoriesCached(type):fetchCategoriesOnline(type);
        // Stays null when the source list is null or empty, so callers get null rather than an
        // empty list.
        List<Object> list = null;
        if (null != orignList && orignList.size() > 0) {
            list = new ArrayList<>();
            // Walks A to Z and then "#" in that order. Each letter header is added before its
            // matches are searched and is taken out again later if nothing matched.
            for (int i = 0; i < indexLetters.length; ++i) {
                list.add(indexLetters[i]);
                boolean sign = false;
                for (int j = 0; j < orignList.size(); ++j) {
                	SongCategory data = orignList.get(j);
                    // Groups by the first character of the spell, ignoring case. A spell of "zhou"
                    // lands under "Z", and only spells that start with '#' land under "#".
                    if (data.getSpell().substring(0, 1).equalsIgnoreCase(indexLetters[i])) {
                        boolean isExist = false;
                        // The duplicate check scans the whole output built so far and compares
                        // names only, ignoring case. A name already placed under an earlier letter
                        // is therefore not added again.
                        for (int k = 0; k < list.size(); ++k) {
                            if (!(list.get(k) instanceof String)) {
                                if (data.getName().equalsIgnoreCase(((SongCategory) list.get(k)).getName())) {
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                        if (!isExist) {
                            // The copy keeps only the name; the spell of the source category is
                            // not carried over.
                            list.add(new SongCategory(data.getName()));
                        } else {
                            isExist = false;
                        }
                        sign = true;
                    }

                }
                // remove(Object) drops the first element equal to this letter. That element is the
                // header just added, because each letter appears once and categories are never
                // Strings.
                if (!sign)
                    list.remove(indexLetters[i]);
            }
            if (list.size() > 0) {
            	// Types 1, 2 and 3 put an "all" entry at index 0, ahead of the first letter
            	// header; any other type gets no such entry.
            	switch (type) {
                case 1:
                    list.add(0, new SongCategory(AppUtils.getStringRes(R.string.AS_all_man_song)));
                    break;
                case 2:
                    list.add(0, new SongCategory(AppUtils.getStringRes(R.string.AS_all_woman_song)));
                    break;
                case 3:
                	list.add(0, new SongCategory(AppUtils.getStringRes(R.string.AS_all_group)));
                    break;
                }
			}
        }
        return list;
    }
    
	// 网络方式获取歌曲分类列表
	private ArrayList<SongCategory> fetchCategoriesOnline(int curSel) throws NetworkException, DataException {
		// 检查网络
		if (!HttpClientUtil.isNetworkAvailable()){
			// Offline calls fail here, before any request is made or the cache is touched.
			throw new NetworkException();}
		if (netUtil == null){
			netUtil = new HttpClientUtil();}

		ArrayList<SongCategory> songlist = null;
		// The raw response is written to the cache before it is parsed, so a response that later
		// fails to parse still replaces the cached copy. Any exception becomes a DataException
		// with no message.
		try {
			// 请求数据
			String content = api().fetchSongTypeGroup();
			// 写缓存
			saveCategoryCache(curSel, content);
			// 解析返回结果
			songlist = parseCategories(content, curSel);

		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}

		return songlist;
	}
	
	// 离线读取缓存
	private ArrayList<SongCategory> loadCategoriesCached(int curSel) {
		// Returns null when the cache is missing or empty, or when reading or parsing it fails.
		// IOException and JSONException are logged and swallowed, so this method declares no
		// checked exception.
		ArrayList<SongCategory> songlist = null;
		
		try {
			// 获取缓存
			final String cache = getCategoryUrl(curSel);
			if (cache != null && cache.length()>0) {
				// 解析缓存
				songlist = parseCategories(cache, curSel);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return songlist;
	}
	
	// 网络方式加载歌曲列表
	private ArrayList<Song> loadSongPageEncrypted(int curSel,int tabIndex, int requestCode) throws NetworkException, DataException {
		// 检查网络
		if (!HttpClientUtil.isNetworkAvailable()){
			throw new NetworkException();
		}
		
		if (netUtil == null){
			netUtil = new HttpClientUtil();
		}
		
		// A payload shorter than 16 bytes yields null rather than an error. Unlike loadSongList,
		// this path writes no cache. It parses with parseSongs, so the game entries under "f"/"h"
		// are not read.
		ArrayList<Song> songlist = null;
		try {
			byte[] encrypted = api().fetchSongList(curSel, tabIndex, requestCode);
			if (encrypted != null && encrypted.length >= 16) {
				// Only the first 16 bytes are tested for encryption, but the whole buffer is
				// handed to decrypt.
				final byte[] head = new byte[16];
				System.arraycopy(encrypted, 0, head, 0, 16);
				if (KCryptor.isEncrypted(head)) {
					byte[] decrypted = KCryptor.decrypt(encrypted);
					songlist = parseSongs(new String(decrypted));
				} else {
					songlist = parseSongs(new String(encrypted));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
		
		return songlist;
	}
	
	// 离线加载缓存歌曲列表
	private ArrayList<Song> loadCachedSongs(int curSel, int requestType) {
		// The cache slot comes from requestType. Parsing goes through parseAuctionSongs, which is
		// parseSongList with curSel 1, so game entries under "f"/"h" are read here.
		ArrayList<Song> songlist = null;
		
		try {
			final byte[] cache = readSongListBytes(requestType);
			if ( cache!=null && cache.length>0) {
				// 解析缓存
				final byte[] head = new byte[16];
				// The header copy reads 16 bytes from the cached buffer before the encryption
				// test.
				System.arraycopy(cache, 0, head, 0, 16);
				if (KCryptor.isEncrypted(head)) {
					byte[] decrypted = KCryptor.decrypt(cache);
					songlist = parseAuctionSongs(new String(decrypted));
				} else {
					songlist = parseAuctionSongs(new String(cache));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return songlist;
	}
	
	// 判断历史记录中是否存在歌曲
	private boolean hasHistory(String songId) {
		if (songId == null){
			return false;
		}
		
		// A song counts as present when any row has that song_id. If counting fails, the method
		// answers true, so addSongHistory takes the update path. The helper is closed after each
		// query, so the next access reopens the database.
		synchronized (dbLock) {
			String sql = "select * from k_song_history where song_id=?";
			String[] selectionArgs = {songId,};
			Cursor cursor = historyDb.getReadableDatabase().rawQuery(sql, selectionArgs);
			if (cursor == null) {
				cursor.close();
				historyDb.close();
				return false;
			}
			try {
				if (cursor.getCount() < 1) {
					cursor.close();
					historyDb.close();
					return false;
				} else {
					cursor.close();
					historyDb.close();
					return true;
				}
			} catch (Exception e) {
				cursor.close();
				historyDb.close();
				return true;
			}
		}
	}
	
	// 解析歌曲列表，并记录歌曲 id 字符串
	private ArrayList<Song> parseSongsWithIds(String jsonString) throws JSONException {
		// Returns null for blank input or when "o" is "1". When "a" is missing it returns an empty
		// list and leaves the stored ID string unchanged.
		if (jsonString == null || jsonString.trim().length() == 0)
			return null;

		JSONObject node = new JSONObject(jsonString);
		
		if (!node.isNull("o") && node.getString("o").equals("1"))
			return null;

		ArrayList<Song> list = new ArrayList<>();
		JSONArray songsElement = null;
		if (!node.isNull("a")) {
			// getString followed by new JSONArray accepts "a" either as a real array or as a
			// string that holds an array.
			songsElement = new JSONArray(node.getString("a"));
			StringBuffer sb = new StringBuffer();

			// 循环解析数组
			for (int i = 0; i < songsElement.length(); i++) {
				Song song = api().parseSystemSong(songsElement.getJSONObject(i), "a");
				list.add(song);
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(song.getSongId());
			}
			// Overwrites the previous value with the IDs joined by commas. Songs with IDs 11, 12
			// and 13 give "11,12,13", and an empty "a" array stores an empty string.
			Prefs.putString("KURO_OK_PRUE_SONG_ID", sb.toString());
		}
		return list;
	}

	// 解析下载歌曲列表
	private ArrayList<Song> parseSongs(String jsonString) throws JSONException {
		// Follows the same null and "o" rules as parseSongsWithIds, but records no IDs.
		if (jsonString == null || jsonString.trim().isEmpty())
			return null;
		
		ArrayList<Song> list = new ArrayList<>();
		Song song = null;
		JSONObject node = new JSONObject(jsonString);
		// 如果返回结果为1, 说明没有数据
		if (!node.isNull("o") && node.getString("o").equals("1"))
			return null;
		
		JSONArray songsElement = null;
		if (!node.isNull("a")) {
			songsElement = new JSONArray(node.getString("a"));
			for (int i = 0; i < songsElement.length(); i++) {
					song = api().parseSystemSong(songsElement.getJSONObject(i), "a");
					list.add(song);
			}
		}
		return list;
	}
	
	// 解析歌曲信息
	private Song parseSongInfo(String jsonString) throws JSONException, DataException {
		// When "o" is "1" this throws instead of returning null, using the server's "m" text or
		// the fixed fallback message. Numeric fields go through Integer.parseInt, so a non-numeric
		// value throws NumberFormatException; getSongInfo converts that into a DataException.
		if (jsonString == null || jsonString.trim().length() == 0)
			return null;

		JSONObject node = new JSONObject(jsonString);
		// 如果返回结果为1, 说明没有数据
		if (!node.isNull("o") && node.getString("o").equals("1")) {
			String msg = JsonUtil.getString(node, "m");
			if (msg == null || msg.isEmpty()) {
				msg = "网络连接异常";
			}

			throw new DataException(msg);
		}

		Song song = new Song();
		// Each field is set only when its key exists and is not JSON null; otherwise the Song's
		// own default stays.
		if (!node.isNull("a")) {
			song.setSongIndex(Integer.parseInt(node.getString("a")));
		}
		if (!node.isNull("b")) {
			song.setSongId(node.getString("b"));
		}
		if (!node.isNull("c")) {
			song.setSingerName(node.getString("c"));
		}
		if (!node.isNull("d")) {
			song.setSongName(node.getString("d"));
		}
		if (!node.isNull("e")) {
			// While AppUtils.isRefreshing is set, the score becomes "0" whatever "e" holds.
			if(AppUtils.isRefreshing){
			song.setScore("0");
			}else {
			song.setScore(node.getString("e"));
			}
		}
		if (!node.isNull("f")) {
			song.setAudioUrl(node.getString("f"));
		}
		if (!node.isNull("g")) {
			song.setAudioSize(Integer.parseInt(node.getString("g")));
		}
		if (!node.isNull("h")) {
			song.setAccompanyUrl(node.getString("h"));
		}
		if (!node.isNull("i")) {
			song.setAccompanySize(Integer.parseInt(node.getString("i")));
		}
		if (!node.isNull("j")) {
			song.setToneUrl(node.getString("j"));
		}
		if (!node.isNull("k")) {
			song.setToneSize(Integer.parseInt(node.getString("k")));
		}
		if (!node.isNull("l")) {
			song.setLyricUrl(node.getString("l"));
		}
		if (!node.isNull("m")) {
			song.setLyricSize(Integer.parseInt(node.getString("m")));
		}
		if (!node.isNull("n")) {
			song.setIconUrl(node.getString("n"));
		}
		if (!node.isNull("oo")) {
			song.setIconSize(Integer.parseInt(node.getString("oo")));
		}
		if (!node.isNull("p")) {
			song.setAlbumName(node.getString("p"));
		}
		if (!node.isNull("q")) {
			song.setDescription(node.getString("q"));
		}
		if (!node.isNull("r")) {
			song.setRemark(node.getString("r"));
		}
		if (!node.isNull("s")) {
			song.setPlayCount(Integer.parseInt(node.getString("s")));
		}
		// Key "z" feeds both setModeList here and setExtraInfo further down.
		if (!node.isNull("z")) {
			song.setModeList(node.getString("z"));
		}
		if (!node.isNull("u")) {
			// Tags set from "u" are replaced by "dd" when that key is also present, because "dd"
			// is applied later.
			song.setTags(node.getString("u"));
		}
		if (!node.isNull("v")) {
			song.setDuration(node.getString("v"));
		}
		if (!node.isNull("w")) {
			song.setLanguage(node.getString("w"));
		}
		if (!node.isNull("x")) {
			song.setHotValue(Integer.parseInt(node.getString("x")));
		}
		if (!node.isNull("y")) {
			song.setPinyin(node.getString("y"));
		}
		if (!node.isNull("z")) {
			song.setExtraInfo(node.getString("z"));
		}
		if (!node.isNull("aa")) {
			song.setLevel(Integer.parseInt(node.getString("aa")));
		}
		if (!node.isNull("bb")) {
			song.setLevelName(node.getString("bb"));
		}
		if (!node.isNull("cc")) {
			song.setCategory(node.getString("cc"));
		}
		if (!node.isNull("dd")) {
			song.setTags(node.getString("dd"));
		}
		if (!node.isNull("ee")) {
			api();
			song.setStatus(SongRemoteRepository.parseSongStatus(node.getString("ee")));
		}
		if (!node.isNull("ff")) {
			song.setSourceType(Integer.parseInt(node.getString("ff")));
		}
		if (!node.isNull("gg")) {
			String isSckSong = node.getString("gg");
			if ("1".equals(isSckSong)) {
				song.setSckSong(true);
			} else {
				song.setSckSong(false);
			}
		}

		if (!node.isNull("hh")) {
			String songType = node.getString("hh");
			if (songType != null) {
				// The server's type 5 is stored as 2, and other values pass through, so "5"
				// becomes 2 and "3" stays 3.
				if (Integer.parseInt(songType) == 5) {
					song.setSongType(2);
				} else {
					song.setSongType(Integer.parseInt(songType));
				}
			}
		}
		
		// "js" and "ks", when present, replace the tone URL and size taken from "j" and "k".
		if(!node.isNull("js")){
		song.setToneUrl(JsonUtil.getString(node, "js"));
		}
		if(!node.isNull("ks")){
		song.setToneSize(JsonUtil.getInt(node, "ks"));
		}

		// For source type 5 the ID gets the prefix "yt_", so "123" becomes "yt_123", and the extra
		// video and backup fields are read. The prefixed ID is the one later used for
		// download-state lookups.
		if (song.getSourceType() == 5) {
			song.setSongId("yt_" + song.getSongId());
			song.ytVideoId = JsonUtil.getString(node, "a1");
			song.ytVideoUrl  = JsonUtil.getString(node, "a2");
			song.ytAvailable = JsonUtil.getBool(node, "a3");
			song.backUpsSongPath =JsonUtil.getString(node, "backupsSongPath");
			song.backUpsSongSize =JsonUtil.getInt(node, "backupsSongSize");
			song.backUpsSong =JsonUtil.getInt(node, "isBackupsSong");
			song.scValue =JsonUtil.getInt(node, "sc");
		}
		
		// Read for every song, whatever its source type.
		song.hfc = JsonUtil.getString(node, "hfc");

		return song;
	}

	// 解析歌曲列表
	private ArrayList<Song> parseSongList(String jsonString, int curSel) throws JSONException {
		if (jsonString == null || jsonString.trim().length() == 0)
			return null;
		// The whole raw JSON is written to the log on every call.
		Logger.log("youtube", "歌单内容",jsonString);
		JSONObject node = new JSONObject(jsonString);
		// 如果返回结果为1, 说明没有数据
		if (!node.isNull("o") && node.getString("o").equals("1"))
			return null;
		
		// 设置版本号信息
		if (!node.isNull("b")) {
			// The version is stored under this key, leading space included. loadAuctionSongs and
			// loadLocalAuctionSongs read the same key, so all three spellings must stay identical.
			Prefs.putInt(" KURO_OK_SONG_VERSION", Integer.parseInt(node.getString("b")));
		}

		ArrayList<Song> list = new ArrayList<>();
		
		// 解析 f / h 节点下的条目, 放在列表前部
		if (UrlConfig.isGameEnabled() && (!node.isNull("f") || !node.isNull("h"))) {
			String mScKey = "f";
			// With flag B on and curSel 1, the three built-in entries from createDebugSongs go
			// first of all.
			if (UrlConfig.isFlagB() && curSel == 1) {
				List<Song> debugSongs = createDebugSongs();
				list.addAll(debugSongs);
			}
			// When both "h" and "f" exist, "h" is used and "f" is ignored.
			if (!node.isNull("h")) {
				mScKey = "h";
			}

			JSONArray songsElement = new JSONArray(node.getString(mScKey));
			for (int i = 0; i < songsElement.length(); i++) {
				JSONObject songJSON = songsElement.getJSONObject(i);
				Song song = new Song();
				// Each field key is the chosen prefix plus an ordinal, so with prefix "h" the ID
				// comes from "h1", the name from "h2", and so on up to "h13".
				song.setSongId(JsonUtil.getString(songJSON, mScKey + "1"));
				song.setSongName(JsonUtil.getString(songJSON, mScKey + "2"));
				song.setDescription(JsonUtil.getString(songJSON, mScKey + "3"));
				song.rewardText = JsonUtil.getString(songJSON, mScKey + "8");
				// Source type 8 marks these entries; attachDownloadState looks them up by ID
				// alone.
				song.setSourceType(8);
				song.setIconUrl(JsonUtil.getString(songJSON, mScKey + "4"));
				song.setAudioUrl(JsonUtil.getString(songJSON, mScKey + "5"));
				song.setAudioSize(JsonUtil.getInt(songJSON, mScKey + "6"));
				song.setDuration(JsonUtil.getString(songJSON, mScKey + "7"));
				song.setModeList(JsonUtil.getString(songJSON, mScKey + "9"));
				song.gamePackageUrl = JsonUtil.getString(songJSON, mScKey + "10");
				song.gameVersion = JsonUtil.getInt(songJSON, mScKey + "11");
				song.gameType = JsonUtil.getInt(songJSON, mScKey + "12");
				// A missing or null visibility key means visible; otherwise the entry is visible
				// only when the value equals 1.
				if (songJSON.isNull(mScKey + "13")) {
					song.gameVisible = true;
				} else {
					song.gameVisible = JsonUtil.getInt(songJSON, mScKey + "13") ==1;
				}
				list.add(song);
			}
		}

		JSONArray songsElement = null;
		if (!node.isNull("a")) {
			songsElement = new JSONArray(node.getString("a"));
			for (int i = 0; i < songsElement.length(); i++) {
					// Regular songs always follow any game entries.
					Song song = api().parseSystemSong(songsElement.getJSONObject(i), "a");
					list.add(song);
			}
		}
		return list;
	}

	// 解析歌曲分类列表
	private ArrayList<SongCategory> parseCategories(String jsonString, int curSel) throws JSONException {
		if (jsonString == null || jsonString.trim().length() == 0)
			return null;
		
		JSONObject node = new JSONObject(jsonString);
		// 如果返回结果为1, 说明没有数据
		if (!node.isNull("o") && node.getString("o").equals("1"))
			return null;
		
        ArrayList<SongCategory> list = new ArrayList<>();
		SongCategory data = null;
		JSONArray songsElement = null;
		
		// curSel picks the array and its key prefix: 1 uses "a" with "a1"/"a2", 2 uses "b" with
		// "b1"/"b2", and 3 uses "c" with "c1"/"c2". Any other value returns an empty list, not
		// null.
		switch (curSel) {
		case 1:
			if (!node.isNull("a")) {
				songsElement = new JSONArray(node.getString("a"));
				for (int i = 0; i < songsElement.length(); i++) {
					data = new SongCategory();
					JSONObject songElement = songsElement.getJSONObject(i);
					// Name and spell are set only when present; a category missing either one is
					// still added.
					if (!songElement.isNull("a1")){
						data.setName(songElement.getString("a1"));}
					if (!songElement.isNull("a2")){
						data.setSpell(songElement.getString("a2"));}
					list.add(data);
				}
			}
			break;
			
		case 2:
			if (!node.isNull("b")) {
				songsElement = new JSONArray(node.getString("b"));
				for (int i = 0; i < songsElement.length(); i++) {
					data = new SongCategory();
					JSONObject songElement = songsElement.getJSONObject(i);
					if (!songElement.isNull("b1")){
						data.setName(songElement.getString("b1"));}
					if (!songElement.isNull("b2")){
						data.setSpell(songElement.getString("b2"));}
					list.add(data);
				}
			}
			break;
			
		case 3:
			if (!node.isNull("c")) {
				songsElement = new JSONArray(node.getString("c"));
				for (int i = 0; i < songsElement.length(); i++) {
					data = new SongCategory();
					JSONObject songElement = songsElement.getJSONObject(i);
					if (!songElement.isNull("c1")){
						data.setName(songElement.getString("c1"));}
					if (!songElement.isNull("c2")){
						data.setSpell(songElement.getString("c2"));}
					list.add(data);
				}
			}
			break;
		}
		
		return list;
	}

	// 获取歌曲分类缓存数据
	private String getCategoryUrl(int index) throws IOException {
		String string = null;
		// Returns the cached category JSON text for slots 1 to 3 and null for any other index.
		switch (index) {
		case 1:
			string=DataCache.instance.readText("/songlist/all_man");
			break;
			
		case 2:
			string=DataCache.instance.readText("/songlist/all_woman");
			break;
			
		case 3:
			string=DataCache.instance.readText("/songlist/all_group");
			break;
		}
		return string;
	}

	private byte[] readSongListBytes(int curSel) throws IOException {
		byte[] content=null;
		DataCache cache=DataCache.instance;
		// Maps a list slot to its cache file. Slots 8, 9, 11 to 13, 111 and every other unlisted
		// value fall to the default, which reads the suggest list.
		switch (curSel) {
		case 1:
			content=cache.readBytes("/songlist/new_k_list");
			break;
		case 2:
			content=cache.readBytes("/songlist/ktv_list");
			break;
		case 3:
			content=cache.readBytes("/songlist/popularity_list");
			break;
		case 4:
			content=cache.readBytes("/songlist/power_list");
			break;
		case 5:
			content=cache.readBytes("/songlist/new_song_list");
			break;
		case 6:
			content=cache.readBytes("/songlist/singer_list");
			break;
		case 7:
			content=cache.readBytes("/songlist/accidence_list");
			break;
		case 10:
			content=cache.readBytes("/songlist/you_like_list");
			break;
		default:
			// The suggest list is seeded from the bundled asset the first time. Once slot 9 has
			// been saved, that saved copy is read instead.
			if(!cache.exists("/songlist/suggest_list")){
				cache.copyFromAssets("suggest_list","/songlist/suggest_list");}
			content=cache.readBytes("/songlist/suggest_list");
			break;
		}
		return content;
	}
	
	// 保存歌曲信息到缓存文件
	private void saveCategoryCache(int index, String content) {
		// 缓存本地
		switch (index) {
		// Indices outside 1 to 3 write nothing.
		case 1:
			DataCache.instance.writeText("/songlist/all_man", content);
			break;
		case 2:
			DataCache.instance.writeText("/songlist/all_woman", content);
			break;
		case 3:
			DataCache.instance.writeText("/songlist/all_group", content);
			break;
		}
	}
	
	private void saveSongListCache(int index, byte[] content) {
		DataCache cache=DataCache.instance;
		// Slots without a case here, such as 8, 11 to 13 and 111, are never written, so their
		// readers get the suggest list.
		switch (index) {
		case 1:
			cache.writeBytes("/songlist/new_k_list", content);
			break;
		case 2:
			cache.writeBytes("/songlist/ktv_list", content);
			break;
		case 3:
			cache.writeBytes("/songlist/popularity_list", content);
			break;
		case 4:
			cache.writeBytes("/songlist/power_list", content);
			break;
		case 5:
			cache.writeBytes("/songlist/new_song_list", content);
			break;
		case 6:
			cache.writeBytes("/songlist/singer_list", content);
			break;
		case 7:
			cache.writeBytes("/songlist/accidence_list", content);
			break;
		case 9:
			cache.writeBytes("/songlist/suggest_list", content);
			break;
		case 10:
			cache.writeBytes("/songlist/you_like_list", content);
			break;
		}
	}
	
	// 下载竞价歌曲列表
	private ArrayList<Song> loadAuctionSongs() throws NetworkException, DataException {
		// 先检查本地,然后在决定是否联网
		ArrayList<Song> list = loadLocalAuctionSongs();
		// A non-empty local list is returned as it is, and no request is made.
		// loadLocalAuctionSongs returns one only when the stored versions match.
		if (list != null && list.size() > 0) {
			return list;
		}
		try {
			byte[] encrypted = api().fetchAuctionSongList();
			if (encrypted != null && encrypted.length >= 16) {
				// The raw bytes are saved before any decryption, so the cache keeps whatever form
				// the server sent.
				DataCache.instance.writeBytes(StorageUtil.contextProvider.getAuctionCacheName(), encrypted);
				// Here the whole buffer is tested for encryption, not a 16-byte header.
				if (KCryptor.isEncrypted(encrypted)) {
					byte[] decrypted = KCryptor.decrypt(encrypted);
					list = parseAuctionSongs(new String(decrypted));
				} else {
					list = parseAuctionSongs(new String(encrypted));
				}
				// Copies the current song-list version into the auction version, so the next
				// loadLocalAuctionSongs accepts the file just written. A payload shorter than 16
				// bytes returns null and writes nothing.
				Prefs.putInt("KURO_OK_AUCTION_SONG_LIST_VERSION", Prefs.getInt(" KURO_OK_SONG_VERSION", 0));
				return list;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	// 获取歌曲信息
	public Song getSongInfo(String songId) throws NetworkException, DataException {
		// 检查网络
		if (!HttpClientUtil.isNetworkAvailable()){
			// The network check comes before the ID check, so an offline call throws
			// NetworkException even for a null or "-1" ID.
			throw new NetworkException();}

		Song song = null;
		if (songId == null || songId.equals("-1"))
			return null;

		if (netUtil == null){
			netUtil = new HttpClientUtil();}

		try {
			byte[] encrypted = api().fetchSongInfoDetail(songId);
			if (encrypted != null && encrypted.length >= 16) {
				final byte[] head = new byte[16];
				System.arraycopy(encrypted, 0, head, 0, 16);
				if (KCryptor.isEncrypted(head)) {
					byte[] decrypted = KCryptor.decrypt(encrypted);
					song = parseSongInfo(new String(decrypted));
				} else {
					song = parseSongInfo(new String(encrypted));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Passes on the caught exception's localized message, which is how the server's "m"
			// text from parseSongInfo reaches the caller.
			throw new DataException(e.getLocalizedMessage());
		}

		return song;
	}

	// 根据录音获取录音信息
	public ChorusItem2 getRecordInfo(String recordId) throws NetworkException, DataException {
		// 检查网络
		if (!HttpClientUtil.isNetworkAvailable()){
			throw new NetworkException();}
		
		ChorusItem2 item = null;
		if (recordId == null || recordId.equals("-1")){
			return null;}
		
		if (netUtil == null){
			netUtil = new HttpClientUtil();}
		
		try {
			byte[] encrypted = api().fetchRecordDetail(recordId);
			// Only a payload that tests as encrypted is parsed. A plain one, or one shorter than
			// 16 bytes, returns null without an error.
			if (encrypted != null && encrypted.length >= 16) {
				final byte[] head = new byte[16];
				System.arraycopy(encrypted, 0, head, 0, 16);
				if (KCryptor.isEncrypted(head)) {
					byte[] decrypted = KCryptor.decrypt(encrypted);
					String out = new String(decrypted);
					if (out.trim().length() == 0)
						throw new DataException("获取数据失败");

					JSONObject node = new JSONObject(out);
					if (node.isNull("o"))
						throw new DataException("获取数据失败");

					// Any status other than "0" is an error. The DataException thrown here is
					// caught below and rethrown with the same message.
					if (!node.getString("o").equals("0")) {
						String err = JsonUtil.getString(node, "m");
						if (err == null || err.length() == 0) {
							err = "网络连接异常";
						}
						throw new DataException(err);
					}
					item = new ChorusItem2();
					// originRecordId starts equal to recordId.
					// The download page keeps and fetches the record as musicId and fileUrl.
					item.musicId = item.originRecordId = item.recordId = JsonUtil.getString(node, "record_id");
					item.fileUrl = item.recordUrl = JsonUtil.getString(node, "record_url");
					item.recordLen = JsonUtil.getInt(node, "record_len");

					// The download page hands format on to ChorusDownloader as the lyric's address.
					item.format = item.lrcUrl = JsonUtil.getString(node, "lrc_url");
					item.lrcLen = JsonUtil.getInt(node, "lrc_len");
					item.lrcType = JsonUtil.getInt(node, "lrc_type");
					
					item.toneUrl = JsonUtil.getString(node, "tone_url");
					item.toneLen = JsonUtil.getInt(node, "tone_len");

					item.setSongId(JsonUtil.getString(node, "song_id"));

					item.krUrl = JsonUtil.getString(node, "kr_url");
					item.krLen = JsonUtil.getInt(node, "kr_len");
					
					item.hfc = JsonUtil.getString(node, "hfc");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException(e.getLocalizedMessage());
		}

		return item;
	}

	// 网络方式获取歌曲
	public ArrayList<Song> loadSongList(int curSel,int tabIndex, int requestCode) throws NetworkException, DataException {
		// 检查网络
		if (!HttpClientUtil.isNetworkAvailable()){
			throw new NetworkException();}
		
		if (netUtil == null){
			netUtil = new HttpClientUtil();}
		
		ArrayList<Song> songlist = null;
		try {
			byte[] response = api().fetchSongList(curSel, tabIndex, requestCode);
			// Unlike the other fetchers, the whole response is tested and there is no 16-byte
			// minimum.
			if (response != null && KCryptor.isEncrypted(response)) {
				response = KCryptor.decrypt(response);
			}

			if (response != null) {
				final String responseJsonString = new String(response);
				Logger.kLog("ytb--->>> getSongList:" + responseJsonString);
				songlist = parseSongList(responseJsonString, curSel);
				// 写缓存
				if(curSel == 1 && songlist != null){
					saveSongListCache(requestCode, KCryptor.encrypt(response));}
				
				// 编辑歌曲信息缓存
				InfoCache.getInstance().cacheSongs(songlist);
				
				// 同步歌曲下载状态
				attachDownloadState(songlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}

		return songlist;
	}
	
	/**
	 * Works on a copy, so originalList is left unchanged. Letter headers are dropped, and the rest
	 * is sorted by sortTime (23) or sortScore (22), highest string first.
	 */
	public ArrayList<Object> sortSongs(final ArrayList<Object> originalList, final int sortByWhat) {
		Comparator<Object> cmprtr = new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				String key1 = null;
				String key2 = null;

				if (o1 instanceof LocalSong2) {
					// A LocalSong2 whose status is not 3 sorts ahead of the other entries. Two
					// such entries compare equal, so they keep their relative order.
					if (((LocalSong2) o1).status == 3) {
						if (sortByWhat == 23)
							key1 = ((LocalSong2) o1).sortTime;
						else if (sortByWhat == 22)
							key1 = ((LocalSong2) o1).sortScore;
					} else {
						if (o2 instanceof LocalSong2 && ((LocalSong2) o2).status != 3) {
							return 0;
						} else {
							return -1;
						}
					}
				} else if (o1 instanceof ChorusItem) {
					if (sortByWhat == 23)
						key1 = ((ChorusItem) o1).getSortTime();
					else if (sortByWhat == 22)
						key1 = ((ChorusItem) o1).getSortScore();
				}

				if (o2 instanceof LocalSong2) {
					if (sortByWhat == 23)
						key2 = ((LocalSong2) o2).sortTime;
					else if (sortByWhat == 22)
						key2 = ((LocalSong2) o2).sortScore;

					// The mirror case: an o2 whose status is not 3 goes ahead of o1.
					if (((LocalSong2) o2).status != 3)
						return 1;
				} else if (o2 instanceof ChorusItem) {
					if (sortByWhat == 23)
						key2 = ((ChorusItem) o2).getSortTime();
					else if (sortByWhat == 22)
						key2 = ((ChorusItem) o2).getSortScore();
				}

				if (key1 == null || key1.trim().trim().length() < 0)
					key1 = "0";
				if (key2 == null || key2.trim().trim().length() < 0)
					key2 = "0";

				// Keys are compared as strings, in descending order. "9" therefore sorts before
				// "10", and a missing key counts as "0". For any other sortByWhat all keys are
				// "0", so the stable sort keeps the input order.
				return key2.compareTo(key1);
			}
		};
		ArrayList<Object> tmpList = new ArrayList<>(originalList);
		if (tmpList.size() > 0) {
			for (int i = tmpList.size() - 1; i >= 0; --i) {
				if (tmpList.get(i) instanceof String) {
					tmpList.remove(i);
				}
			}

			Collections.sort(tmpList, cmprtr);
		}

		return tmpList;
	}

	// 将歌曲列表以索引策略，生成新的列表
	public ArrayList<Object> groupByInitial(ArrayList<Object> songlist, int sortType) {
		Object data = null;
		ArrayList<Object> newList = new ArrayList<>();
		
		for (int i = 0; i < songlist.size(); ++i) {
			String asc = null;
			String tmpstr = null;
			
			if (sortType == 20) {
				if (songlist.get(i) instanceof LocalSong2) {
					tmpstr = ((LocalSong2) songlist.get(i)).singerName;
				} else if (songlist.get(i) instanceof ChorusItem) {
					tmpstr = ((ChorusItem) songlist.get(i)).getSingerName();
				}
			} else {
				if (songlist.get(i) instanceof LocalSong2) {
					tmpstr = ((LocalSong2) songlist.get(i)).songName;
				} else if (songlist.get(i) instanceof ChorusItem) {
					tmpstr = ((ChorusItem) songlist.get(i)).getSongName();
				}
			}
			
			if (tmpstr != null && tmpstr.length() > 0) {
				char tmpchar = tmpstr.charAt(0);
				// The range test accepts only ASCII letters: 'A'..'Z' or 'a'..'z', with the
				// symbols between 'Z' and 'a' excluded. So "beat" gives "b". Any other first
				// character asks PinyinUtil, and "#" is used when that yields nothing.
				if ((tmpchar >= 'A' && tmpchar <= 'z')
						&& ((tmpchar <= 'Z') || (tmpchar >= 'a'))) {
					asc = tmpchar + "";
				} else {
					String firstSpell = PinyinUtil.firstLetter(tmpchar);
					if (firstSpell != null && firstSpell.length() > 0) {
						asc = firstSpell.charAt(0) + "";
					} else {
						asc = "#";
					}
				}
			}
			
			// LocalSong2 keeps a single indexLetter for both modes, while ChorusItem keeps
			// separate singer and song indices.
			if (sortType == 20) {
				if (songlist.get(i) instanceof LocalSong2) {
					((LocalSong2) songlist.get(i)).indexLetter = asc;
				} else if (songlist.get(i) instanceof ChorusItem) {
					((ChorusItem) songlist.get(i)).setSingerIndex(asc);
				}
			} else {
				if (songlist.get(i) instanceof LocalSong2) {
					((LocalSong2) songlist.get(i)).indexLetter = asc;
				} else if (songlist.get(i) instanceof ChorusItem) {
					((ChorusItem) songlist.get(i)).setSongIndex(asc);
				}
			}
		}

		// Same letter walk as buildGroupedList. An item with a null or empty name, or with a
		// letter outside indexLetters, appears in no section and is dropped.
		for (int i = 0; i < indexLetters.length; ++i) {
			newList.add(indexLetters[i]);
			boolean sign = false;
			for (int j = 0; j < songlist.size(); ++j) {
				String asc = null;
				
				if (sortType == 20) {
					if (songlist.get(j) instanceof LocalSong2) {
						asc = ((LocalSong2) songlist.get(j)).indexLetter;
					} else if (songlist.get(j) instanceof ChorusItem) {
						asc = ((ChorusItem) songlist.get(j)).getSingerIndex();
					}
				} else {
					if (songlist.get(j) instanceof LocalSong2) {
						asc = ((LocalSong2) songlist.get(j)).indexLetter;
					} else if (songlist.get(j) instanceof ChorusItem) {
						asc = ((ChorusItem) songlist.get(j)).getSongIndex();
					}
				}

				if (asc != null && asc.equalsIgnoreCase(indexLetters[i])) {
					boolean isExist = false;

					// Duplicates are found by scanning the whole output. LocalSong2 entries match
					// on song and singer name, ChorusItem entries on song and owner name, both
					// ignoring case. Items with null names, and items of different types, never
					// count as duplicates.
					for (int k = 0; k < newList.size(); ++k) {
						data = newList.get(k);
						if (!(data instanceof String)) {
							if (newList.get(k) instanceof LocalSong2 && songlist.get(j) instanceof LocalSong2) {
								LocalSong2 localSong1 = (LocalSong2) songlist.get(j);
								LocalSong2 localSong2 = (LocalSong2) newList.get(k);
								if (localSong1.songName != null && localSong2.songName != null) {
									if (localSong1.singerName != null
											&& localSong2.singerName != null) {
										if (localSong1.songName.equalsIgnoreCase(localSong2.songName)
												&& localSong1.singerName.equalsIgnoreCase(localSong2.singerName)) {
											isExist = true;
											break;
										}
									}
								}
							} else if (newList.get(k) instanceof ChorusItem && songlist.get(j) instanceof ChorusItem) {
								ChorusItem item1 = (ChorusItem) songlist.get(j);
								ChorusItem item2 = (ChorusItem) newList.get(k);
								if (item1.getSongName() != null && item2.getSongName() != null) {
									if (item1.getOwnerName() != null && item2.getOwnerName() != null) {
										if (item1.getSongName().equalsIgnoreCase(item2.getSongName()) && item1.getOwnerName().equalsIgnoreCase(item2.getOwnerName())) {
											isExist = true;
											break;
										}
									}
								}
							}
						}
					}

					if (!isExist) {
						newList.add(songlist.get(j));
					} else {
						isExist = false;
					}
					sign = true;
				}

			}

			// Takes out the header of a letter that got no items.
			if (!sign)
				newList.remove(indexLetters[i]);
		}
		return newList;
	}

	/**
	 * Builds three fixed entries of source type 8 for parseSongList. The second entry takes its
	 * game version from the current time in seconds, so it changes on each call, and it is marked
	 * not visible; the other two have version 1.
	 */
	private ArrayList<Song> createDebugSongs() {
		ArrayList<Song> songs = new ArrayList<>();
		Song song1 = new Song();
		song1.setSongId("idiom_loc_1");
		song1.setSongName("Debug成语接龙");
		song1.setDescription("AI接龙，欢乐无限");
		song1.rewardText = "最高奖励:100金币";
		song1.setIconUrl("http://files.example/mp3/bgmusic_64k/interest_question/2.png");
		song1.setSourceType(8);
		song1.setAudioUrl("http://files.example/mp3/bgmusic_64k/interest_question/1.mp3");
		song1.setAudioSize(13775658);
		song1.setDuration("325");
		song1.gamePackageUrl = "https://assets.example/static_web//interest_question/webgame.zip";
		song1.gameVersion = 1;
		song1.setModeList("1");
		songs.add(song1);

		Song songListenSong = new Song();
		songListenSong.setSongId("listen_song_loc_1");
		songListenSong.setSongName("Debug趣味猜歌");
		songListenSong.setDescription("听歌猜歌名，欢乐响不停~");
		songListenSong.rewardText = "最高奖励:100金币";
		songListenSong.setIconUrl("http://downloads.example/android_apk/temp/listen_song/listen_song_icon.jpg");
		songListenSong.setSourceType(8);
		songListenSong.setAudioUrl("http://downloads.example/android_apk/temp/listen_song/no_audio.mp3");
		songListenSong.setAudioSize(2556);
		songListenSong.gameType = 2;
		songListenSong.setDuration("365");
		songListenSong.gamePackageUrl = "http://downloads.example/android_apk/temp/listen_song/listen_song.zip";
		songListenSong.gameVersion = (int) (System.currentTimeMillis() / 1000);
		songListenSong.setModeList("1");
		songListenSong.gameVisible = false;
		songs.add(songListenSong);

		Song song2 = new Song();
		song2.setSongId("haiguitang_loc_1");
		song2.setSongName("Debug海龟汤");
		song2.setDescription("线索猜谜底");
		song2.rewardText = "最高奖励:100金币";
		song2.setSourceType(8);
		song2.setAudioUrl("http://downloads.example/herook/android_apk/temp/KLiveTest/zxhdmx_5min.mp3");
		song2.setAudioSize(6823501);
		song2.setDuration("290");
		song2.gamePackageUrl = "http://downloads.example/herook/android_apk/temp/KLiveTest/wenda.zip";
		song2.gameVersion = 1;
		song2.setModeList("1,2,3,4");
		songs.add(song2);
		return songs;
	}

	// 判断并同步歌曲的下载状态
	public void attachDownloadState(List list) {
		// A null or empty list does nothing, not even a task reload. Otherwise tasks are reloaded
		// once, before any lookup.
		if (list != null && list.size() > 0) {
			DownloadManager.getInstance().reloadTasks();
			for (int i = 0; i < list.size(); i++) {
				// Non-Song items, such as letter headers, are skipped.
				if (list.get(i) instanceof Song) {
					Song song = (Song) list.get(i);
					// Source types 0 and 5 are looked up by ID and type together; every other type
					// by ID alone.
					if (song.getSourceType() == 0 || song.getSourceType() == 5) {
						song.setDownloadState(DownloadManager.getInstance().getTypedDownloadState(song.getSongId(), song.getSourceType()));
					} else {
						song.setDownloadState(DownloadManager.getInstance().getDownloadState(song.getSongId()));
					}
				}
			}
		}
	}

	// 增加歌曲历史记录
	public void addSongHistory(LocalSong song) {
		if (song == null)
			return;

		synchronized (dbLock) {
			// An existing song_id only gets its time updated, so each song keeps one row through
			// this path.
			if (hasHistory(song.songId)) {
				updateSongHistoryTime(song);
			} else {
				// The argument order must match the column list in the INSERT below.
				Object[] args = {song.userId, song.songId, song.songType, song.lyrType, song.songIconUrl, song.songName, song.singerName, song.priviNixTime,song.extendStr };
				historyDb.getWritableDatabase().execSQL("INSERT INTO k_song_history(user_id, song_id, song_type, lyr_type, song_icon_url, song_name, " +
						"singer_name, k_song_time, extend_str) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
				historyDb.close();
			}
		}
	}

	// 更新k歌时间
	public void updateSongHistoryTime(LocalSong song) {
		synchronized (dbLock) {
			Object[] bindArgs = {song.priviNixTime, song.songId};
			// Updates every row with this song_id and closes the helper afterwards.
			historyDb.getWritableDatabase().execSQL("UPDATE k_song_history set k_song_time=? WHERE song_id=?", bindArgs);
			historyDb.close();
		}
	}

	// 获取k歌记录
	public ArrayList<LocalSong> getSongHistory(int requestPage, int requestNum) {
		synchronized (dbLock) {
			LocalSong song = null;
			ArrayList<LocalSong> songList = null;
			// Pages start at 1. Page 2 with 20 per page gives "limit 20 , 20", meaning offset 20
			// and count 20. Returns null when the page has no rows.
			String sql = "select * from k_song_history order by k_song_time desc limit "+ ((requestPage -1) * requestNum) + " , " + requestNum;
			Cursor cursor = historyDb.getReadableDatabase().rawQuery(sql, null);
			if (cursor == null || cursor.getCount() < 1) {
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}
			songList = new ArrayList<>();
			boolean isLiveOK = false;
			// Type 5 history entries are shown only while the live screen is on top and its room
			// is enabled.
			if (ActivityStack.getInstance().isLiveTopInStack()) {
				RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
				if (roomInfo != null && roomInfo.enabled) {
					isLiveOK = true;
				}
			}

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				song = new LocalSong();
				// Columns are read by position 1 to 9, in the INSERT's column order, so the table
				// layout must keep that order.
				song.userId = cursor.getString(1);
				song.songId = cursor.getString(2);
				song.id = song.songId;
				song.songType = cursor.getInt(3);
				song.lyrType = cursor.getInt(4);
				song.songIconUrl = cursor.getString(5);
				song.songName = cursor.getString(6);
				song.singerName = cursor.getString(7);
				song.priviNixTime = cursor.getLong(8);
				song.extendStr = cursor.getString(9);

				if (song.songType == 5) {
					if (isLiveOK) {
						songList.add(song);
					} else {
						Logger.log("youtube",song.songName,"不够条件显示");
					}
				} else {
					songList.add(song);
				}
			}
			cursor.close();
			return songList;
		}
	}

	// 删除歌曲历史记录
	public void deleteSongHistory(String songId) {
		synchronized (dbLock) {
			Object[] args = { songId };
			// Removes every row with this ID and closes the helper afterwards.
			historyDb.getWritableDatabase().execSQL("DELETE FROM k_song_history WHERE song_id=?", args);
			historyDb.close();
		}
	}

	/** 标签过滤 */
	public ArrayList<KGamePart> filterByTag(String tagName) {
		// Returns null for a null or empty tag, or when there are no categories. Otherwise it
		// returns a possibly empty list. Each category is cast to SongGroup and each of its tags
		// is checked.
		ArrayList<KGamePart> temp = null;
		if (null != tagName && tagName.length() > 0) {
			if (ResourceConfig.getInstance().getCategories() != null
					&& ResourceConfig.getInstance().getCategories().size() > 0) {
				temp = new ArrayList<>();
				for (int i = 0; i < ResourceConfig.getInstance().getCategories().size(); i++) {
					// 获取tag列表
					ArrayList<SongTag> tagList = ((SongGroup) ResourceConfig.getInstance().getCategories().get(i)).songTagList;
					for (int j = 0; j < tagList.size(); j++) {
						SongTag tag = tagList.get(j);
						// A tag whose allFlag is "1" is added whatever tagName is.
						if (tag.allFlag.equals("1")) // 如果是标签集合，那么全部添加
							temp.add(tag);
						else {
							// 是否存在于标签值
							String tagValue = tag.tagValues;
							if (null != tagValue && tagValue.length() > 0) {
								String[] values = tagValue.split(",");
								// 如果是包含模式
								if (tag.matchMode.equals("1")){
									for (int k = 0; k < values.length; k++) {
										if (tagName.equals(values[k])){
											temp.add(tag);
											break;
										}
									}
								} else {
									// 循环判断
									boolean flag = false;
									for (int k = 0; k < values.length; k++) {
										// 匹配到相同的则标记
										if (tagName.equals(values[k]))
											flag = true;
									}

									// 没有匹配到相同的
									if (!flag)
										temp.add(tag);
								}
							}
						}
					}
				}
			}
		}
		return temp;
	}
	
	// 刷新歌曲列表缓存并通知监听器
	public void refreshSongListCache(int categoryId, int typeId) {
		// Fetches with curSel 1, categoryId as the tab and typeId as the request code and cache
		// slot. The listener is notified right after the fetch and before the cache is written.
		// Any failure is logged and swallowed, and the old cache is kept.
		byte[] buffer=new byte[16];
		try {
			byte[] encrypted = api().fetchSongList(1, categoryId, typeId);
			if(listener!=null){
				RefreshListener l=listener.get();if(l!=null){l.onRefresh();}
			}
			System.arraycopy(encrypted, 0, buffer, 0, 16);
			// Either way, the bytes saved are in encrypted form.
			if (KCryptor.isEncrypted(buffer)) {
				saveSongListCache(typeId, encrypted);
			} else {
				saveSongListCache(typeId, KCryptor.encrypt(encrypted));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dropping the instance also drops the listener and the repository. The next getInstance call
	 * starts with none.
	 */
	public static void releaseInstance() {
		if (null != instance) {
			instance = null;
		}
	}

	// 普通资源回调监听器
	public interface RefreshListener {
		 /**
		  * Called from refreshSongListCache once a fresh list has been fetched.
		  */
		 void onRefresh();
	}
	
	// 男歌手分类（缓存）
	public List<Object> getCachedMaleSingers() {
		try {
			// The cached variants log both exceptions and return null. Null also means that no
			// category cache exists yet.
			return buildGroupedList(1,true);
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (DataException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 女歌手分类（缓存）
	public List<Object> getCachedFemaleSingers() {
		try {
			return buildGroupedList(2,true);
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (DataException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 演唱组合分类（缓存）
	public List<Object> getCachedGroups() {
		try {
			return buildGroupedList(3,true);
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (DataException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 男歌手分类（网络）
	public List<Object> getMaleSingers() throws NetworkException, DataException {
		// The network variants pass NetworkException and DataException on to the caller.
		return buildGroupedList(1,false);
	}

	// 女歌手分类（网络）
	public List<Object> getFemaleSingers() throws NetworkException, DataException {
		return buildGroupedList(2,false);
	}

	// 演唱组合分类（网络）
	public List<Object> getGroups() throws NetworkException, DataException {
		return buildGroupedList( 3,false);
	}

	//新歌精选网络加载歌曲
	public ArrayList<Song> getNewPriviNixList(int tag,int requestCode) throws NetworkException, DataException {
		// tag is used as curSel and requestCode as the tab; slot 1 is the request code, so only
		// tag 1 writes the new_k_list cache.
		ArrayList<Song>list=loadSongList(tag, requestCode, 1);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}
	
	//新歌精选离线加载缓存
	public ArrayList<Song> getCachedNewKSongs(int curSel) {
		// Reads slot 1; curSel does not choose the file.
		ArrayList<Song>list=loadCachedSongs(curSel, 1);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}
	
	//人气歌曲网络加载
	public ArrayList<Song> getPopularitySongList(int tag,int requestCode) throws NetworkException, DataException{
		// Slot 3; with tag 1 the popularity cache is written.
		ArrayList<Song>list=loadSongList(tag,requestCode,3);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}
	
	//人气歌曲离线加载本地
	public ArrayList<Song> getCachedPopularitySongs(int curSel) {
		// Reads the popularity_list file written by getPopularitySongList when its tag was 1.
		ArrayList<Song>list=loadCachedSongs(curSel, 3);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}
	
	//ktv歌曲网络加载	
	public ArrayList<Song> getKtvSongList(int tag,int requestCode) throws NetworkException, DataException{
		// Slot 2 maps to the ktv_list cache file.
		ArrayList<Song>list=loadSongList(tag,requestCode,2);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}
	
	//ktv歌曲离线加载
	public ArrayList<Song> getCachedKtvSongs(int curSel){
		ArrayList<Song>list=loadCachedSongs(curSel, 2);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}
	
	//巅峰歌曲网络加载
	public ArrayList<Song> getPowerSongList(int tag,int requestCode) throws NetworkException, DataException{
		// Slot 4 maps to the power_list cache file.
		ArrayList<Song>list=loadSongList(tag,requestCode,4);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}
	
	//巅峰歌曲离线加载
	public ArrayList<Song> getCachedPowerSongs(int curSel){
		ArrayList<Song>list=loadCachedSongs(curSel, 4);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}
	
	//accidence 歌单网络加载
	public ArrayList<Song> getAccidenceSongs(int curSel,int fromIndex) throws NetworkException, DataException{
		// Slot 7; with curSel 1 the accidence_list file is written, which getCachedEasySongs
		// reads.
		ArrayList<Song>list=loadSongList(curSel, fromIndex, 7);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}

	// Lists of the song list screen that have no name above: 6 "我是歌手", 111 the category list,
	// 11/12/13 the songs of all male singers, female singers and groups (the singer kinds 1/2/3 + 10).
	private static final int LIST_SINGER = 6;
	private static final int LIST_TYPE = 111;
	private static final int LIST_SINGER_KIND = 10;

	/**
	 * With curSel 1 this writes slot 6, singer_list, which getCachedSingerSongs reads. Caching and
	 * state sync happen once, inside loadSongList.
	 */
	public ArrayList<Song> getSingerSongs(int curSel, int pageSize) throws NetworkException, DataException {
		return loadSongList(curSel, pageSize, LIST_SINGER);
	}

	/**
	 * Unlike most cached getters, this one does not call InfoCache.cacheSongs.
	 */
	public ArrayList<Song> getCachedSingerSongs(int curSel) {
		ArrayList<Song> list = loadCachedSongs(curSel, LIST_SINGER);
		attachDownloadState(list);
		return list;
	}

	public ArrayList<Song> getTypeListSongs(int curSel, int pageSize) throws NetworkException, DataException {
		// Slot 111 has no cache file, so this list is never saved for offline use.
		return loadSongList(curSel, pageSize, LIST_TYPE);
	}

	//accidence 歌单离线加载
	public ArrayList<Song> getCachedEasySongs(int curSel) {
		// Reads slot 7, accidence_list, and skips InfoCache.
		ArrayList<Song> list = loadCachedSongs(curSel, 7);
		attachDownloadState(list);
		return list;
	}

	public ArrayList<Song> getMaleSongs(int curSel, int pageSize) throws NetworkException, DataException {
		// 10 + 1 gives slot 11. Slots 11 to 13 have no case in saveSongListCache, so these lists
		// are never cached.
		return loadSongList(curSel, pageSize, LIST_SINGER_KIND + 1);
	}

	public ArrayList<Song> getFemaleSongs(int curSel, int pageSize) throws NetworkException, DataException {
		return loadSongList(curSel, pageSize, LIST_SINGER_KIND + 2);
	}

	public ArrayList<Song> getGroupSongs(int curSel, int pageSize) throws NetworkException, DataException {
		return loadSongList(curSel, pageSize, LIST_SINGER_KIND + 3);
	}

	/** The list a screen shows again: each song's download state is brought up to date. */
	public void setSongList(List songs) {
		attachDownloadState(songs);
	}

	//巅峰歌曲离线加载
	public ArrayList<Song> getLocalPowerSongs(int curSel){
		// Same path as getCachedPowerSongs: slot 4, power_list.
		ArrayList<Song>list=loadCachedSongs(curSel, 4);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}
	
	// 读取竞价排行数据
	public ArrayList<Song> loadLocalAuctionSongs() {
		ArrayList<Song> songList = null;
		byte[] fileContent=null;
		// Both versions default to 0, so before any version is stored a cached file is accepted.
		// For example, a song version of 7 against an auction version of 6 makes this return null,
		// and loadAuctionSongs then refetches and stores 7.
		int xVer = Prefs.getInt(" KURO_OK_SONG_VERSION", 0);
		int lVer = Prefs.getInt("KURO_OK_AUCTION_SONG_LIST_VERSION", 0);// 本地竞价歌曲版本号

		try {
			fileContent=DataCache.instance.readBytes(StorageUtil.contextProvider.getAuctionCacheName());
			if (fileContent != null && fileContent.length > 0) {
				final byte[] head = new byte[16];
				System.arraycopy(fileContent, 0, head, 0, 16);
				if (KCryptor.isEncrypted(head)) {
					byte[] decrypted = KCryptor.decrypt(fileContent);
					String content = new String(decrypted);
					// The version check comes after decryption, so a stale file is still read and
					// decrypted before being rejected.
					if (xVer == lVer) {
						songList = parseAuctionSongs(content);
					}
				} else {
					String content = new String(fileContent);
					if (xVer == lVer) {
						songList = parseAuctionSongs(content);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return songList;
	}

	// 竞价排行歌曲加载
	public ArrayList<Song> getAuctionSongs() throws NetworkException, DataException {
		ArrayList<Song> list=loadAuctionSongs();
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}

	public ArrayList<Song> getNewKSongs(int type,int request) throws NetworkException, DataException{
		// Uses the path that does not cache and does not read game entries; request is passed as
		// the tab and 1 as the request code.
		ArrayList<Song> list=loadSongPageEncrypted(type, request, 1);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}

	public ArrayList<Song> getPopularitySongs(int type,int request) throws NetworkException, DataException{
		// Same path with request code 3.
		ArrayList<Song> list=loadSongPageEncrypted(type, request, 3);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}

	public ArrayList<Song> getKtvSongs(int type,int request) throws NetworkException, DataException{
		// Same path with request code 2.
		ArrayList<Song> list=loadSongPageEncrypted(type, request, 2);
		InfoCache.getInstance().cacheSongs(list);
		attachDownloadState(list);
		return list;
	}

	// 网络方式加载歌曲列表, 并记录歌曲 id
	public ArrayList<Song> getPureSongs(int type,int request) throws NetworkException, DataException{
		// 检查网络
		if (!HttpClientUtil.isNetworkAvailable()){
			throw new NetworkException();
		}

		if (netUtil == null){
			netUtil = new HttpClientUtil();
		}

		try {
			// A different endpoint from loadSongList. Parsing also stores the comma-joined IDs in
			// preferences, and a payload shorter than 16 bytes returns null.
			byte[] encrypted = api().fetchPureSongs(type, request);
			if (encrypted != null && encrypted.length >= 16) {
				final byte[] head = new byte[16];
				System.arraycopy(encrypted, 0, head, 0, 16);
				ArrayList<Song> list;
				if (KCryptor.isEncrypted(head)) {
					byte[] decrypted = KCryptor.decrypt(encrypted);
					list = parseSongsWithIds(new String(decrypted));
				} else {
					list = parseSongsWithIds(new String(encrypted));
				}
				InfoCache.getInstance().cacheSongs(list);
				attachDownloadState(list);
				return list;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataException();
		}
	}

	//--------------------------------------------------------TOOL-------------------------------------------------------
	// 解析竞价排行歌曲数据
	private ArrayList<Song> parseAuctionSongs(String jsonString) throws JSONException {
		// Parses with curSel 1, so the built-in debug entries may be put first when flag B and
		// games are enabled.
		return parseSongList(jsonString,1);
	}

	/** BaseSongActivity.kt's name for getSongInfo. */
	public Song fetchSongDetail(String songId) throws NetworkException, DataException {
		return getSongInfo(songId);
	}
}
