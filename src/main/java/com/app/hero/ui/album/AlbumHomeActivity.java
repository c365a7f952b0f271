/*
 * Shows one user's album photos in a four-column grid and, when the viewer owns the album, lets
 * them upload, delete and reorder photos. Loading runs on a plain thread that stores the list in
 * albums and posts a result code to a main-looper handler. Upload, delete and save-order each run
 * through a WeakAsyncTask builder: the pre-execute step shows progress, the async step returns a
 * Message, and the callback hands it to dispatchMessage, which updates views and the adapter. A
 * long press enters edit mode, and the gesture listener, ItemTouchHelper and DragCallback then
 * drive dragging while animatingCount tracks the item scale animations. The albums list is shared
 * by the loader thread, the adapter, the result callbacks and onActivityResult, and
 * AlbumManager.needRefresh lets another screen force a reload on resume.
 */
package com.app.hero.ui.album;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util.StorageUtil;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.async.WeakAsyncTask;
import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.image.ImageItem;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;

import java.io.Serializable;
import java.util.ArrayList;

import menu.MenuItem;

import app.adapter.AlbumAdapter;
import app.adapter.DragCallback;

import api.AlbumManager;
import album.AlbumService;
import app.album.ImagePicker;

import model.AlbumPhoto;

import exception.DataException;
import exception.NetworkException;

import error.ErrorChecker;

/**
 * Acts as its own listener for clicks, grid touches, drag events, adapter callbacks and photo
 * picks, so most entry points below are interface callbacks, not direct calls.
 */
public class AlbumHomeActivity extends SwipeBackActivity implements AbsListView.OnScrollListener, View.OnClickListener, RecyclerView.OnItemTouchListener, PhotoImgsActivity.PhotoListener, AlbumAdapter.AlbumListener, DragCallback.DragListener {

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Upload cap checked in onClick: with 64 photos the limit dialog opens instead of the source
     * picker, and with 63 the picker still opens.
     */
    public static int maxAlbumCount = 64;

    private GestureDetectorCompat gestureDetector;
    private ItemTouchHelper itemTouchHelper;

    private LinearLayout editTipLayout;
    private TextView errorMsgView;
    private TextView moreTextView;
    private LinearLayout progressLayout;

    /**
     * Values of Message.what handled by dispatchMessage; the async builders start each Message at
     * -1000, which falls through to the default branch if no outcome is set.
     */
    private final int MSG_LOAD_SUCCESS = 0;
    private final int MSG_LOAD_EMPTY = 1;
    private final int MSG_LOAD_FAILED = 2;
    private final int MSG_UPLOAD_SUCCESS = 3;
    private final int MSG_UPLOAD_FAILED = 4;
    private final int MSG_NET_ERROR = 5;
    private final int MSG_DELETE_SUCCESS = 6;
    private final int MSG_DELETE_FAILED = 7;
    private final int MSG_EDIT_SUCCESS = 8;
    private final int MSG_EDIT_FAILED = 9;
    /**
     * Request codes passed to AvatarPicker and matched again in onActivityResult.
     */
    private final int REQUEST_PICK_CAMERA = 3020;// 拍照
    private final int REQUEST_PICK_ALBUM = 3021;// 从相册中选择
    /**
     * Also a what code for dispatchMessage, posted by loadAlbums when the service throws
     * DataException.
     */
    private final int MSG_GET_DATA_FAILED = 3024;

    /**
     * Read from the "user_id" extra in onCreate and compared with loginUserId by isOwnAlbum, which
     * gates every upload and edit control.
     */
    private String userId = null;// 相册所属用户id
    // 当前登录用户id
    private String loginUserId = null;

    private AlbumService albumService = null;
    /**
     * Assigned by the loader thread before its message is posted, then read and changed on the
     * main thread. It stays null until the first load and again after onDestroy, and its order is
     * what saveAlbumOrder sends.
     */
    private ArrayList<AlbumPhoto> albums = null;
    /**
     * Created on first use in showUploadLimitDialog and reused on later taps.
     */
    private ConfirmDialog uploadLimitDialog = null;

    /** 相册管理类 */
    private AlbumManager albumManager = null;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static PhotoImgsActivity.PhotoListener instance;
    /**
     * Incremented only when a grow animation starts and decremented only when a shrink animation
     * ends or is cancelled; the grid is fully rebound when it returns to zero.
     */
    private int animatingCount = 0;// 正在播放动画数

