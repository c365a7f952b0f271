/*
 * Holds the host base URLs in a list indexed by HostUrl ordinal, plus a map of per-path optimised
 * URLs. refresh loads the list from an encrypted cache file and falls back to the HostUrl defaults
 * when fewer than minCount entries are found. setUrls replaces the list and saves it. Until
 * refresh runs the list is empty, so getUrl returns each constant's default.
 */
package app.network;

import app.util.AppFiles;
import app.util.DataCache;
import app.util.Logger;
import app.util.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiUrlCache {
    private static ApiUrlCache instance;
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * Smallest list that is accepted. With 19 HostUrl values, a 17-entry list covers ordinals
     * 0-16, and the last two hosts keep their defaults.
     */
    private int minCount = 17;
    private Map<String, String> optimisedUrls = null;

    /**
     * 获取单例
     */
    static public ApiUrlCache getInstance() {
        if (instance == null) {
            instance = new ApiUrlCache();
        }
        return instance;
    }

    /**
     * Entries are read as consecutive readUTF strings until the buffer runs out. A read error
     * keeps the entries read so far, and they must still reach minCount.
     */
    private synchronized void loadCache() {
        urls.clear();
        byte[] saveBuf = DataCache.instance.readDecryptedBytes(DataCache.instance.resolvePath(Md5Util.stringMd5("AppKUrlInfo")));
        if (saveBuf != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(saveBuf);
            DataInputStream dis = new DataInputStream(bis);
            try {
                while (dis.available() > 0) {
                    String url = dis.readUTF();
                    if (url != null) {
                        urls.add(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (urls.size() < minCount) {
            urls.clear();
            for (HostUrl kUrl : HostUrl.values()) {
                urls.add(kUrl.getUrl());
            }
        }

        this.optimisedUrls = DataCache.instance.loadOptimisedUrls();
        // A missing or empty optimised map also deletes its file.
        if ((this.optimisedUrls == null) || (this.optimisedUrls.size() < 1)) {
            DataCache.instance.deleteFile(AppFiles.INSTANCE.getOptimisedUrlsPath());
        }
    }

    /**
     * Writes each entry as a length-prefixed modified UTF-8 string, the format that loadCache
     * reads back.
     */
    private void saveCache() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            for (String url : urls) {
                dos.writeUTF(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] saveBuf = bos.toByteArray();
        if (saveBuf != null) {
            DataCache.instance.writeData(DataCache.instance.resolvePath(Md5Util.stringMd5("AppKUrlInfo")), saveBuf, true);
        }
    }

    /**
     * 重新加载本地缓存
     */
    public void refresh() {
        loadCache();
    }

    /**
     * 获取kUrl
     */
    public String getUrl(HostUrl kUrl) {
        synchronized (this) {
            // Example: with 17 entries, URL_GO_HEROOK2 (ordinal 16) reads entry 16, while URL_TEST
            // (ordinal 17) falls through to its own default.
            if (urls.size() >= minCount) {
                if (kUrl.ordinal() < urls.size()) {
                    return urls.get(kUrl.ordinal());
                }
            } else {
                return kUrl.getUrl();
            }
        }
        return kUrl.getUrl();
    }

    /**
     * 获取optimisedUrl
     */
    public String getOptimisedUrl(ApiEndpoint eKurlPath) {
        // Looked up by endpoint path; returns null if there is no map or no entry for that path.
        if ((this.optimisedUrls != null) && (this.optimisedUrls.containsKey(eKurlPath.getPath()))) {
            return this.optimisedUrls.get(eKurlPath.getPath());
        }
        return null;
    }

    public void setOptimisedUrls(Map<String, String> optimisedUrls) {
        Logger.log("url", "setOptimisedUrls");

        this.optimisedUrls = optimisedUrls;
    }

    /**
     * 设置新的域名配置
     */
    public void setUrls(List<String> sUrls) {
        if (sUrls == null) {
            return;
        }
        // Lists shorter than minCount are ignored, and the current list stays in place.
        if (sUrls.size() < minCount) {
            return;
        }
        synchronized (this) {
            urls.clear();
            // Position i must hold the URL for the HostUrl with ordinal i.
            urls.addAll(sUrls);
            saveCache();
        }
    }
}
