/*
 * Holds one song's data as a live room queues and plays it, and converts it between forms.
 * parseSongInfo builds a new instance from a JSON command string, and toJsonString writes the
 * fields back under the same keys. toDbRecord and toCacheEntry copy fields onto fresh Song and
 * LocalSong records. The speech accessors split the single pipe-separated speechParams string on
 * every call. The merged tag lists change only when a rebuild method is called. Many flags are
 * plain ints that are read by comparison with fixed codes, for example source type 5 in hasVideo
 * and toCacheEntry, or 8 in isPlayback.
 */
package app.gift2;

import app.util.ByteUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import model.LocalSong;
import model.Song;

import org.json.JSONException;
import org.json.JSONObject;

public class SongInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	// 队列歌曲
	public enum QueueSingType {

		QueueSingType_Song(0), // 普通歌曲
		QueueSingType_Present(1), // 礼物
		QueueSingType_AIQA(3), // AIQA歌曲
		;
		/**
		 * The code sent in JSON; the queueSingType field stores this int and not the enum
		 * constant.
		 */
		private int value = 0;

		private QueueSingType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum SongItemTrackType {
		SONGITEM_TRACK_TYPE_None(0),
		SONGITEM_TRACK_TYPE_RightUnknow(1),
		SONGITEM_TRACK_TYPE_Stereo(2), // 普通双声道歌曲
		SONGITEM_TRACK_TYPE_RightMix(3),
		SONGITEM_TRACK_TYPE_LeftLead(4);
		private int value = 0;

		private SongItemTrackType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private String songId = null;
	private String songName = null;
	private String songPath = null;
	public String imageUrl = null;

	private String liveUserName = null;
	private String liveUserIcon = null;
	private String liveUserId = null;
	/**
	 * Stays -1 when the object is built with the twelve-argument constructor, because that
	 * constructor does not set it.
	 */
	private int liveUserKlv = -1;

	private int songSourceType = 0;
	/**
	 * parseSongInfo replaces this default with the value from JSON, and the twelve-argument
	 * constructor replaces it with its argument.
	 */
	private int songLrcType = 4;
	private int songSingType = 0;
	private ArrayList<String> artistNames = null;
	private long updateTime = 0;
	private AuctionItem actorUserInfo = null;

	//显示排序
	private int sortOrder = 0;
	private ArrayList<String> firstTags = null;
	private ArrayList<String> secondTags = null;
	private ArrayList<String> mergedTags = null;
	private int displayType = 0;

	private ArrayList<String> firstAltTags = null;
	private ArrayList<String> secondAltTags = null;
	private ArrayList<String> mergedAltTags = null;

	public String albumName = null;
	public String singer = null;
	public String fashionShowImageUrl = null; // 展示形象Url
	public String fashionShowBgUrl = null; // 展示背景Url
	public int fashionShowBgPlayId = 0; // 展示Video的ID
	public boolean fashionShowBgIsCoverShow = false;
	public int cachedCount = 0;
	public boolean orgSongOpen = false;

	/**
	 * parseSongInfo copies whatever int the JSON holds, and does not check it against the enum
	 * codes 0, 1 and 3.
	 */
	public int queueSingType = QueueSingType.QueueSingType_Song.getValue();
	public double songTime = 0.0; // 歌曲总时长
	public int lmSong = 0;
	public String twSongIdStr = null;
	public String videoIdStr = null;
	public String ytSongIdStr = null;
	public double timeDifference = 0.0;
	public String ytImageStr = null; // 歌曲封面图

	public int backUpsSong = 0;
	public String backUpsSongPath = null; // 替版歌曲路径
	public int backUpsSongSize = 0;
	/**
	 * parseSongInfo overwrites this default with the JSON value, so the Stereo code holds only for
	 * objects that were not parsed.
	 */
	public int songTrackType = SongItemTrackType.SONGITEM_TRACK_TYPE_Stereo.getValue();
	public int roomMode = 0;
	public int liveStatus = 0;
	public String speechParams = null; // 歌曲调音
	public boolean openAiQAWebLM = false;
	public int extraFlag = 0;
	public String recommend; //推荐
	public String specifyTip; //指定提示
	public String questionWebZipUrl; //题库的url
	public int questionWebZipVersion; //题库的版本号
	public boolean showTime = true;

	public int spareCountH = 0;
	public int spareCountI = 0;
	public int spareCountJ = 0;
	public String galnoTecUrl = ""; // 导唱地址
	public boolean galnoTecEnabled = false; // 可开导唱

	public SongInfo() {
		super();
	}
	
	/*
	 * 解析指令数据到对象中
	 */
	public static SongInfo parseSongInfo(final String songInfo) {
		// The raw string is logged before the emptiness check, so a null argument is logged as the
		// text "null".
		Logger.getInstance().debugLog("************songInfo:" + songInfo);
		// Null, empty or whitespace-only input gives null instead of an object, so callers must
		// check the result.
		if (songInfo != null && songInfo.trim().length() > 0) {
			SongInfo result = new SongInfo();
			// If any read inside this block throws, the catch only prints the stack trace and the
			// partly filled object is still returned. Every field after the failing read keeps its
			// default.
			try {
				final JSONObject jo = new JSONObject(songInfo);
				result.setSongId(JsonUtil.getString(jo, "song_id"));
				result.setSongName(JsonUtil.getString(jo, "songName"));
				result.singer = JsonUtil.getString(jo, "singer");
				result.setSongSourceType(JsonUtil.getInt(jo, "songSourceType"));
				result.setLiveUserName(JsonUtil.getString(jo, "liveUserName"));
				result.setLiveUserIcon(JsonUtil.getString(jo, "liveUserIcon"));
				result.fashionShowImageUrl = JsonUtil.getString(jo, "fashionShowImageUrl");
				result.fashionShowBgUrl = JsonUtil.getString(jo, "fashionShowBgUrl");
				result.fashionShowBgPlayId = JsonUtil.getInt(jo, "fashionShowBgPlayId");
				result.fashionShowBgIsCoverShow = JsonUtil.getBoolean(jo, "fashionShowBgIsCoverShow");

				int tmpLrcType = JsonUtil.getInt(jo, "songLrcType");
				// Lyric type 5 is stored as 2 and every other value is stored unchanged. For
				// example, 5 becomes 2 and 4 stays 4.
				if (tmpLrcType == 5) {
					result.setSongLrcType(2);
				} else {
					result.setSongLrcType(tmpLrcType);
				}

				result.queueSingType = JsonUtil.getInt(jo, "queueSingType");
				result.setSongPath(JsonUtil.getString(jo, "song"));
				result.setLiveUserKlv(JsonUtil.getInt(jo, "liveUserklv"));
				String actorInfo = JsonUtil.getString(jo, "actorUserInfo");
				// The actor is parsed only from non-blank text. Otherwise actorUserInfo stays
				// null, and toJsonString then leaves the actorUserInfo key out.
				if (actorInfo != null && !actorInfo.trim().isEmpty()) {
					AuctionItem actor = AuctionItem.parse(actorInfo);
					result.setActorUserInfo(actor);
				}
				result.setSongSingType(JsonUtil.getInt(jo, "songSingType"));
				result.songTime = JsonUtil.getDouble(jo, "songTime");
				result.lmSong = JsonUtil.getInt(jo, "isLmSong");
				result.twSongIdStr = JsonUtil.getString(jo, "twSongIdStr");
				result.videoIdStr = JsonUtil.getString(jo, "videoIdStr");
				result.ytSongIdStr = JsonUtil.getString(jo, "ytSongIdStr");
				result.timeDifference = JsonUtil.getDouble(jo, "timeDifference");
				result.ytImageStr = JsonUtil.getString(jo, "ytImageStr");
				
				result.backUpsSong = JsonUtil.getInt(jo, "isBackUpsSong");
				result.backUpsSongPath = JsonUtil.getString(jo, "backUpsSongPath");
				result.backUpsSongSize = JsonUtil.getInt(jo, "backUpsSongSize");
				result.songTrackType = JsonUtil.getInt(jo, "songTrackType");
				result.liveStatus = JsonUtil.getInt(jo, "live");
				result.roomMode = JsonUtil.getInt(jo, "m");
				result.speechParams = JsonUtil.getString(jo, "speechP");
				// Only the value 1 turns this on, and any other number turns it off. toJsonString
				// writes it back as 1 or 0.
				result.orgSongOpen = JsonUtil.getInt(jo, "isOrgSongOpen") == 1;
				result.openAiQAWebLM = JsonUtil.getBoolean(jo, "openAiQAWebLM");
				result.questionWebZipUrl = JsonUtil.getString(jo, "questionWebZipUrl");
				result.questionWebZipVersion = JsonUtil.getInt(jo, "questionWebZipVersion");
				result.recommend = JsonUtil.getString(jo, "recommend");
				result.specifyTip = JsonUtil.getString(jo, "specifyTip");
				// JSONObject.isNull is true both for a missing key and for JSON null, so either
				// case keeps showTime true.
				if (jo.isNull("showTime")) {
					result.showTime = true;
				} else {
					result.showTime = JsonUtil.getBoolean(jo, "showTime");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		} else {
			return null;
		}
	}

	/*
	 * 转为JSONString
	 */
	public static String toJsonString(final SongInfo song) {
		// A null song gives null instead of an empty JSON object.
		if (song == null)
			return null;
		final JSONObject result = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so null strings such as a
			// missing song id are left out of the output.
			result.put("song_id", song.getSongId());
			result.put("songName", song.getSongName());
			result.put("singer", song.singer);
			// These codes are written as strings, so 5 becomes "5". songSingType and queueSingType
			// are written as numbers instead.
			result.put("songSourceType", song.getSongSourceType() + "");
			result.put("song", song.getSongPath());
			result.put("liveUserName", song.getLiveUserName());
			result.put("liveUserIcon", song.getLiveUserIcon());
			result.put("songLrcType", song.getSongLrcType() + "");
			result.put("liveUserklv", song.getLiveUserKlv() + "");
			result.put("songSingType", song.getSongSingType());
			result.put("fashionShowImageUrl", song.fashionShowImageUrl);
			result.put("fashionShowBgUrl", song.fashionShowBgUrl);
			result.put("fashionShowBgPlayId", song.fashionShowBgPlayId + "");
			result.put("fashionShowBgIsCoverShow", song.fashionShowBgIsCoverShow);

			if (song.getActorUserInfo() != null) {
				result.put("actorUserInfo", AuctionItem.toJson(song.getActorUserInfo()));
			}

			// The two-decimal format follows, so a songTime of 215.5 is sent as "215.50".
			result.put("queueSingType", song.queueSingType);
			// ".00" always gives two decimals and no integer digit below 1: 215.5 gives "215.50",
			// 0.5 gives ".50". The separator is always a dot, whatever the default locale.
			DecimalFormat decimalFormat = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
			result.put("songTime", String.valueOf(decimalFormat.format(song.songTime)));
			result.put("isLmSong", String.valueOf(song.lmSong));
			result.put("twSongIdStr", song.twSongIdStr);
			result.put("videoIdStr", song.videoIdStr);
			result.put("ytSongIdStr", song.ytSongIdStr);
			result.put("timeDifference", Double.valueOf(song.timeDifference));
			result.put("ytImageStr", song.ytImageStr);
			
			result.put("isBackUpsSong", Integer.valueOf(song.backUpsSong));
			result.put("backUpsSongPath", song.backUpsSongPath);
			result.put("backUpsSongSize", Integer.valueOf(song.backUpsSongSize));
			result.put("songTrackType", Integer.valueOf(song.songTrackType));
			
			// The speech parameters are written only when they are set. A null value leaves the
			// speechP key out entirely.
			if (song.speechParams != null) {
				result.put("speechP", song.speechParams); // 歌曲调音
			}
			result.put("isOrgSongOpen", song.orgSongOpen ? 1 : 0); // 是否原唱
			
			// recommend and openAiQAWebLM are written only along with a question bank URL, so they
			// are dropped whenever questionWebZipUrl is null.
			if (song.questionWebZipUrl != null) {
				result.put("questionWebZipUrl", song.questionWebZipUrl); // 题库url
				result.put("questionWebZipVersion", song.questionWebZipVersion); // 题库版本
				result.put("recommend", song.recommend);
				result.put("openAiQAWebLM", song.openAiQAWebLM);
			}
			
			if (song.specifyTip != null) {
				result.put("specifyTip", song.specifyTip);
			}
			result.put("showTime", song.showTime);

		} catch (JSONException e) {
			// A failed put only prints the stack trace, and the JSON built up to that point is
			// still returned.
			e.printStackTrace();
		}
		return result.toString();
	}

	
	
	/*
	 * 获取歌曲调音音量
	 */
	public float getSpeechVolume() {
		if (this.speechParams != null) {
			// The pattern escapes the pipe because split takes a regex. For example, "0.8|1|1.2|1"
			// yields volume 0.8, looped true, pitch 1.2 and enabled true. At least two tokens are
			// required here, and fewer than two gives 0. A token that is not a number makes
			// Float.valueOf throw NumberFormatException to the caller.
			String[] SPTokens = this.speechParams.split("\\|");
			if (SPTokens != null && SPTokens.length >= 2) 
				return Float.valueOf(SPTokens[0]).floatValue();
		}
		return 0.0f;
	}
	
	/*
	 * 获取歌曲调音体调大小
	 */
	public double getSpeechPitch() {
		if (this.speechParams != null) {
			String[] SPTokens = this.speechParams.split("\\|");
			// Reads the third token as a float and widens it to double. With fewer than three
			// tokens, or with no parameters at all, it returns 1.0.
			if (SPTokens != null && SPTokens.length >= 3) 
				return Float.valueOf(SPTokens[2]).floatValue();
		}
		return 1.0f;
	}
	
	/*
	 * 歌曲调音是否打开
	 */
	public boolean isSpeechEnabled() {
		if (this.speechParams != null) {
			String[] SPTokens = this.speechParams.split("\\|");
			// Requires at least four tokens, and the fourth must parse to exactly 1.
			// Integer.parseInt throws NumberFormatException on a token that is not an integer.
			if (SPTokens != null && SPTokens.length >= 4) 
				if (Integer.parseInt(SPTokens[3]) == 1) {
					return true;
				}
		}
		return false;
	}
	
	/*
	 * 调音参数第二项是否为1
	 */
	public boolean isSpeechLooped() {
		if (this.speechParams != null) {
			String[] SPTokens = this.speechParams.split("\\|");
			// Uses the second token, which must equal 1. Fewer than two tokens, or null
			// parameters, give false.
			if (SPTokens != null && SPTokens.length >= 2) 
				if (Integer.valueOf(SPTokens[1]).intValue() == 1) {
					return true;
				}
		}
		return false;
	}

	public boolean isRoomMode() {
		// roomMode is filled from the JSON key "m" in parseSongInfo, and only the value 1 counts.
		return roomMode == 1;
	}
	
	/*
	 * 重建Tags
	 */
	public void rebuildMergedTags() {
		// The same list instance is reused, so a caller holding getMergedTags keeps seeing the
		// current contents. Setting first or second tags does not update it; call this method
		// afterwards. Order is first then second, and duplicates are kept, so [a,b] and [b,c] give
		// [a,b,b,c].
		if (mergedTags == null) {
			mergedTags = new ArrayList<String>();
		} else {
			mergedTags.clear();
		}
		if (firstTags != null && firstTags.size() > 0) {
			mergedTags.addAll(firstTags);
		}
		if (secondTags != null && secondTags.size() > 0) {
			mergedTags.addAll(secondTags);
		}
	}

	/**
	 * Works the same way as rebuildMergedTags, for the alternate tag lists.
	 */
	public void rebuildMergedAltTags() {
		if (mergedAltTags == null) {
			mergedAltTags = new ArrayList<String>();
		} else {
			mergedAltTags.clear();
		}
		if (firstAltTags != null && firstAltTags.size() > 0) {
			mergedAltTags.addAll(firstAltTags);
		}
		if (secondAltTags != null && secondAltTags.size() > 0) {
			mergedAltTags.addAll(secondAltTags);
		}
	}

	/**
	 * Only the listed fields are set. Everything else keeps its field default, such as liveUserKlv
	 * -1, songTime 0 and the Stereo track type.
	 */
	public SongInfo(final String songId, final String songName, final String songPath,
			final String liveUserName, final String liveUserIcon, final int songSourceType,
			final int songLrcType, final AuctionItem actor,
			final int songSingType, final String albumName, final String singer, String liveUserId) {
		super();
		this.songId = songId;
		this.songName = songName;
		this.songPath = songPath;
		this.liveUserName = liveUserName;
		this.liveUserIcon = liveUserIcon;
		this.songSourceType = songSourceType;
		this.songLrcType = songLrcType;
		this.actorUserInfo = actor;
		this.songSingType = songSingType;
		
		this.albumName = albumName;
		this.singer = singer;
		this.liveUserId = liveUserId;
	}

	/**
	 * @return the songId
	 */
	public String getSongId() {
		return songId;
	}

	/**
	 * @param songId
	 *            the songId to set
	 */
	public void setSongId(final String songId) {
		this.songId = songId;
	}

	public boolean hasVideo() {
		// Needs source type 5 and a video id that is neither null nor the literal text "(null)".
		// After clearVideoInfo, this returns false.
		if (getSongSourceType() == 5) {
			if (videoIdStr != null && !videoIdStr.equals("(null)")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return the songName
	 */
	public String getSongName() {
		return songName;
	}

	/**
	 * @param songName
	 *            the songName to set
	 */
	public void setSongName(final String songName) {
		this.songName = songName;
	}

	public int getSongSingType() {
		return songSingType;
	}

	public void setSongSingType(final int songSingType) {
		this.songSingType = songSingType;
	}

	public int getSongSourceType() {
		return songSourceType;
	}

	public void setSongSourceType(final int songSourceType) {
		this.songSourceType = songSourceType;
	}

	public String getSongPath() {
		return songPath;
	}

	public void setSongPath(final String songPath) {
		this.songPath = songPath;
	}

	public String getLiveUserIcon() {
		return liveUserIcon;
	}

	public void setLiveUserIcon(String liveUserIcon) {
		this.liveUserIcon = liveUserIcon;
	}

	public String getLiveUserId() {
		// A missing id is read as "0", so this never returns null.
		return liveUserId == null ? "0" : liveUserId;
	}

	public void setLiveUserId(String liveUserId) {
		this.liveUserId = liveUserId;
	}

	/**
	 * @return the liveUserName
	 */
	public String getLiveUserName() {
		return liveUserName;
	}

	/**
	 * @param liveUserName
	 *            the liveUserName to set
	 */
	public void setLiveUserName(final String liveUserName) {
		this.liveUserName = liveUserName;
	}

	public int getLiveUserKlv() {
		return liveUserKlv;
	}

	public void setLiveUserKlv(int liveUserKlv) {
		this.liveUserKlv = liveUserKlv;
	}

	public int getSongLrcType() {
		return songLrcType;
	}

	public void setSongLrcType(int songLrcType) {
		this.songLrcType = songLrcType;
	}

	public ArrayList<String> getArtistNames() {
		return artistNames;
	}

	public void setArtistNames(ArrayList<String> artistNames) {
		this.artistNames = artistNames;
	}

	/*
	 * 获取拼接的歌手名
	 */
	public String joinArtistNames() {
		String artsit = "";
		// Null or empty gives "". Otherwise the first name is taken as it is, and each later name
		// is passed to StringUtils.concat with the text built so far and a comma.
		if (artistNames != null && artistNames.size() > 0) {
			for (int i = 0; i < artistNames.size(); i++) {
				if (i == 0) {
					artsit = artistNames.get(i);
				} else {
					artsit = StringUtils.concat(artsit, ",", artistNames.get(i));
				}
			}
		}
		return artsit;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public ArrayList<String> getFirstTags() {
		return firstTags;
	}

	public void setFirstTags(ArrayList<String> firstTags) {
		this.firstTags = firstTags;
	}

	public ArrayList<String> getSecondTags() {
		return secondTags;
	}

	public void setSecondTags(ArrayList<String> secondTags) {
		this.secondTags = secondTags;
	}

	public ArrayList<String> getMergedTags() {
		return mergedTags;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public ArrayList<String> getFirstAltTags() {
		return firstAltTags;
	}

	public void setFirstAltTags(ArrayList<String> firstAltTags) {
		this.firstAltTags = firstAltTags;
	}

	public ArrayList<String> getSecondAltTags() {
		return secondAltTags;
	}

	public void setSecondAltTags(ArrayList<String> secondAltTags) {
		this.secondAltTags = secondAltTags;
	}

	public AuctionItem getActorUserInfo() {
		return actorUserInfo;
	}

	public void setActorUserInfo(AuctionItem actorUserInfo) {
		this.actorUserInfo = actorUserInfo;
	}

	public Song toDbRecord() {
		Song result = new Song();
		result.setSongId(songId);
		result.setSongName(songName);
		result.setSinger(singer);
		result.setAlbum(albumName);
		result.setPath(songPath);
		result.setCoverUrl(imageUrl);
		result.setSourceType(songSourceType);
		result.setLyricType(songLrcType);
		// String.valueOf is used here, not the two-decimal format of toJsonString, so 215.5 is
		// stored as "215.5".
		result.setDuration(String.valueOf(songTime));
		result.twSongIdStr = twSongIdStr;
		result.videoIdStr = videoIdStr;
		result.offset = timeDifference;
		result.ytImageStr = ytImageStr;
		result.backUpsSong = backUpsSong;
		result.backUpsSongPath = backUpsSongPath;
		result.backUpsSongSize = backUpsSongSize;
		result.songTrackType = songTrackType;
		result.questionWebZipVersion = questionWebZipVersion;
		result.questionWebZipUrl = questionWebZipUrl;
		result.setRecommend(recommend);
		result.showTime = showTime;
		return result;
	}

	/**
	 * Builds a new LocalSong on each call.
	 */
	public LocalSong toCacheEntry() {
		LocalSong result = new LocalSong();
		result.userId = this.liveUserId;
		result.songId = this.songId;
		result.songType = this.songSourceType;
		result.lyrType = this.songLrcType;
		result.songIconUrl = this.imageUrl;
		result.songName = this.songName;
		result.singerName = this.singer;
		// Stamped with the time this method runs, not with any time stored on the song.
		result.priviNixTime = System.currentTimeMillis();
		
		// Extra fields are packed only for source type 5. Other types, or a failure while packing,
		// leave extendStr unset.
		if (result.songType == 5) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("songDuration", this.songTime);
				jsonObject.put("twSongIdStr", this.twSongIdStr);
				jsonObject.put("videoIdStr", this.videoIdStr);
				jsonObject.put("timeDifference", this.timeDifference);
				jsonObject.put("ytImageStr", this.ytImageStr);
				jsonObject.put("isBackUpsSong", this.backUpsSong);
				jsonObject.put("backUpsSongPath", this.backUpsSongPath);
				jsonObject.put("backUpsSongSize", this.backUpsSongSize);
				jsonObject.put("songTrackType", this.songTrackType);
				
				// The JSON text is turned into bytes with the platform default charset before
				// ByteUtil.encode. The duration is stored under "songDuration", not "songTime".
				result.extendStr = ByteUtil.encode(jsonObject.toString().getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// Queue state the live room keeps on a song (LiveManager).
	/** 1 when the chorus is closed to other singers. */
	public int chorusFlag = 0;

	public int getChorusFlag() {
		return chorusFlag;
	}
	/** Length in seconds; 0 while unknown. */
	public double duration = 0.0;
	/** The singer's figure shown with the song. */
	public int figureId = 0;
	public String figureUrl = null;
	public String figureConfig = null;
	public boolean figureFemale = false;
	/** The mic seat the singer sits on. */
	public int seatIndex = 0;
	private ArrayList<String> guestIds = null;

	/** Any sing type but a solo is a chorus. */
	public boolean isChorus() {
		// Any nonzero sing type counts, so a type set by parseSongInfo or by the constructor
		// decides this.
		return songSingType != 0;
	}

	/** How the song is sung with others: 0 with mic guests, 1 as a chorus. */
	public int getSingMode() {
		// getJoinMode returns this same value.
		return isChorus() ? 1 : 0;
	}

	/** The users invited onto the mic for this song. */
	public ArrayList<String> getGuestIds() {
		return guestIds;
	}

	public void setGuestIds(ArrayList<String> guestIds) {
		this.guestIds = guestIds;
	}

	/** Forgets the song's YouTube video, so it plays as audio only. */
	public void clearVideoInfo() {
		// Leaves songSourceType unchanged and clears only these three ids.
		videoIdStr = null;
		twSongIdStr = null;
		ytImageStr = null;
	}

	/** When the song was put in the queue and when its queue entry was made (server times). */
	private long orderTime = 0;
	private long createTime = 0;
	private int songCate = 0;

	public long getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getSongCate() {
		return songCate;
	}

	public void setSongCate(int songCate) {
		this.songCate = songCate;
	}

	/** How others join the song, as getSingMode: 0 on the linked mic, 1 in the chorus. */
	public int getJoinMode() {
		return getSingMode();
	}

	/** A recorded work played back (source type 8) rather than a song sung live; never downloaded. */
	public boolean isPlayback() {
		// Compares only the source type field.
		return songSourceType == 8;
	}

	/** The song is live in the room now. */
	public boolean isActive() {
		// liveStatus comes from the JSON key "live" in parseSongInfo, and any nonzero value
		// counts.
		return liveStatus != 0;
	}

	/** The song's cover picture (imageUrl). */
	public String getSongCover() {
		return imageUrl;
	}

	/**
	 * Writes imageUrl directly, so toDbRecord and toCacheEntry pick up the new cover.
	 */
	public void setSongCover(String songCover) {
		this.imageUrl = songCover;
	}

	/** The song's audio address (its song path). */
	public String getSongUrl() {
		return songPath;
	}

	/**
	 * Writes songPath, so getSongPath, toJsonString and toDbRecord all see the new address.
	 */
	public void setSongUrl(String songUrl) {
		this.songPath = songUrl;
	}

	/** The local path of the song's video, when it has one. */
	public String videoPath = null;

	/** The score level the singer reached. */
	public int scoreLevel = 0;

	/** Sung with the original vocals on. */
	private boolean original = false;

	public boolean isOriginal() {
		return original;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}
}
