/*
 * Shows an image full screen and uploads it as the user's talent-space background. onCreate reads
 * the "imagePath" extra, and loadPreview swaps it for a locally resolved file unless it is a GIF,
 * then displays it with Fresco in a PhotoDraweeView. The right title button checks the file size,
 * then runs uploadImage in a WeakAsyncTask with a progress dialog. On success the activity
 * finishes with RESULT_OK and the path as "crop_image". On failure it shows a toast and stays
 * open.
 */
package com.app.hero.ui.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.api.ServerApi;
import app.async.WeakAsyncTask;
import cache.FileCacheManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import imageloader.ImageLoader;
import model.ApiResult;
import exception.NetworkException;
import app.chorus.download.UserSession;
import app.util.DataCache;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.ResourceTextHelper;
import app.util.SecureFileUtils;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.photodraweeview.PhotoDraweeView;

import java.io.File;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values tag the upload Message; handleUploadResult ignores a message whose what matches
     * neither.
     */
    private final int successWhat = 1;
    private final int failWhat = 2;

    private PhotoDraweeView previewView = null;

    /**
     * Runs on the background step and reads imagePath, which loadPreview may already have replaced
     * with the local file path.
     */
    private Message uploadImage() {
        final Message msg = Message.obtain();
        final String userId = UserSession.getInstance().getUserId();
        try {
            // A result code of 0 is success and carries result.data; any other code carries
            // result.msg for the failure toast.
            final ApiResult result = ServerApi.getInstance().uploadTalentSpaceBg(userId, imagePath);
            if (result != null) {
                if (result.code == 0) {
                    msg.what = successWhat;
                    msg.obj = result.data;
                } else {
                    msg.what = failWhat;
                    msg.obj = result.msg;
                }

            } else {
                // A null result or a NetworkException gives failWhat with a null obj, so the
                // default toast text is used.
                msg.what = failWhat;
            }
        } catch (final NetworkException e) {
            msg.what = failWhat;
        }
        return msg;
    }

    private void handleUploadResult(final Message msg) {
        if (msg == null) {
            return;
        }
        final int what = msg.what;
        if (what == successWhat) {
            final Intent intent = new Intent();
            // The path returned to the caller is the local image path, not the data the server
            // sent back in msg.obj.
            intent.putExtra("crop_image", imagePath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (what == failWhat) {
            final String text = (String) msg.obj;
            // A null or all-whitespace server message is replaced by a fixed failure text.
            MessageHelper.showFailToast(text == null || text.trim().length() == 0 ? "上传失败" : text);
        }
    }

    private void initTitleBar() {
        final TextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText("预览");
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
        topRightTV.setText("设置");
    }

    private void loadPreview() {
        previewView = findViewById(R.id.preview_Iv);
        // A path rejected by DataCache.isUrl closes the preview without a result.
        if (!DataCache.Companion.isUrl(imagePath)) {
            finish();
            return;
        }
        // GIF paths are kept as given; for the others the resolved local path replaces imagePath,
        // and that path is the one later uploaded and returned.
        if (!ResourceTextHelper.isGifFile(imagePath)) {
            final String localFilePath = FileCacheManager.getInstance().resolvePath(imagePath, false);
            imagePath = localFilePath;
        }

        final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // Uri.fromFile requires imagePath to be a file-system path at this point.
        builder.setUri(Uri.fromFile(new File(imagePath)));
        // Passing the view's current controller lets the builder reuse it when building the new
        // one.
        builder.setOldController(previewView.getController());
        builder.setAutoPlayAnimations(true);
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(final String id, final ImageInfo imageInfo, final Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // The image size is applied only when Fresco reports image info and the view is
                // still set.
                if (imageInfo == null || previewView == null) {
                    return;
                }
                // The view is given the decoded image's pixel dimensions.
                previewView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        previewView.setController(builder.build());
    }

    /**
     * Set from the intent in onCreate and possibly replaced in loadPreview before any upload.
     */
    private String imagePath = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader.init(this);
        setContentView(R.layout.preview_photo_activity_layout);
        initTitleBar();
        imagePath = getIntent().getStringExtra("imagePath");
        loadPreview();
    }

    private static Message runUpload(PhotoPreviewActivity act) {
        return act.uploadImage();
    }

    private static void prepareUpload(PhotoPreviewActivity act) {
        // Unlike the crop screen, the progress dialog gets no cancel callback here.
        act.showProgress(null);
    }

    private static void deliverResult(PhotoPreviewActivity act, Message msg) {
        // When the activity is already finishing or destroyed, the upload result is dropped.
        if (act.isFinishing() || act.destroyed) {
            return;
        }
        act.dismissProgress();
        act.handleUploadResult(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The caller gets requestCode back with the uploaded path in "crop_image" on success.
     */
    static public void start(Activity activity, final String path, int requestCode) {
        final Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("imagePath", path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.topRightLayout) {
            // The size limit comes from Prefs under a key taken from a string resource, defaulting
            // to 5242880 bytes (5 × 1024 × 1024). A file reported as at least that large is
            // refused before any upload; a null imagePath skips the check.
            if (imagePath != null && SecureFileUtils.isFileAtLeast(
                    Prefs.getLong(ResourceTextHelper.getStringRes(R.string.SP_KEY_TALENTSPACE_BG_SIZE), 5242880L),
                    imagePath)) {
                MessageHelper.showFailToast("图片太大，请重新选择！");
                return;
            }
            // Progress shows first, then uploadImage runs in the background and deliverResult
            // handles its Message.
            WeakAsyncTask.Companion.<PhotoPreviewActivity, Message>runAsync(this)
                    .withPreExecute(act -> prepareUpload(act))
                    .withAsyncExec(act -> runUpload(act))
                    .withCallback((act, msg) -> deliverResult(act, msg)).start();
        }
    }
}
