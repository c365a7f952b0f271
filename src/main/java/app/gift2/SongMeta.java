/*
 * Plain holder for a song entry's title, artist, album, cover and lyric addresses, count, status
 * and tag, together with a chat peer's profile fields. Its methods do nothing beyond storing and
 * returning these values.
 */
package app.gift2;

public class SongMeta {
	private String userId = null;
	private String title = null;
	private String artist = null;
	private String album = null;
	private String coverUrl = null;
	private String lyricUrl = null;
	private int count = 0;
	private int status = 0;
	private String tag = null;
	public int sortIndex = 0;
	/**
	 * Defaults to true, so every new instance starts enabled until setEnabled changes it.
	 */
	private boolean enabled = true;

	/** The peer of a private chat in the room, as its session row shows them. */
	private String nickName = null;
	private String headUrl = null;
	private String levelIcon = null;
	private int vipLevel = 0;
	private int gender = 0;
	private String signature = null;
	/**
	 * Public like sortIndex, so it can be set directly without a setter.
	 */
	public int pLevel = 0;

	public SongMeta() {
		super();
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getLevelIcon() {
		return levelIcon;
	}

	public void setLevelIcon(String levelIcon) {
		this.levelIcon = levelIcon;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getArtist() {
		return artist;
	}

	public int getStatus() {
		return status;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getCount() {
		return count;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	public String getUserId() {
		// A null id is read as "0", so callers never get null here, even after setUserId(null).
		return userId == null ? "0" : userId;
	}

	public String getTitle() {
		return title;
	}

	public String getTag() {
		return tag;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The album is only written here, and this class has no matching getter.
	 */
	public void setAlbum(String album) {
		this.album = album;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLyricUrl(String lyricUrl) {
		this.lyricUrl = lyricUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
