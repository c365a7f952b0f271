/*
 * Plain holder of one promotion status record: int type, show mode, status, value, extra and cost,
 * begin and end times as longs, and title, description and message strings. Each has a getter and
 * a setter that store or return the value unchanged, with no checks.
 */
package app.hero.model;

public class PopularizeStatus {
    /**
     * All int and long fields start at 0 and the strings at null until a setter runs, so a record
     * filled field by field can be read half-filled.
     */
    private int type;
    private int showMode;
    private int status;
    /**
     * The begin and end times are kept as given, with no unit conversion and no check that
     * beginTime comes before endTime.
     */
    private long beginTime;
    private long endTime;
    private String description;
    private int cost;
    private String title;
    private int value;
    private int extra;
    private String message;

    public void setType(int type) {
        this.type = type;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * Getters return the fields as stored; the String getters return null when the matching setter
     * was never called or was given null.
     */
    public int getType() {
        return type;
    }

    public int getShowMode() {
        return showMode;
    }

    public int getStatus() {
        return status;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }

    public int getCost() {
        return cost;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

    public int getExtra() {
        return extra;
    }

    public String getMessage() {
        return message;
    }
}
