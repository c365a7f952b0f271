/*
 * Hosts the app's main screen: a bottom navigation bar switches a NavHostFragment between tab
 * destinations, and the activity keeps pointers to the shown fragment, the audio route and a
 * pending push state. A numeric tab type flows from the launch intent or the bar's callback into
 * navigateToType, and the controller's destination callback then runs refreshCurrentFragment,
 * which caches currentFragment and syncs the bar. When the shown fragment is a
 * HomePriviNixFragment, touches, activity results, new intents and the edit buttons are forwarded
 * to it, and it reports selection counts and bar alpha back through HomeListener. Headset
 * broadcasts, registered in onStart, turn the speakerphone off when a headset is plugged and on
 * when it is removed.
 */
package com.app.hero.ui;

import app.dialog.ConfirmDialog;
import app.payment.PaymentManager2;
import app.obtafen.BaiduStat;
import app.chorus.download.UpdateManager;
import app.util.AppUtils;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util2.NoOpHolder;
import app.hero.push.PushMessageManager;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.UriRouter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.app.hero.ui.live.kt.KLiveRoomFragment;
import com.app.hero.ui.navigation.BottomNavigationBar;
import com.app.hero.ui.talentsquare.NewTalentRecommendFragment;
import com.app.hero.ui.webview.WebViewController;
import com.app.hero.ui.youngsters.YoungstersHomeActivity;
import com.welrafen.kaudio.KAudio;

import home.HomeCallback;

import ad.AdController;

import push.PushHandler;

import result.DialogBuilder;
import result.ResultData;

import menu.MenuHelper;

