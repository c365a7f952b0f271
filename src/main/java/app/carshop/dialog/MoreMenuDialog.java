/*
 * Builds and drives a bottom-anchored menu dialog for a live room. It pages a list of menu items
 * eight per page into a ViewPager, with dot indicators. It also shows an optional reward strip
 * with its own countdown. The constructor inflates the views and builds the pages up front. show()
 * fills the room header, opens the dialog and starts a background check that may start a second,
 * on-layout countdown. Closing the dialog by any route passes through the dismiss listener, which
 * stops both countdowns and notifies the callback.
 */
package app.carshop.dialog;

import app.util.AppUtils;
import app.util.CountdownListener;
import app.util.CountdownTicker;
import app.util.Prefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.LiveMoreMenuFragment;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.live.adapter.PageAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.gift2.MenuItem;

import app.api.RoomApi;

/**
 * It acts as the pager's page-change listener, as the reward ticker's listener (onTick/onFinished)
 * and as a DialogCallback that relays onRewardClaimed to the outer callback.
 */
public class MoreMenuDialog implements PageAdapter.PageChangeListener, DialogCallback, CountdownListener {
    private FragmentActivity fragmentActivity;
    private DialogCallback callback;

    /**
     * Each inner list holds at most eight items. It stays null when there are no items, and
     * loadPages uses that null to hide the indicators.
     */
    private ArrayList<ArrayList<MenuItem>> pages = null;
    private ArrayList<MenuItem> items;
    private ArrayList<Fragment> fragments = null;
    private Dialog dialog = null;
    private View dialogView;

    private ViewPager viewPager = null;
    private LinearLayout pagerLayout = null;
    private LinearLayout indicatorLayout = null;

    public String roomName = "大众K歌房";
    public int serverRegion = 0;
    private int roomMode = 0;
    private LinearLayout rewardLayout = null;
    private TextView countdownText = null;

    /*
     * 0-不显示
     * 1-显示
     **/
    private int rewardState = 0;
    /**
     * Given to the ticker as its total with a 1000 step, and onTick formats the remaining value as
     * milliseconds.
     */
    private long rewardTime = 0;
    private String rewardUrl = null;

    /**
     * Two countdowns with separate lifecycles: this ticker updates countdownText in the reward
     * strip, while countDownView runs inside countDownLayout and is started from the room check in
     * show().
     */
    private CountdownTicker countDownTimer = null;
    private app.live.gift.CountdownTimer countDownView = null;

    /**
     * Created lazily on the first show() that has a usable room id.
     */
    private RoomApi rewardClient = null;

    /**
     * All views and pages are built here, so show() only fills per-show data.
     */
    public MoreMenuDialog(FragmentActivity fa, DialogCallback callback, ArrayList<MenuItem> its) {
        fragmentActivity = fa;
        this.callback = callback;
        items = its;

        initViews();
        loadPages();
    }

