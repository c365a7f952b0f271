/*
 * Keeps a rotating pool of base URLs with a cursor. The first getInstance loads a saved list from
 * the encrypted cache, or eight built-in defaults when nothing is saved. getCurrent returns the
 * URL at the cursor and advance moves to the next one. Running past the end resets the pool to the
 * defaults and deletes the saved list, while setUrls installs and saves a new list with the cursor
 * back at the start.
 */
package app.network;

import app.util.DataCache;
import app.util.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class BaseUrlPool {
    private static BaseUrlPool instance;
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Cursor into urls. advance and setUrls keep it in range, and getCurrent wraps it to 0 if it
     * is not.
     */
    private int index = 0;

    /**
     * 获取单例
     */
    public static BaseUrlPool getInstance() {
        if (instance == null) {
            instance = new BaseUrlPool();
            instance.loadSaved();
        }
        return instance;
    }

    private void loadDefaults() {
        urls.clear();
        urls.add("http://api.alpha.example");
        urls.add("http://api.beta.example");
        urls.add("http://api.gamma.example");
        urls.add("http://203.0.113.10:8083");
        urls.add("http://api.delta.example");
        urls.add("http://api.epsilon.example");
        urls.add("http://ad.zeta.example");
        urls.add("http://adfee.zeta.example");
    }

    private void loadSaved() {
        urls.clear();
        byte[] saveBuf = DataCache.instance.readDecryptedBytes(DataCache.instance.resolvePath(Md5Util.stringMd5("AppBaseUrlList")));
        if (saveBuf != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(saveBuf);
            DataInputStream dis = new DataInputStream(bis);
            try {
                // Reads consecutive readUTF strings until the buffer is used up; a read error
                // keeps the entries read so far.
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
        // A missing file, or one that yields no entries, leaves the pool on the defaults, so after
        // loading it is never empty.
        if (urls.size() == 0) {
            loadDefaults();
        }
    }

    private void save() {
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
            DataCache.instance.writeData(DataCache.instance.resolvePath(Md5Util.stringMd5("AppBaseUrlList")), saveBuf, true);
        }
    }

    /**
     * 获取当前的baseUrl
     */
    public String getCurrent() {
        synchronized (this) {
            if (index < urls.size()) {
                return urls.get(index);
            }
            index = 0;
            if (urls.size() > 0) {
                return urls.get(index);
            }
            // Reached only when urls is empty.
            return null;
        }
    }

    /**
     * 前进到下一个域名
     */
    public void advance() {
        synchronized (this) {
            // Example: with three saved URLs at index 2, advance makes index 3, which is past the
            // end. index returns to 0 and the defaults replace the list. The defaults are not
            // written to disk, but the saved file is deleted, so the next load also starts from
            // them.
            ++index;
            if (index >= urls.size()) {
                index = 0;
                loadDefaults();
                DataCache.instance.deleteFile(DataCache.instance.resolvePath(Md5Util.stringMd5("AppBaseUrlList")));
            }
        }
    }

    /**
     * 设置新的URL池
     */
    public void setUrls(ArrayList<String> sUrls) {
        if (sUrls == null) {
            return;
        }
        // Null or empty lists are ignored.
        if (sUrls.size() <= 0) {
            return;
        }
        synchronized (this) {
            index = 0;
            urls.clear();
            urls.addAll(sUrls);
            save();
        }
    }
}
