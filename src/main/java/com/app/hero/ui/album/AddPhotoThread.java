/*
 * A thread whose only work is posting an AddPhotoTask for its path onto the activity's handler, so
 * the list update runs on that handler's thread.
 */
package com.app.hero.ui.album;

class AddPhotoThread extends Thread {
    final AlbumUploadActivity activity;
    final String path;

    AddPhotoThread(AlbumUploadActivity albumUploadActivity, String photoPath) {
        this.activity = albumUploadActivity;
        this.path = photoPath;
    }

    @Override 
    public void run() {
        this.activity.handler.post(new AddPhotoTask(this));
    }
}
