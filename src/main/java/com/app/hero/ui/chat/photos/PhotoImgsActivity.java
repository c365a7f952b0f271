/*
 * Shows the device's images as a three-column grid of thumbnails, newest first, and closes when
 * one is tapped. On create it asks for the read permission if needed, then a single query fills
 * two parallel lists of MediaStore ids and file paths that back the adapter. Thumbnails load one
 * at a time on a background executor into an LRU cache, and each result is posted back to its cell
 * only if that cell still shows the same id. A tap wraps the file path in an ImageItem and, for
 * inputType 1, hands it to the room screen's static listener before finishing.
 */
package com.app.hero.ui.chat.photos;

import app.image.ImageItem;
import app.util.MessageHelper;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.live.LiveMainActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picks a picture from the device's gallery. With "inputType" 1 the picture becomes the live
 * room's background: it goes to the room screen's photo listener.
 */
public class PhotoImgsActivity extends BaseActivity {

    /** Told about a picture picked for the album. */
    public interface PhotoListener {
        void onPhotoClick(ImageItem item, boolean isImagePreview);
    }

    /** Told about a picture picked as the room background. */
    public interface PhotoCallback {
        void onBackgroundChanged(ImageItem imageItem, boolean isDefault);
    }

    /** Told about a picture picked to send in a chat. */
    public interface ImageSelectCallback {
        void onImageSelected(ImageItem photo, boolean isOrigin);
    }

    private static final int REQUEST_PERMISSION = 1;

    private final ArrayList<Long> imageIds = new ArrayList<>();
    private final ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Default LruCache sizing counts each entry as one, so this holds up to 120 thumbnails keyed
     * by MediaStore id.
     */
    private final LruCache<Long, Bitmap> thumbs = new LruCache<>(120);
    /**
     * With a single worker, thumbnails load in the order the cells requested them; onDestroy stops
     * it with shutdownNow.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private BaseAdapter adapter;
    private int inputType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputType = getIntent().getIntExtra("inputType", 0);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        int gap = dp(2);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        adapter = new ThumbAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPicked(position);
            }
        });
        setContentView(grid);
        // From SDK 33 the images permission is named by its string; older devices use the storage
        // read permission.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below SDK 23 permissions are granted at install, so the images load straight away.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // An empty result array, from an interrupted request, counts as a denial: a warning toast
        // is shown and the screen closes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            MessageHelper.showWarningToast("无法读取相册");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loader.shutdownNow();
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Column 0 is _ID and column 1 is DATA, as set in the projection, sorted newest first;
        // both lists grow in step, so one position names the same image in each.
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves both lists empty, which leads to the "no images" toast below.
            if (c != null) {
                while (c.moveToNext()) {
                    imageIds.add(c.getLong(0));
                    imagePaths.add(c.getString(1));
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (imageIds.isEmpty()) {
            MessageHelper.showWarningToast("相册中没有图片");
        }
    }

    private void onPicked(int position) {
        ImageItem item = new ImageItem();
        // The url is the file path from the DATA column, not a content Uri.
        item.url = imagePaths.get(position);
        item.selected = true;
        // Only inputType 1 delivers the pick; for any other value, or with no listener set, the
        // screen just closes.
        if (inputType == 1 && LiveMainActivity.photoListener != null) {
            LiveMainActivity.photoListener.onBackgroundChanged(item, false);
        }
        finish();
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density; at density 3, dp(2) is 6 px and dp(110)
        // is 330 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageIds.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return imageIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ImageView view;
            if (convertView instanceof ImageView) {
                view = (ImageView) convertView;
            } else {
                view = new ImageView(PhotoImgsActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Cells are a third of the grid's width tall, so a 1080 px grid gives 360 px
                // cells; before the grid is laid out its width is 0 and 110dp is used.
                int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : dp(110);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            final long id = imageIds.get(position);
            // The tag records which image this possibly recycled view shows now, for the check
            // when the load finishes.
            view.setTag(id);
            Bitmap cached = thumbs.get(id);
            // A cache miss sets null, which clears the image a recycled view still holds from its
            // previous position.
            view.setImageBitmap(cached);
            if (cached == null) {
                loader.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = loadThumb(id);
                        // Failed loads are not cached, so the next getView for this id tries
                        // again.
                        if (bitmap == null) {
                            return;
                        }
                        thumbs.put(id, bitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the view was recycled for another image while loading, its
                                // tag differs and the bitmap is not shown; it stays in the cache
                                // for later.
                                if (Long.valueOf(id).equals(view.getTag())) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            }
            return view;
        }
    }

    private Bitmap loadThumb(long id) {
        ContentResolver resolver = getContentResolver();
        try {
            // From API 29 the resolver builds a 110dp square thumbnail from the content Uri; older
            // devices use the MINI_KIND thumbnail.
            if (Build.VERSION.SDK_INT >= 29) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                return resolver.loadThumbnail(uri, new android.util.Size(dp(110), dp(110)), null);
            }
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            return null;
        }
    }
}
