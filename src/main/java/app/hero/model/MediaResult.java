/*
 * Serializable record for one server item, such as a song, share or message, filled through
 * setters and read through getters. Several getters are aliases over one field: getId and getName
 * read name, getTargetId and getSongId read sourceId, getImages and getItems read items, and
 * getKind reads msgType. So one setter feeds every alias of its field. toMessage, also reached
 * through getSong, turns the item into a RandomSong for the player and picks its URLs by whether a
 * title is present.
 */
package app.hero.model;

import java.io.Serializable;
import java.util.ArrayList;

import song.RandomSong;

public class MediaResult implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after compatible field changes; without it Java
	 * would derive an id from the class shape.
	 */
	private static final long serialVersionUID = -6547006863980762362L;
	
	/**
	 * Accepts exactly 1, 2 or 3, so 0 (the default of type) and every other value are rejected.
	 */
	public static boolean isValidType(int type) {
		return type == 1 || type == 2 || type == 3;
	}
	
	private String name = null;
	private String label = null;
	private String subtitle = null;
	private int type = 0;
	private String sourceId = null;
	private int count = 0;
	private int order = 0;
	private int level = 1;
	private String artist = null;
	private String wifiUrl = null;
	private String liveUrl = null;
	private String coverUrl = null;
	private ArrayList<InviteInfo> items = null;
	private int total = 0;
	private String description = null;
	private int extra = 0;
	/**
	 * mode starts at 1, so getLinkType returns 1 until setMode runs; pageSize starts at 5 and
	 * level, above, at 1.
	 */
	private int mode = 1;
	private int pageSize = 5;
	private String thumbUrl = null;
	private int pageIndex = 0;
	private int status = 0;
	private String author = null;
	private String title = null;
	private String shareTitle = null;
	private String shareText = null;
	private String url = null;
	
	/**
	 * These public fields are read and written directly, with -1 (or null) as the unset value;
	 * getFlag returns flags unchanged, so -1 means no flag was set.
	 */
	public int priority = -1;
	public String localPath = null;
	public int flags = -1;
	public int errorCode = -1;
	public String errorMessage = null;
	public String remark = null;
	
	private ArrayList<String> tags = null;
	private ArrayList<String> keywords = null;
	private int msgType = 0;
	private String tagText = null;
	
	public MediaResult() {
	}
	
	public String getLabel() {
		// A null label is replaced by an empty string and stored, so getLabel never returns null
		// and later calls return the stored value.
		if (label == null) {
			label = "";
		}
		return label;
	}
	
	public RandomSong toMessage() {
		// Each call builds a new RandomSong; its song name is always null and its song type always
		// 1, whatever this item's own type is.
		RandomSong message = new RandomSong();
		message.setSongId(sourceId);
		message.setSongName(null);
		message.setSongType(1);
		message.setSinger(artist);
		// A title that is null or only whitespace keeps the item's live and wifi URLs. Any other
		// title puts shareTitle and shareText into those two slots instead: with title "x",
		// shareTitle "a" and shareText "b", the message gets live URL "a" and wifi URL "b".
		if (title == null || title.trim().length() <= 0) {
			message.setLiveUrl(liveUrl);
			message.setWifiUrl(wifiUrl);
		} else {
			message.setLiveUrl(shareTitle);
			message.setWifiUrl(shareText);
		}
		message.setCoverUrl(coverUrl);
		return message;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public void setWifiUrl(String wifiUrl) {
		this.wifiUrl = wifiUrl;
	}
	
	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setItems(ArrayList<InviteInfo> items) {
		this.items = items;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public void setKeywords(ArrayList<String> keywords) {
		this.keywords = keywords;
	}
	
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
	
	public int getType() {
		return type;
	}
	
	public String getCoverUrl() {
		return coverUrl;
	}
	
	public String getWifiUrl() {
		return wifiUrl;
	}
	
	public String getLiveUrl() {
		return liveUrl;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getUrl() {
		return url;
	}
	
	public int getOrder() {
		return order;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public String getShareText() {
		return shareText;
	}
	
	public String getShareTitle() {
		return shareTitle;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getSourceId() {
		return sourceId;
	}
	
	public ArrayList<InviteInfo> getItems() {
		return items;
	}
	
	/** The item's id (a share, comment or request): the server sends it as the name field (a1). */
	/** How a tap on the item opens it: 1 and 2 open getLinkUrl as a page. */
	public int getLinkType() {
		return mode;
	}

	public String getLinkUrl() {
		return url;
	}

	public int getFlag() {
		return flags;
	}

	/** What the item is about (a song, a room): its id, "0" when none. */
	public String getTargetId() {
		return sourceId;
	}

	public String getId() {
		return name;
	}

	/** 1 once a join request in the message tab has been answered. */
	private int handled = 0;

	public int getHandled() {
		return handled;
	}

	public void setHandled(int handled) {
		this.handled = handled;
	}

	public String getName() {
		return name;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public ArrayList<String> getKeywords() {
		return keywords;
	}
	
	public ArrayList<String> getTags() {
		return tags;
	}
	
	public int getPageIndex() {
		return pageIndex;
	}
	
	public int getCount() {
		return count;
	}
	
	public int getTotal() {
		return total;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	/** The family list's name for the message type (6 is a shared song). */
	public int getKind() {
		return msgType;
	}

	/**
	 * Writes the same order field as setOrder, so getOrder returns whichever of the two ran last.
	 */
	public void setSortOrder(int sortOrder) {
		this.order = sortOrder;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText;
	}

	public ArrayList<InviteInfo> getImages() {
		return items;
	}

	/** The song this item shares, as the player takes it. */
	public RandomSong getSong() {
		// Goes through toMessage each time, so every call returns a new RandomSong and changes
		// made to one are not kept by this item.
		return toMessage();
	}

	public String getSongId() {
		return sourceId;
	}
}
