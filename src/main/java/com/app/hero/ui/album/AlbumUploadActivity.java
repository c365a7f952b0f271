/*
 * Lets the user build a list of local images from the camera or gallery, add an optional
 * description, and upload them with a single uploader call. selectedPaths is the list behind the
 * grid adapter and may end with a PIC_ADD_BTN placeholder, which updateImageList adds or removes
 * as capacity allows. Picked images come back through onActivityResult and pass through
 * AddPhotoThread and the main-thread handler into updateImageList. doUpload runs on a
 * WeakAsyncTask worker, and handleUploadResult turns its Message code into a toast or into a
 * finished result that carries the uploaded AlbumPhoto list.
 */
package com.app.hero.ui.album;

import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;
import adapter.LocalSong;
import app.async.WeakAsyncTask;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.ItemSelectListener;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util.StorageUtil;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import menu.MenuItem;

import photo.AlbumPicker;
import album.AlbumService;

import model.AlbumPhoto;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.TaskCallback;

import error.ErrorChecker;

public class AlbumUploadActivity extends SwipeBackActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener, LocalSong.PhotoListener {
    /**
     * The literal 9 used as the per-list limit in updateImageList and onClick matches this value.
     */
    public final int maxPhotoCount = 9;
    private final int photoColumnCount = 2;
    private final int gridSpanCount = 5;
    private final int previewColumnCount = 3;
    private final int uploadColumnCount = 4;
    /**
     * onActivityResult compares requestCode with the literals 3020 and 3021, which equal these two
     * constants.
     */
    private final int REQUEST_TAKE_PHOTO = 3020;
    private final int REQUEST_PICK_PHOTO = 3021;
    private final int maxDescriptionLength = 6;

    /**
     * Count of photos already in the album, read from the ALBUM_SIZE extra, or -1 when the extra
     * is absent. It is added to the selection size and checked against
     * AlbumHomeActivity.maxAlbumCount.
     */
    private int existingPhotoCount = -1;
    /**
     * Paths shown in the grid and passed to the uploader; the list may end with the PIC_ADD_BTN
     * placeholder.
     */
    ArrayList<String> selectedPaths = null;
    private ArrayList<AlbumPhoto> uploadedAlbums = null;
    /**
     * Set from the description field only when the field is non-empty, so it stays null if nothing
     * was typed.
     */
    String description = null;

    private ConfirmDialog promptDialog = null;
    private View uploadLayout = null;
    TextView uploadTextView = null;
    private EditText descriptionEdit = null;
    private GridView photoGrid = null;
    private LocalSong photoAdapter = null;
    private TextView moreTextView = null;
    private LinearLayout progressLayout = null;

    private String userToken = null;
    private AlbumService uploader = null;
    /**
     * Built while the activity is constructed, so it is bound to the main thread and posts from
     * AddPhotoThread run there. Its callback returns false, which leaves each message to the
     * Handler's own handleMessage.
     */
    Handler handler = new Handler(new WeakReference<Handler.Callback>(message -> ignoreMessage(message)).get());

    /**
     * Deletes each entry of selectedPaths through DataCache. It is called after a successful
     * upload and again from releaseSelectedPaths on destroy.
     */
    private void deleteTempImages() {
        if (selectedPaths != null && selectedPaths.size() > 0) {
            for (int index = 0; index < selectedPaths.size(); index++) {
                String path = selectedPaths.get(index);
                DataCache.instance.deleteFile(path);
            }
        }
    }

