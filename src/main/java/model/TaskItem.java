/*
 * Holds one task row: name, icon, description, url and action text, a progress count against a
 * total, and done and rewarded flags. icon and desc can only be set; the other fields have getters
 * as well.
 */
package model;

public class TaskItem {
    private String name;
    private String icon;
    /**
     * progress and total are stored separately and never checked against each other; computing a
     * ratio as progress / total needs total above 0.
     */
    private int progress;
    private int total;
    private String desc;
    private String url;
    private String action;
    /**
     * done and rewarded are independent flags, both false until set.
     */
    private boolean done;
    private boolean rewarded;

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotal() {
        return total;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isRewarded() {
        return rewarded;
    }
}
