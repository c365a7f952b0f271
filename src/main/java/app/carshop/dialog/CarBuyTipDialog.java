/*
 * Shows a small tip dialog whose text and buy action depend on a mode set by the caller: 1 short
 * of points, 2 car already owned, 3 help, 4 short of diamonds. setData stores the balances, the
 * car and the mode, and show fills the views for that mode, so setData must come first. A tap on
 * the buy text does one of three things: it sends a purchase request through the listener, opens
 * another CarBuyTipDialog in a follow-up mode, or opens the diamond purchase screen. The dialog
 * always dismisses itself after a buy tap. Modes chain: mode 2 can lead to mode 1, and mode 1 can
 * lead to mode 4.
 */
package app.carshop.dialog;

import app.util.AppUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.SafeDialog;

import app.gift2.Badge;

import app.listener.SeatActionListener;

import app.chorus.download.UserSession;

import app.notify.MessageManager;

import com.app.hero.ui.R;

/**
 * 购买座驾弹出界面
 *
 */

public class CarBuyTipDialog extends SafeDialog implements
		View.OnClickListener {
	private int points = 0; //我的积分
	private int diamonds = 0; //我的钱包中的钻石数
	/**
	 * Any value outside 1–4 skips every content branch, still shows the balances, and makes the
	 * buy tap only dismiss.
	 */
	private int mode = 1; //界面显示模式 1 积分不足  2 已拥有座驾 3 帮助 4 钻石不足

	/**
	 * Read once in onCreate and used only to open the diamond purchase screen.
	 */
	private String userId = null;
	private Badge carModel = null;
	private TextView tvCarName = null;
	private TextView tvTip = null;
	private TextView tvTipNum = null;
	private TextView tvTipTwo,tvTipThree;
	private TextView tvMyDiamond,tvMyPoints;
	private SeatActionListener listener;
	private Activity activity;
	
	public CarBuyTipDialog(Activity context, SeatActionListener listener) {
		super(context,R.style.myDialogTheme);
		this.activity = context;
		this.listener = listener;
	}

	private void findViews() {
		// Looked up on every show; both the buy text and the close layout route to onClick.
		TextView buyTv = (TextView) findViewById(R.id.tv_buy);
		buyTv.setOnClickListener(this);
		LinearLayout closeLayout = (LinearLayout) findViewById(R.id.closeLayout);
		closeLayout.setOnClickListener(this);
		tvCarName = (TextView) findViewById(R.id.tv_carName);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		tvTipNum = (TextView) findViewById(R.id.tv_tipNum);
		tvTipTwo = (TextView) findViewById(R.id.tv_tip_two);
		tvTipThree = (TextView) findViewById(R.id.tv_tip_three);
		tvMyDiamond = (TextView) findViewById(R.id.tv_myDiamond);
		tvMyPoints = (TextView) findViewById(R.id.tv_myPoints);
	}
	
	private void updateContent() {
		// 显示积分不够
		if (mode == 1) {
			// With no car, mode 1 leaves the tip texts as they were but still fills the balances
			// below.
			if (carModel != null) {
				// Missing points: a price of 500 with 300 points gives 200, which appears in both
				// tip lines.
				int lackPoints = carModel.getPointPrice() - points;
				tvTipTwo.setVisibility(View.GONE);
				tvTipThree.setVisibility(View.GONE);
				tvCarName.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_point_title));
				tvTip.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_points),lackPoints));
				tvTipNum.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_points_tip),
						lackPoints));
			} // 已拥有该座驾
		} else if (mode == 2) {
			tvTipTwo.setVisibility(View.GONE);
			tvTipThree.setVisibility(View.GONE);
			tvCarName.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_has_type));
			tvTip.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_has_type_day));
			tvTip.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
			tvTipNum.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_has_type_sure));
			tvTipNum.setTextColor(AppUtils.getColorCompat(R.color.live_room_show_car_dialog_tip));
		} else if (mode == 3) { //帮助
			tvTipTwo.setVisibility(View.VISIBLE);
			tvTipThree.setVisibility(View.VISIBLE);
			tvCarName.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_help));
			
			tvTip.setText(AppUtils.getStringRes(R.string.live_room_car_buy_point_one));
			tvTip.setTextColor(AppUtils.getColorCompat(R.color.live_room_buy_car_help_tip_two));
			tvTipTwo.setText(AppUtils.getStringRes(R.string.live_room_car_buy_point_two));
			tvTipTwo.setTextColor(AppUtils.getColorCompat(R.color.live_room_buy_car_help_tip_one));
			tvTipThree.setText(AppUtils.getStringRes(R.string.live_room_car_help_dialog_one));
			tvTipThree.setTextColor(AppUtils.getColorCompat(R.color.live_room_buy_car_help_tip_two));
			tvTipNum.setText(AppUtils.getStringRes(R.string.live_room_car_help_dialog_two));
			tvTipNum.setTextColor(AppUtils.getColorCompat(R.color.live_room_buy_car_help_tip_two));
		}
		//钻石不够
		else if(mode == 4){
			tvTip.setVisibility(View.INVISIBLE);
			tvTipThree.setVisibility(View.INVISIBLE);
			tvTipTwo.setVisibility(View.INVISIBLE);
			tvCarName.setText(AppUtils.getStringRes(R.string.dia_warm_prompt));
			tvTipNum.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_diamond));
		}
		
		// Balances are shown for every mode except help and diamond-short, which hide them.
		if(mode != 4 && mode != 3){
			tvMyDiamond.setVisibility(View.VISIBLE);
			tvMyPoints.setVisibility(View.VISIBLE);
			tvMyDiamond.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_car_buy_dialog_my_diamond), diamonds));
			tvMyPoints.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_car_buy_dialog_my_points), points));
		}else{
			tvMyDiamond.setVisibility(View.INVISIBLE);
			tvMyPoints.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 定义购买座驾所需信息
	 * 
	 * @param diamond
	 *            钻石
	 * @param pts
	 *            积分
	 * @param carBadge
	 *            座驾实例
	 * @param mode
	 *            显示模式
	 */
	public void setData(int diamond, int pts, Badge carBadge, int mode) {
		this.diamonds = diamond;
		this.points = pts;
		this.carModel = carBadge;
		this.mode = mode;
	}

	/**
	 * 当按下操作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeLayout: // 关闭对话框
			this.dismiss();
			break;
		case R.id.tv_buy:
			if (mode == 2) {
				// An owned car with enough points sends purchase type 1; otherwise a new dialog
				// opens in mode 1.
				if (points - carModel.getPointPrice() >= 0) {
					// 积分足够，发送购买座驾请求
					if(null != listener){
						UserSession util = UserSession.getInstance();
						listener.onMicInvite(util.getUserId(), carModel.getCarId(), 1);
					}
				} else { // 积分不足，需用钻石购买积分
					CarBuyTipDialog dialog = new CarBuyTipDialog(activity,listener);
					dialog.setData(diamonds, points, carModel, 1);
					dialog.show();
				}
			} else if (mode == 1) { // 钻石购买
				// 所缺积分
				int needDiamond = carModel.getPointPrice() - points;
				if (diamonds > needDiamond) {
					// 用钻石兑换座驾
					if(null != listener){
						UserSession util = UserSession.getInstance();
						listener.onMicInvite(util.getUserId(), carModel.getCarId(), 2);
					}
				} else { //钻石不足
					CarBuyTipDialog dialog = new CarBuyTipDialog(activity,listener);
					dialog.setData(diamonds, points, carModel, 4);
					dialog.show();
				}
			}
			else if(mode == 4){
				//跳转到购买钻石界面
				MessageManager.openBuyDiamond(activity,userId);
			}
			// Every buy tap ends here, including help mode 3, where nothing else happens.
			dismiss();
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
		setContentView(R.layout.live_room_buy_car_lack_poins_dialog_layout);
		setCanceledOnTouchOutside(true);
		// Read once at creation; later changes to the session are not picked up by this instance.
		userId = UserSession.getInstance().getUserId();
	}

	/**
	 * 当界面弹出时
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void show() {
		super.show();
		// Views are looked up after super.show because the layout is set in onCreate, which the
		// first show runs.
		findViews();
		updateContent();
	}
}