    private void initViews() {
        dialogView = LayoutInflater.from(fragmentActivity).inflate(R.layout.live_more_menu_dialog, null);
        // Setting the minimum width to the screen width makes the dialog span the full width.
        dialogView.setMinimumWidth(ScreenAdapter.screenWidth);

        rewardLayout = (LinearLayout) dialogView.findViewById(R.id.kroom_reward_layout);
        countdownText = (TextView) dialogView.findViewById(R.id.online_reward_countdown_tv);
        rewardLayout.setOnClickListener(v -> openRewardUrl(v));

        viewPager = (ViewPager) dialogView.findViewById(R.id.vPager);
        pagerLayout = (LinearLayout) dialogView.findViewById(R.id.vPager_layout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pagerLayout.getLayoutParams();
        // The pager area height is a scaled value of 220, not wrap_content, so pages of different
        // lengths keep one height.
        lp.height = ScreenAdapter.scaleInt(220);
        pagerLayout.setLayoutParams(lp);

        indicatorLayout = (LinearLayout) dialogView.findViewById(R.id.llPageSign);

        dialog = new Dialog(fragmentActivity, R.style.ListDialogIOSStyle);
        dialog.setContentView(dialogView);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        // Anchored to the bottom-left with zero offsets, so the sheet sits flush against the
        // bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp2 = dialogWindow.getAttributes();
        lp2.x = 0;
        lp2.y = 0;
        dialogWindow.setAttributes(lp2);

        ((TextView) (dialogView.findViewById(R.id.txt_cancel))).setOnClickListener(v -> onCancelClicked(v));
        // This listener runs for every close path: the cancel text, an outside touch, back, or
        // dismissDialog().
        dialog.setOnDismissListener(di -> onDialogDismissed(di));
    }

    /**
     * The dot at index 0 starts checked because the pager is set to page 0.
     */
    private void addIndicator(int idx) {
        ImageView page = new ImageView(fragmentActivity);
        if (idx == 0) {
            page.setImageResource(R.drawable.live_more_dialog_check);
        } else {
            page.setImageResource(R.drawable.live_more_dialog_uncheck);
        }
        page.setPadding(AppUtils.dipToPx(fragmentActivity, 3.0F), 0, AppUtils.dipToPx(fragmentActivity, 3.0F), 0);
        LinearLayout.LayoutParams vLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vLinearParams.gravity = Gravity.CENTER_VERTICAL;
        vLinearParams.leftMargin = 1;
        indicatorLayout.addView(page, vLinearParams);
    }

    // splits the menu items into pages of 8
    private void splitPages() {
        if ((items == null) || (items.size() <= 0)) {
            return;
        }

        pages = new ArrayList<>();
        ArrayList<MenuItem> page = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // It flushes the current page when a new multiple of eight starts, and flushes again
            // after the last item. For example, 17 items give pages of 8, 8 and 1.
            if ((i != 0) && (i % 8 == 0)) {
                pages.add(page);
                page = new ArrayList<>();
            }
            page.add(items.get(i));
            if (i == items.size() - 1) {
                pages.add(page);
            }
        }
    }

    private void addIndicators() {
        for (int i = 0; i <= (pages.size() - 1); i++) {
            addIndicator(i);
        }
    }

