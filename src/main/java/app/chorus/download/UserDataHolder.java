package app.chorus.download;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.AboutActivity;
import com.app.hero.ui.RecommendAppActivity;
import com.app.hero.ui.account.BindingEmailActivity;

import java.util.ArrayList;

import app.api.LiveApiClient;
import app.util.MessageHelper;
import model.CheckResult;
import order.PayOrder;
import storage.OrderStore;

/**
 * The signed-in user's data kept on the device, and the settings menu's account screens (about,
 * account binding, recommended apps) opened for it. checkPayState sends the store purchases that the
 * server has not yet credited (kept by PayManager in OrderStore) for crediting again, and says
 * how that went.
 */
public class UserDataHolder {
    private final Activity activity;

    public UserDataHolder(Activity activity) {
        this.activity = activity;
    }

    public void showAbout() {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    /** Binds an e-mail account (with a password) to the signed-in user. */
    public void bindAccount() {
        Intent intent = new Intent(activity, BindingEmailActivity.class);
        intent.putExtra("eMailBindingType", "ACCOUNT_BINDING");
        intent.putExtra("isShowPwd", 1);
        activity.startActivity(intent);
    }

    public void openRecommend() {
        activity.startActivity(new Intent(activity, RecommendAppActivity.class));
    }

    public void checkPayState() {
        final String userId = UserSession.getInstance().getUserId();
        new Thread(() -> {
            OrderStore store = new OrderStore();
            ArrayList<PayOrder> orders = store.queryRecords(userId);
            int pending = 0;
            int credited = 0;
            LiveApiClient api = new LiveApiClient();
            for (PayOrder order : orders) {
                if (order.isVerified()) {
                    continue;
                }
                pending++;
                try {
                    CheckResult result = api.googlePayAddDiamond(order);
                    // 0 credited now, 3 already credited before: either way the order is settled.
                    if (result != null && (result.getCode() == 0 || result.getCode() == 3)) {
                        order.setVerified(true);
                        store.remove(order);
                        credited++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String text = pending == 0 ? "没有待处理的订单"
                    : "待处理订单 " + pending + " 笔，已到账 " + credited + " 笔";
            activity.runOnUiThread(() -> MessageHelper.showShortToast(text));
        }).start();
    }
}
