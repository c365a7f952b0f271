/*
 * Settings screen whose rows and meaning depend on the viewType intent extra. With 0 it shows the
 * shake, line-control, circle-play and audio-version rows from their own prefs. With 1 it reuses
 * the layout: the widget row is bound to the earphone pref, the shake row to the singing-tip pref,
 * and the shake layout and version row are hidden. Each toggle stores 0 or 1 in Prefs and swaps
 * the on/off image at once, so the read in init and the read in its click handler must use the
 * same key and default. The version picker writes the chosen audio version to Prefs and
 * AppUtils.currentPageIndex.
 */
package com.app.hero.ui;

import app.api.AccountApi;
import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;
import app.obtafen.CrashHelper;
import app.util.AppUtils;
import app.util.Prefs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import menu.MenuItem;

public class PlayerSetupActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Read once in onCreate and defaulting to 0; any value other than 0 or 1 gets the generic
	 * title, and initViews binds no rows for it.
	 */
	private int viewType = 0;
	private TextView versionTv = null;
	private AccountApi accountApi = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_setup_layout);
		
		Intent intent = getIntent();
        viewType = intent.getIntExtra("viewType", 0);
		
		initTitle();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (accountApi != null) {
			accountApi.cancel();
			accountApi = null;
		}
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * init title bar
	 */
	private void initTitle() {
		TextView titleTxt = (TextView) findViewById(R.id.titleTV);
		
		// 0 uses the player-setup string, 1 uses "返听设置", and anything else uses "设置".
		if (viewType == 0) {
			titleTxt.setText(R.string.player_setup);
		} else if (viewType == 1) {
			titleTxt.setText("返听设置");
		} else {
			titleTxt.setText("设置");
		}
		
		View imageViewLeft = findViewById(R.id.topLeftLayout);
		imageViewLeft.setVisibility(View.VISIBLE);
		imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
	}
	
	/**
	 * Flips the pref behind the widget row: line control (default 1) for viewType 0, earphone
	 * monitoring (default 0) for 1. The defaults match the ones used at init, so the first tap
	 * reverses what was shown. Example: line control was never set, so it reads 1 and shows on; a
	 * tap stores 0 and shows off.
	 */
	private void onStartWidgetClick() {
		ImageView startWidgetBtn = (ImageView) findViewById(R.id.startWidgetBtn);
		
		if (viewType == 0) {
			int isStartLineControl = Prefs.getInt("KURO_OK_START_LINE_CONTROL", 1);
			
			if (isStartLineControl == 1) {
				Prefs.setInt("KURO_OK_START_LINE_CONTROL", 0);
				startWidgetBtn.setBackgroundResource(R.drawable.online_player_off);
			} else {
				Prefs.setInt("KURO_OK_START_LINE_CONTROL", 1);
				startWidgetBtn.setBackgroundResource(R.drawable.online_player_on);
			}
		} else if (viewType == 1) {
			int isScreenLock = Prefs.getInt("KURO_OK_ERPHONE_SET1", 0);
			if (isScreenLock == 1) {
				Prefs.setInt("KURO_OK_ERPHONE_SET1", 0);
				startWidgetBtn.setBackgroundResource(R.drawable.online_player_off);
			} else {
				Prefs.setInt("KURO_OK_ERPHONE_SET1", 1);
				startWidgetBtn.setBackgroundResource(R.drawable.online_player_on);
			}
		}
	}
	
	/**
	 * Default 0 here matches initCirclePlayToggle, so an unset pref shows off and the first tap
	 * stores 1.
	 */
	private void onCirclePlayClick() {
		ImageView toggleBtn = (ImageView) findViewById(R.id.cirlce_play_textBtn);
		
		int isStartCirclePlay = Prefs.getInt("KURO_OK_CIRCLE_PLAY", 0);
		if (isStartCirclePlay == 1) {
			Prefs.setInt("KURO_OK_CIRCLE_PLAY", 0);
			toggleBtn.setBackgroundResource(R.drawable.online_player_off);
		} else {
			Prefs.setInt("KURO_OK_CIRCLE_PLAY", 1);
			toggleBtn.setBackgroundResource(R.drawable.online_player_on);
		}
	}
	
	/**
	 * Flips shake-to-change-song for viewType 0 and the singing-tip pref for viewType 1; both
	 * default to 1, matching the values read in initShakeToggle and initViews.
	 */
	private void onShakeClick() {
		ImageView startShakeControlBtn = (ImageView) findViewById(R.id.startShakeControlBtn);
		
		if (viewType == 0) {
			int isStartShakeControl = Prefs.getInt("KURO_OK_START_SHAKE_CHANGE_SONG", 1);
			if (isStartShakeControl == 1) {
				Prefs.setInt("KURO_OK_START_SHAKE_CHANGE_SONG", 0);
				startShakeControlBtn.setBackgroundResource(R.drawable.online_player_off);
			} else {
				Prefs.setInt("KURO_OK_START_SHAKE_CHANGE_SONG", 1);
				startShakeControlBtn.setBackgroundResource(R.drawable.online_player_on);
			}
		} else if (viewType == 1) {
			int isPlayerVoiceTip = Prefs.getInt("RECORD_HELP_TIP_SET", 1);
			if (isPlayerVoiceTip == 1) {
				Prefs.setInt("RECORD_HELP_TIP_SET", 0);
				startShakeControlBtn.setBackgroundResource(R.drawable.online_player_off);
			} else {
				Prefs.setInt("RECORD_HELP_TIP_SET", 1);
				startShakeControlBtn.setBackgroundResource(R.drawable.online_player_on);
			}
		}
	}
	
	/**
	 * The listener first marks that the user picked a version. Position 0 or 1 is then stored as
	 * the audio version, mirrored in currentPageIndex and the label, and reported through
	 * CrashHelper as a Throwable carrying the choice.
	 */
	private void showVersionDialog() {
		ActionMenu menu = new ActionMenu(this, null);
		ItemSelectListener listener = new ItemSelectListener() {
			
			@Override
			public void onItemSelected(int position) {
				Prefs.setBoolean("KURO_USER_SEL_REC_VERSION", true);
				if (position == 0) {
					Prefs.setInt("KURO_OK_AUDIO_VERSION", 0);
					AppUtils.currentPageIndex = 0;
					
					versionTv.setText("V1.0");
					
					String content = "选择版本V1.0";
					CrashHelper.getInstance().reportException(new Throwable(content));
				} else if (position == 1) {
					Prefs.setInt("KURO_OK_AUDIO_VERSION", 1);
					AppUtils.currentPageIndex = 1;
					
					versionTv.setText("V2.0");
					
					String content = "选择版本V2.0";
					CrashHelper.getInstance().reportException(new Throwable(content));
				}
			}
		};
		menu.setItems(buildVersionItems());
		menu.setOnItemSelectListener(listener);
		menu.show();
	}
	
	/**
	 * The item ids 0 and 1 are the positions the version listener maps to V1.0 and V2.0.
	 */
	private ArrayList<MenuItem> buildVersionItems() {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		items.add(new MenuItem(0, "V1.0"));
		items.add(new MenuItem(1, "V2.0 (体验版-支持实时耳返)"));
		return items;
	}
	
	private void initCirclePlayToggle() {
		ImageView toggleBtn = (ImageView) findViewById(R.id.cirlce_play_textBtn);
		toggleBtn.setOnClickListener(this);
		
		int isStartCirclePlay = Prefs.getInt("KURO_OK_CIRCLE_PLAY", 0);
		if (isStartCirclePlay == 1) {
			toggleBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			toggleBtn.setBackgroundResource(R.drawable.online_player_off);
		}
	}
	
	private void initVersionRow() {
		View versionButton = findViewById(R.id.setVersionBtn_layout);
		// Below API 23 the row is hidden, but it is still bound and its label filled.
		if (Build.VERSION.SDK_INT < 23) {
			versionButton.setVisibility(View.GONE);
		}
		
		versionTv = (TextView) findViewById(R.id.versionTv);
		versionButton.setOnClickListener(this);
		
		// When no version is stored, the default depends on AppUtils.isBelowAndroidO: 1 (V2.0)
		// when it returns true, otherwise 0 (V1.0). Any stored value other than 1 is shown as
		// V1.0.
		if (AppUtils.isBelowAndroidO()) {
			AppUtils.currentPageIndex = Prefs.getInt("KURO_OK_AUDIO_VERSION", 1);
		} else {
			AppUtils.currentPageIndex = Prefs.getInt("KURO_OK_AUDIO_VERSION", 0);
		}
		
		if (AppUtils.currentPageIndex == 1) {
			versionTv.setText("V2.0");
		} else {
			versionTv.setText("V1.0");
		}
	}
	
	private void initStartWidgetToggle() {
		ImageView startWidgetBtn = (ImageView) findViewById(R.id.startWidgetBtn);
		startWidgetBtn.setOnClickListener(this);
		
		int isStartLineControl = Prefs.getInt("KURO_OK_START_LINE_CONTROL", 1);
		if (isStartLineControl == 1) {
			startWidgetBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			startWidgetBtn.setBackgroundResource(R.drawable.online_player_off);
		}
	}
	
	private void initShakeToggle() {
		ImageView startShakeControlBtn = (ImageView) findViewById(R.id.startShakeControlBtn);
		startShakeControlBtn.setOnClickListener(this);
		int isStartShakeControl = Prefs.getInt("KURO_OK_START_SHAKE_CHANGE_SONG", 1);
		if (isStartShakeControl == 1) {
			startShakeControlBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			startShakeControlBtn.setBackgroundResource(R.drawable.online_player_off);
		}
	}

	/**
	 * Only viewType 0 binds the circle-play and version rows; viewType 1 rebinds the widget and
	 * shake buttons to its own prefs and relabels them.
	 */
	private void initViews() {
		if (viewType == 0) {
			initShakeToggle();
			initStartWidgetToggle();
			initCirclePlayToggle();
			initVersionRow();
		} else if (viewType == 1) {
			//耳机返听
			TextView startWidgetTxt = (TextView) findViewById(R.id.start_widget_text);
			startWidgetTxt.setText("耳机返听");
			ImageView startWidgetBtn = (ImageView) findViewById(R.id.startWidgetBtn);
			startWidgetBtn.setOnClickListener(this);
			int isScreenLock = Prefs.getInt("KURO_OK_ERPHONE_SET1", 0);
			if (isScreenLock == 1) {
				startWidgetBtn.setBackgroundResource(R.drawable.online_player_on);
			} else {
				startWidgetBtn.setBackgroundResource(R.drawable.online_player_off);
			}
			
			TextView shakeControlTxt = (TextView) findViewById(R.id.shake_control_text);
			shakeControlTxt.setText("演唱提醒");
			ImageView startShakeControlBtn = (ImageView) findViewById(R.id.startShakeControlBtn);
			startShakeControlBtn.setOnClickListener(this);
			int isPlayerVoiceTip = Prefs.getInt("RECORD_HELP_TIP_SET", 1);
			if (isPlayerVoiceTip == 1) {
				startShakeControlBtn.setBackgroundResource(R.drawable.online_player_on);
			} else {
				startShakeControlBtn.setBackgroundResource(R.drawable.online_player_off);
			}
			
			RelativeLayout shakeControlLayout = (RelativeLayout) findViewById(R.id.shake_control_layout);
			shakeControlLayout.setVisibility(View.GONE);
			
			View versionButton = findViewById(R.id.setVersionBtn_layout);
			versionButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each button has one handler here; the widget and shake handlers branch on viewType
		// again, so the same button writes a different pref on each screen.
		if (v.getId() == R.id.startWidgetBtn) {
			onStartWidgetClick();
		} else if (v.getId() == R.id.cirlce_play_textBtn) {
			onCirclePlayClick();
		} else if (v.getId() == R.id.startShakeControlBtn) {
			onShakeClick();
		} else if (v.getId() == R.id.setVersionBtn_layout) {
			showVersionDialog();
		}
	}
}
