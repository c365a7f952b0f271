package play;

import gift2.LiveItem;

/**
 * One entry the room's effect player plays: the car (id and name), its place in the queue, the
 * time window it shows in, its title and the effect itself.
 */
public class PlayItem {
    private String carId;
    private String carName;
    private int order;
    private long startTime;
    private long endTime;
    private String title;
    private LiveItem item;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LiveItem getItem() {
        return item;
    }

    public void setItem(LiveItem item) {
        this.item = item;
    }
}
