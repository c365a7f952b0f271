/*
 * Shows a full-screen purchase panel for one car badge and turns a buy tap into a direct purchase
 * request, a CarBuyTipDialog, or nothing. setData stores the caller's diamonds, points, level, the
 * car and the owned-car list, and show then fills the views from those values, so setData must be
 * called before show. A buy tap sends a purchase through the listener only when points cover the
 * price and the car is not owned; otherwise it opens a tip dialog. The panel dismisses itself
 * after every buy tap. While the animation area is visible, clicks and the back key are ignored,
 * and dismissing stops the animator and hides that area again.
 */
package app.carshop.dialog;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.SafeDialog;

import app.gift2.Badge;

import app.live.LiveLevelManager;

import app.listener.SeatActionListener;

import anim.CarAnimView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;

import app.chorus.download.UserSession;

/**
 * 购买座驾弹出界面
 *
 */

public class BuyCarDialog extends SafeDialog implements
		View.OnClickListener {
	/**
	 * Compared with the car's required level in updateBuyButton; it is set only through setData.
	 */
	private int requiredLevel = 0; //我的等级
	private int points = 0; //我的积分
	private int diamonds = 0; //我的钱包中的钻石数
	private TextView tvMyDiamond; 
	private TextView tvMyPoints;
	private ImageView ivCarImage; 
	
	/**
	 * updateBuyButton and onClick read this without a null check, so it must be set before show.
	 */
	private Badge carModel;
	/**
	 * Searched by car id to choose between the already-owned flow and the new-purchase flow.
	 */
	private ArrayList<Badge> carList = null;
	private FrameLayout carAnimLayout = null;
	// 座驾动画图片显示时开始Y的位置
	private int carAnimStartY = 0; 
	
	/**
	 * Created on the first play and reused after that; the dismiss listener stops it.
	 */
	private CarAnimView carAnimator; //座驾动画引擎
	private ImageView ivPlay; //播放动画按钮
	private SeatActionListener purchaseListener;
	/**
	 * Reused for the already-owned case so repeated taps do not stack dialogs; the points-short
	 * case builds a fresh dialog each time.
	 */
	private CarBuyTipDialog lackPointsDialog;
	private Activity activity;
	/**
	 * Read from the layout in findViews so updateBuyButton can put back the original label when
	 * the exchange text does not apply.
	 */
	private CharSequence defaultBuyText; // 购买按钮的默认文字

	public BuyCarDialog(Activity context, SeatActionListener purchaseListener) {
		super(context, R.style.myDialogTheme);
		carAnimator = null; // 座驾动画引擎
		tvMyDiamond = null;
		tvMyPoints = null;

		carModel = null; // 一个座驾实例
		carList = null; // 座驾列表

		carAnimLayout = null; // 座驾动画显示区域
		ivCarImage = null; // 动画图片显示区域
		carAnimStartY = 0; // 座驾动画图片显示时开始Y的位置

		ivPlay = null;
		lackPointsDialog = null;
		this.activity = context;
		this.purchaseListener = purchaseListener;
	}
	
	// 是否包含座驾
    private boolean containsCar(final Badge badge, ArrayList<Badge> badgeLst) {
        // Matches by car id only. Entries with a null id are skipped, and a badge whose own id is
        // null never matches.
        for (int i = 0; i < badgeLst.size(); i++) {
            if (badgeLst.get(i).getCarId() != null && badgeLst.get(i).getCarId().equals(badge.getCarId()))
                return true;
        }
        return false;
    }
	
	private void initViews() {
		findViews();
		bindCloseButton();
		// A tap on the dimmed background reaches onClick and dismisses.
		findViewById(R.id.rootLayout).setOnClickListener(this);
		// Setting a null listener still marks the inner panel clickable, so taps inside it are
		// consumed instead of reaching rootLayout and dismissing.
		findViewById(R.id.ll_layout).setOnClickListener(null);
	}
	
	private void bindCloseButton() {
		LinearLayout closeLayout = (LinearLayout) findViewById(R.id.closeLayout);
		closeLayout.setOnClickListener(this);
	}
	
	private void updateBuyButton() {
		TextView buyInfoTv = (TextView) findViewById(R.id.tv_buy);
		LinearLayout buyButtonLayout = (LinearLayout) findViewById(R.id.ll_buy);
		// 等级不够，不能购买，点击无效
		if (requiredLevel < carModel.getRequiredLevel()) {
			buyInfoTv.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_level));
			buyButtonLayout.setOnClickListener(null);
		} else { // 等级够
			// 钻石多于所缺积分时，文字描述为积分兑换
			if (diamonds > carModel.getPointPrice() - points) {
				buyInfoTv.setText(R.string.live_room_vip_buy_car_point_exchange);
			} else {
				buyInfoTv.setText(defaultBuyText);
			}
			buyButtonLayout.setOnClickListener(this);
		}
	}
	
	private void bindCarInfo() {
		if(null != carModel){
			DataCache instance = DataCache.instance;
			TextView tvCarName;
			TextView tvDayOfTenancy;
			TextView tvPoints;
			ImageView ivLevel;
			
			ivLevel = (ImageView) findViewById(R.id.iv_level);
			tvCarName = (TextView) findViewById(R.id.tv_carName);
			tvDayOfTenancy = (TextView) findViewById(R.id.tv_dayOfTenancy);
			tvPoints = (TextView) findViewById(R.id.tv_points);
			// Loads the image from the url into the cache path that DataCache derives from that
			// same url.
			ImageLoader2.loadImage(ivCarImage,carModel.getImageUrl(),instance.getCarImagePath(carModel.getImageUrl()));
			loadLevelIcon(ivLevel,carModel.getLevel(),carModel.getLevelIconWidth(),carModel.getLevelIconUrl());
			tvCarName.setText(carModel.getName());
			tvDayOfTenancy.setText(carModel.getTenancyDays());
			tvPoints.setText(carModel.getPointPrice() + "");
		}
	}
	
	// 设置窗口
	private void setupWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// 窗口高度
		layoutParams.height = ScreenAdapter.surfaceHeight;
		// 窗口宽度
		layoutParams.width = ScreenAdapter.surfaceWidth;
		// No background/设置空白背景
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Applied after setContentView in onCreate, so the dialog covers the whole surface with no
		// background of its own.
		window.setAttributes(layoutParams);
	}
	
	private void updatePointsText() {
		tvMyPoints.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_car_buy_dialog_my_points),
						points));
		
		tvMyDiamond.setText(String.format(AppUtils.getStringRes(R.string.my_diamond), diamonds));
		
	}
	
	private void findViews() {
		tvMyDiamond = (TextView) findViewById(R.id.tv_myDiamond);
		tvMyPoints = (TextView) findViewById(R.id.tv_myPoints);
		defaultBuyText = ((TextView) findViewById(R.id.tv_buy)).getText();
		LinearLayout openHelp = (LinearLayout) findViewById(R.id.ll_openHelp);
		openHelp.setOnClickListener(this);
		
		carAnimLayout = (FrameLayout) findViewById(R.id.carAniLayout);
		ivCarImage = (ImageView) findViewById(R.id.iv_carImage);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		ivPlay.setOnClickListener(this);
	}
	
	// 播放动画
	private void playCarAnimation() {
		// 获取要播放动画的图片y点位置
		if (carAnimStartY == 0) {
			int[] position = new int[2];
			ivCarImage.getLocationInWindow(position);
			carAnimStartY = position[1];
		}
		if (carAnimator == null) {
			carAnimator = new CarAnimView(activity, carAnimLayout,
					1, ivPlay);
		}
		// The pause icon is set only when play reports that it started.
		if (carAnimator.play(carModel.getCarId(), carAnimStartY,ivCarImage.getHeight())) {
			if(null != ivPlay){
				ivPlay.setBackgroundResource(R.drawable.icon_pause);
			}
		}
	}
	
	private void loadLevelIcon(ImageView ivLevel, int badgeId, int iconWidth, String iconUrl){
		DataCache instance = DataCache.instance;
		boolean setLev;
		String levIconPath = instance.getGiftIconPath(iconUrl);
		// Sizing runs before either load path, so the icon gets the given width either way.
		LiveLevelManager.sizeLevelIcon(ivLevel, iconWidth);
		// A cached file is decoded straight into the view, and a failed decode leaves the view
		// unchanged. Without a cached file, ImageLoader2 gets the url and the cache path.
		setLev = instance.hasCachedFile(levIconPath);
		if (setLev) {
			Drawable levIcon = BitmapLoader.loadDrawable(levIconPath);
			if (null != levIcon) {
				ivLevel.setImageDrawable(levIcon);
			}
		}
		else {
			ImageLoader2.ImageDisplay.loadIcon(ivLevel, iconUrl, levIconPath);
		}
	}
	
	/**
	 * 定义购买座驾所需信息
	 * 
	 * @param diamond 钻石
	 * @param pts 积分
	 * @param reqLevel 我的等级
	 * @param carBadge 座驾实例
	 * @param carlist 我的座驾列表
	 */
	public void setData(int diamond, int pts, int reqLevel, Badge carBadge,
			ArrayList<Badge> carlist) {
		this.diamonds = diamond;
		this.requiredLevel = reqLevel;
		this.points = pts;
		this.carModel = carBadge;
		this.carList = carlist;
	}
	
	/**
	 * 当按下操作
	 */
	@Override
	public void onClick(View v) {
		// Every click, including close and background, is ignored while the animation area is
		// visible.
		if (carAnimLayout.getVisibility() == View.VISIBLE) 
			return;
		switch (v.getId()) {
		// Every branch of this case ends in dismiss, so this panel closes even when a tip dialog
		// opens on top of it.
		case R.id.ll_buy: // 购买，先判断积分够不够，如果不够，弹出新窗口，可选择直接购买钻石
			// Equal values count as enough: a price of 500 with 500 points gives 0.
			if (points - carModel.getPointPrice()>= 0) { // 积分够
				//1.是否包含座驾，2.钻石够买？直接购买：钻石兑积分和钻石兑座驾
				if (containsCar(carModel, carList)) {
					// For an owned car the reused tip dialog is set to mode 2 and is shown only if
					// it is not already showing.
					if(null == lackPointsDialog){
						lackPointsDialog = new CarBuyTipDialog(activity,purchaseListener);
					}
					lackPointsDialog.setData(diamonds, points, carModel,
							2);
					if (!lackPointsDialog.isShowing()) {
						lackPointsDialog.show();
					}
				} else {
					// 1 购买座驾
					if(null != purchaseListener){
						// For a car not yet owned, the purchase is requested with type 1 for the
						// current user. Nothing happens if no listener was given.
						UserSession util = UserSession.getInstance();
						purchaseListener.onMicInvite(util.getUserId(), carModel.getCarId(), 1);
					}
				}
			} else { // 积分不够，弹出新窗口，显示剩下的积分要用多少钻石购买
				// When points are short, the tip dialog uses mode 1 for a new car and mode 2 for
				// an owned one.
				int tipType = 2;
				if (!containsCar(carModel, carList)) {
					tipType = 1;
				}
				CarBuyTipDialog carBuyTipDialog = new CarBuyTipDialog(activity,purchaseListener);
				carBuyTipDialog.setData(diamonds, points, carModel,
						tipType);
				carBuyTipDialog.show();
			}
			// 关闭购买界面
			dismiss();
			break;
		case R.id.iv_play: // 开始动画播放
			// Playback only starts when the animation area is INVISIBLE.
			if (carAnimLayout.getVisibility() == View.INVISIBLE)
				playCarAnimation();
			break;
		case R.id.closeLayout: // 关闭对话框
		case R.id.rootLayout:
			dismiss();
			break;
		case R.id.ll_openHelp: // 打开帮助界面
			CarBuyTipDialog dialog = new CarBuyTipDialog(activity ,null);
			// Help mode 3 needs no car or balances and gets no purchase listener.
			dialog.setData(0, 0, null, 3);
			dialog.show();
			break;
		}
	}
	
	/**
	 * 当界面创建时
	 * 
	 * @param savedInstanceState
	 *            Bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_car_dialog_layout);
		setCanceledOnTouchOutside(true);
		initViews();
		// Window sizing comes after the layout is set and the views are bound.
		setupWindow();
		// 监听界面退出
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Resetting here lets a reopened panel show the still image and accept clicks
				// again.
				if (carAnimator != null) {
					carAnimator.stop();
				}
				if(null != carAnimLayout){
					carAnimLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 当界面弹出时
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 当按键松开时
	 * 
	 * @param keyCode
	 *            int 按键值
	 * @param event
	 *            KeyEvent 事件描述
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed while the animation area is visible, matching the click guard in
		// onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (carAnimLayout != null) {
				if (carAnimLayout.getVisibility() == View.VISIBLE) {
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void show(){
		// On the first call, super.show runs onCreate, which inflates the layout; the view lookups
		// below depend on that.
		super.show();
		bindCarInfo();
 		updateBuyButton();
 		updatePointsText();
 		// Resets the play icon, because an earlier run may have left the pause icon in place.
 		ivPlay.setBackgroundResource(R.drawable.icon_play);
	}
}
