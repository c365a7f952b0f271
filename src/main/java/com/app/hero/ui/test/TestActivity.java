/*
 * A developer test screen whose buttons each trigger one experiment: opening the audio reader
 * screen, restarting a rolling text view, or posting one of three kinds of system notification.
 * onCreate inflates the layout and registers this activity as click listener on seven views, and
 * onClick routes each click by view id. Two main-thread handlers share the counter field, one
 * showing it in a text view and the other cycling it and rescheduling itself. A touch handler
 * shifts a view's top padding while dragging, and the download callbacks move a cached temporary
 * file to its final name.
 */
package com.app.hero.ui.test;

import app.api.FamilyApi;
import dialog.DialogHelper;
import app.chorus.download.SongActionListener2;
import app.network.HttpClientUtil;
import app.pay.PayManager;
import app.util.DataCache;
import util.Logger;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.app.hero.ui.MainActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.UpDownTextView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TestActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener, View.OnTouchListener, SongActionListener2{
	private TextView mresultTextView = null;
	private PayManager activityResultHandler = null;
	private FrameLayout slidingContainer = null;
	private View slideView = null;
	private TextView statusTextView = null;
	private HttpClientUtil rollingTextHelper = null;
	private FamilyApi downloadHelper = null;
	private int counter = 0;
	private int textDirect = 1;
	private DialogHelper dialogHelper = null;
	private ImageView imageViewOne = null;
	private ImageView imageViewTwo = null;
	private ImageView imageViewThree = null;
	private FrameLayout slidingFramLayout = null;
	private ListView mListView = null;
	
	String testCode = "1321";
	/**
	 * Only messages with what == 1 act; everything runs on the main looper, so touching views here
	 * is allowed.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				TextView tv = (TextView) findViewById(R.id.tv_test);
				// Post-increment shows the current value and then advances it: with counter 3 the
				// text becomes "3" and counter becomes 4. The same counter is also cycled by
				// mHandlerTwo.
				tv.setText(counter++ + "");
			}
		}

	};

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// Results are forwarded only when a handler has been set, so a null handler simply drops
		// them.
		if (activityResultHandler != null) {
			activityResultHandler.onActivityResult(pRequestCode, pResultCode, pData);
		}
	}
	/**
	 * 启动音频录制测试
	 */
	private void launchAudioReader() {
		Intent intent = new Intent(this, TestAudioReaderActivity.class);
		startActivity(intent);
	}

	/**
	 * 测试滚动文字
	 */
	private void setupRollingText() {
		// Each click stops any current roll, installs a fresh six-entry list with direction 1,
		// then starts rolling again.
		UpDownTextView updownText = (UpDownTextView) findViewById(R.id.testRollingTxtView_001);
		updownText.stopRolling();
		ArrayList<String> textList = new ArrayList<String>();
		textList.add("9");
		textList.add("8");
		textList.add("7");
		textList.add("6");
		textList.add("5");
		textList.add("4");
		updownText.setTextDirection(1);
		updownText.setTextList(textList);
		updownText.startRolling();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showCustomNotification() {
		NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// Auto-cancel is set here and the sound is a resource URI built from the application's
		// package name.
		builder.setContentTitle("测试标题").setContentText("测试内容").setContentIntent(createPendingIntent(Notification.FLAG_AUTO_CANCEL)).setTicker("测试通知来啦")
				.setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
				.setOngoing(false).setSmallIcon(R.drawable.notification_small_icon)
				.setSound(Uri.parse("android.resource://" + HeroApplication.getInstance().getPackageName() + "/2131886121"));
		// Posting again with the same fixed id replaces the earlier notification instead of adding
		// a second one.
		nManager.notify(12234433, builder.build());
	}

	private void showPendingNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);
		// Tapping this notification opens MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.notification_small_icon);
		builder.setTicker("TickerText:您有新短消息，请注意查收！");
		builder.setContentTitle("Notification Title");
		builder.setContentText("This is the notification message");
		builder.setContentIntent(pendingIntent);
		builder.setNumber(1);
		// getNotification() builds the object so the auto-cancel bit can be OR-ed into its flags
		// by hand, which the next line does.
		Notification notification = builder.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击消失
		// Uses id 1, the same as showBuilderNotification, so either one replaces the other.
		manager.notify(1, notification);
	}

	private void showBuilderNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.notification_small_icon);
		builder.setTicker("TickerText:您有新短消息，请注意查收！");
		builder.setContentTitle("Notification Title");
		builder.setContentText("This is the notification message");
		builder.setWhen(System.currentTimeMillis());
		builder.setNumber(1);
		builder.setAutoCancel(true);
		// DEFAULT_ALL asks for the system default sound, vibration and lights, while auto-cancel
		// is set through the builder rather than the flags.
		builder.setDefaults(Notification.DEFAULT_ALL);
		manager.notify(1, builder.build());
	}

	@Override
	public void onClick(View v) {
		// Ids not listed below fall to default and are ignored.
		int id = v.getId();
		switch (id) {
		case R.id.test1View:
			launchAudioReader();
			break;
		case R.id.test2View:
			setupRollingText();
			break;
		case R.id.test3View:
			handleTest3Click();
			break;
		case R.id.test4View:
			showCustomNotification();
			break;
		case R.id.test5View:
			showPendingNotification();
			break;
		case R.id.test6View:
			showBuilderNotification();
			break;

		case R.id.textxcd:
			handleXcdClick();
			break;
		default:
			break;
		}
	}
	private void handleXcdClick() {
	}
	private void handleTest3Click() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, otherwise the lookups return null.
		setContentView(R.layout.ui_test_layout);
	
		mresultTextView = (TextView) findViewById(R.id.resTextView);
		findViewById(R.id.test1View).setOnClickListener(this);
		findViewById(R.id.test2View).setOnClickListener(this);
		findViewById(R.id.test3View).setOnClickListener(this);
		findViewById(R.id.test4View).setOnClickListener(this);
		findViewById(R.id.test5View).setOnClickListener(this);
		findViewById(R.id.test6View).setOnClickListener(this);
		findViewById(R.id.textxcd).setOnClickListener(this);
	}
	
	//动画相关
	private boolean flagOne = false;
	private boolean flagTwo = false;
	private Animation anim_in = null;
	private Animation anim_out = null;
	/**
	 * Pair of animation resources: slide in from the left, slide out to the right.
	 */
	private final int[] animIds = new int[] { R.anim.anim_slide_left_in,R.anim.anim_slide_right_out};
	
	/**
	 * Each message, whatever its what value, advances counter and sends a new message 5000 ms
	 * later, so one message keeps the loop running until the queue is cleared.
	 */
	private Handler mHandlerTwo = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			ImageView imageView = new ImageView(getApplicationContext());
			flagTwo = !flagTwo;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// cycles the counter through 0..14
			counter++;
			if (counter == 15) {
				counter -= 15;
			}
			// The new message's what carries the counter value.
			mHandlerTwo.sendEmptyMessageDelayed(counter, 5000);
		}

	};
	private int touchStartY = 0;
	private int slideDistance = 200;
	private Animation anmin = null;
	private Animation aout = null;
	private ImageView slidingImageView = null;
	private int loopCount = 0;
	private int loopStep = 1;

	private void handleTouchUp() {
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Only touches on the view with id R.id.test are handled; other views go straight to the
		// return below.
		if(v.getId() == R.id.test){
			Logger.getInstance().debugLog("***********x:" + event.getX() + ",y:" + event.getY());
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				Logger.getInstance().debugLog("***************down");
				// The start y is saved so later MOVE events can measure the drag distance from it.
				touchStartY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				Logger.getInstance().debugLog("***************up");
				handleTouchUp();
				break;
			case MotionEvent.ACTION_MOVE:
				Logger.getInstance().debugLog("***************move");
				int move = (int) event.getY();
				Logger.getInstance().debugLog("*********************d:" + (move - touchStartY));
				// Top padding is one third of the drag distance: down at y=300 and move to y=390
				// gives 30; dragging upward gives a negative value, and integer division truncates
				// toward zero, so -10 becomes -3.
				slideView.setPadding(0, (move - touchStartY) / 3, 0, 0);
				break;
			default:
				break;
			}
		}
		
		// The result comes from the activity's own onTouchEvent, not from the switch above.
		return super.onTouchEvent(event);
	}
	
	Handler idleHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	@Override
	public void onAnimationEnd(Animation animat) {
	}
	
	public PendingIntent createPendingIntent(int flag) {
        Intent intent = new Intent();
        // Wraps an empty Intent with request code 1 and passes the caller's flag value through
        // unchanged.
        PendingIntent pi = PendingIntent.getActivity(this, 1, intent, flag);
        return pi;
    }

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}

	@Override
	public void onSongAdded(String url) {
		Logger.getInstance().debugLog("----------------downloadover");
		// Moves the file with the temporary suffix to the final name inside DataCache's cache
		// directory.
		DataCache.instance.moveFile(DataCache.instance.getCacheFilePath("game.mp4.tempvideo"), DataCache.instance.getCacheFilePath("game.mp4"));
	}

	@Override
	public void onSongProgress(String url, int progress) {
	}

	@Override
	public void onSongStateChanged(String url, int status) {
		
	}

	@Override
	public void onSongPaused(String url, int status) {
		
	}

	@Override
	public void onSongResumed(String url, int status) {
		
	}

	@Override
	public void onSongFinished(String url, int status) {
		// Logs the status value as a position.
		Logger.getInstance().debugLog("---------------下载进度 pos=" + status);
	}

	@Override
	public void onSongFailed(String url, int status) {
		
	}

	@Override
	public void onSongRemoved(String url) {
		
	}
}
