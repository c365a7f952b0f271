/*
 * Holds one shown user: a numeric user id, nickname, head image URL, title image and jump URL,
 * each written through its own setter.
 */
package app.square;

public class ShowItem {
    private int userId;
    private String nickName;
    private String headImgUrl;
    private String titleImg;
    private String jumpUrl;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setTitleImg(String titleImg) {
        this.titleImg = titleImg;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
