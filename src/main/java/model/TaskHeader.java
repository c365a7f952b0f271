/*
 * Holds a task list's header as two int codes, type and status, each with a getter and setter and
 * both 0 until set.
 */
package model;

public class TaskHeader {
    private int taskType;
    private int taskStatus;

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getTaskStatus() {
        return taskStatus;
    }
}
