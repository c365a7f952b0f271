/*
 * Lets the user write a family post of text plus either several images or one song, and sends it
 * to the server under the share ID from the launching Intent. Clicks arrive in onClick, picker
 * results in onActivityResult; both update picPaths or songId/songName and then call
 * updateSongAndPicViews, where images outrank the song. Image compression and the upload run off
 * the main thread and report back through Handlers built on the main thread. currentState links
 * those reports to the progress dialog so sendHandler ignores a send result once the user cancels.
 * On finish, every entry in picPaths is handed to DataCache for deletion on a background thread.
 */
package com.app.hero.ui.family;

import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;
import adapter.LocalSong;
import album.AlbumService;
import album.PicStorage;
import app.api.FamilyApi;
import app.dialog.LoadingDialog;
import error.ErrorChecker;
import app.hero.model.PagingInfo;
import exception.NetworkException;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发表家庭动态, 可以是歌, 照片或者文字.
 */
public class FamilyShareActivity extends SwipeBackActivity implements View.OnClickListener, LocalSong.PicAddListener, LoadingDialog.LoadingCallback {
    /** 图片请求码 */
    private final int requestPickImage = 3021;
    /** 选择歌曲的请求码 */
    private final int requestPickSong = 3022;
    /** 最大的文字个数 */
    private final int maxContentLength = 140;
    /** 发送动态 */
    private final int shareTypeText = 0x01;
    /** 加载图片 */
    private final int shareTypeImage = 0x02;

    private final int songSourceAdd = 0x01;
    private final int songSourceEdit = 0x02;
    private final int songSourceNone = 0x03;

    /** 当前进度框对应的操作, 是发送动态还是加载图片 */
    private int submitType = shareTypeText;
    /**
     * 分享的ID, 从intent里面获得
     * */
    private String shareId = null;
    /** 用户ID */
    private String userId = null;
    /** 歌曲的ID */
    private String songId = null;
    /** 歌曲的名字 */
    private String songName = null;

    /** 用户输入内容的文本板 */
    private EditText contentEdit = null;
    /** 还能输入字的个数 */
    private TextView leaveCountView = null;

    /** 展示图片的gridView */
    private GridView picGrid = null;
    /** 添加图片布局 */
    private LinearLayout addPicLayout = null;
    /** 添加图片图标 */
    private ImageView addPicImage = null;
    /** 添加图片文本 */
    private TextView addPicText = null;

    /** 点歌,取消歌图片 */
    private ImageView songImage = null;
    /** 点歌,取消歌曲名字 */
    private TextView songNameView = null;
    /** 删除歌曲按钮 */
    private ImageView delSongView = null;

    /** 键盘管理 */
    private InputMethodManager inputMethodManager = null;
    /** 存储小图标的地址列表 */
    private ArrayList<String> picPaths = null;
    /** 展示图片的适配器 */
    private LocalSong picAdapter = null;

    /** 请求句柄 */
    private FamilyApi shareApi = null;
    /** 线程池 */
    private ExecutorService executor = null;

    /** 繁忙状态 */
    private final int stateBusy = 0x01;
    /** 空闲状态 */
    private final int stateIdle = 0x02;
    /** 被取消了 */
    private final int stateCancelled = 0x03;

    /**
     * Moves to busy in showProgress, to idle in dismissProgress2 and to cancelled in
     * onProgressCancel. Only the next showProgress leaves the cancelled state, so sendHandler
     * drops any send result that arrives after the user cancelled.
     */
    private int currentState = stateIdle;

    /** 等待的进度条 */
    private LoadingDialog progressDialog = null;

