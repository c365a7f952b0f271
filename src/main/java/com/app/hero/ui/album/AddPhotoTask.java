/*
 * Appends the path carried by an AddPhotoThread to the activity's selection through
 * updateImageList and skips a null path. It runs wherever the activity's handler runs posted
 * tasks.
 */
package com.app.hero.ui.album;

import java.util.ArrayList;

class AddPhotoTask implements Runnable {
    @Override
    public void run() {
        if (this.thread.path != null) {
            if (this.thread.activity.selectedPaths == null) {
                this.thread.activity.selectedPaths = new java.util.ArrayList<>();
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(this.thread.path);
            this.thread.activity.updateImageList(paths, false);
        }
    }

    final AddPhotoThread thread;

    AddPhotoTask(AddPhotoThread addPhotoThread) {
        this.thread = addPhotoThread;
    }
}
