/*
 * Holds an app update notice: version code, title, content text, update type code, a download url
 * and a download parameter. Each is a plain property with a getter and setter, with no checks and
 * no defaults beyond Java's 0 and null.
 */
package model;

public class UpdateInfo {
    /**
     * versionCode and updateType are ints that read 0 until they are set.
     */
    private int versionCode;
    private String title;
    private String content;
    private int updateType;
    private String url;
    private String downloadParam;

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadParam() {
        return downloadParam;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadParam(String downloadParam) {
        this.downloadParam = downloadParam;
    }
}
