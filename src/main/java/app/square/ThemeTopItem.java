/*
 * Holds one theme's top entry: nickname, picture URL, intro text and link URL, each written
 * through its own setter.
 */
package app.square;

public class ThemeTopItem {
    private String nickName;
    private String picUrl;
    private String intro;
    private String linkUrl;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
