/*
 * Presents one honor gift with its description, count and progress, and lets the user give it
 * through an ItemSelectListener. setData supplies the gift and an optional FreeGiftQuota, and show
 * then fills the views, using the quota's count and progress in place of the gift's own when a
 * quota is given. The give button depends on LiveRoomBottomGiftView's purchase switch. When the
 * switch is on, a zero count starts a purchase through GiftSender, and the gift is selected only
 * on confirm code 1. When it is off, the button works only with a positive count. The
 * three-argument constructor can ask for a compact, bottom-anchored window.
 */
package app.carshop.dialog;

import app.util.AppUtils;
import app.util.SpannableTextFormatter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.SafeDialog;

import app.listener.ItemSelectListener;

import app.gift2.FreeGiftQuota;

import app.live.gift2.LiveRoomBottomGiftView;

import app.bgmusic.GiftSender;

import app.gift.GiftInfo;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;

/**
 * 荣耀礼品赠送对话框
 */
public class HonorGiftDialog extends SafeDialog implements View.OnClickListener {
    /**
     * Read in onCreate to pick the compact layout and window; the two-argument constructor always
     * leaves it false.
     */
    private boolean isSmallLayout;
    private ItemSelectListener listener;
    private GiftInfo honorGift = null;
    /**
     * When set, its counts replace honorGift's in both updateViews and onClick.
     */
    private FreeGiftQuota honorProgress = null;

    public HonorGiftDialog(Context context, ItemSelectListener listener) {
        super(context, R.style.myDialogTheme);
        isSmallLayout = false;
        this.listener = listener;
    }

    /**
     * Uses a different theme from the two-argument constructor, whatever value isSmallLayout has.
     */
    public HonorGiftDialog(Context context, ItemSelectListener listener, boolean isSmallLayout) {
        super(context, R.style.ListDialogWhiteBgStyle);
        this.listener = listener;
        this.isSmallLayout = isSmallLayout;
    }

    private void bindBackButton() {
        findViewById(R.id.backIv).setOnClickListener(this);
    }

    private void updateViews() {
        TextView tvName = findViewById(R.id.tvName);
        TextView detailedTv = findViewById(R.id.detailedTv);
        TextView detailedTv2 = findViewById(R.id.detailedTv2);
        tvName.setText(honorGift.getName());
        // A null or blank description leaves the layout's own text in place.
        if(honorGift.getDescription() != null && honorGift.getDescription().trim().length() > 0){
            detailedTv.setText(honorGift.getDescription());
        }
        SpannableTextFormatter formatter = new SpannableTextFormatter();
        if (honorGift.getDetailTemplate() != null && honorGift.getDetailTemplate().trim().length() > 0){
            String tip = "";
            String detail = honorGift.getDetailTemplate();
            // Every "#count#" is replaced with the maximum count: with a max of 10, "Send #count#
            // more" becomes "Send 10 more".
            tip = detail.replace("#count#", honorGift.getMaxCount() + "");
            detailedTv2.setText(formatter.highlightDefault(tip));
        } else {
            detailedTv2.setText(formatter.highlightDefault(AppUtils.getStringRes(R.string.honor_info_tip1)));
        }
        TextView giveBtn = findViewById(R.id.giveBtn);
        TextView countView = findViewById(R.id.countView);
        ProgressBar progressBar = findViewById(R.id.honorProgressBar);
        TextView progressView = findViewById(R.id.honorProgressView);
        if (honorProgress != null) {
            countView.setText("x" + honorProgress.getCount());
            progressBar.setMax(honorProgress.getMax());
            progressBar.setProgress(honorProgress.getProgress());
            progressView.setText(honorProgress.getProgress() + "/" + honorProgress.getMax());
            // With purchase enabled the button is always active, because onClick can start a
            // purchase when the count is zero.
            if(LiveRoomBottomGiftView.Companion.isPurchaseEnabled()){
                giveBtn.setBackgroundResource(R.drawable.honor_btn_bg);
                giveBtn.setOnClickListener(this);
            }else{// 仅在有剩余数量时可赠送
                if (honorProgress.getCount() > 0) {
                    giveBtn.setBackgroundResource(R.drawable.honor_btn_bg);
                    giveBtn.setOnClickListener(this);
                } else {
                    // No listener is attached here, so taps on the disabled button do nothing.
                    giveBtn.setBackgroundResource(R.drawable.live_room_give_honor_gift_unbale_btn_shap);
                }
            }
        } else {
            countView.setText("x" + honorGift.getCount());
            progressBar.setMax(honorGift.getMaxCount());
            progressBar.setProgress(honorGift.getProgress());
            progressView.setText(honorGift.getProgress() + "/" + honorGift.getMaxCount());
            if(LiveRoomBottomGiftView.Companion.isPurchaseEnabled()){
                giveBtn.setBackgroundResource(R.drawable.honor_btn_bg);
                giveBtn.setOnClickListener(this);
            }else{// 仅在有剩余数量时可赠送
                if (honorGift.getCount() > 0) {
                    giveBtn.setBackgroundResource(R.drawable.honor_btn_bg);
                    giveBtn.setOnClickListener(this);
                } else {
                    giveBtn.setBackgroundResource(R.drawable.live_room_give_honor_gift_unbale_btn_shap);
                }
            }
        }
    }

    private void handleConfirm(int cmd) {
        // Only confirm code 1 selects the gift and dismisses; any other code leaves the dialog
        // open.
        if(cmd == 1) {
            listener.onItemSelected(honorGift, "1");
            dismiss();
        }
    }

    private void setSmallWindow(){
        getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Full screen width with a fixed height taken from dimens, anchored bottom-left by the
        // gravity above.
        layoutParams.width = ScreenAdapter.screenWidth;
        layoutParams.height = AppUtils.getDimenPixels(R.dimen.gift_list_dialog_large_height);
        getWindow().setAttributes(layoutParams);
    }
    
    public void setData(GiftInfo model, FreeGiftQuota honorProgress) {
        this.honorGift = model;
        this.honorProgress = honorProgress;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giveBtn:
                if(LiveRoomBottomGiftView.Companion.isPurchaseEnabled()){
                    // The count stays at zero when neither the quota nor the gift is set, which
                    // sends the tap into the purchase flow.
                    int count = 0;
                    if (this.honorProgress != null) {
                        count = this.honorProgress.getCount();
                    } else {
                        if (this.honorGift != null) {
                            count = this.honorGift.getCount();
                        }
                    }
                    if(count > 0){
                        listener.onItemSelected(honorGift, "1");
                        dismiss();
                    } else {
                        // 数量不足，先走购买流程
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        // The purchase is requested against the top activity from ActivityStack,
                        // not this dialog's context; handleConfirm receives the result code.
                        GiftSender.Companion.requestPurchase(honorGift, activity, cmd -> handleConfirm(cmd));
                    }
                }else{
                    // With purchase disabled, updateViews binds this button only when the count is
                    // above zero, so this path runs only when stock is left.
                    listener.onItemSelected(honorGift, "1");
                    dismiss();
                }
                break;
            case R.id.backIv:
                dismiss();
                break;
            default:
            	break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isSmallLayout) {
            setContentView(R.layout.honor_gift_dialog_layout_small);
            setSmallWindow();
        } else {
            // requestWindowFeature has to come before setContentView; the compact branch does not
            // request it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.honor_gift_dialog_layout);
        }
        setCanceledOnTouchOutside(true);
        bindBackButton();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show(){
        // On the first call, super.show runs onCreate, so the views exist before updateViews.
        // updateViews reads honorGift without a null check, so setData must be called first.
        super.show();
        updateViews();
    }
}