    /**
     * There is one fragment per page. The adapter gets the fragment manager, the pager and the
     * list, and this dialog is registered so page changes reach onPageSelected.
     */
    private void setupPager() {
        if ((pages == null) || (pages.size() <= 0)) {
            return;
        }
        fragments = new ArrayList<>();

        for (int i = 0; i < pages.size(); i++) {
            LiveMoreMenuFragment fragment = LiveMoreMenuFragment.newInstance(pages.get(i));
            fragments.add(fragment);
        }
        PageAdapter adapter = new PageAdapter(fragmentActivity.getSupportFragmentManager(), viewPager, fragments);
        viewPager.setCurrentItem(0);
        adapter.setPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    private void openRewardUrl(View v) {
        // A blank or whitespace-only URL is ignored, so a click on the strip does nothing until
        // setReward supplies a real URL.
        if ((rewardUrl != null) && (rewardUrl.trim().length() > 0)) {
            Intent i = new Intent(fragmentActivity, WebViewOfBrowseActivity.class);
            i.putExtra("key_url", rewardUrl);
            i.putExtra("key_ui_type", 0);
            fragmentActivity.startActivity(i);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Each dot is set to checked and then set back to unchecked unless it is the selected
        // position. This leaves exactly one checked dot, which assumes one child per page.
        for (int i = 0; i < pages.size(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.live_more_dialog_check);
            if (position != i) {
                ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.live_more_dialog_uncheck);
            }
        }
    }

    private void onCancelClicked(View v) {
        dialog.dismiss();
    }

    private void onDialogDismissed(DialogInterface di) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countDownView != null) {
            countDownView.stop();
        }
        if (callback != null) {
            callback.onDismissed();
        }
    }

    /**
     * Pages must exist before the pager and indicators are built. A single page, or no pages,
     * hides the indicator row instead of adding dots.
     */
    private void loadPages() {
        splitPages();
        setupPager();
        if (pages != null) {
            if (pages.size() == 1) {
                indicatorLayout.setVisibility(View.INVISIBLE);
            } else {
                addIndicators();
            }
        } else {
            indicatorLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void checkRewardState(String roomId) {
        // This runs on the worker thread started by show(). Only a positive interval leads to a
        // countdown.
        int interval = rewardClient.getRoomExtendTime(roomId);
        if (interval > 0) {
            Activity current = ActivityStack.getInstance().getTopActivity();
            // The countdown starts only if this dialog's activity is still the top activity. The
            // UI work is posted to its UI thread.
            if (current == fragmentActivity) {
                fragmentActivity.runOnUiThread(() -> onRewardReady(interval));
            }
        }
    }

    private void onRewardReady(int interval) {
        startCountDown(interval);
    }

    /** The live room's mode (LiveMainActivity's roomInfo.roomMode), set before each show. */
    public void setRoomMode(int roomMode) {
        this.roomMode = roomMode;
    }

    public void show(String roomId) {
        if (dialog == null) {
            return;
        }
        // The default room name means this block normally runs. A serverRegion of 1 or 0 picks one
        // of two icons, and any other value hides the icon.
        if (roomName != null) {
            ((TextView) dialogView.findViewById(R.id.iv_room_name)).setText(roomName);
            ImageView regionBtn = (ImageView) dialogView.findViewById(R.id.iv_server_region_icon);
            if (serverRegion == 1) {
                regionBtn.setVisibility(View.VISIBLE);
                regionBtn.setBackgroundResource(R.drawable.kuroonline_server_icon_haiwai);
            } else if (serverRegion == 0) {
                regionBtn.setVisibility(View.VISIBLE);
                regionBtn.setBackgroundResource(R.drawable.kuroonline_server_icon_guonei);
            } else {
                regionBtn.setVisibility(View.GONE);
            }
        }
        dialog.show();

        // Today's date as yyyyMMdd (for example 20240131) is stored under the online-reward tag
        // key each time the menu opens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String d = sdf.format(new Date());
        Prefs.putString(AppUtils.getStringRes(R.string.SP_KEY_ONLINE_REWARD_NEW_TAG), d);

        // A null room id or "0" skips the reward check. Otherwise a new thread is started on every
        // show.
        if ((roomId != null) && (!roomId.equals("0"))) {
            if (rewardClient == null) {
                rewardClient = new RoomApi();
            }
            new Thread(() -> {
                checkRewardState(roomId);
            }).start();
        }
    }

    /**
     * Stopping countDownView here happens before dismiss() fires the dismiss listener, which stops
     * it again and also cancels the ticker.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (countDownView != null) {
                countDownView.stop();
            }
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    private static void onCountdownStep(int step) {
    }

    /**
     * The countdown view and its layout are created and made visible only once. Later calls reuse
     * the view and restart it with the new total.
     */
    public void startCountDown(int total) {
        if (countDownView == null) {
            LinearLayout countDownLayout = (LinearLayout) dialogView.findViewById(R.id.countDownLayout);
            countDownLayout.setVisibility(View.VISIBLE);
            countDownView = new app.live.gift.CountdownTimer(countDownLayout);
        }
        countDownView.start8(total, i -> onCountdownStep(i));
    }

    /**
     * The claim is forwarded before the dialog closes, so the outer callback sees it before its
     * onDismissed.
     */
    @Override
    public void onRewardClaimed(String response) {
        if (callback != null) {
            callback.onRewardClaimed(response);
        }
        dismissDialog();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onFinished() {
        countdownText.setText("免费领取");
    }

    @Override
    public void onTick(long remaining) {
        // With remaining = 125000, this gives 125000/60000 = 2 minutes and (125000/1000)%60 = 5
        // seconds.
        String timeStr = String.format("%d 分 %d 秒", remaining / 60000L, (remaining / 1000L) % 60L);
        countdownText.setText(timeStr + "后免费领取");
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Clearing the field makes the next startCountDown rebuild the view over countDownLayout.
     */
    public void cancelCountDown() {
        if (countDownView != null) {
            countDownView.release();
            countDownView = null;
        }
    }

    /**
     * Only state 1 shows the reward strip. A positive time starts a one-second ticker whose
     * callbacks update the text, and zero or less shows the claim text at once.
     */
    public void setReward(int state, long time, String url) {
        rewardState = state;
        rewardTime = time;
        rewardUrl = url;

        if (rewardState == 1) {
            rewardLayout.setVisibility(View.VISIBLE);

            if (rewardTime > 0) {
                countDownTimer = new CountdownTicker(rewardTime, 1000L);
                countDownTimer.listener = this;
                countDownTimer.start();
            } else {
                countdownText.setText("免费领取");
            }
        } else {
            rewardLayout.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        dismissDialog();
    }

    public void hide() {
        dismissDialog();
    }
}
