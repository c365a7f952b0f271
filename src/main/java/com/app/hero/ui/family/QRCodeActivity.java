/*
 * Shows a QR code for sharing a family, a user space, a song, a room or an album, and lets the
 * user share it or save it to the album. onCreate reads the intent extras; with a share URL the QR
 * is drawn at once, otherwise a worker thread fetches it and posts the reply back to the UI
 * thread, which fills the views. The share and save buttons run their bitmap work through
 * WeakAsyncTask and report success as a Message whose what is 1. qrBitmap is shared between those
 * background steps and onDestroy, which all lock on the activity instance.
 */
package com.app.hero.ui.family;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.DialogManager;
import util.ImageSaver;
import app.util.JsonUtil;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.StorageUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;

import app.async.WeakAsyncTask;
import app.qrcode.QrCodeBitmap;
import app.chorus.download.ShareManager;

import com.google.zxing.WriterException;
import api.QrCodeApi;
import dispatch.ActivityResultDispatcher;

import org.json.JSONObject;

public class QRCodeActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * If the intent has no "type" extra, loadArguments sets this to 1, not 0.
	 */
	private int shareType = 0;
	private boolean isSelf = false;
	private String familyId = null;
	private String shareUrl = null;
	private String familyName = null;
	/**
	 * refreshUi rewrites this in place with a "Lv." prefix before showing it.
	 */
	private String familyLv = null;
	private String iconUrl = null;
	/**
	 * Set only from the server reply; it is the fallback title when no level is known.
	 */
	private String serverName = null;

	private LinearLayout qrRootLayout = null;
	private ImageView qrCodeImage = null;
	private ShareManager shareDialog = null;

	/**
	 * Holds the QR bitmap made in refreshUi; when that failed, the share and save steps fill it by
	 * cropping a screenshot of the window.
	 */
	private Bitmap qrBitmap = null;

	/* type: 分享的类型
	0 家族分享
	1 达人分享
	2 歌曲分享
	3 房间分享
	5 专辑分享 */

	private synchronized Message cacheQrImage() {
		// Runs on the WeakAsyncTask worker. It replaces the cached QR file with qrBitmap;
		// Message.obtain leaves what at 0, so a missing bitmap reaches showShareDialog as failure.
		Message msg = Message.obtain();
		if (qrBitmap == null) {
			captureQrBitmap();
		}
		if (qrBitmap == null) {
			return msg;
		}
		DataCache.instance.deleteCacheFile(StorageUtil.Companion.getQrCodePath());
		BitmapLoader.writeBitmap(DataCache.instance.getCacheFilePath(StorageUtil.Companion.getQrCodePath()), qrBitmap);
		msg.what = 1;
		return msg;
	}

	private synchronized Message saveQrToAlbum() {
		Message msg = Message.obtain();
		if (qrBitmap == null) {
			captureQrBitmap();
		}
		if (qrBitmap == null) {
			return msg;
		}
		ImageSaver.saveBitmap(this, qrBitmap);
		msg.what = 1;
		return msg;
	}

	/**
	 * Crops the window's drawing cache to the QR layout. The size comes from the layout params,
	 * not from the measure pass, so it holds only when they are fixed sizes.
	 */
	@SuppressLint("NewApi")
	private void captureQrBitmap() {
		View rootView = getWindow().getDecorView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		Bitmap bitmap = rootView.getDrawingCache();

		//获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The window's visible frame starts below the status bar, so its top is the status bar
		// height.
		int statusBarHeight = frame.top;

		//必须测量一下
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		qrRootLayout.measure(width, height);

		//获取bitmap的宽高: 从原始的布局获取
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrRootLayout.getLayoutParams();
		int w = params.width;
		int h = params.height;

		// x holds the vertical offset and y the horizontal one, so they are passed swapped to
		// createBitmap, which takes x then y. For a layout at left 0, top 40 under a 60 px status
		// bar, the crop starts at (0, 100).
		int x = qrRootLayout.getTop() + statusBarHeight;
		int y = qrRootLayout.getLeft();
		try {
			// A crop that cannot be made throws and is ignored, so qrBitmap stays null and the
			// caller returns what 0.
			qrBitmap = Bitmap.createBitmap(bitmap, y, x, w, h);
		} catch (Exception e) { }
		rootView.destroyDrawingCache();
	}

	private void loadArguments() {
		// initTitleBar runs before any extras are read, so the title and back button show even
		// before a QR exists.
		initTitleBar();

		Intent intent = getIntent();
		isSelf = intent.getBooleanExtra("isSelf", false);
		shareType = intent.getIntExtra("type", 1);
		familyId = intent.getStringExtra("familyId");
		shareUrl = intent.getStringExtra("shareUrl");
		familyName = intent.getStringExtra("familyName");
		familyLv = intent.getStringExtra("familyLv");
		iconUrl = intent.getStringExtra("iconUrl");

		// A non-empty URL skips the request; a null or empty one shows progress and starts a raw
		// thread for the network call.
		if (shareUrl != null && shareUrl.length() > 0) {
			refreshUi();
			
		} else {
			showProgress(()-> hideLoading());
			new Thread(()-> requestQrCode()).start();
		}
	}

	/**
	 * Types 3 and 5, or any other value, give an empty text. familyName is the shown name for
	 * every type, and nickName falls back to "" when it is not stored.
	 */
	private String buildShareText() {
		String nickName = Prefs.getString(AppUtils.nickNameKey, "");
		int type = shareType;
		String shareText = "";
		if (type == 0) {
			if (isSelf) {
				shareText = "#K歌达人#" + nickName + "分享了“" + familyName + "”家族空间，扫一扫下面的二维码速速围观～";
			} else {
				shareText = "#K歌达人#我分享了“" + familyName + "”家族空间，扫一扫下面的二维码速速围观～";
			}

		} else if (type == 1) {
			if (isSelf) {
				shareText = "#K歌达人#" + familyName + "带你走进Ta的达人空间，扫一扫下面的二维码就能找到Ta啦～";
			} else {
				shareText = "我分享了" + familyName + "的达人空间，扫一扫下面的二维码就能找到Ta啦～";
			}

		} else if (type == 2) {
			if (isSelf) {
				shareText = "#K歌达人#" + nickName + "分享了" + familyName + "歌曲，扫一扫下面的二维码就能听啦～";
			} else {
				shareText = "我分享了" + familyName + "的歌曲，扫一扫下面的二维码就能听啦～";
			}
		}
		return shareText;
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.titleTV)).setText("二维码");
		View leftLayout = findViewById(R.id.topLeftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(view -> onTopLeftClick(view));
	}

	private void parseQrCodeResponse(String response) {
		// Progress is dismissed before parsing, so a bad reply still clears the spinner and then
		// shows the error toast.
		dismissProgress();
		try {
			JSONObject json = new JSONObject(response);
			iconUrl = JsonUtil.getJsonString(json, "iconUrl");
			serverName = JsonUtil.getJsonString(json, "name");
			// A name passed in the intent wins; the server name is used only for someone else's
			// space when none was passed.
			if (familyName == null && !isSelf) {
				familyName = serverName;
			}
			shareUrl = JsonUtil.getJsonString(json, "qrCodeUrl");
			refreshUi();
		} catch (Exception e) {
			MessageHelper.showFailToast("请求二维码错误");
		}
	}

	/**
	 * Runs on the thread started in loadArguments. The fetch blocks, and the result is handled
	 * back on the UI thread.
	 */
	private void requestQrCode() {
		QrCodeApi codeApi = new QrCodeApi();
		int type = shareType;
		String response = codeApi.fetchQrCode(type, familyId);
		runOnUiThread(() -> parseQrCodeResponse(response));
	}

	private static Message prepareShareMessage(QRCodeActivity act) {
		return act.cacheQrImage();
	}

	private void showShareDialog(QRCodeActivity weakRef, Message msg) {
		// The task may finish after the user left; a finishing or destroyed activity gets no
		// dialog.
		if (weakRef.isFinishing() || weakRef.destroyed) {
			return;
		}
		if (msg.what == 1) {
			// Made once and kept, so onActivityResult can pass results of a share to the same
			// ShareManager.
			if (weakRef.shareDialog == null) {
				weakRef.shareDialog = new ShareManager(this);
			}
			weakRef.shareDialog.setShowExtraActions(false);
			weakRef.shareDialog.shareWebLink(weakRef.shareUrl, buildShareText());
		}
	}

	private static void showSaveProgress(QRCodeActivity act) {
		act.showProgress(null);
	}

	private static Message prepareSaveMessage(QRCodeActivity act) {
		return act.saveQrToAlbum();
	}

	/**
	 * Progress is cleared only while the activity is alive. A failed save, with what 0, ends
	 * silently with no toast.
	 */
	private static void onSaveFinished(QRCodeActivity weakRef, Message msg) {
		if (weakRef.isFinishing() || weakRef.destroyed) {
			return;
		}
		weakRef.dismissProgress();
		if (msg.what == 1) {
			MessageHelper.showSuccessToast("二维码保存成功");
		}
	}

	private void refreshUi() {
		// Also stores qrRootLayout, which captureQrBitmap needs, so that method works only after
		// this one has run.
		qrRootLayout = (LinearLayout) findViewById(R.id.QRCode_root_layout);
		TextView familyNameTv = (TextView) findViewById(R.id.familyNameAndLv_tv);
		TextView tipsTv = (TextView) findViewById(R.id.tips_tv);
		ImageView familyIv = (ImageView) findViewById(R.id.familyHead_iv);
		ImageView userIv = (ImageView) findViewById(R.id.userHead_iv);


		if (shareType == 0) {
			userIv.setVisibility(View.GONE);
			familyIv.setVisibility(View.VISIBLE);
			if (isSelf) {
				tipsTv.setText("扫一扫上面的二维码，关注我的家族");
			} else {
				tipsTv.setText("扫一扫上面的二维码，关注Ta的家族");
			}

		} else if (shareType == 1) {
			familyIv.setVisibility(View.GONE);
			userIv.setVisibility(View.VISIBLE);
			if (isSelf) {
				tipsTv.setText("扫一扫上面的二维码，关注我的达人空间");
			} else {
				tipsTv.setText("扫一扫上面的二维码，关注Ta的达人空间");
			}

		} else if (shareType == 2) {
			familyIv.setVisibility(View.GONE);
			// For song, room and album shares the user icon is hidden but kept, set to 20 px high,
			// so it leaves only a small gap above the QR.
			userIv.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams layoutParams = userIv.getLayoutParams();
			layoutParams.height = 20;
			userIv.setLayoutParams(layoutParams);
			tipsTv.setText("扫一扫上面的二维码，即可收听该歌曲");

		} else if (shareType == 3) {
			familyIv.setVisibility(View.GONE);
			userIv.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams layoutParams = userIv.getLayoutParams();
			layoutParams.height = 20;
			userIv.setLayoutParams(layoutParams);
			tipsTv.setText("扫一扫上面的二维码，即可进入该房间");

		} else if (shareType == 5) {
			familyIv.setVisibility(View.GONE);
			userIv.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams layoutParams = userIv.getLayoutParams();
			layoutParams.height = 20;
			userIv.setLayoutParams(layoutParams);
			tipsTv.setText("扫一扫上面的二维码，即可收听该专辑");
		}

		qrCodeImage = (ImageView) findViewById(R.id.QrCode_iv);

		// Adds the prefix once: "5" becomes "Lv.5", while "Lv.5" stays unchanged.
		if (familyLv != null && !familyLv.contains("Lv.")) {
			familyLv = "Lv." + familyLv;
		}
		if (familyLv != null && familyLv.length() > 0) {
			familyNameTv.setText(familyName + " " + familyLv);
		} else if (serverName != null && serverName.length() > 0) {
			familyNameTv.setText(serverName);
		}


		// 加载用户或家族的头像
		if (shareType <= 1) {
			ImageView iconIv = (shareType == 0) ? familyIv : userIv;
			String stubPath = DataCache.instance.getImagePathByUrl(iconUrl);
			ImageLoader2.display.load(iconIv, iconUrl, stubPath, R.drawable.user_default_icon);
		} 
		// 专辑分享图片
		else if (shareType == 5) {
			String stubPath = DataCache.instance.getImagePathByUrl(iconUrl);
			ImageLoader2.display.load(userIv, iconUrl, stubPath, R.drawable.user_default_icon);
		}
		
		// 显示二维码的图片
		try {
			if (shareUrl != null) {
				// The QR side is 190 scaled to the screen. If encoding fails, the image stays
				// empty and qrBitmap keeps its old value.
				int w = ScreenAdapter.scaleInt(190);
				Bitmap bitmap = QrCodeBitmap.createQrBitmap(shareUrl, w); 
				qrCodeImage.setImageBitmap(bitmap);
				qrBitmap = bitmap;
			}
		} catch (WriterException e) { }
		
		// The buttons get their listeners only here, so they do not respond while the QR is still
		// being fetched.
		findViewById(R.id.share_QRCode_btn).setOnClickListener(this);
		findViewById(R.id.save_QRCode_btn).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareDialog != null) {
			shareDialog.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		dismissProgress();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_QRCode_btn) {
			// A false check stops the share, and the same holds for the save check below.
			if (!DialogManager.checkFeature(DialogManager.Feature.QRCode, null)) {
				return;
			}
			WeakAsyncTask.Companion.<QRCodeActivity, Message>create(this)
			.asyncExec((act) -> prepareShareMessage(act))
			.withCallback((act, msg) -> showShareDialog(act, msg))
			.launch();
		}
		// ======= 保存 =======
		else if (v.getId() == R.id.save_QRCode_btn) {
			if (!DialogManager.checkFeature(DialogManager.Feature.QRCode_Save, null)) {
				return;
			}
			// preExecute shows progress on the UI thread before the save starts on the worker.
			WeakAsyncTask.Companion.<QRCodeActivity, Message>create(this)
			.preExecute((act) -> showSaveProgress(act))
			.asyncExec((act) -> prepareSaveMessage(act))
			.withCallback((act, msg) -> onSaveFinished(act, msg))
			.launch();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_qr_code_activity_layout);
		loadArguments();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This is the same lock as cacheQrImage and saveQrToAlbum, so a running share or save
		// finishes with the bitmap before it is freed and the cached file removed.
		synchronized (this) {
			DataCache.instance.deleteCacheFile(StorageUtil.Companion.getQrCodePath());
			if (qrBitmap != null) {
				AppUtils.recycleBitmap(qrBitmap);
				qrBitmap = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here: progress is cleared and the activity finished directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissProgress();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents go to ActivityResultDispatcher instead of reloading the screen.
		ActivityResultDispatcher.getInstance().dispatch(intent);
	}

	private void onTopLeftClick(View view) {
		finish();
	}

	private void hideLoading() {
		dismissProgress();
	}
}
