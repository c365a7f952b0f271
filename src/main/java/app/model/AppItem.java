/*
 * Holds an app's download URL with a plain getter and setter.
 */
package app.model;

public class AppItem {
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
