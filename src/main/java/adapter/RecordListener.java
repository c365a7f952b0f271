package adapter;

import app.chorus.download.SongTaskListener;
import app.chorus.download.ViewCallback;
import app.model.DownloadTask;

/**
 * The screen listing the user's recordings: told of their upload progress, and (as the record
 * store's task listener) refreshed when an upload starts or ends.
 */
public interface RecordListener extends SongTaskListener, ViewCallback {
    void onRefreshProgress(int progress);

    @Override
    default void onStartTask(DownloadTask task) {
        onStart2();
    }

    @Override
    default void onFinishTask(DownloadTask task) {
        onFinish();
    }

    @Override
    default void onErrorTask(DownloadTask task) {
        onFinish();
    }
}
