/*
 * Shows a full-screen pager over the image file paths passed in "album_list", opened at
 * "start_pos", where the user can delete pictures or leave. onCreate decodes and shows the start
 * picture as a still image first, and posts a delayed message whose handler builds the pager and
 * hides that image. Deleting goes from the delete button through a confirm dialog to
 * deletePicture. That method removes the path, rebuilds the adapter and keeps currentPosition in
 * range. Leaving by the back key or by a tap returns the edited list only when albumChanged was
 * set, which ties all of these paths together through albumList, currentPosition and albumChanged.
 */
package com.app.hero.ui.album;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DrawableCache;
import app.util.MessageHelper;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.listener.LifecycleListener;

import com.app.hero.ui.R;
import com.app.hero.ui.ShareWeiboActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.LegacyBaseActivity;
import com.app.hero.ui.customview.MyViewPager;

import java.util.ArrayList;

import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;

import gallery.AlbumPagerAdapter;
import gallery.Flow;
import gallery.LoginManager;

import player.MusicPlayer;

public class AlbumShareEditActivity extends LegacyBaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, ViewPager.OnPageChangeListener,
		Flow.LiveWebState, View.OnTouchListener, LoginManager.Callback,
		AlbumPagerAdapter.Listener {
	/**
	 * Codes handled by resultHandler. MSG_DELETE_SUCCESS is also the what of the delayed message
	 * to refreshHandler, which ignores it.
	 */
	private final int MSG_ERROR = -1;
	private final int MSG_DELETE_SUCCESS = 0;
	private final int MSG_DELETE_FAIL = 1;
	private final int MSG_NET_ERROR = 4;
	private final int MSG_UPLOAD_SUCCESS = 5;
	private final int MSG_UPLOAD_FAIL = 6;
	/**
	 * Wait in milliseconds before refreshHandler builds the pager.
	 */
	private final long delayMillis = 300;

	private int startPosition = 0;
	private ArrayList<String> albumList = null;// 图片路径的list
	/**
	 * Updated by onPageSelected and used as the delete target and the page to return to after a
	 * rebuild.
	 */
	private int currentPosition = 0;// 当前的位置
	private LinearLayout progressLayout = null;
	private MyViewPager viewPager = null;

	private ImageView defaultPicView = null;
	private AlbumPagerAdapter adapter = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Set by every delete; returnAlbumResult sets a result only when it is true.
	 */
	private boolean albumChanged = false;
	private ImageView deleteButton = null;

	/**
	 * lastDeleteTime debounces deletes: two confirms 200 ms apart delete only once. Removing a
	 * path rebuilds the adapter, so the pager is moved back to currentPosition afterwards.
	 */
	private void deletePicture(final int position) {
		// ignore repeated deletes within 500 ms
		if (System.currentTimeMillis() - lastDeleteTime < 500) {
			return;
		}

		lastDeleteTime = System.currentTimeMillis();

		if (albumList == null) {
			return;
		}

		albumChanged = true;

		albumList.remove(position);

		refreshAdapter();

		// Keeps the index in range. Example: with 3 paths and currentPosition 2, a delete leaves 2
		// paths, and 2 >= 2 moves it to 1.
		if (albumList.size() != 0 && currentPosition >= albumList.size()) {
			currentPosition--;
		}

		viewPager.setCurrentItem(currentPosition);

		MessageHelper.showSuccessToast(getResources().getString(R.string.del_succ));

		// With no pictures left, the edited list is returned and the screen closes.
		if (albumList.size() == 0) {
			returnAlbumResult();
			finish();
		}
	}

	private void initViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		defaultPicView = (ImageView) findViewById(R.id.ivDefaultPic);
		deleteButton = (ImageView) findViewById(R.id.ivDelPic);

		deleteButton.setOnClickListener(this);

		// The still image covers the gap until the delayed pager build.
		loadThumbnail(defaultPicView, startPosition);

		// Fed from dispatchTouchEvent and onTouch, with this activity as its listener.
		gestureDetector = new GestureDetector(this);
	}

	private void showPager() {
		setupPager();
		defaultPicView.setVisibility(View.GONE);
	}

	private void setupPager() {
		// An existing adapter is reused. The destroyed check stops an activity that was torn down
		// during the delay from being wired.
		viewPager = (MyViewPager) findViewById(R.id.vpAlbum);
		if (adapter == null) {
			adapter = new AlbumPagerAdapter(this, albumList);
		}

		if (destroyed) {
			return;
		}

		adapter.setListener(this);

		if (viewPager != null && adapter != null) {
			viewPager.setAdapter(adapter);
			// Jumps straight to the start page without animation and tells the adapter the same
			// position.
			viewPager.setCurrentItem(startPosition, false);
			adapter.setCurrentPosition(startPosition);

			viewPager.setOnPageChangeListener(this);
			viewPager.setOnTouchListener(this);
		}
	}

	/**
	 * Without a delete no result is set, so the caller gets the platform's default canceled
	 * result.
	 */
	private void returnAlbumResult() {
		if (albumChanged) {
			Intent intent = new Intent(this, ShareWeiboActivity.class);
			intent.putExtra("update_album", albumList);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * A fresh adapter replaces the old one on each change; callers set the current item again
	 * afterwards.
	 */
	private void refreshAdapter() {
		adapter = new AlbumPagerAdapter(this, albumList);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Looks the path up in DrawableCache first. On a miss it decodes the file at screen size and
	 * caches it only if the decode worked. A failed decode shows the default icon, and an empty
	 * list or an index past the end leaves the view untouched.
	 */
	public void loadThumbnail(final ImageView imgView, final int index) {
		if (albumList != null && albumList.size() > 0
				&& index < albumList.size()) {
			String filePath = albumList.get(index);
			if (null == DrawableCache.getInstance().getDrawable(filePath)) {
				Drawable bitmap = BitmapLoader.decodeDrawable(filePath,
						ScreenAdapter.screenWidth,
						ScreenAdapter.screenHeight);
				if (null != bitmap) {
					DrawableCache.getInstance().put(filePath, bitmap);
				}
				if (null == bitmap) {
					imgView.setImageResource(R.drawable.user_default_icon);
				} else {
					imgView.setImageDrawable(bitmap);
				}
			} else {
				imgView.setImageDrawable(DrawableCache.getInstance().getDrawable(filePath));
			}
		}
	}

	@Override
	public void enablePaging() {
		if (viewPager != null) {
			viewPager.setVpCanScroll(true);
		}
	}

	@Override
	public void showProgress() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideProgress() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void disablePaging() {
		if (viewPager != null) {
			viewPager.setVpCanScroll(false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first and then is dispatched as usual, so taps
		// are seen even over child views.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The entry transition is set before super.onCreate.
		overridePendingTransition(R.anim.anim_enter_album,
				android.R.anim.fade_out);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_share_edit_layout);
		albumList = getIntent().getStringArrayListExtra("album_list");
		startPosition = getIntent().getIntExtra("start_pos", 0);
		currentPosition = startPosition;

		initViews();

		refreshHandler.sendEmptyMessageDelayed(MSG_DELETE_SUCCESS, delayMillis);
	}

	/**
	 * Posts to the main looper and ignores messages after destroy. Its delete branch removes
	 * currentPosition like deletePicture but has no debounce. Its upload branch rebuilds the
	 * adapter and returns to page 0.
	 */
	Handler resultHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}

			progressLayout.setVisibility(View.GONE);

			switch (msg.what) {
			case MSG_ERROR:
				MessageHelper.showWarningToast(getResources().getString(
						R.string.net_error));
				break;
			case MSG_DELETE_SUCCESS:
				albumChanged = true;
				MessageHelper.showSuccessToast(getResources().getString(
						R.string.del_succ));

				albumList.remove(currentPosition);

				refreshAdapter();

				if (albumList.size() != 0 && currentPosition >= albumList.size()) {
					currentPosition--;
				}

				viewPager.setCurrentItem(currentPosition);
				if (albumList.size() == 0) {
					returnAlbumResult();
					finish();
				}
				break;
			case MSG_DELETE_FAIL:
				MessageHelper.showFailToast(getResources().getString(
						R.string.del_fail));
				break;
			case MSG_NET_ERROR:
				MessageHelper.showWarningToast(getResources().getString(
						R.string.net_error));
				break;
			case MSG_UPLOAD_SUCCESS:
				refreshAdapter();

				viewPager.setCurrentItem(0);
				adapter.setCurrentPosition(0);
				MessageHelper.showSuccessToast(getResources().getString(
						R.string.upload_succ));
				break;
			case MSG_UPLOAD_FAIL:
				MessageHelper.showFailToast(getResources().getString(
						R.string.upload_fail));
				break;
			default:
			}
		}

	};

	Handler refreshHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Ignores msg.what; any message builds the pager.
			showPager();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == deleteButton) {
			showDeleteDialog(currentPosition);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending pager build so showPager cannot run after destroy.
		refreshHandler.removeCallbacksAndMessages(null);
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));

		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}

	// ===============================变焦监听事件代码======================================
	private long lastDeleteTime = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector == null)
			return false;
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return (false);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return (false);
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return (false);
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	/**
	 * Taps in the top 60 dp are ignored. A tap lower down closes the screen only when the adapter
	 * reports a scale of exactly 1.0.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		float y = event.getY();
		if (y > AppUtils.dipToPx(this, 60.0F)) {
			if (adapter != null) {
				if (adapter.getScale() == 1.0f) {
					returnAlbumResult();
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							R.anim.anim_exit_album);
				}
			}
		}
		return (false);
	}

	@Override
	public void showDeleteDialog(final int position) {
		if (albumList == null || albumList.size() == 0) {
			MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.no_pic));
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(AlbumShareEditActivity.this,
				new DialogClickListener() {
					@Override
					public void onClick(int msgId) {
						// Only button id 1 deletes; other ids do nothing here.
						if (msgId == 1) {
							deletePicture(position);
						}
					}
				});
		dialog.setButtonTexts(AppUtils.getStringRes(R.string.del_pic),
				AppUtils.getStringRes(R.string.dia_cancel_str));
		dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		dialog.setMessage(AppUtils.getStringRes(R.string.config_del_pic));
		dialog.show();
	}

	/**
	 * Keeps currentPosition and the adapter in step with the visible page and hides any leftover
	 * progress.
	 */
	@Override
	public void onPageSelected(int position) {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}

		if (adapter != null) {
			adapter.updatePosition(position);
		}

		currentPosition = position;
		return;
	}

	/**
	 * This method will be invoked when the current page is scrolled, either as
	 * part of a programmatically initiated smooth scroll or a user initiated
	 * touch scroll.
	 * 
	 * @param position
	 *            Position index of the first page currently being displayed.
	 *            Page position+1 will be visible if positionOffset is nonzero.
	 * @param positionOffset
	 *            Value from [0, 1) indicating the offset from the page at
	 *            position.
	 * @param positionOffsetPixels
	 *            Value in pixels indicating the offset from position.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The result is set before finish so the caller receives it; super.onKeyDown still
			// runs afterwards.
			returnAlbumResult();
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					R.anim.anim_exit_album);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pager touches go to the same detector, so onSingleTapUp also sees taps on the pager.
		if (gestureDetector == null) {
			return false;
		}

		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks the shared player to refresh its state each time the screen comes back.
		MusicPlayer mp = MusicPlayer.getInstance();
		mp.refreshState();
	}

}
