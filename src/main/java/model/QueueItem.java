/*
 * Holds a single count, stored and returned unchanged.
 */
package model;

public class QueueItem {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
