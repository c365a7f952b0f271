package achieve;

import java.util.ArrayList;

/**
 * The user's achievement tasks: the list (items, each a task) with the total reward, and for one
 * task its id, title, page url, its progress of its total, and the diamonds and gold it rewards
 * once done (claimable).
 */
public class AchieveInfo {
    private String taskId;
    private String title;
    private String url;
    private int diamond;
    private int gold;
    private int progress;
    private int total;
    private boolean claimable;
    private ArrayList<Object> items;
    private AchieveInfo reward;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isClaimable() {
        return claimable;
    }

    public void setClaimable(boolean claimable) {
        this.claimable = claimable;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    public AchieveInfo getReward() {
        return reward;
    }

    public void setReward(AchieveInfo reward) {
        this.reward = reward;
    }
}
