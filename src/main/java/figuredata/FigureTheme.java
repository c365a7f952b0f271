/*
 * Holds one theme of the figure screen: its ids, the urls of its animations, cover, image,
 * background, music, lyrics and preview, its icons and name, and drawing settings. kind, themeType
 * and drawStyle are public fields that callers read and write directly. Every value is stored as
 * given, with no checks, so strings stay null and ints 0 until their setter runs.
 */
package figuredata;

public class FigureTheme {
    /**
     * id and themeId are separate fields: setThemeId does not change what getId returns.
     */
    private int id;
    private String animUrl;
    private String lotteryAnimUrl;
    private String coverUrl;
    public int kind;
    private int themeId;
    private String titleIcon;
    private String btnIcon;
    public int themeType;
    private String name;
    private String imageUrl;
    private String bgUrl;
    private String musicUrl;
    private String lrcUrl;
    private String previewUrl;
    /**
     * Any int is stored as the draw mode; no range is checked here.
     */
    private int drawMode;
    /**
     * imageKey and bgKey are plain strings kept next to imageUrl and bgUrl. Nothing here ties a
     * key to its url, so each of the pair must be set on its own.
     */
    private String imageKey;
    private String bgKey;
    public int drawStyle;

    public int getId() {
        return id;
    }

    public String getAnimUrl() {
        return animUrl;
    }

    public String getLotteryAnimUrl() {
        return lotteryAnimUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAnimUrl(String animUrl) {
        this.animUrl = animUrl;
    }

    public void setLotteryAnimUrl(String lotteryAnimUrl) {
        this.lotteryAnimUrl = lotteryAnimUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setTitleIcon(String titleIcon) {
        this.titleIcon = titleIcon;
    }

    public void setBtnIcon(String btnIcon) {
        this.btnIcon = btnIcon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getBgKey() {
        return bgKey;
    }

    public void setBgKey(String bgKey) {
        this.bgKey = bgKey;
    }
}