public class HomeActivity extends HiltBaseActivity implements HomeCallback, HomePriviNixFragment.HomeListener,
		View.OnClickListener , NavController.OnDestinationChangedListener {

    /**
     * Created in initViews; tab clicks come back through onTypeChanged, and it is released in both
     * finish and onDestroy.
     */
    private BottomNavigationBar bottomNavBar = null;
	private WebViewController pushWebView = null;

    /**
     * Set only by refreshCurrentFragment after each destination change; it holds the first child
     * of the nav host and may be null before the first change.
     */
    private Fragment currentFragment = null;

	private Button selectAllButton = null;
	private Button deleteButton = null;
	/**
	 * True only while every item is selected; it picks the select-button label and is passed to
	 * the fragment's selectAllChild.
	 */
	private boolean allSelected = false;

	private AudioManager audioManager = null;

	private PushHandler pushHandler = null;

	private NavHostFragment navHostFragment = null;

	/**
	 * -1 means no tab has been requested yet; navigateToType stores any value, including unknown
	 * ones, so onResume can replay it once the nav host exists.
	 */
	private int currentType = -1;

	/**
	 * The broadcast's state extra is 0 for unplugged and 1 for plugged; a missing extra reads as
	 * -1 and, like any other value, is ignored.
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.kLog("==== 广播:" + intent.getAction());
			if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
					case 0:
						HomeActivity.this.setHeadsetPlugged(false);
						break;
					case 1:
						HomeActivity.this.setHeadsetPlugged(true);
						break;
				}
			}
		}
	};

	/**
	 * The plugged state is recorded before the audioManager check, so it is kept even during early
	 * broadcasts. Plugged turns the speakerphone off and unplugged turns it on; the
	 * isSpeakerphoneOn checks skip calls that would change nothing.
	 */
	private void setHeadsetPlugged(boolean pluged){
		// 记下耳机状态
		AdController.getInstance().headsetPlugged = pluged;
		if(audioManager == null){//初始化未完成
			return;
		}
		if(pluged){
			if(audioManager.isSpeakerphoneOn()){
				audioManager.setSpeakerphoneOn(false);
			}
		}else{
			if(!audioManager.isSpeakerphoneOn()){
				audioManager.setSpeakerphoneOn(true);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetReceiver, filter);
		// The current headset state is read right away, so the speaker route is correct even if no
		// plug event arrives.
		boolean plugged = KAudio.isHeadSetOn();
		setHeadsetPlugged(plugged);
	}

	private void updateSelectionButtons(int count) {
		// 更新按钮状态
		if (allSelected) {
			selectAllButton.setText("反选");
		} else {
			selectAllButton.setText("全选");
		}
		// The count is written into the delete label, so 3 gives "删除（3）".
		deleteButton.setText("删除（" + count + "）");
	}

	/**
	 * 根据 type 同步底部导航栏与 NavController 状态
	 * @param type 底部导航类型
	 * */
	private void navigateToType(int type){
		// Stored before the switch so a type with no case, or one skipped because the nav host is
		// still null, can still be replayed from onResume and shown by the bar.
		this.currentType = type;
		switch (type){
			case 1:
				if(navHostFragment != null && navHostFragment.getNavController() != null){
					// Popping first replaces the current top destination instead of stacking the
					// new tab over it, so tab switches do not build up a back stack.
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.homePriviNixFragment);
				}
				break;
			case 3:
				// 执行页面跳转
				if(navHostFragment != null && navHostFragment.getNavController() != null){
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.meMainFragment , null);
				}
				break;

			case 5:
				if(navHostFragment != null && navHostFragment.getNavController() != null){
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.KLiveRoomFragment);
				}
				break;
			case 2:
				if(navHostFragment != null && navHostFragment.getNavController() != null){
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.newTalentRecommendFragment);
				}
				break;
			case 6://社区
				if(navHostFragment != null && navHostFragment.getNavController() != null){
					navHostFragment.getNavController().popBackStack();
					navHostFragment.getNavController().navigate(R.id.communityFragment);
				}
				break;

		}
	}


	/**
	 * 刷新当前显示的 Fragment 实例
	 * <p>
	 * 当导航目标改变时，从子 FragmentManager 中获取正在显示的 Fragment，
	 * 并为对应 Fragment 进行额外设置。
	 */
	private void refreshCurrentFragment() {
		// 默认获取导航宿主中第一个子 Fragment
		try {
			if(navHostFragment != null && navHostFragment.getChildFragmentManager() != null){
				// get(0) throws on an empty list; the catch below swallows it, leaving
				// currentFragment unchanged and skipping the bar update.
				currentFragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
			}
			// 如果是 K 歌直播房间 Fragment，需要绑定当前 Activity
			if(currentFragment instanceof KLiveRoomFragment){
				((KLiveRoomFragment) currentFragment).setActivity(this);
			}
			// 如果是 K 歌 Tab 首页，需要注册底部导航栏监听器
			if(currentFragment instanceof HomePriviNixFragment){
				((HomePriviNixFragment) currentFragment).setListener(this);
			}

			if(currentFragment instanceof NewTalentRecommendFragment){
				NoOpHolder.Companion.yuRE2();
			}

			// Runs after every destination change, so the bar shows currentType whichever path
			// started the navigation.
			bottomNavBar.setType(currentType);

			Logger.kLog("HomeActivity  fragment    check       " + currentFragment);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	
	private void showPushDialog(final String title, final String content) {
		// The flag works as a one-shot switch: it is cleared before the content check, so at most
		// one dialog appears each time something sets it true.
		if (!Prefs.getBoolean("KURO_OK_IS_SHOW_PUSHED_MSG", false)) {
			return;
		}

		Prefs.putBoolean("KURO_OK_IS_SHOW_PUSHED_MSG", false);

		if (content != null && content.trim().length() > 0) {
			ConfirmDialog dia = new ConfirmDialog(this, null);
			dia.setPositiveButton(AppUtils.getStringRes(R.string.dia_ok_str),
					null);
			// A blank or null title falls back to the generic prompt string.
			if (title != null && title.trim().length() > 0) {
				dia.setTitle(title);
			} else {
				dia.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			}
			dia.setMessage(content);
			dia.show();
		}
	}

	private void handlePushIntent() {
		// If there is new push message, popup a dialog.
		String push_msg = null;
		String push_title = null;
		// Both extras stay null when the intent has no extras bundle; a blank message shows
		// nothing.
		if (getIntent().getExtras() != null) {
			push_msg = getIntent().getExtras().getString("push_message");
			push_title = getIntent().getExtras().getString("push_title");
		}

		if (push_msg != null && push_msg.trim().length() > 0) {
			showPushDialog(push_title, push_msg);
		}
	}

	static void startHomeActivity(Activity activity, Intent intent){
		Logger.kLog("toCreate startHomeActivity 1");

		Logger.kLog("toCreate startHomeActivity 2");
		// Youngsters mode routes to its own home screen and ignores the passed intent; in either
		// mode nothing starts if the target is already the top activity, which avoids stacking
		// duplicates.
		if (!Prefs.getBoolean("YOUNGSTERS_MODE_STATUS",false)) {

			Logger.kLog("toCreate startHomeActivity 3");

			if (!(ActivityStack.getInstance().getTopActivity() instanceof HomeActivity)) {
				activity.startActivity(intent);
				// Push work starts only when the home screen is really launched, and the
				// auto-start preference defaults to true when unset.
				if (Prefs.getBoolean("KURO_OK_IS_ALLOW_AUTO_START", true)) {
					PushMessageManager.startPushWork();
				}

				Logger.kLog("toCreate startHomeActivity 3.5");
			}
			Logger.kLog("toCreate startHomeActivity 4");
		}else {
			if (!(ActivityStack.getInstance().getTopActivity() instanceof YoungstersHomeActivity)) {
				Intent intentYoung = new Intent(activity, YoungstersHomeActivity.class);
				activity.startActivity(intentYoung);
			}
		}
	}

	private void initViews() {
		bottomNavBar = (BottomNavigationBar) findViewById(R.id.bottomBar);
		bottomNavBar.setOnBottomBarClickListener(this);

		selectAllButton = (Button) findViewById(R.id.select_all_btn);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		findViewById(R.id.finish_btn).setOnClickListener(this);

		// In onCreate the nav host is still null, so this call usually only records the type; with
		// no extra it defaults to 5, the live-room tab.
		navigateToType(getIntent().getIntExtra("type", 5));

		handlePushIntent();


		String push_order = getIntent().getStringExtra("push_order");

		if (push_order != null && push_order.trim().length() > 0) {
			// The web controller is created lazily and reused when a push_order URL is present.
			if (pushWebView == null) {
				pushWebView = new WebViewController(this);
			}

			pushWebView.openUrl(push_order, null);
		}

		if (!SecureFileUtils.isStorageAvailable()) { // if Storage is not
														// available
			MessageHelper.showWarningDialog(this,
					AppUtils.getStringRes(R.string.sdcard_warining));
		}

		//如果有scheme 处理外部路由
		Uri arg0 = getIntent().getData();
        // A data URI, for example from an external link, is handed to the router after the screen
        // is set up.
        if (arg0 != null) {
			UriRouter.getInstance().route(arg0);
        }

	}

	/**
	 * Handle bottom tab type changes
	 * @param newType new bottom tab type
	 * */
	@Override
	public void onTypeChanged(int newType) {
		// The log compares the launch type from the intent with the newly requested type.
		Logger.kLog("HomeActivity       TYPE_LIVE   " + getIntent().getIntExtra("type", 5) + "    newType    " + newType);
		// 切换到新的类型
		navigateToType(newType);
	}

	/**
	 * Hide the content of the UI.
	 */
	public void hideContent() {
		View vv = findViewById(R.id.fragmentContainerView);
		if (vv != null) {
			// INVISIBLE keeps the layout space reserved, so the layout does not shift when
			// showContent restores it.
			vv.setVisibility(View.INVISIBLE);
		}

		// Hide the bottom bar
		vv = findViewById(R.id.bottom_layout);
		if (vv != null) {
			vv.setVisibility(View.INVISIBLE);
		}
	}

	/*
	 * Restores the bottom bar and resets the selection buttons
	 */
	@SuppressLint("NewApi")
	@Override
	public void resetSelection() {
		// Leaves edit mode: the bar becomes fully visible and the labels show a count of zero,
		// matching allSelected being false.
		bottomNavBar.setVisibility(View.VISIBLE);
		bottomNavBar.setAlpha(1);
		allSelected = false;
		selectAllButton.setText("全选");
		deleteButton.setText("删除（0）");
	}

	/**
	 * Show the content of the UI.
	 */
	public void showContent() {
		View vv = findViewById(R.id.fragmentContainerView);
		if (vv != null) {
			vv.setVisibility(View.VISIBLE);
		}

		// show the bottom bar
		vv = findViewById(R.id.bottom_layout);
		if (vv != null) {
			vv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Apply the bottom bar alpha, hiding the bar when it is fully transparent
	 * @param alpha bottom bar alpha
	 * */
	@SuppressLint("NewApi")
	@Override
	public void setBottomBarAlpha(float alpha) {
		// VISIBLE is set first so a bar hidden by an earlier zero alpha reappears for any alpha
		// above zero; exactly 0 hides it with GONE, which also frees its layout space.
		bottomNavBar.setVisibility(View.VISIBLE);
		bottomNavBar.setAlpha(alpha);
		if (alpha == 0f) {
			bottomNavBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees every touch first, but the return value always comes from the normal
        // dispatch, so forwarding never consumes the event.
        if (currentFragment != null && currentFragment instanceof HomePriviNixFragment) {
            HomePriviNixFragment homePriviNixFragment = (HomePriviNixFragment) currentFragment;
            //部分子页内需要在 Activity 层捕获触摸事件后再分发
            homePriviNixFragment.dispatchChildTouch(ev);
        }
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		if (bottomNavBar != null) {
			bottomNavBar.release();
		}
		super.finish();
	}
	
	@Override
	public void onSelectionChanged(int totalSelected, int totalSongs) {
		// Both counts must match and be nonzero: (5, 5) gives true, (3, 5) and (0, 0) give false.
		if(totalSelected != 0 && totalSelected == totalSongs){
			allSelected = true;
		}else {
			allSelected = false;
		}
		// Both callers pass (total, selected), so totalSongs holds the selected count.
		updateSelectionButtons(totalSongs);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		Logger.kLog("onFragmentResult    arg0   " + arg0 + "   arg1  " + arg1 + "  arg2  " +  arg2);

		// When the push handler accepts the parsed result it returns true, and the event goes no
		// further: neither super nor the fragment sees it.
		ResultData data = DialogBuilder.parseResult(arg0, arg1, arg2);

		if(pushHandler == null){
			pushHandler = new PushHandler();
		}
		String pushReslult = null;
		if(data != null){
			pushReslult = data.getResultString();
		}
		if(pushHandler.handle(pushReslult, this)){
			return;
		}
		
		super.onActivityResult(arg0, arg1, arg2);
		Logger.getInstance().debugLog("********************onActivity  Result");
        // Results not claimed by the push handler are passed on to the K-song tab fragment so its
        // child pages can react.
        if (currentFragment != null && currentFragment instanceof HomePriviNixFragment) {
			HomePriviNixFragment homePriviNixFragment = (HomePriviNixFragment) currentFragment;
			homePriviNixFragment.onChildActivityResult(arg0,arg1,arg2);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_all_btn) {
            if (currentFragment != null && currentFragment instanceof HomePriviNixFragment) {
                HomePriviNixFragment homePriviNixFragment = (HomePriviNixFragment) currentFragment;
				// The current allSelected value is passed, so the fragment can decide whether this
				// click selects or clears all.
				homePriviNixFragment.selectAllChild(allSelected);
			}
		} else if (v.getId() == R.id.delete_btn) {
            if (currentFragment != null && currentFragment instanceof HomePriviNixFragment) {
                HomePriviNixFragment homePriviNixFragment = (HomePriviNixFragment) currentFragment;
				homePriviNixFragment.deleteSelected();
			}
		} else if (v.getId() == R.id.finish_btn) {
            if (currentFragment != null && currentFragment instanceof HomePriviNixFragment) {
                HomePriviNixFragment homePriviNixFragment = (HomePriviNixFragment) currentFragment;
				homePriviNixFragment.finishEditing();
			}
			// Leaving edit mode restores the bar at full opacity even if the fragment had faded
			// it.
			bottomNavBar.setVisibility(View.VISIBLE);
			bottomNavBar.setAlpha(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.kLog("toCreate startHomeActivity 3.1");
		// The layout must be set before initViews because initViews looks up views by id.
		setContentView(R.layout.home_layout);
		Logger.kLog("toCreate startHomeActivity 3.2");
		initViews();
		Logger.kLog("toCreate startHomeActivity 3.3");
		// audioManager is assigned only after initViews, so setHeadsetPlugged returns early until
		// this line has run.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Logger.kLog("toCreate startHomeActivity 3.4");
		NoOpHolder.Companion.yuREC();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The debug menu items are added only when logging is enabled and the timer flag is set;
		// the menu is shown either way.
		if (Logger.getInstance().isEnabled() && AppUtils.isTimerRunning) {
			MenuHelper helper = new MenuHelper(this);
			helper.addMenuItems(menu);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (bottomNavBar != null) {
			bottomNavBar.release();
		}
		// The receiver registered in onStart is unregistered here.
		unregisterReceiver(headsetReceiver);
		if (navHostFragment != null) {
			// The listener is removed so the controller does not keep calling back into this
			// destroyed activity.
			navHostFragment.getNavController().removeOnDestinationChangedListener(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the user when the back key is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed: during an order it does nothing, otherwise the exit dialog
			// decides, so the activity is never finished directly by this key.
			if (PaymentManager2.getInstance().isOrderReady()) { // 是否在下单过程中
				return true;
			}

			ActivityStack.getInstance().showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Only the K-song tab fragment gets the new intent; getIntent() still returns the launch
        // intent because setIntent is not called here.
        if (currentFragment != null && currentFragment instanceof HomePriviNixFragment) {
            HomePriviNixFragment homePriviNixFragment = (HomePriviNixFragment) currentFragment;
			homePriviNixFragment.onChildNewIntent(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaiduStat.getInstance().start();
		// Set the activity property of the update manager
		UpdateManager.getInstance().setActivity(this);

		// 拿到 NavHostFragment 并注册导航切换监听器
		if(navHostFragment == null){
			navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView_home);
			navHostFragment.getNavController().addOnDestinationChangedListener(this);
			navigateToType(currentType);
		}
	}
	
	@Override
	public void onEmptyCallback() {
	}

	/**
	 * runOnUiThread runs the refresh at once when the callback is already on the main thread and
	 * posts it otherwise.
	 */
	@Override
	public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
		// 页面切换完成后切回主线程刷新当前 Fragment
		this.runOnUiThread(() -> this.refreshCurrentFragment());
	}
}