    /**
     * Caps the text at maxContentLength characters and keeps leaveCountView showing how many are
     * left.
     */
    TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // to do nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // to do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            int selectionStart = contentEdit.getSelectionStart();
            int selectionEnd = contentEdit.getSelectionEnd();
            int length = s.toString().length();
            // The count can briefly go negative; the delete below changes the Editable, which
            // calls afterTextChanged again, so the label is rewritten with the trimmed length.
            leaveCountView.setText("" + (maxContentLength - length));
            if (length > maxContentLength) {
                // 超过最大数, 删掉多出来的字
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.enter_ch_overlong));
                // Example: 138 characters with the cursor at the end, then 5 are pasted, so length
                // is 143 and the cursor is at 143. The start shifts by 143 - 140 = 3 to 140, and
                // delete(140, 143) drops the last 3 pasted characters.
                selectionStart = selectionStart - (length - maxContentLength);
                // The delete is skipped if the shifted start falls below zero, which happens when
                // the cursor sits too close to the beginning.
                if (selectionStart >= 0 && selectionEnd >= 0) {
                    s.delete(selectionStart, selectionEnd);
                }
            }
        }
    };

    /**
     * 删除之前缓存的不在的图片
     */
    private void deleteTempImages() {
        // Every entry is passed to DataCache, including the trailing "PIC_ADD_BTN" marker when
        // present.
        if (picPaths != null && picPaths.size() > 0) {
            for (int i = 0; i < picPaths.size(); i++) {
                String path = picPaths.get(i);
                DataCache.instance.deleteFile(path);
            }
        }
    }

    /**
     * Each end of a send or image load goes through here. It resets the state to idle even when
     * the dialog is already closed.
     */
    private void dismissProgress2() {
        currentState = stateIdle;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 图片压缩完成后用来回到主线程 */
    private Handler imageHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }).get());

    /**
     * 获取请求句柄
     */
    private FamilyApi getShareApi() {
        // Created once and reused, so onProgressCancel closes the same instance the executor
        // thread is sending with.
        if (shareApi == null) {
            shareApi = new FamilyApi();
        }
        return shareApi;
    }

    /**
     * 加载出bitmap列表
     */
    private ArrayList<Bitmap> loadBitmaps() {
        // Runs on the executor thread inside sendShare. The "PIC_ADD_BTN" marker is skipped so
        // that only real image paths are loaded.
        ArrayList<Bitmap> result = new ArrayList<Bitmap>();
        if (picPaths != null && picPaths.size() > 0) {
            for (int i = 0; i < picPaths.size(); i++) {
                if (!"PIC_ADD_BTN".equals(picPaths.get(i))) {
                    result.add(BitmapLoader.loadBitmap(picPaths.get(i)));
                }
            }
        }
        return result;
    }

    /**
     * A single thread means repeated sends run one at a time, in the order they were queued.
     * onDestroy shuts it down.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    private void hideKeyboard() {
        // The adapter is also invalidated so the grid redraws after the keyboard hides;
        // showKeyboard does the same.
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        if (picAdapter != null) {
            picAdapter.notifyDataSetInvalidated();
        }
    }

    private void initViews() {
        userId = UserSession.getInstance().getUserId();

        contentEdit = (EditText) findViewById(R.id.content);
        contentEdit.setOnClickListener(this);
        contentEdit.addTextChangedListener(contentWatcher);

        leaveCountView = (TextView) findViewById(R.id.leaveContent);

        picGrid = (GridView) findViewById(R.id.gvPic);
        // The grid stays hidden until picPaths has entries; updateSongAndPicViews then switches it
        // with addPicLayout.
        picGrid.setVisibility(View.GONE);

        addPicLayout = (LinearLayout) findViewById(R.id.addPicLayout);
        addPicLayout.setOnClickListener(this);
        addPicImage = (ImageView) findViewById(R.id.addPicView);
        addPicText = (TextView) findViewById(R.id.addPicTextView);
        // The add-picture icon is sized to LocalSong.thumbSize so it matches the grid thumbnails.
        addPicImage.getLayoutParams().width = LocalSong.thumbSize;
        addPicImage.getLayoutParams().height = LocalSong.thumbSize;

        songImage = (ImageView) findViewById(R.id.songImage);
        songNameView = (TextView) findViewById(R.id.songNameView);
        delSongView = (ImageView) findViewById(R.id.delSongView);
        RelativeLayout pointSong = (RelativeLayout) findViewById(R.id.songLayout);
        pointSong.setOnClickListener(this);
        delSongView.setOnClickListener(this);
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(AppUtils.getStringRes(R.string.family_share_status));

        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        // The right button acts as the send button. It reaches onClick through the topRightLayout
        // ID.
        topRightLayout.setOnClickListener(this);

        TextView topRightTV = (TextView) findViewById(R.id.topRightTV);
        topRightTV.setVisibility(View.VISIBLE);
        topRightTV.setText(R.string.SWA_send);
    }

    /**
     * Picks one of three addShare calls: images first, then a non-blank song ID, then plain text.
     * "0" goes in the song slot when no song is sent. submitType is set to text so cancelling the
     * dialog closes the request.
     */
    private void sendShare(final String content) {
        submitType = shareTypeText;
        showProgress(AppUtils.getStringRes(R.string.please_waiting));
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    PagingInfo result = null;
                    if (picPaths != null && picPaths.size() > 0) {
                        // 发图片
                        result = getShareApi().addShare(userId, shareId, "0", content, loadBitmaps());
                    } else if (songId != null && songId.trim().length() > 0) {
                        // 发歌曲
                        result = getShareApi().addShare(userId, shareId, songId, content, null);

                    } else {
                        // 发纯文字
                        result = getShareApi().addShare(userId, shareId, "0", content, null);
                    }
                    if (result != null) {
                        // A result with current page 0 goes out as message 0x02 and finishes the
                        // activity with RESULT_OK. Any other page goes out as 0x03, and its next
                        // URL string is shown as the toast text.
                        if (result.getCurrentPage() == 0) {
                            Message msg = Message.obtain();
                            msg.what = 0x02;
                            msg.obj = result.getPrevUrl();
                            sendHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 0x03;
                            msg.obj = result.getNextUrl();
                            sendHandler.sendMessage(msg);
                        }
                    } else {
                        // No object is attached, so showSendResult falls back to the generic
                        // send_fail text.
                        sendHandler.sendEmptyMessage(0x03);
                    }
                } catch (NetworkException netEx) {
                    // Network failures get their own message, 0x01, which shows the network error
                    // toast.
                    sendHandler.sendEmptyMessage(0x01);
                } catch (Exception ex) {
                    // ErrorChecker decides whether the exception message is worth a failure toast.
                    // If not, the dialog is only closed.
                    boolean shouldToast = ErrorChecker.getInstance().shouldToast(ex.getMessage(), false);
                    if (shouldToast) {
                        sendHandler.sendEmptyMessage(0x03);
                    } else {
                        // This path sends no Handler message, so the dialog is closed directly on
                        // the UI thread and the cancelled check in sendHandler does not apply.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgress2();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Built on the main thread, so sendShare's worker can hand results over to the UI. Messages
     * are dropped once destroyed is set or the user has cancelled. Otherwise every case closes the
     * dialog before acting.
     */
    private Handler sendHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (destroyed) {
                return false;
            }

            if (currentState == stateCancelled) {
                return false;
            }
            switch (msg.what) {
            case 0x01: {
                dismissProgress2();
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
            }
                break;
            case 0x02: {
                dismissProgress2();
                finishWithResult((String) msg.obj);
            }
                break;
            case 0x03: {
                dismissProgress2();
                // msg.obj is null for sendEmptyMessage(0x03), so showSendResult falls back to its
                // default text.
                showSendResult((String) msg.obj);
            }
                break;
            }
            return false;
        }
    }).get());

    /**
     * 显示出错结果
     */
    private void showSendResult(String result) {
        // A null or blank message from the server falls back to the resource string.
        if (result != null && result.trim().length() > 0) {
            MessageHelper.showWarningToast(result);
        } else {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.send_fail));
        }
    }

    /**
     * 成功返回上一个页面, 并且告知他刷新
     */
    private void finishWithResult(String result) {
        // The caller gets only RESULT_OK and an empty Intent. The result string is not added to
        // it.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showProgress(String msg) {
        // Marking the state busy here is what clears an earlier cancelled state before a new
        // operation starts.
        currentState = stateBusy;
        if (progressDialog == null) {
            // The dialog is created once and reused. This activity is its callback, so a user
            // cancel reaches onProgressCancel.
            progressDialog = new LoadingDialog(this, this);
            progressDialog.setCancelable(true);
        }
        progressDialog.setLoadingMessage(msg);
        progressDialog.show();
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(contentEdit, 0);
        if (picAdapter != null) {
            picAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 开始分享, 只需要share ID就行
     */
    public static void startShare(Activity activity, String shareId, int requestCode) {
        // The "share_id" key must match the one onCreate reads.
        Intent intent = new Intent(activity, FamilyShareActivity.class);
        intent.putExtra("share_id", shareId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes the list returned under "update_album". An empty list clears picPaths. A list of 1 to
     * 8 paths gets the "PIC_ADD_BTN" marker appended and replaces picPaths in place; for example,
     * 3 paths become 4 entries. A list of 9 or more leaves picPaths unchanged.
     */
    private void updatePics(ArrayList<String> fullUrls) {
        if (fullUrls != null) {
            if (fullUrls.size() <= 0) {
                picPaths.clear();
            }
            if (fullUrls.size() > 0 && fullUrls.size() < 9) {
                // This appends to the caller's list itself before it is copied into picPaths.
                fullUrls.add("PIC_ADD_BTN");
                picPaths.clear();
                picPaths.addAll(fullUrls);
                if (picAdapter == null) {
                    picAdapter = new LocalSong(this, picPaths, 2);
                    picGrid.setAdapter(picAdapter);
                } else {
                    picAdapter.notifyDataSetChanged();
                }
            }
        }
        updateSongAndPicViews();

    }

    /**
     * Keeps the add-button marker last while there is room. Going from 8 images plus the marker (9
     * entries) to 9 images plus the marker (10 entries), index 9 is removed, so at most 9 images
     * show and the add cell disappears.
     */
    private void refreshPicGrid() {
        if (picPaths != null) {
            // 不到10个且末尾没有添加按钮就补上, 满10个就去掉添加按钮
            if (picPaths.size() < 10 && !"PIC_ADD_BTN".equals(picPaths.get(picPaths.size() - 1))) {
                picPaths.add("PIC_ADD_BTN");
            } else if (picPaths.size() == 10) {
                picPaths.remove(9);
            }

            if (picAdapter == null) {
                picAdapter = new LocalSong(this, picPaths, 2);
                picGrid.setAdapter(picAdapter);
            } else {
                picAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新歌曲和照片部分的视图
     */
    private void updateSongAndPicViews() {
        // 优先照片部分
        if (picPaths != null && picPaths.size() > 0) {
            addPicLayout.setVisibility(View.GONE);
            picGrid.setVisibility(View.VISIBLE);

            delSongView.setVisibility(View.INVISIBLE);
            addPicImage.setImageResource(R.drawable.family_add_image_able);
            addPicText.setTextColor(0xff585858);

            // 将歌曲部分变成disable
            songImage.setImageResource(R.drawable.family_add_song_unable);
            songNameView.setText(R.string.add_song);
            songNameView.setTextColor(0xff838383);
        }
        // 其次是歌部分
        else if (songId != null && songId.trim().length() > 0) {
            addPicLayout.setVisibility(View.VISIBLE);
            picGrid.setVisibility(View.GONE);

            delSongView.setVisibility(View.VISIBLE);
            addPicImage.setImageResource(R.drawable.family_add_image_unable);
            addPicText.setTextColor(0xff838383);

            // 歌曲, 刷新名字和图标
            songImage.setImageResource(R.drawable.family_add_song_icon);
            songNameView.setTextColor(0xff585858);
            songNameView.setText(songName);
        } else {
            addPicLayout.setVisibility(View.VISIBLE);
            picGrid.setVisibility(View.GONE);

            delSongView.setVisibility(View.INVISIBLE);
            addPicImage.setImageResource(R.drawable.family_add_image_able);
            addPicText.setTextColor(0xff585858);

            songImage.setImageResource(R.drawable.family_add_song_able);
            songNameView.setText(R.string.add_song);
            songNameView.setTextColor(0xff585858);
        }
    }

    @Override
    public void openPicPreview(int position) {
        // The copy drops the trailing marker so the preview gets only images. The position and the
        // adapter's rects are passed through unchanged.
        ArrayList<String> tempPicPaths = new ArrayList<String>(picPaths);
        ArrayList<Rect> rects = picAdapter.getRects();
        if ("PIC_ADD_BTN".equals(picPaths.get(picPaths.size() - 1))) {
            tempPicPaths.remove(picPaths.size() - 1);
        }
        AlbumService.showPreview(position, tempPicPaths, rects, this);
    }

    @Override
    public void finish() {
        super.finish();
        // Cached files are deleted on a separate thread after the finish call. The thread reads
        // picPaths as it stands then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在退出的时候删除之前缓存的不在的图片
                deleteTempImages();
            }
        }).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return here without calling super.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == requestPickImage) {
            final String path = PicStorage.getInstance().getPathFromUri(data.getData(), false);
            // The size limit comes from Prefs under a key held in a string resource. It defaults
            // to 1024 * 1024 * 5 = 5,242,880 bytes; files at least that large are rejected.
            long maxImageSize = Prefs.getLong(AppUtils.getStringRes(R.string.SP_KEY_FAMILY_DYNAMIC_IMG_SIZE), 1024*1024*5);
            if (path != null && SecureFileUtils.isFileAtLeast(maxImageSize, path)) {
                MessageHelper.showFailToast("图片太大，请重新选择！");
            } else {
                // submitType is image here, so a cancel during compression does not close
                // shareApi.
                submitType = shareTypeImage;
                showProgress(AppUtils.getStringRes(R.string.loading));

                // Compression runs on a plain thread. imageHandler, built on the main thread,
                // carries the result back, so picPaths and the views are only changed on the UI
                // thread.
                new Thread() {
                    @Override
                    public void run() {
                        final String compressed = PicStorage.getInstance().compressImage(path, false);
                        imageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (compressed != null) {
                                    if (picPaths == null) {
                                        picPaths = new ArrayList<String>();
                                    }

                                    if (picPaths.size() > 0) {
                                        // Inserting at size - 1 keeps the marker last: [a, marker]
                                        // becomes [a, new, marker].
                                        picPaths.add(picPaths.size() - 1, compressed);
                                    } else {
                                        picPaths.add(compressed);
                                    }

                                    refreshPicGrid();
                                    picAdapter.bindActivity(FamilyShareActivity.this);
                                    updateSongAndPicViews();
                                }
                                // The dialog is closed even when compression returned null, so a
                                // failed load does not leave it open.
                                dismissProgress2();
                            }
                        });
                    }
                }.start();
            }
        } else if (requestCode == 292 && resultCode == RESULT_OK) {
            // Replaces the image list with the one returned under "update_album".
            updatePics(data.getStringArrayListExtra("update_album"));
        } else if (requestCode == requestPickSong) {// 歌曲的选择
            // The song ID comes back under the "singId" key, which must match what the song picker
            // puts in.
            songId = data.getStringExtra("singId");
            songName = data.getStringExtra("songName");
            // 刷新部分现实
            updateSongAndPicViews();
        }
        // super runs only for results that passed the RESULT_OK check above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topRightLayout) {// 发送按钮
            String content = contentEdit.getText().toString();
            // Sending is refused only when the text is blank, no song is set and there are no
            // images. The text goes out untrimmed.
            if (content == null || content.trim().length() <= 0) {
                if (songId == null || songId.trim().length() <= 0) {
                    if (picPaths == null || picPaths.size() <= 0) {
                        MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.family_share_status_tip1));
                        return;
                    }
                }
            }
            sendShare(content);
        } else if (v.getId() == R.id.addPicLayout) {// 添加图片的
            // 首先得判断一下歌曲是否添加了, 歌曲和图片互斥
            if (picPaths == null || picPaths.size() <= 0) {
                if (songId == null || songId.trim().length() <= 0) {
                    openPicChooser();
                }
            }
        } else if (v.getId() == R.id.songLayout) {// 点歌,取消歌部分
            // The song picker opens only when nothing is attached. A chosen song is removed
            // through delSongView.
            if (picPaths == null || picPaths.size() <= 0) {
                if (songId == null || songId.trim().length() <= 0) {
                    FamilyAddSongActivity.startSongPick(this, requestPickSong);
                }
            }
        } else if (v.getId() == R.id.content) {// 输入框的点击
            showKeyboard();
        } else if (v.getId() == R.id.delSongView) {// 取消歌的部分
            // Clearing the song re-enables the add-picture area on the next view update.
            songId = null;
            songName = null;
            updateSongAndPicViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 参数注入
        Intent intent = getIntent();
        // This is null when the launcher set no "share_id" extra; it is passed to every addShare
        // call as is.
        shareId = intent.getStringExtra("share_id");

        // Must be set before any keyboard call; onPause calls hideKeyboard through it.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The layout must be set before initViews and initTitleBar, since both look up views by
        // ID.
        setContentView(R.layout.family_share_layout);

        initViews();

        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Here the dialog is closed and the adapter released. The executor is shut down, which
        // lets a send already queued run on; sendHandler checks destroyed before acting on its
        // result.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (picAdapter != null) {
            picAdapter.release();
            picAdapter = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the activity leaves the foreground.
        hideKeyboard();
    }

    /** 进度框被取消, 如果正在发送动态, 就关闭shareApi的请求 */
    @Override
    public void onProgressCancel() {
        // Cancelling a send closes the request. Cancelling an image load only changes the state;
        // the compression thread still finishes and its posted runnable still updates picPaths.
        currentState = stateCancelled;
        if (submitType == shareTypeText && getShareApi() != null) {
            getShareApi().close();
        }
    }

    private void openPicChooser() {
    	// The picked image returns to onActivityResult under requestPickImage.
    	AvatarPicker.pickImage(this, requestPickImage);
    }

    @Override
    public void onAddPicClick() {
        openPicChooser();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
