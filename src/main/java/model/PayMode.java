/*
 * A payment option's image and URL, set and read through plain accessors.
 */
package model;

public class PayMode {
    private String img;
    private String url;

    public void setImg(String img) {
        this.img = img;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
