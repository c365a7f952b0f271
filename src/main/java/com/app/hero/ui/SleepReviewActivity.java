/*
 * Lets the user pick a sleep timer that stops playback after a set time, or switch the timer off,
 * and shows a live countdown on the chosen row. The chosen row lives in the static
 * AppUtils.invalidIndex, where -1 means off. The end time, in epoch seconds, lives in
 * AdManager.sleepEndTime, and the chosen option in AdManager.sleepIndex, so the choice outlives
 * this screen. Tapping a row sets these fields and refreshes the list. getView then draws the
 * countdown and starts a main-thread tick every second, and the tick clears all three fields once
 * the end time has passed. The off row and onDestroy stop the tick.
 */
package com.app.hero.ui;

import app.util.AppUtils;
import app.util.Clock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.chorus.download.AdManager;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

/**
 * 功能介绍：定时停止播放信息界面
 */

public class SleepReviewActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener{
	
	private ListView listView = null;							// 定义ListView
	private SleepReviewAdapter adapter = null;					// 定义显示Adapter
	private ArrayList<String> items = null;	// 依附在Adapter里面显示的数据
	private ImageView closeCheckImg = null;						// 关闭定时的选中图标
	private LinearLayout countDownLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_review_layout);

		TextView titleTV=(TextView) findViewById(R.id.titleTV);
		titleTV.setText(R.string.sleep_review);
		View back=findViewById(R.id.topLeftLayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		closeCheckImg = (ImageView) findViewById(R.id.close_check_img);
		
		// Any selected row (index other than -1) means a timer is running, so the off row's check
		// mark is hidden.
		if (AppUtils.invalidIndex != -1) {
			closeCheckImg.setVisibility(View.INVISIBLE);
		}else {
			closeCheckImg.setVisibility(View.VISIBLE);
		}
		
		countDownLayout = (LinearLayout) findViewById(R.id.close_count_down_linear);
		countDownLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				// Switching off resets all three shared fields to their idle values before the
				// countdown is stopped and the rows are redrawn.
				AppUtils.invalidIndex = -1;
				AdManager.sleepEndTime = 0;
				AdManager.sleepIndex = 0;
				closeCheckImg.setVisibility(View.VISIBLE);
				adapter.stopCountDown();
				adapter.notifyDataSetChanged();
			}
		});
		
		// List position p shows sleep_review_info_(p+1); onItemClick maps the text back to a
		// duration, not the position.
		items = new ArrayList<String>();
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_1));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_2));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_3));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_4));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_5));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_6));

		adapter = new SleepReviewAdapter(items,this);
		listView = (ListView) findViewById(R.id.sleep_items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy(){
		// The adapter is detached and the tick removed before the screen goes away, so no pending
		// tick fires after destroy.
		listView.clearAnimation();
		listView.setAdapter(null);
		adapter.stopCountDown();
		adapter=null;
		listView=null;
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tapped position becomes the selected row that getView compares against.
		AppUtils.invalidIndex = position;
		closeCheckImg.setVisibility(View.INVISIBLE);
		String string = items.get(position);
		int interval = 0;
		if (string.length() > 0) {
			// The match is by displayed text. If no string matches, interval stays 0, the end time
			// becomes the current time, and sleepIndex keeps its old value.
			if (string.equals(AppUtils.getStringRes(R.string.sleep_review_info_0))) {
				interval = 0;
				AdManager.sleepIndex = 0;
			}else if (string
					.equals(AppUtils.getStringRes(R.string.sleep_review_info_1))) {
				interval = 600;
				AdManager.sleepIndex = 1;
			} else if (string
					.equals(AppUtils.getStringRes(R.string.sleep_review_info_2))) {
				interval = 1200;
				AdManager.sleepIndex = 2;
			} else if (string
					.equals(AppUtils.getStringRes(R.string.sleep_review_info_3))) {
				interval = 1800;
				AdManager.sleepIndex = 3;
			} else if (string
					.equals(AppUtils.getStringRes(R.string.sleep_review_info_4))) {
				interval = 3600;
				AdManager.sleepIndex = 4;
			} else if (string
					.equals(AppUtils.getStringRes(R.string.sleep_review_info_5))) {
				interval = 5400;
				AdManager.sleepIndex = 5;
			} else if (string
					.equals(AppUtils.getStringRes(R.string.sleep_review_info_6))) {
				interval = 7200;
				AdManager.sleepIndex = 6;
			}
			// End time in epoch seconds. For example, position 0 (info_1) with a current time of
			// 1,000,000 s gives 600 + 1,000,000 = 1,000,600.
			AdManager.sleepEndTime = (int)(interval + System.currentTimeMillis() / 1000);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renders the timer options and owns the once-per-second countdown tick that refreshes the
	 * selected row.
	 */
	class SleepReviewAdapter extends BaseAdapter {

		private ArrayList<String> items = null;
		private Activity context;
		private Handler handler;
		private Runnable tickTask;
		private TextView countDownText;
		

		public SleepReviewAdapter(ArrayList<String> items, Activity context) {
			this.context = context;
			this.items = items;

		}

		/*
		 * 启动倒计时
		 */
		private void startCountDown() {
			// Any pending tick is removed first, so repeated calls from getView on each redraw
			// leave only one tick queued.
			if (handler != null) {
				handler.removeCallbacks(tickTask);
				handler = null;
			}
			handler = new Handler(Looper.getMainLooper());
			tickTask = new Runnable() {

				@Override
				public void run() {
					try {
						// The next tick is queued before the check; on expiry, stopCountDown below
						// removes it again.
						handler.postDelayed(tickTask, 1000);
						long time = AdManager.sleepEndTime - System.currentTimeMillis() / 1000;
						// remaining = sleepEndTime - now; while it is zero or more, only a redraw
						// is needed to update the countdown text.
						if (time >= 0) {
							SleepReviewAdapter.this.notifyDataSetChanged();
						} else {
							// Once expired, the shared timer state, the selected row and the off
							// check mark all return to their "off" settings.
							AdManager.sleepEndTime = 0;
							AdManager.sleepIndex = 0;
							SleepReviewAdapter.this.notifyDataSetChanged();
							stopCountDown();
							AppUtils.invalidIndex = -1;
							closeCheckImg.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			handler.postDelayed(tickTask, 1000);
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			SleepItemViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.sleep_review_listview_item_layout, null);
				holder = new SleepItemViewHolder();
				holder.itemInfoText = (TextView) view
						.findViewById(R.id.sleep_items_itemInfo_txt);
				holder.stopTimeText = (TextView) view
						.findViewById(R.id.sleep_items_itemInfo_stopTime_txt);
				holder.selectedIcon = (ImageView) view
						.findViewById(R.id.sleep_item_itemInfo_g);
				holder.subLine = (ImageView) view
						.findViewById(R.id.sub_line);
				view.setTag(holder);
			} else {
				holder = (SleepItemViewHolder) view.getTag();
			}
			
			// The first row hides its sub_line divider.
			if (position == 0) {
				holder.subLine.setVisibility(View.INVISIBLE);
			} else {
				holder.subLine.setVisibility(View.VISIBLE);
			}
			String string = items.get(position);
			holder.itemInfoText.setText(string);
			// Only the selected row shows the check icon. It also shows a countdown when
			// sleepIndex is not 0, that is, when a timed option is active.
			if (position == AppUtils.invalidIndex) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
				if (AdManager.sleepIndex != 0) {
					holder.stopTimeText.setVisibility(View.VISIBLE);
					// Remaining whole seconds, computed the same way as in the tick and passed to
					// Clock.formatSeconds as a string.
					long time = AdManager.sleepEndTime - System.currentTimeMillis() / 1000;
					holder.stopTimeText.setText("倒计时 "
							+ Clock.formatSeconds("" + time));
					countDownText = holder.stopTimeText;
					// Drawing the active row is what starts the tick, so the countdown resumes
					// whenever the list draws that row.
					startCountDown();
				}
			} else {
				holder.selectedIcon.setVisibility(View.INVISIBLE);
				holder.stopTimeText.setVisibility(View.INVISIBLE);
			}
			return view;
		}

		public void stopCountDown() {
			// Clearing handler lets startCountDown create a new one later. The expiry branch in
			// the tick depends on this call to cancel the tick it queued first.
			if (handler != null && tickTask != null) {
				handler.removeCallbacks(tickTask);
				handler = null;
			}
		}

		class SleepItemViewHolder {
			public TextView itemInfoText;
			public TextView stopTimeText;
			public ImageView selectedIcon;
			public ImageView subLine;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Refreshes requested off the main thread are posted to it through
			// HeroApplication.postToMainThread.
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				super.notifyDataSetChanged();
			} else {
				HeroApplication.postToMainThread(() -> notifyDataSetChangedOnMain());
			}
		}

		/**
		 * Goes straight to BaseAdapter's refresh, bypassing the thread check above.
		 */
		private void notifyDataSetChangedOnMain() {
			super.notifyDataSetChanged();
		}
	}
}
