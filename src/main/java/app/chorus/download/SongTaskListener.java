/*
 * Callbacks for a download task's start, completion and error, each given the task.
 */
package app.chorus.download;

import app.model.DownloadTask;

public interface SongTaskListener {
    public abstract void onStartTask(DownloadTask task);

    public abstract void onFinishTask(DownloadTask task);

    public abstract void onErrorTask(DownloadTask task);
}
