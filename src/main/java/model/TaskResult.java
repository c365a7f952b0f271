/*
 * Gathers a task list reply: title, subtitle, content, a TaskHeader and a list of TaskItems. The
 * item list is created once and is final, so each addItems call appends to it rather than
 * replacing it.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public class TaskResult {
    private String title;
    private String subtitle;
    private String content;
    private TaskHeader header;
    private final ArrayList<TaskItem> items = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // The task list reply's parser collects task items in a list of Objects; only TaskItems count.
    public void addItems(List<?> list) {
        // Example: a list holding two TaskItems and one String adds the two items; an empty list
        // adds nothing, and a null list throws NullPointerException.
        for (Object item : list) {
            if (item instanceof TaskItem) {
                items.add((TaskItem) item);
            }
        }
    }

    /**
     * Returns the internal list itself, so any change the caller makes to it shows up here.
     */
    public ArrayList<TaskItem> getItems() {
        return items;
    }

    public void setHeader(TaskHeader header) {
        this.header = header;
    }

    public TaskHeader getHeader() {
        return header;
    }
}