    /**
     * userId and loginUserId must be set before initTitleBar, because isOwnAlbum reads them to
     * decide whether the top-right control appears. needRefresh is cleared here, so the onResume
     * that follows onCreate does not start a second load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album_home_layout);

        initViews();
        gestureDetector = new GestureDetectorCompat(this, new AlbumGestureListener());

        instance = this;
        this.albumService = new AlbumService();

        Intent intent = this.getIntent();
        this.userId = intent.getStringExtra("user_id");
        // 获取登录用户id
        this.loginUserId = UserSession.getInstance().getUserId();
        initTitleBar();
        AlbumManager.needRefresh = false;
        loadAlbums();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen can set needRefresh; every content view is hidden so that only the
        // progress layout shows until the reload's message arrives.
        if (AlbumManager.needRefresh) {
            AlbumManager.needRefresh = false;
            errorMsgView.setVisibility(View.GONE);
            editTipLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            moreTextView.setVisibility(View.GONE);
            loadAlbums();
        }
    }

    /**
     * 加载相册
     */
    private void loadAlbums() {
        // The worker posts exactly one code: LOAD_SUCCESS for a non-empty list, LOAD_EMPTY for
        // null or empty, LOAD_FAILED on NetworkException and GET_DATA_FAILED on DataException.
        // albums is assigned before the message is sent, so the handler sees the new list.
        progressLayout.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                try {
                    albums = albumService.getAlbums(userId);
                    if (null != albums && albums.size() > 0) {
                        handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_EMPTY);
                    }
                } catch (NetworkException e) {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                } catch (DataException e) {
                    handler.sendEmptyMessage(MSG_GET_DATA_FAILED);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread, whether it is called from the handler or from an async callback.
     * Every message first refreshes the top-right control and hides progress, even codes that
     * reach the default branch.
     */
    private void dispatchMessage(Message message) {
        if (message == null) return;
        updateTopRightLayout();
        progressLayout.setVisibility(View.GONE);
        switch (message.what) {
            case MSG_LOAD_SUCCESS:
                showAlbumList();
                break;
            case MSG_LOAD_EMPTY:
                if (isOwnAlbum()) {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.click_right_upload_photo));
                }
                else {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.no_photo));
                }
                showErrorView();
                break;
            case MSG_LOAD_FAILED:
                // No text is set here, so errorMsgView keeps whatever text it already has.
                showErrorView();
                break;
            case MSG_GET_DATA_FAILED:
                errorMsgView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                showErrorView();
                break;
            case MSG_UPLOAD_SUCCESS:
                // The new photo is inserted at index 0 so it appears first in the grid; the list
                // is created if no load has filled it.
                if (albums == null || albums.size() <= 0) {
                    albums = new ArrayList<AlbumPhoto>();
                }
                albums.add(0, (AlbumPhoto) message.obj);
                showAlbumList();
                MessageHelper.showSuccessToast(getResources().getString(R.string.upload_succ));
                break;
            case MSG_UPLOAD_FAILED:
                MessageHelper.showFailToast(getResources().getString(R.string.upload_fail));
                break;
            case MSG_NET_ERROR:
                MessageHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
            case MSG_DELETE_SUCCESS:
                if (albums != null){
                    // arg1 holds the position that deletePhoto removed on the server. After the
                    // removal, the range update rebinds every later item: with 5 photos and arg1 =
                    // 2, four remain and positions 2 and 3 are rebound.
                    if (message.arg1 >= 0 && albums.size() > message.arg1){
                        albums.remove(message.arg1);
                        adapter.notifyItemRemoved(message.arg1);
                        adapter.setAlbums(this.albums);
                        adapter.notifyItemRangeChanged(message.arg1, adapter.getItemCount() - message.arg1);
                        MessageHelper.showWarningToast(getResources().getString(R.string.del_succ));
                    }
                    // Deleting the last photo leaves edit mode and switches to the empty message,
                    // with upload text only for the owner.
                    if (albums.size() == 0){
                        setEditMode(false);
                        if (isOwnAlbum()){
                            errorMsgView.setText(AppUtils.getStringRes(R.string.click_right_upload_photo));
                        }
                        else{
                            errorMsgView.setText(AppUtils.getStringRes(R.string.no_photo));
                        }
                        errorMsgView.setVisibility(View.VISIBLE);
                        editTipLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        updateTopRightButton();
                    }
                }
                break;
            case MSG_DELETE_FAILED:
                MessageHelper.showFailToast(getResources().getString(R.string.del_fail));
                break;
            case MSG_EDIT_SUCCESS:
                MessageHelper.showSuccessToast(getResources().getString(R.string.edit_succ));
                // A saved order ends edit mode, hides the close icons on the visible items and
                // swaps the top-right control back to the upload icon, in that order, because the
                // button reads isEditMode.
                if (adapter != null) {
                    setEditMode(false);
                    updateItemCloseIcons();
                    updateTopRightButton();
                }
                break;
            case MSG_EDIT_FAILED:
                MessageHelper.showFailToast(getResources().getString(R.string.edit_fail));
                break;
            default:
                break;
        }
    }

    /**
     * 改变编辑状态后，需要更新的ui
     */
    private void setEditMode(boolean edit) {
        // 设置editMode
        adapter.setEditMode(edit);
        // Swipe-back stays off for the whole of edit mode; exits through the delete-to-empty and
        // save-success paths turn it back on here.
        setSwipeBackEnable(!edit);
    }

    /**
     * 隐藏errorview 显示列表
     */
    private void showAlbumList() {
        // The edit tip is shown only to the album's owner, since only the owner gets the
        // long-press gesture.
        if (isOwnAlbum()) {
            editTipLayout.setVisibility(View.VISIBLE);
        }
        else {
            editTipLayout.setVisibility(View.GONE);
        }
        errorMsgView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter is created in initViews and not reassigned in this class, so after onCreate
        // this check passes.
        if (adapter != null) {
            adapter.setAlbums(albums);
            adapter.notifyDataSetChanged();
        }

        // 初始化 drag
        if (itemTouchHelper == null) {
            // The null check makes the drag helper, touch listener and scroll listener attach
            // once, however often reloads, uploads or activity results call showAlbumList;
            // repeated attaches would stack listeners.
            itemTouchHelper = new ItemTouchHelper(new DragCallback(adapter).setDragListener(this));
            itemTouchHelper.attachToRecyclerView(recyclerView);

            recyclerView.addOnItemTouchListener(this);

            // ScrollListener
            recyclerView.addOnScrollListener(new AlbumScrollListener());
        }
    }

    /**
     * item 编辑模式 放大缩小动效
     */
    private void animateItemSelection(final View itemView, final boolean edit) {
        // A 200 ms animator moves alpha and scale together: edit = true goes from 1.0 to 0.8 alpha
        // and 1.0 to 1.1 scale, and false reverses this. For example, two grow animations push the
        // count to 2; the first shrink ending leaves 1, and the second reaches 0 and triggers one
        // full rebind.
        if ((recyclerView == null) || (adapter == null)) {
            return;
        }
        ValueAnimator animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                // The keys "alpha" and "scale" must match the PropertyValuesHolder names set
                // below.
                float alpha = (float) anim.getAnimatedValue("alpha");
                float scale = (float) anim.getAnimatedValue("scale");
                itemView.setAlpha(alpha);
                itemView.setScaleX(scale);
                itemView.setScaleY(scale);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator anim) {
                if (edit) {
                    animatingCount++;
                }

            }

            @Override
            public void onAnimationEnd(Animator anim) {
                if (!edit) {
                    animatingCount--;
                    if (animatingCount == 0) {
                        Logger.getInstance().debugLog("albumAdapter.notifyDataSetChanged();");
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator anim) {
                if (!edit) {
                    animatingCount--;
                    if (animatingCount == 0) {
                        Logger.getInstance().debugLog("albumAdapter.notifyDataSetChanged();");
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(200);
        if (edit) {
            animator.setValues(PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.8f), PropertyValuesHolder.ofFloat("scale", 1.0f, 1.1f));
        }
        else {
            animator.setValues(PropertyValuesHolder.ofFloat("alpha", 0.8f, 1.0f), PropertyValuesHolder.ofFloat("scale", 1.1f, 1.0f));
        }
        animator.start();
    }

    /**
     * 切换编辑 close 图标显示 恢复选中item 角度
     */
    private void updateItemCloseIcons() {
        // Only attached children are touched, so each visible item's close icon follows the
        // adapter's edit flag and its rotation is reset to 0.
        if ((recyclerView == null) || (adapter == null)) return;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            ((ImageView) child.findViewById(R.id.close_iv)).setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
            child.setRotation(0);
        }
    }

    /**
     * The text control, which saves the order when tapped in onClick, shows only when photos exist
     * and edit mode is on; every other state shows the upload icon.
     */
    private void updateTopRightButton() {
        TextView topRightTV = (TextView) this.findViewById(R.id.topRightTV);
        ImageView topRightIView = (ImageView) this.findViewById(R.id.topRightIView);
        if ((albums != null) && (albums.size() > 0)) {
            if ((adapter != null) && adapter.isEditMode()) {
                topRightTV.setVisibility(View.VISIBLE);
                topRightIView.setVisibility(View.GONE);
                return;
            }
        }
        topRightIView.setVisibility(View.VISIBLE);
        topRightIView.setImageResource(R.drawable.album_upload_btn);
        topRightTV.setVisibility(View.GONE);
    }

    private void updateTopRightLayout() {
        // Called on every dispatched message so the control follows list size and edit mode; it
        // uses the same branch as initTitleBar.
        View topRightLayout = this.findViewById(R.id.topRightLayout);

        if (isOwnAlbum()) {
            topRightLayout.setVisibility(View.VISIBLE);
            topRightLayout.setOnClickListener(this);
            topRightLayout.setVisibility(View.VISIBLE);
            updateTopRightButton();
        } else {
            topRightLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The same top-right view saves the order while editing and starts an upload otherwise. In
        // edit mode with an empty list a tap does nothing.
        if (view.getId() == R.id.topRightLayout) {
            if ((adapter != null) && adapter.isEditMode()) {
                // 编辑状态 save album order
                if ((albums != null) && (albums.size() > 0)) {
                    WeakAsyncTask.Builder<AlbumHomeActivity, Message> builder = WeakAsyncTask.Companion.create(this);
                    // The lambdas call static helpers that reach the activity only through the
                    // argument the builder passes in. The pre-execute step gets the builder so
                    // that cancelling progress can cancel this task.
                    builder.withPreExecute((activity) -> saveOnMainThread(builder, activity))
                            .withAsyncExec((activity) -> buildSaveMessage(activity))
                            .withCallback((activity, message) -> handleSaveResult(activity, message))
                            .start();
                }
            } else {
                if ((albums != null) && (albums.size() >= maxAlbumCount)) {
                    showUploadLimitDialog();
                } else {
                    showPickSourceDialog();
                }
            }
        }
    }

    /**
     * 确认相册上传数量上限提示框
     */
    private void showUploadLimitDialog() {
        if (uploadLimitDialog == null) {
            // Any button dismisses the dialog; no action follows.
            uploadLimitDialog = new ConfirmDialog(this, new DialogClickListener() {
                @Override
                public void onClick(int Id) {
                    uploadLimitDialog.dismiss();
                }
            });
        }
        uploadLimitDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        uploadLimitDialog.setMessage(getResources().getString(R.string.upload_top));
        uploadLimitDialog.show();
    }

    /**
     * 显示选择来源对话框(拍照 or 手机相册)
     */
    private void showPickSourceDialog() {
        // Item positions 0 and 1 must match the order built in buildPickSourceList. The camera
        // option needs available storage and shows a warning toast otherwise.
        ActionMenu department_dialog = new ActionMenu(this, null);
        ItemSelectListener itemSelectListener = new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        if (SecureFileUtils.isStorageAvailable()) {
                            openCamera();
                        } else {
                            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
                        }
                        break;
                    case 1:
                        openGallery();
                        break;
                }
            }
        };
        department_dialog.setItems(buildPickSourceList());
        department_dialog.setItemSelectListener(itemSelectListener);
        department_dialog.show();
    }

    private void openCamera() {
        // The same camera path is resolved again in onActivityResult to find the captured photo.
        AvatarPicker.takePhoto(this, StorageUtil.ContextProvider.getCameraPhotoPath(), REQUEST_PICK_CAMERA);
    }

    private void openGallery() {
        AvatarPicker.pickFromGallery(this, REQUEST_PICK_ALBUM);
    }

    /**
     * 上传之前判断图片大小是否超过上限
     * 如果大于，不让上传，提示相册图片过大。
     * 小于，进行上传处理
     */
    private void checkAndUploadPhoto(String path) {
        // A null or empty path is ignored without a message. The size limit comes from preferences
        // with a built-in default, and a file at or above it is rejected before any network work.
        if (path != null && path.length() > 0) {
            long limitSize = Prefs.getLong(AppUtils.getStringRes(R.string.SP_KEY_ALBUM_PHOTO_SIZE),
                    5242880L);
            if (SecureFileUtils.isFileAtLeast(limitSize, path)) {
                MessageHelper.showFailToast("图片太大，请重新选择！");
                return;
            }
            WeakAsyncTask.Builder<AlbumHomeActivity, Message> builder = WeakAsyncTask.Companion.create(this);
            builder.withPreExecute((activity) -> uploadOnMainThread(builder, activity))
                    .withAsyncExec((activity) -> buildUploadMessage(path, activity))
                    .withCallback((activity, message) -> handleUploadResult(activity, message))
                    .start();
        }
    }

    /**
     * Runs in the async step, off the main thread. A success reply is pipe-separated with status
     * "0" first, then url, thumbnail url and photo id: "0|u|t|p" gives url u, thumbUrl t and
     * photoId p. Any exception becomes NET_ERROR when ErrorChecker reads its message as a network
     * error, and UPLOAD_FAILED otherwise.
     */
    private Message uploadPhotoFile(String path) {
        Message msg = Message.obtain();
        msg.what = -1000;

        boolean deleteLocalImage = false;
        // Paths under the temp image directory are passed to resolvePath with the delete flag set.
        if (path.contains(StorageUtil.ContextProvider.getTempImageDir())) {
            deleteLocalImage = true;
        }

        String picPath = ImagePicker.getInstance().resolvePath(path, deleteLocalImage);
        try {
            String result = albumService.uploadPhoto(userId, picPath);
            if (result != null && result.length() > 0) {
                String[] resultInfo = result.split("\\|");
                if (resultInfo[0].trim().equals("0")) {
                    boolean isOriginal = true;
                    String filename = DataCache.instance.getAlbumPath(resultInfo[1], isOriginal);
                    // The uploaded image is copied into the cache path keyed by its new url before
                    // the resolved file is deleted below.
                    BitmapLoader.saveBitmap(filename, BitmapLoader.loadBitmap(picPath));
                    msg.what = MSG_UPLOAD_SUCCESS;

                    AlbumPhoto albumPhoto = new AlbumPhoto();
                    albumPhoto.setUrl(resultInfo[1]);
                    albumPhoto.setThumbUrl(resultInfo[2]);
                    albumPhoto.setPhotoId(resultInfo[3]);

                    msg.obj = albumPhoto;
                } else {
                    msg.what = MSG_UPLOAD_FAILED;
                }
            } else {
                msg.what = MSG_UPLOAD_FAILED;
            }
            // The resolved file is deleted after every reply, whether the upload succeeded or
            // failed.
            DataCache.instance.deleteFile(picPath);
        } catch (Exception e) {
            if (ErrorChecker.getInstance().isNetworkError(e.getMessage(), false)) {
                msg.what = MSG_NET_ERROR;
            } else {
                // Any other exception is reported as a failed upload.
                msg.what = MSG_UPLOAD_FAILED;
            }
            DataCache.instance.deleteFile(picPath);
        }
        return msg;
    }

    @Override
    public void onPhotoPreview(int position) {
        // Negative positions are ignored; the whole list goes to the preview so that it can page
        // through it.
        if (position >= 0) {
            albumService.showPreview(position, userId, albums, this, false);
        }
    }

    @Override
    public void onPhotoClick(ImageItem item, boolean isImagePreview) {
        // The item's url is used as a local file path and goes through the same size check and
        // upload as other picks; isImagePreview is not read.
        checkAndUploadPhoto(item.url);
    }

    /**
     * ScrollListener 实现 RecyclerView.OnScrollListener
     */
    private class AlbumScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 只有 albums.size() > 12时才会显示more
            if ((albums.size() > 12) && (((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == adapter.getItemCount() - 1)) {
                moreTextView.setText(String.format(AppUtils.getStringRes(R.string.space_album_total_count), albums.size()));
                moreTextView.setVisibility(View.VISIBLE);
            } else {
                moreTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * Gesture 监听
     */
    private class AlbumGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if ((adapter == null) || !adapter.isEditMode()) return false;

            float x = e.getX();
            float y = e.getY();
            View child = recyclerView.findChildViewUnder(x, y);
            if (child != null) {
                RelativeLayout close_layout = (RelativeLayout) child.findViewById(R.id.close_layout);
                Rect rect = new Rect();
                Rect rect1 = new Rect();
                recyclerView.getGlobalVisibleRect(rect1);
                close_layout.getGlobalVisibleRect(rect);
                if (rect.contains((int) x + rect1.left, (int) y + rect1.top)) {
                    // 点击在 close view  content 内
                    return false;
                }

                if (itemTouchHelper != null) {
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                    itemTouchHelper.startDrag(vh);
                    animateItemSelection(vh.itemView, true);
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if ((recyclerView == null) || (adapter == null) || adapter.isEditMode()) return;

            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                if (itemTouchHelper != null) {
                    setEditMode(true);
                    updateItemCloseIcons();

                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                    itemTouchHelper.startDrag(vh);
                    animateItemSelection(vh.itemView, true);
                    updateTopRightButton();
                }
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        View bgLayout = findViewById(R.id.bgLayout);
        AppUtils.unbindLayout(bgLayout);
        instance = null;
        if (albums != null) {
            albums.clear();
            albums = null;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (albums.size() > 12
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            moreTextView.setText(String.format(AppUtils.getStringRes(R.string.space_album_total_count), albums.size()));
            moreTextView.setVisibility(View.VISIBLE);
        } else {
            moreTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误视图，隐藏列表
     */
    private void showErrorView() {
        // Each view changes only when needed; the list and edit tip are hidden only if the list
        // was visible.
        if (errorMsgView != null && errorMsgView.getVisibility() == View.GONE) {
            errorMsgView.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            editTipLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * handler 消息调度
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) return;
            AlbumHomeActivity.this.dispatchMessage(msg);
        }
    };

    /**
     * 初始化界面
     */
    private void initViews() {
        // Builds the four-column grid and an adapter with an empty list, so the adapter exists
        // before any data loads.
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerGridView);
        editTipLayout = (LinearLayout) this.findViewById(R.id.edit_tip_layout);
        errorMsgView = (TextView) this.findViewById(R.id.errorMsgView);
        moreTextView = (TextView) this.findViewById(R.id.moreText);
        progressLayout = (LinearLayout) this.findViewById(R.id.progressLayout);

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new AlbumAdapter(this, recyclerView, new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * List order sets the positions switched on in showPickSourceDialog: camera first, gallery
     * second.
     */
    private ArrayList<MenuItem> buildPickSourceList() {
        ArrayList<MenuItem> pickerList = new ArrayList<MenuItem>();
        MenuItem pic1 = new MenuItem(0, AppUtils.getStringRes(R.string.creame));
        pickerList.add(pic1);

        MenuItem pic2 = new MenuItem(1, AppUtils.getStringRes(R.string.phone_album));
        pickerList.add(pic2);
        return pickerList;
    }

    /**
     * Needs userId and loginUserId already set, since isOwnAlbum decides whether the upload
     * control is shown and wired to onClick.
     */
    private void initTitleBar() {
        TextView tv_title = (TextView) this.findViewById(R.id.titleTV);
        tv_title.setText(R.string.phone_album);
        View topLeftLayout = this.findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View topRightLayout = this.findViewById(R.id.topRightLayout);
        // 只有在自己的相册，才能上传图片
        if (isOwnAlbum()) {
            topRightLayout.setVisibility(View.VISIBLE);
            topRightLayout.setOnClickListener(this);
            topRightLayout.setVisibility(View.VISIBLE);
            updateTopRightButton();
        }
        else{
            topRightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both ids must be non-blank and equal as given: trim is used only for the blank test, so "
     * 42" and "42" do not match.
     */
    private boolean isOwnAlbum(){
        if ((this.loginUserId != null) && this.loginUserId.trim().length() > 0
                && (this.userId != null) && this.userId.trim().length() > 0
                && this.loginUserId.equals(this.userId)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("requestCode     "+requestCode);
        // 当resultCode==-1/4
        if (resultCode == Activity.RESULT_OK || resultCode == 4) {
            if (requestCode == 293) {
                if (data != null) {
                    if (data.hasExtra("albums")) {
                        Serializable s = data.getSerializableExtra("albums");
                        if (s instanceof ArrayList) {
                            @SuppressWarnings("unchecked")
                            ArrayList<AlbumPhoto> photos = (ArrayList<AlbumPhoto>) s;
                            // Clearing before addAll makes the returned list replace the current
                            // order instead of being added to it.
                            this.albums.clear();
                            this.albums.addAll(0, photos);
                            showAlbumList();
                        } else {
                            // 重新加载会显示进度条
                            loadAlbums();
                        }
                    } else {
                        // 重新加载会显示进度条
                        loadAlbums();
                    }
                }
            }
            // 处理拍照/从相册中选取
            else if (requestCode == REQUEST_PICK_CAMERA || requestCode == REQUEST_PICK_ALBUM) {

                String path = null;
                if (requestCode == REQUEST_PICK_CAMERA) {
                    // The camera file is resolved with the delete flag set; a gallery Uri is
                    // resolved with it cleared.
                    path = ImagePicker.getInstance().resolvePath(StorageUtil.ContextProvider.getCameraPhotoPath(), true);
                } else {
                    Uri imageUri = data.getData();
                    path = ImagePicker.getInstance().resolveUriPath(imageUri, false);
                }

                // Same preference-based size limit as checkAndUploadPhoto.
                long limitSize = Prefs.getLong(AppUtils.getStringRes(R.string.SP_KEY_ALBUM_PHOTO_SIZE),
                        5242880L);
                if (SecureFileUtils.isFileAtLeast(limitSize, path)) {
                    MessageHelper.showFailToast("图片太大，请重新选择！");
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(this, AlbumUploadActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add(path);
                intent.putStringArrayListExtra("PHOTO_PATH_LIST", list);
                if (albums != null) {
                    // The count is sent only when a list exists, so with no list the upload screen
                    // receives no ALBUM_SIZE extra.
                    intent.putExtra("ALBUM_SIZE", albums.size());
                }
                startActivityForResult(intent, 3000);
            } else if (requestCode == 3000) {
                if (data != null) {
                    if (data.hasExtra("albums")) {
                        Serializable s = data.getSerializableExtra("albums");
                        if (s instanceof ArrayList) {
                            @SuppressWarnings("unchecked")
                            ArrayList<AlbumPhoto> photos = (ArrayList<AlbumPhoto>) s;
                            // The first upload into an album that never loaded needs a list to
                            // prepend to.
                            if (this.albums == null) {
                                this.albums = new ArrayList<AlbumPhoto>();
                            }
                            this.albums.addAll(0, photos);
                            showAlbumList();
                        } else {
                            // 重新加载会显示进度条
                            loadAlbums();
                        }
                    } else {
                        // 重新加载会显示进度条
                        loadAlbums();
                    }
                }
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder vh) {
        // Plays the shrink animation, which lowers animatingCount and may trigger the final
        // rebind.
        animateItemSelection(vh.itemView, false);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Runs in the async step. The photo is deleted on the server by its url, and on a result of 0
     * its position travels in arg1 so dispatchMessage can remove the same row. albumManager is
     * created on first use and shared with saveAlbumOrder.
     */
    private Message deletePhoto(int pos) {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (albumManager == null) {
            albumManager = new AlbumManager();
        }
        try {
            int result = albumManager.deletePhoto(this.albums.get(pos).getUrl(), this.userId);
            if (result == 0) {
                msg.what = MSG_DELETE_SUCCESS;
                msg.arg1 = pos;
            } else {
                msg.what = MSG_DELETE_FAILED;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = MSG_DELETE_FAILED;
        }
        return msg;
    }

    @Override
    public void onPhotoDelete(final int pos) {
        if ((this.albums == null) || (this.albums.size() == 0)) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.no_pic));
            return;
        }
        // 确认对话框
        ConfirmDialog mConfirmDialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int Id) {
                if (Id == 1) {
                    WeakAsyncTask.Builder<AlbumHomeActivity, Message> builder = WeakAsyncTask.Companion.create(AlbumHomeActivity.this);
                    builder.withPreExecute((activity) -> deleteOnMainThread(builder, activity))
                            .withAsyncExec((activity) -> buildDeleteMessage(pos, activity))
                            .withCallback((activity, message) -> handleDeleteResult(activity, message))
                            .start();
                }
            }
        });
        String btnName1 = AppUtils.getStringRes(R.string.del_pic);
        String btnName2 = AppUtils.getStringRes(R.string.dia_cancel_str);
        mConfirmDialog.setButtons(btnName1, btnName2);
        String dia_prompt = AppUtils.getStringRes(R.string.dia_prompt_str);
        mConfirmDialog.setTitle(dia_prompt);
        String msg = AppUtils.getStringRes(R.string.config_del_pic);
        mConfirmDialog.setMessage(msg);
        mConfirmDialog.show();
    }

    /**
     * Joins the urls in current list order, which includes any drags, with "|" between them: a, b,
     * c gives "a|b|c" and an empty list gives "". A DataException is reported as LOAD_FAILED, so
     * dispatchMessage shows the error view.
     */
    private Message saveAlbumOrder() {
        Message msg = Message.obtain();
        msg.what = -1000;

        if (albumManager == null) {
            albumManager = new AlbumManager();
        }
        try {
            // 生成要保存的url |分割
            StringBuilder orderUrls = new StringBuilder();
            if ((albums != null) && (albums.size() > 0)) {
                for (int i = 0; i < albums.size(); ++i) {
                    String url = albums.get(i).getUrl();
                    if (i == (albums.size() - 1)) {
                        orderUrls.append(url);
                    } else {
                        orderUrls.append(url).append("|");
                    }
                }
            }
            int result = albumManager.saveOrder(this.loginUserId, orderUrls.toString());
            if (result == 0) {
                msg.what = MSG_EDIT_SUCCESS;
            } else {
                msg.what = MSG_EDIT_FAILED;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = MSG_EDIT_FAILED;
        } catch (DataException e) {
            e.printStackTrace();
            msg.what = MSG_LOAD_FAILED;
        }

        return msg;
    }

    /**
     * Progress is shown before the upload starts; its cancel action cancels the builder through
     * finishUpload.
     */
    private static void uploadOnMainThread(WeakAsyncTask.Builder<AlbumHomeActivity, Message> builder,
                                           AlbumHomeActivity activity){
        activity.showProgress(() -> finishUpload(builder));
    }

    private static Message buildUploadMessage(String path,
                                              AlbumHomeActivity activity){
        return activity.uploadPhotoFile(path);
    }

    /**
     * The result is dropped if the screen is finishing or destroyed; otherwise progress is
     * dismissed and the Message is dispatched. The delete and save handlers below do the same.
     */
    private static void handleUploadResult(AlbumHomeActivity activity,
                                           Message message){
        if (!activity.isFinishing() && !activity.destroyed){
            activity.dismissProgress();
            activity.dispatchMessage(message);
        }
    }

    private static void deleteOnMainThread(WeakAsyncTask.Builder<AlbumHomeActivity, Message> builder,
                                           AlbumHomeActivity activity){
        activity.showProgress(() -> finishDelete(builder));
    }

    private static Message buildDeleteMessage(int position,
                                              AlbumHomeActivity activity){
        return activity.deletePhoto(position);
    }

    private static void handleDeleteResult(AlbumHomeActivity activity,
                                           Message message){
        if (!activity.isFinishing() && !activity.destroyed){
            activity.dismissProgress();
            activity.dispatchMessage(message);
        }
    }

    private static void saveOnMainThread(WeakAsyncTask.Builder<AlbumHomeActivity, Message> builder,
                                         AlbumHomeActivity activity){
        activity.showProgress(() -> finishSave(builder));
    }

    private static Message buildSaveMessage(AlbumHomeActivity activity){
        return activity.saveAlbumOrder();
    }

    private static void handleSaveResult(AlbumHomeActivity activity,
                                         Message message){
        if (!activity.isFinishing() && !activity.destroyed){
            activity.dismissProgress();
            activity.dispatchMessage(message);
        }
    }

    /**
     * Cancel action from the upload progress, passed on to the builder.
     */
    private static void finishUpload(WeakAsyncTask.Builder<AlbumHomeActivity, Message> builder){
        builder.cancel();
    }

    private static void finishDelete(WeakAsyncTask.Builder<AlbumHomeActivity, Message> builder){
        builder.cancel();
    }

    private static void finishSave(WeakAsyncTask.Builder<AlbumHomeActivity, Message> builder){
        builder.cancel();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (isOwnAlbum()){
            gestureDetector.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (isOwnAlbum()){
            gestureDetector.onTouchEvent(e);
        }
    }
}
