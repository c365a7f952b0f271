/*
 * Holds the user level definitions parsed from a cached JSON file and answers lookups by level id
 * or icon name. loadLevels reads the file and replaces the list. When the file's stored version
 * differs from the server version passed in, it also fetches data on a background thread, which
 * then re-reads the file. With no list loaded, the id and key lookups return null and getLevelSize
 * returns (-1, -1). The icon helpers map icon names to DataCache paths and download and save an
 * icon that is not cached yet.
 */
package app.live;

import android.graphics.Point;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.api.RoomApi;
import model.LevelIconUrls;
import model.LevelInfo;
import model.QueueItem;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.JsonUtil;
import util.Logger;
import app.util.StorageUtil;
import app.util.StringUtils;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveLevelManager {

    /**
     * Only ever replaced as a whole by loadLevels, which can run on the download thread, and never
     * changed in place; volatile lets readers on other threads see the new list.
     */
    private volatile ArrayList<LevelInfo> levels = null;
	/**
	 * Set when loadLevels starts a download thread so it does not start another; downloadLevelInfo
	 * clears it after reloading.
	 */
	private boolean loading = false;
    
    /**
     * Caps the icon height at half the item size in dp, so itemSize 80 gives 40 dp, or 30 dp when
     * half rounds to zero or below (itemSize 1 or less). With wrap-content bounds and
     * adjustViewBounds, the width follows the capped height and keeps the aspect ratio.
     */
    public static final void sizeLevelIcon(ImageView imgView, int itemSize) {
		int iconSize = itemSize / 2;
        if (iconSize <= 0) {
            iconSize = 30; // dp
        }
        ViewGroup.LayoutParams params = imgView.getLayoutParams();
		if (params == null) {
            params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        imgView.setLayoutParams(params);
        imgView.setMaxHeight(AppUtils.dipToPx(
            HeroApplication.getInstance(), iconSize));
        imgView.setAdjustViewBounds(true);
	}
    
    /**
     * Runs on the thread started by loadLevels: after the RoomApi call for newVersion,
     * loadLevels(-1) re-reads the cached file (-1 never triggers a download), and only then is
     * loading cleared.
     */
    private void downloadLevelInfo(int newVersion) {
		new RoomApi().fetchUserLevelInfo(newVersion);
		Logger.getInstance().debugLog("*************downloadLiveLvInfo");
		loadLevels(-1);
		loading = false;
	}
    
    /**
     * Does nothing for an unknown level, a level without an icon name or an icon already saved.
     * Otherwise it loads the icon asynchronously by name. The callback saves the bitmap at the
     * cache path only when a drawable arrived for this same icon name, so a result for another
     * request is not stored under this level's path.
     */
    public void preloadLevelIcon(int levelId) {
        LevelInfo info = findLevelById(levelId);
        if (info == null || info.getIconName() == null) {
            return;
        }

        String iconPath = info.getIconName();
        String iconUrl = DataCache.instance.getGiftIconPath(iconPath);

        if (DataCache.instance.isFileCached(iconUrl)) {
            return;
        }

        DataCache.instance.loadImageAsync(info.getIconName(), (loadedPath, drawable) -> {
            if (drawable != null && loadedPath != null
                && loadedPath.equals(iconPath)) {
                BitmapLoader.saveBitmap(iconUrl,
                    BitmapLoader.drawableToBitmap(drawable));
            }
            return null;
        });
    }
    
    public LevelInfo findLevelById(int id) {
		int i = 0;
		LevelInfo result = null;
		
		// Ids of zero or below never match.
		if (id <= 0) {
            return null;
        }
		if (levels == null || levels.size() <= 0) {
            return null;
        }
		// From API 24 (N) a stream filter is used; older devices lack java.util.stream, so a loop
		// gives the same first match.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<LevelInfo> matches = levels.stream()
                .filter(item -> item.getLevelId() == id)
                .collect(Collectors.toList());
            if (matches != null && matches.size() > 0) {
                result = matches.get(0);
            }
        } else {
            while (i < levels.size()) {
                if (levels.get(i).getLevelId() == id) {
                    result = levels.get(i);
                    break;
                }
                i++;
            }
        }
		
		return result;
	}
    
    /**
     * Matches against the icon name, not the display name; a blank name returns null.
     */
    public LevelInfo findLevelByName(String levelName) {
		int i = 0;
		LevelInfo result = null;

		if (levels == null || levels.size() <= 0) {
            return null;
        }
		if (StringUtils.isNotBlank(levelName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<LevelInfo> matches = levels.stream()
                    .filter(item -> item.getIconName().equals(levelName))
                    .collect(Collectors.toList());
                if (matches != null && matches.size() > 0) {
                    result = matches.get(0);
                }
            } else {
                while (i < levels.size()) {
                    if (levels.get(i).getIconName().equals(levelName)) {
                        result = levels.get(i);
                        break;
                    }
                    i++;
                }
            }
        }
		return result;
	}
    
    /**
     * Returns the matched level's number rather than its id, or 0 when nothing matches. With no
     * list yet, it first reads the cached file synchronously through loadLevels(-1), which never
     * downloads.
     */
    public int getLevelIdByName(String name) {
		int levelNumber = 0;
		if (levels == null) {
            loadLevels(-1);
        }
		LevelInfo found = findLevelByName(name);
		if (found != null) {
            levelNumber = found.getLevelNumber();
        }

		return levelNumber;
	}
    
    /**
     * Level 0 yields an empty key and an unknown level a null key, and both end as a null path.
     */
    public String getLevelIconPath(int levelId) {
		String key = getLevelIconKey(levelId);
		return getLocalIconPath(key);
	}
    
    public String getLocalIconPath(String key) {
		if (key == null || key.trim().length() <= 0) {
            return null;
        }
		return DataCache.instance.getGiftIconPath(key);
	}
    
    /**
     * Level 0 returns an empty string, while an empty list or no match returns null.
     */
    public String getLevelIconKey(int levelId) {
		int i = 0;
		String key = null;
		
		if (levelId == 0) {
            return "";
        }
		if (levels == null || levels.size() <= 0) {
            return null;
        }
		try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<LevelInfo> matches = levels.stream()
                    .filter(item -> item.getLevelId() == levelId)
                    .collect(Collectors.toList());
                if (matches != null && matches.size() > 0) {
                    key = matches.get(0).getIconName();
                }
            }
            if (key != null) {
                return key;
            }
		} catch (Exception e) {
            e.printStackTrace();
        }
        // fall back to a linear search when the stream lookup found nothing or failed
        while (i < levels.size()) {
            if (levels.get(i).getLevelId() == levelId) {
                key = levels.get(i).getIconName();
                break;
            }
            i++;
        }

		return key;
	}
    
    /**
     * Without a matching level the point stays (-1, -1); otherwise x is the level's width and y
     * its level number.
     */
    public Point getLevelSize(int levelId) {
		Point size = new Point(-1, -1);
		LevelInfo found = findLevelById(levelId);
        if (found != null) {
            size.set(found.getWidth(), found.getLevelNumber());
        }
		return size;
	}
    
    /**
     * A serverVersion of -1 only parses the cached file. Any other value also starts a download
     * when there is no cached text, or when the cached pLevelVersion is missing or differs. For
     * example, cached 5 with server 6 downloads, and server 5 does not.
     */
    public void loadLevels(int serverVersion) {
		boolean flag = true;
		String json = DataCache.instance.readText(
            StorageUtil.instance.getLevelJsonPath());
		if (json != null && json.length() > 0) {
            flag = true;
            try {
                JSONObject jObj = new JSONObject(json);
                
                // A cached "o" equal to "1" ends the method before parsing and before any download
                // is considered.
                if (!jObj.isNull("o") && "1".equals(jObj.get("o"))) {
                    return;
                }
                
                boolean needUpdate = true;
                if (!jObj.isNull("pLevelVersion")) {
                    int cachedVersion = JsonUtil.getInt(jObj, "pLevelVersion");
                    if (cachedVersion != serverVersion) {
                        needUpdate = true;
                    } else {
                        needUpdate = false;
                    }
                }
                flag = needUpdate;
                
                // One LevelInfo is built per object in "a", and the new list is assigned only
                // after the loop, so readers never see a half-filled list. A missing "a" or a JSON
                // error keeps the previous list.
                if (!jObj.isNull("a")) {
                    JSONArray aArr = jObj.getJSONArray("a");
					if (aArr != null) {
                        ArrayList<LevelInfo> parsed = new ArrayList<>();
                        for (int idx = 0; idx < aArr.length(); idx++) {
                            JSONObject item = aArr.getJSONObject(idx);
                            if (item != null) {
                                LevelInfo info = new LevelInfo();
                                info.setLevelId(JsonUtil.getInt(item, "a1"));
                                info.setIconName(JsonUtil.getString(item, "ac"));
                                info.setLevelNumber(JsonUtil.getInt(item, "ad"));
                                info.setType(JsonUtil.getInt(item, "ae"));
                                info.setWidth(JsonUtil.getInt(item, "ai"));
                                info.setStatus(JsonUtil.getInt(item, "af"));
                                info.setName(JsonUtil.getString(item, "ah"));
                                info.setDescription(JsonUtil.getString(item, "ag"));
                                
                                // The icon URLs p1 to p8 are copied only when present; absent ones
                                // are left unset.
                                LevelIconUrls urls = new LevelIconUrls();
                                if (!item.isNull("p1")) {
                                    urls.icon1 = JsonUtil.getString(item, "p1");
                                }
                                if (!item.isNull("p2")) {
                                    urls.icon2 = JsonUtil.getString(item, "p2");
                                }
                                if (!item.isNull("p3")) {
                                    urls.icon3 = JsonUtil.getString(item, "p3");
                                }
                                if (!item.isNull("p4")) {
                                    urls.icon4 = JsonUtil.getString(item, "p4");
                                }
                                if (!item.isNull("p5")) {
                                    urls.icon5 = JsonUtil.getString(item, "p5");
                                }
                                if (!item.isNull("p6")) {
                                    urls.icon6 = JsonUtil.getString(item, "p6");
                                }
                                if (!item.isNull("p7")) {
                                    urls.icon7 = JsonUtil.getString(item, "p7");
                                }
                                if (!item.isNull("p8")) {
                                    urls.icon8 = JsonUtil.getString(item, "p8");
                                }
                                
                                info.setIconUrls(urls);
                                parsed.add(info);
                            }
                        }
                        levels = parsed;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		
		// The download thread calls back into loadLevels(-1), and the -1 check keeps that reload
		// from starting another download.
		if (flag && serverVersion != -1 && !loading) {
            loading = true;
            final int finalVersion = serverVersion;
            new Thread(() -> downloadLevelInfo(finalVersion)).start();
        }
	}

    /**
     * The song queue's entry for roomId (LiveManager hands this manager out as its song queue):
     * the number of songs waiting in that room, or null for a room other than the one entered.
     */
    public QueueItem findSong(String roomId) {
        LiveManager manager = LiveManager.getInstance();
        if (roomId == null || !roomId.equals(manager.getRoomId())) {
            return null;
        }
        QueueItem item = new QueueItem();
        item.setCount(manager.getSongList().size());
        return item;
    }

    /** The saved file of a level icon url, or null while it has not been saved. */
    public String getLocalPath(String url) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        String path = DataCache.instance.getGiftIconPath(url);
        // Same path as getLocalIconPath, but null unless that file is already cached.
        return DataCache.instance.isFileCached(path) ? path : null;
    }
}