    /**
     * Runs on the WeakAsyncTask worker thread. It returns what=5 on success, 3 on an empty or
     * rejected response, and 4 on a network error. Any other exception also returns 3.
     */
    private synchronized Message doUpload() {
        // -1000 is only a starting value; each return path below overwrites what with 3, 4 or 5.
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // One call sends the whole selection with the token and description; a null or empty
            // reply counts as failure.
            String response = uploader.uploadPhotos(userToken, selectedPaths, description);
            if (response != null && response.length() > 0) {
                JSONObject jsonObj = new JSONObject(response);
                // Success needs an "o" field whose string value is "0"; any other reply yields
                // code 3.
                if (!jsonObj.isNull("o") && "0".equals(jsonObj.getString("o"))) {
                    JSONArray photoArray = jsonObj.getJSONArray("a");
                    // Each returned item is paired with selectedPaths by the same index, so item 0
                    // goes with the first selected path. A file copy is made between that image's
                    // local path and the album cache path for its a1 URL.
                    for (int index = 0; index < photoArray.length(); index++) {
                        JSONObject photoObj = photoArray.getJSONObject(index);
                        BitmapLoader.copyFile(DataCache.instance.getAlbumPath(photoObj.getString("a1"), true), BitmapLoader.getLocalPath(selectedPaths.get(index)));
                        AlbumPhoto photo = new AlbumPhoto();
                        photo.setUrl(photoObj.getString("a1"));
                        photo.setThumbUrl(photoObj.getString("a2"));
                        photo.setId(photoObj.getString("a3"));
                        // Created on the first returned item; a list that already holds photos is
                        // appended to.
                        if (uploadedAlbums == null || uploadedAlbums.size() <= 0) {
                            uploadedAlbums = new ArrayList<>();
                        }
                        uploadedAlbums.add(photo);
                    }
                    msg.what = 5;
                    // The loop above reads the selected paths, so deleting the temp images has to
                    // come after it.
                    deleteTempImages();
                } else {
                    msg.what = 3;
                }
            } else {
                msg.what = 3;
            }
            return msg;
        } catch (Exception e) {
            // A network-classified failure shows a warning; any other exception shows the failure toast.
            boolean isNetError = ErrorChecker.getInstance().isNetworkError(e.getMessage(), false);
            if (isNetError) {
                msg.what = 4;
                return msg;
            }
        }
        msg.what = 3;
        return msg;
    }

    /**
     * Ids 0 and 1 are the values the listener in showPickSourceDialog switches on: 0 opens the
     * camera and 1 opens the gallery.
     */
    private ArrayList<MenuItem> createPickOptions() {
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(0, AppUtils.getStringRes(R.string.creame)));
        menuItems.add(new MenuItem(1, AppUtils.getStringRes(R.string.phone_album)));
        return menuItems;
    }

    private void bindViews() {
        descriptionEdit = (EditText) findViewById(R.id.description_edit);
        photoGrid = (GridView) findViewById(R.id.gridView);
        moreTextView = (TextView) findViewById(R.id.moreText);
        progressLayout = (LinearLayout) findViewById(R.id.progress);
    }

    /**
     * Grows the top bar by the status bar height and pads its top by the same amount, so its
     * content sits below the status bar. The cast needs the bar's layout params to be
     * LinearLayout.LayoutParams. Cancel finishes the screen without setting a result.
     */
    private void initTopBar() {
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top);
        ViewGroup.LayoutParams topParams = topLayout.getLayoutParams();
        ((LinearLayout.LayoutParams) topParams).height = AppUtils.getDimenPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);
        topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);
        View cancelLayout = findViewById(R.id.cancel_layout);
        cancelLayout.setVisibility(View.VISIBLE);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumUploadActivity.this.finish();
            }
        });
        uploadLayout = findViewById(R.id.upload_layout);
        uploadLayout.setVisibility(View.VISIBLE);
        uploadLayout.setOnClickListener(this);
        uploadTextView = (TextView) findViewById(R.id.upload_tv);
    }


    /**
     * Result callback of the upload task. It returns at once when the activity is finishing or
     * destroyed, so a result that arrives after the screen closes touches no views.
     */
    private static void handleUploadResult(AlbumUploadActivity albumUploadActivity, Message message) {
        if (albumUploadActivity.isFinishing() || albumUploadActivity.destroyed) {
            return;
        }
        albumUploadActivity.dismissProgress();
        albumUploadActivity.showUploadResult(message);
    }


    /**
     * Synchronized on the activity like doUpload. When onDestroy runs it on its own thread, it
     * waits for any upload in progress before it deletes the files and drops the list.
     */
    private synchronized void releaseSelectedPaths() {
        deleteTempImages();
        if (selectedPaths != null) {
            selectedPaths.clear();
            selectedPaths = null;
        }
    }

    /**
     * Maps the task's code: 3 shows a failure toast, 4 a network warning and 5 success. Codes 2
     * and 6 only hide the progress layout, and doUpload never returns either of them.
     */
    private void showUploadResult(Message message) {
        if (message == null) {
            return;
        }
        switch (message.what) {
            case 2:
            case 6:
                progressLayout.setVisibility(View.GONE);
                break;
            case 3:
                MessageHelper.showFailToast(getResources().getString(R.string.upload_fail));
                break;
            case 4:
                MessageHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
            // Returns the uploaded AlbumPhoto list under "albums" with result code -1
            // (Activity.RESULT_OK), then closes the screen.
            case 5:
                MessageHelper.showSuccessToast(getResources().getString(R.string.upload_succ));
                Intent intent = new Intent();
                intent.putExtra("albums", uploadedAlbums);
                setResult(-1, intent);
                finish();
                return;
        }
    }

    /**
     * The dialog is built once and reused; onPromptChoice dismisses it whatever button was
     * pressed.
     */
    private void showUploadTipDialog() {
        if (promptDialog == null) {
            promptDialog = new ConfirmDialog(this, index -> onPromptChoice(index));
        }
        promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        promptDialog.setMessage(getResources().getString(R.string.upload_top));
        promptDialog.show();
    }

    /**
     * The menu and its listener are built anew on each call.
     */
    private void showPickSourceDialog() {
        ActionMenu actionMenu = new ActionMenu(this, null);
        ItemSelectListener itemSelectListener = new ItemSelectListener() {
            @Override 
            public void onItemSelected(int index) {
                switch (index) {
                    case 0:
                        // Taking a photo needs available storage; otherwise a warning toast is
                        // shown and the camera does not open.
                        if (SecureFileUtils.isStorageAvailable()) {
                            AlbumUploadActivity.this.openCamera();
                            return;
                        } else {
                            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
                            return;
                        }
                    case 1:
                        openGallery();
                        break;
                }
            }
        };
        actionMenu.setItems(createPickOptions());
        actionMenu.setListener(itemSelectListener);
        actionMenu.show();
    }

    // "PIC_ADD_BTN" is a placeholder entry that the grid shows as the add-photo tile
    final void updateImageList(ArrayList<String> newPaths, boolean isReplace) {
        // A null list, or one with more than nine paths, leaves the selection unchanged, though
        // the adapter is still refreshed below. Replace mode clears the list first. Append mode
        // first strips a trailing placeholder, so the new paths go before it.
        if (newPaths != null && newPaths.size() >= 0 && newPaths.size() <= 9) {
            if (isReplace) {
                selectedPaths.clear();
            } else {
                if (selectedPaths.size() > 0 && selectedPaths.size() <= 9) {
                    if ("PIC_ADD_BTN".equals(selectedPaths.get(selectedPaths.size() - 1))) {
                        selectedPaths.remove(selectedPaths.size() - 1);
                    }
                }
            }
            selectedPaths.addAll(newPaths);
            // The placeholder is added back only while there is room. Example: existingPhotoCount
            // 3, list [a, PIC_ADD_BTN], append [b]. The placeholder is removed and b added, giving
            // [a, b]; if 3 + 2 is below maxAlbumCount and 2 < 9, the list becomes [a, b,
            // PIC_ADD_BTN].
            if (((existingPhotoCount + selectedPaths.size()) < AlbumHomeActivity.maxAlbumCount) && selectedPaths.size() < 9) {
                selectedPaths.add("PIC_ADD_BTN");
            }
        }
        // The adapter is built once from selectedPaths on the first call; later calls change the
        // list in place and only notify.
        if (photoAdapter == null) {
            photoAdapter = new LocalSong(this, selectedPaths, 2);
            photoGrid.setAdapter(photoAdapter);
            photoAdapter.setPhotoListener(this);
        } else {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPreviewPhoto(int position) {
        // The copy drops a trailing placeholder, so the preview gets only real image paths,
        // together with the adapter's item rectangles.
        ArrayList<String> paths = new ArrayList<>(selectedPaths);
        ArrayList<Rect> rects = photoAdapter.getItemRects();
        if ("PIC_ADD_BTN".equals(selectedPaths.get(selectedPaths.size() - 1))) {
            paths.remove(selectedPaths.size() - 1);
        }
        AlbumService.showPreview(position, paths, rects, AlbumUploadActivity.this);
    }


    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled or failed picks end here.
        if (resultCode != -1) {
            return;
        }
        if (requestCode == 3021 || requestCode == 3020) {
            String pickedPath = null;
            if (requestCode == 3020) {
                pickedPath = AlbumPicker.getInstance().takePhoto(StorageUtil.ContextProvider.getContext(), true);
            } else {
                pickedPath = AlbumPicker.getInstance().getPathFromUri(data.getData(), false);
            }
            // The size limit comes from a preference, with 5242880 (5 × 1024 × 1024) as the
            // fallback passed to Prefs.getLong.
            long maxImageSize = Prefs.getLong(AppUtils.getStringRes(R.string.SP_KEY_FAMILY_DYNAMIC_IMG_SIZE), 5242880L);
            // A null path also starts the thread, but AddPhotoTask skips it. A path for which
            // isFileAtLeast returns true gets a fail toast and is not added.
            if (pickedPath == null || !SecureFileUtils.isFileAtLeast(maxImageSize, pickedPath)) {
                new AddPhotoThread(this, pickedPath).start();
            } else {
                MessageHelper.showFailToast("图片太大，请重新选择！");
                return;
            }
        } else if (requestCode == 292) {
            // Request 292 replaces the whole selection with the update_album list from the result
            // intent.
            updateImageList(data.getStringArrayListExtra("update_album"), true);
        }
    }

    @Override 
    public void onClick(View view) {
        int id = view.getId();
        // With fewer than nine entries the pick dialog opens. With nine or more and no trailing
        // placeholder, or with the album already at maxAlbumCount, the tip dialog opens instead.
        // Nine or more entries ending in the placeholder do nothing.
        if (id == R.id.addPicLayout) {
            if (selectedPaths == null) {
                showPickSourceDialog();
                return;
            }
            if (existingPhotoCount < AlbumHomeActivity.maxAlbumCount) {
                if (selectedPaths.size() < 9 || "PIC_ADD_BTN".equals(selectedPaths.get(selectedPaths.size() - 1))) {
                    if (selectedPaths.size() < 9) {
                        showPickSourceDialog();
                    }
                } else {
                    showUploadTipDialog();
                    return;
                }
            } else {
                showUploadTipDialog();
                return;
            }
        } else if (id == R.id.upload_layout) {
            // A blank field leaves description at its earlier value.
            if (descriptionEdit.getText() != null && descriptionEdit.getText().toString().length() > 0) {
                description = descriptionEdit.getText().toString();
            }
            // Pre-execute shows the progress view, whose cancel action cancels this builder. The
            // async step runs doUpload off the main thread, and the callback passes the Message to
            // handleUploadResult.
            WeakAsyncTask.Builder<AlbumUploadActivity, Message> builder = WeakAsyncTask.Companion.create(this);
            builder.withPreExecute((TaskCallback<AlbumUploadActivity>) activity -> prepareUpload(builder, activity))
                    .withAsyncExec(activity -> uploadInBackground(activity))
                    .withCallback((activity, message) -> handleUploadResult(activity, message))
                    .start();
        }
    }

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_upload_layout);
        // Views are bound before updateImageList runs, because it needs photoGrid to attach the
        // adapter.
        initTopBar();
        bindViews();
        uploader = new AlbumService();
        // Seeded with the placeholder so the grid shows the add tile even without PHOTO_PATH_LIST,
        // since updateImageList leaves the list as it is when given null.
        selectedPaths = new ArrayList<>();
        selectedPaths.add("PIC_ADD_BTN");
        userToken = UserSession.getInstance().getToken();
        ArrayList<String> photoPaths = getIntent().getStringArrayListExtra("PHOTO_PATH_LIST");
        existingPhotoCount = getIntent().getIntExtra("ALBUM_SIZE", -1);
        updateImageList(photoPaths, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppUtils.unbindLayout(findViewById(R.id.bgLayout));
        if (uploadedAlbums != null) {
            uploadedAlbums.clear();
            uploadedAlbums = null;
        }
        // Temp files are deleted on a separate thread, and releaseSelectedPaths waits on the same
        // lock as doUpload.
        new Thread(() -> releaseSelectedPaths()).start();
        if (photoAdapter != null) {
            photoAdapter.release();
            photoAdapter = null;
        }
    }

    /**
     * Returning false tells Handler that the callback did not consume the message.
     */
    private static boolean ignoreMessage(Message message) {
        return false;
    }

    private static void cancelTask(WeakAsyncTask.Builder<AlbumUploadActivity, Message> builder) {
        builder.cancel();
    }

    private static void prepareUpload(WeakAsyncTask.Builder<AlbumUploadActivity, Message> builder, AlbumUploadActivity activity) {
        // The progress view's cancel action cancels the same builder that started the task.
        activity.showProgress(() -> cancelTask(builder));
    }

    private static Message uploadInBackground(AlbumUploadActivity activity) {
        return activity.doUpload();
    }

    /**
     * Every choice only closes the dialog; index is not read.
     */
    private void onPromptChoice(int index) {
        promptDialog.dismiss();
    }

    private void openGallery() {
        AvatarPicker.pickFromGallery(this, REQUEST_PICK_PHOTO);
    }

    private void openCamera() {
        AvatarPicker.takePhoto(this, StorageUtil.ContextProvider.getContext(), REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onAddPhotoRequested() {
        showPickSourceDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
        // Opens the photo at that position among uploadedAlbums through the uploader.
        if (position >= 0) {
            uploader.openPhoto(position, userToken, uploadedAlbums, this, false);
        }
    }
}
