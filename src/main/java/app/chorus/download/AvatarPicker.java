package app.chorus.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.BitmapLoader;
import app.util.StorageUtil;

/**
 * Gets a picture from the camera or the gallery. The static helpers only start the picker; the
 * caller reads the result. An instance shows the choice itself, takes the activity's result and
 * hands the picture's file path to its listener.
 */
public class AvatarPicker {

    public static final int REQUEST_CAMERA = 3021;
    public static final int REQUEST_GALLERY = 3022;

    /** Told the file path of the picked picture. */
    public interface AvatarPickListener {
        void onPicked(String imagePath);
    }

    private final Activity activity;
    private final AvatarPickListener listener;

    public AvatarPicker(Activity activity, AvatarPickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    // ---- starting a picker ----

    /** Opens the camera, which writes its photo to outputPath (the app's file provider grants it). */
    public static void takePhoto(Activity activity, String outputPath, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(outputPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            // Without a provider for this path the camera returns a thumbnail in the result.
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Opens the gallery to choose one picture; the result's data is its content URI. */
    public static void pickFromGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Intent any = new Intent(Intent.ACTION_GET_CONTENT);
            any.setType("image/*");
            any.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(Intent.createChooser(any, null), requestCode);
        }
    }

    public static void pickFromAlbum(Activity activity, int requestCode) {
        pickFromGallery(activity, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        pickFromGallery(activity, requestCode);
    }

    // ---- the instance flow ----

    /** Lets the user choose between the camera and the gallery. */
    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    if (which == 0) {
                        String photoPath = StorageUtil.ContextProvider.getCameraPhotoPath();
                        new File(photoPath).delete();
                        takePhoto(activity, photoPath, REQUEST_CAMERA);
                    } else {
                        pickFromGallery(activity, REQUEST_GALLERY);
                    }
                })
                .show();
    }

    public void pick() {
        show();
    }

    public void open() {
        show();
    }

    /** Takes the activity result; true when it was this picker's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        String path = requestCode == REQUEST_CAMERA ? cameraResult(data) : galleryResult(data);
        if (path != null && listener != null) {
            listener.onPicked(path);
        }
        return true;
    }

    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return handleActivityResult(requestCode, resultCode, data);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return handleActivityResult(requestCode, resultCode, data);
    }

    private String cameraResult(Intent data) {
        String path = StorageUtil.ContextProvider.getCameraPhotoPath();
        if (new File(path).length() > 0) {
            return path;
        }
        Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (thumbnail instanceof Bitmap && BitmapLoader.saveBitmap(path, (Bitmap) thumbnail)) {
            return path;
        }
        return null;
    }

    /** Copies the chosen picture into the app's folder, since a content URI may not outlive the result. */
    private String galleryResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        String path = StorageUtil.ContextProvider.getSelectedPath();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return path;
        } catch (Exception e) {
            return null;
        }
    }
}
