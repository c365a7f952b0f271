/*
 * Lets the user type a comment on one photo and send it. onCreate reads the photo id and list
 * position from the launching intent and the session token, then wires the cancel and send areas.
 * Tapping send starts a WeakAsyncTask chain: showProgress, then publishComment in doInBackground,
 * then deliverResult, which maps the Message code to a toast. On success the screen returns the
 * photo position to the caller and finishes. isSending stops a second send from starting while one
 * is still running.
 */
package com.app.hero.ui.album;

import app.async.WeakAsyncTask;
import exception.DataException;
import exception.NetworkException;
import api.AlbumManager;
import app.chorus.download.UserSession;
import app.util.AppUtils;
import util.DeviceInfoHelper;
import app.util.MessageHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;

public class AlbumPictureCommentActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Codes that publishComment puts in Message.what and that showResult switches on. The switch
	 * has no default, so any other value only hides the progress view.
	 */
	private final int MSG_NET_ERROR = -1;
	private final int MSG_SUCCESS = 0;
	private final int MSG_FAIL = 1;
	private final int MSG_NOT_FOUND = 2;

	/**
	 * Read from the "photo_pos" extra, or -1 when the extra is absent, and handed back unchanged
	 * on success.
	 */
	private int photoPosition;
	private AlbumManager commentApi = null;
	/**
	 * Read in onCreate, and read again in onResume if it is still null or blank.
	 */
	private String userToken = null;
	private String photoId = null;
	private View progressView = null;

	private TextView sendView = null;
	EditText commentEdit = null;
	/**
	 * Set in onClick before the task starts and cleared in deliverResult, so taps in between are
	 * ignored.
	 */
	private boolean isSending = false;

	/**
	 * Creates the AlbumManager on first use and turns its int result or exception into a message
	 * code. For example, a result of 4 becomes MSG_NOT_FOUND (2), which shows the photo_not_found
	 * toast. A DataException counts as MSG_FAIL, and a NetworkException as MSG_NET_ERROR.
	 */
	private Message publishComment(final String comment) {
		Message msg = Message.obtain();
		// Replaced below by the outcome of the call; any result other than 0 or 4 is a failure.
		msg.what = -1000;

		try {
			if (commentApi == null) {
				commentApi = new AlbumManager();
			}
			int result = commentApi.publishComment(userToken, photoId, comment);

			if (result == 0) {
				msg.what = MSG_SUCCESS;
			} else if (result == 4) {
				msg.what = MSG_NOT_FOUND;
			} else {
				msg.what = MSG_FAIL;
			}
		} catch (DataException e) {
			e.printStackTrace();
			msg.what = MSG_FAIL;
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = MSG_NET_ERROR;
		}

		return msg;
	}

	private void initViews() {
		progressView = findViewById(R.id.progress);

		TextView cancelTv = (TextView) findViewById(R.id.cancel_tv);
		TextView commentTv = (TextView) findViewById(R.id.comment_tv);// 评论
		sendView = (TextView) findViewById(R.id.send_tv);

		cancelTv.setText(R.string.dia_cancel_str);
		commentTv.setText(R.string.comment_str);
		sendView.setText(R.string.send);

		commentEdit = (EditText) findViewById(R.id.comment_edit);
		commentEdit.addTextChangedListener(commentWatcher);

		// The top bar is made taller by the status bar height and padded by the same amount at the
		// top. With a 48 px bar and a 24 px status bar, the bar is 72 px tall, and its content
		// starts 24 px down.
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout
				.getLayoutParams();
		params.height = AppUtils.getDimenPixels(R.dimen.top_bar_h)
				+ DeviceInfoHelper.getStatusBarHeight(this);
		topLayout.setPadding(0, DeviceInfoHelper.getStatusBarHeight(this), 0, 0);

		LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
		LinearLayout sendLayout = (LinearLayout) findViewById(R.id.send_layout);
		cancelLayout.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
	}

	TextWatcher commentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * Static, so it takes the activity as a parameter. The flag is reset even when the result is
	 * dropped because the activity is finishing or destroyed.
	 */
	private static void deliverResult(AlbumPictureCommentActivity activity, Message msg) {
		// Cleared on the UI thread once the result arrives, so the user can send again.
		activity.isSending = false;
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.showResult(msg);
		}
	}

	private void showResult(Message msg) {
		if (msg == null) {
			return;
		}

		// Hidden for every outcome, including failures that keep the screen open.
		progressView.setVisibility(View.GONE);

		switch (msg.what) {
		case MSG_NET_ERROR:
			MessageHelper.showWarningToast(getResources().getString(
					R.string.net_error));
			break;
		case MSG_SUCCESS:
			MessageHelper.showSuccessToast(getResources().getString(
					R.string.publish_comment_succ));

			// Tells the caller that one comment was added to the photo at photoPosition.
			Intent intent = new Intent();
			intent.putExtra("add_comment_count", 1);
			intent.putExtra("photo_pos", photoPosition);
			setResult(RESULT_OK, intent);

			// Only a success closes the screen. The other outcomes leave the text in place so the
			// user can retry.
			finish();
			break;
		case MSG_FAIL:
			MessageHelper.showFailToast(getResources().getString(
					R.string.publish_comment_fail));
			break;
		case MSG_NOT_FOUND:
			MessageHelper.showFailToast(getResources().getString(
					R.string.photo_not_found));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_layout) {
			finish();
			// Slide-down exit that pairs with the slide-in set in onCreate.
			overridePendingTransition(0, R.anim.anim_slide_bottom_out);
		} else if (id == R.id.send_layout) {
			String comment = commentEdit.getText().toString();
			// Only empty text is rejected; a comment made only of spaces is still sent.
			if (comment != null && comment.length() > 0) {
				if (isSending == false) {
					isSending = true;
					// Each stage gets the activity as its argument, through static methods and the
					// lambda.
					WeakAsyncTask.Companion.<AlbumPictureCommentActivity, Message>with(this)
							.onPreExecute(AlbumPictureCommentActivity::showProgress)
							.doInBackground(activity -> publishInBackground(comment, activity))
							.onPostExecute(AlbumPictureCommentActivity::deliverResult)
							.execute();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_bottom_in, 0);
		setContentView(R.layout.album_picture_comment_layout);

		this.photoId = getIntent().getStringExtra("photo_id");
		this.photoPosition = getIntent().getIntExtra("photo_pos", -1);
		userToken = UserSession.getInstance().getToken();

		initViews();

	}

	private static void showProgress(AlbumPictureCommentActivity activity) {
		activity.progressView.setVisibility(View.VISIBLE);
	}

	private static Message publishInBackground(String comment, AlbumPictureCommentActivity activity) {
		return activity.publishComment(comment);
	}

	@Override
	protected void onDestroy() {
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A token that is missing or made only of whitespace is fetched again, for example when
		// the session gained a token after onCreate ran.
		if (userToken == null || userToken.trim().length() == 0) {
			userToken = UserSession.getInstance().getToken();
		}
	}
}
