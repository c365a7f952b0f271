/*
 * Shows payment feedback and opens a configured web page for an activity. The constructor stores
 * the activity and listener and starts a background handler thread. callbackHandler is bound to
 * the looper of the thread that builds the object and handles message codes 1, 2 and 3. Code 1
 * gives a success toast and a listener callback, code 2 a failure toast, and code 3 a
 * network-error dialog; the shared progress indicator is always dismissed first. openBrowser reads
 * a stored jump URL and launches the in-app web view only when that URL is non-blank.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.lang.ref.WeakReference;

import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.util.AppUtils;
import app.util.MessageHelper;
import app.util.Prefs;

public class BrowserLauncher {

	private Activity activity = null;
	private Handler handler = null;
	private ConfirmDialog dialog = null;
	private SongPayListener listener = null;

	public BrowserLauncher(Activity act, SongPayListener l) {
		activity = act;
		listener = l;
		initHandler();
	}

	/**
	 * Returns early if a handler already exists, so repeated calls start at most one thread.
	 */
	private void initHandler() {
		if (handler != null) {
			return;
		}
		HandlerThread handlerThread = new HandlerThread("myThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	private Handler callbackHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			MessageHelper.dismissProgress();
			
			switch (msg.what) {
			case 1:

				MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.get_song_succ));

				// 回调
				if (listener != null) {
					// A successful result notifies the listener with a null argument.
					listener.onSongPaid(null);
				}
				break;
			case 2:
				MessageHelper.showFailToast(AppUtils.getStringRes(R.string.get_song_fail));
				break;
			case 3:
				showNetError();
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	}).get());

	private void showNetError() {
		if (dialog != null) {
			dialog = null;
		}
		dialog = new ConfirmDialog(activity, new DialogClickListener() {
			
			@Override
			public void onClick(int clickId) {
			}
		});
		
		dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		dialog.setMessage(AppUtils.getStringRes(R.string.fee_net_error));
		dialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), null);
		dialog.show();
	}

	public void openBrowser(int type, String billId, final int rtype) {
		// 跳转到wap开通
		String jumpUrl = Prefs.getString(AppUtils.vipJumpUrlKey, "");

		// A null, empty or whitespace-only stored URL makes the call a no-op, since the stored
		// default is the empty string.
		if (jumpUrl != null && jumpUrl.trim().length() > 0) {
			// 直接跳转
			Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
			intent.putExtra("key_url", jumpUrl);
			intent.putExtra("key_ui_type", 0);
			activity.startActivity(intent);
		}
	}
}
