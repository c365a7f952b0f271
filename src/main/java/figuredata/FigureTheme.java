package figuredata;

public class FigureTheme {
    private int id;
    private String animUrl;
    private String lotteryAnimUrl;
    private String coverUrl;
    public int kind;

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
}
