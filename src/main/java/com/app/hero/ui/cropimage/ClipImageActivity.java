/*
 * Lets the user crop an image given by path and returns the saved crop to the caller. onCreate
 * decodes the image from a locally resolved copy, rotates it by the rotation read from that file
 * and shows it in ClipImageLayout. Tapping the title bar's right button takes the cropped bitmap
 * and saves it in a WeakAsyncTask while a progress dialog shows. The activity then finishes with
 * the saved path in the "crop_image" extra: RESULT_OK when a path came back, RESULT_CANCELED when
 * it is null.
 */
package com.app.hero.ui.cropimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.async.WeakAsyncTask;
import cache.FileCacheManager;
import app.util.BitmapLoader;
import app.util.DataCache;
import util.Logger;
import app.util.Prefs;
import app.util.StorageUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate from the layout; onClick reads it, so it must have been found there
     * before the right button can be tapped.
     */
    private ClipImageLayout imageLayout = null;

    /**
     * The left button finishes without calling setResult, so the caller receives
     * Activity.RESULT_CANCELED; the right button is routed to this activity's onClick.
     */
    private void initTitleBar() {
        final TextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText(R.string.crop_image);
        final View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        final View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(this);
        final TextView topRightTV = findViewById(R.id.topRightTV);
        topRightTV.setVisibility(View.VISIBLE);
        topRightTV.setText(R.string.crop_image_use);
    }

    /**
     * 将截图用到的bitmap存入文件中
     * 
     * @param bitmap
     *            需要存入的{@link Bitmap}
     * @return obj 为保存在本地的图片地址的 {@link Message}
     */
    protected Message saveBitmapToFile(final Bitmap bitmap) {
        // Stays null when no bitmap is given, so the returned message carries null and
        // finishWithCroppedImage reports RESULT_CANCELED.
        String path = null;
        if (bitmap != null) {
            // Every crop is written to the storage temp path; onCreate treats any input path
            // containing that same temp path as temporary when resolving it.
            path = StorageUtil.contextProvider.getTempPath();
            try {
                // The file is written first so its rotation can be read back from it; a nonzero
                // angle overwrites the same path with the rotated bitmap. On an exception or a
                // failed write no path is returned.
                boolean saved = BitmapLoader.saveBitmap(path, bitmap);
                final int angle = BitmapLoader.readRotation(path);
                Logger.getInstance().debugLog("angle = " + angle);
                if (angle != 0) {
                    final Bitmap rotateBitmap = BitmapLoader.rotateBitmap(angle, bitmap);
                    saved = BitmapLoader.saveBitmap(path, rotateBitmap);
                }
                if (!saved) {
                    path = null;
                }
            } catch (final Exception e) {
                Logger.getInstance().debugLog("saveBitmapToFile failed: " + e);
                path = null;
            }
        }

        // Only obj is filled; what keeps its default of 0 and nothing here reads it.
        final Message msg = Message.obtain();
        msg.obj = path;
        return msg;
    }

    @Override
    public void onClick(final View v) {
        // The crop is taken here, before the task starts, so the background step only receives a
        // bitmap and never touches the view.
        final Bitmap bitmap = imageLayout.getCroppedBitmap();
        // The three steps run in order: pre-execute shows the progress dialog, the async step
        // saves the bitmap to a file, and the callback receives the Message holding the path.
        final WeakAsyncTask.Builder<ClipImageActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
        // The progress's cancel callback calls execute() on the started task, which cancels it,
        // so cancelling aborts the save.
        builder.withPreExecute(act -> hideDialogOn(builder, act))
                .withAsyncExec(act -> cropInBackground(bitmap, act))
                .withCallback((act, msg) -> finishWithCroppedImage(act, msg)).start();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_layout);
        initTitleBar();
        imageLayout = findViewById(R.id.clipImageLayout);
        // The "path" extra is set by start(); a missing path or one rejected by isUrl ends the
        // activity with no result set.
        final String path = getIntent().getStringExtra("path");
        if (path == null || !DataCache.Companion.isUrl(path)) {
            finish();
        } else {
            int angle = 0;
            // This first decode only checks that the path yields a bitmap; the bitmap actually
            // shown is the decode of the resolved local path below.
            Bitmap bm = BitmapLoader.decodeBitmap(path);
            if (bm == null) {
                finish();
            } else {
                boolean isTemp = false;
                // isTemp is true when the input lies under the temp path; it is passed on to
                // resolvePath.
                if (path.contains(StorageUtil.contextProvider.getTempPath())) {
                    isTemp = true;
                }
                final String localPath = FileCacheManager.getInstance().resolvePath(path, isTemp);
                // The "isChatCreateImg" flag is set only for the duration of the next decode and
                // removed right after it.
                Prefs.putBoolean("isChatCreateImg", true);
                bm = BitmapLoader.decodeBitmap(localPath);
                Prefs.remove("isChatCreateImg");

                // The rotation is read from the local copy; a nonzero angle shows a bitmap rotated
                // by that angle, so the crop frame is applied to the rotated image.
                angle = BitmapLoader.readRotation(localPath);

                if (angle == 0) {
                    imageLayout.setImageBitmap(bm);
                } else {
                    final Bitmap b = BitmapLoader.rotateBitmap(angle, bm);
                    imageLayout.setImageBitmap(b);
                }
            }
        }
    }

    private static void hideDialog(WeakAsyncTask.Builder<ClipImageActivity, Message> b) {
        b.execute();
    }

    /**
     * Pre-execute step: the progress dialog gets hideDialog as its cancel callback, bound to this
     * same builder.
     */
    private static void hideDialogOn(WeakAsyncTask.Builder<ClipImageActivity, Message> b, ClipImageActivity act) {
        act.showProgress(() -> hideDialog(b));
    }

    /**
     * Async step: its Message carries the saved file path, or null when the bitmap was null or the
     * save failed.
     */
    private static Message cropInBackground(Bitmap b, ClipImageActivity act) {
        return act.saveBitmapToFile(b);
    }

    private void finishWithCroppedImage(ClipImageActivity act, Message msg) {
        // Once the activity is finishing or destroyed, the callback does nothing, so no dialog is
        // dismissed and no result is set.
        if (act.isFinishing() || act.destroyed) {
            return;
        }
        act.dismissProgress();
        final Intent intent = new Intent();
        intent.putExtra("crop_image", (String) msg.obj);
        // A null path still sends the intent, with a null "crop_image" extra and RESULT_CANCELED.
        setResult(msg.obj != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        act.finish();
    }

    /**
     * The caller gets requestCode back in onActivityResult together with the "crop_image" path.
     */
    static public void start(Activity activity, final String path, int requestCode) {
        final Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, requestCode);
    }
}
