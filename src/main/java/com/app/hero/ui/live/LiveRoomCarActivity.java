/*
 * Shows the VIP seats of the live room held by LiveManager, or a buy prompt that links to the car
 * market when no song ids have been received. The VipSeatAdapter reports taps through the
 * ClickListener callbacks. onIndexSelected opens the car purchase dialog and onPageSelected opens
 * the request card dialog, and both read rows from the adapter's seat list. Sending a gift
 * launches LiveGiftTypeActivity with request code 1, and its result plays a GiftAnimView overlay.
 * onTagUser and onPrivateChat hand a user back to the calling activity through setResult with
 * RESULT_TYPE 1 or 2.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.live.adapter.VipSeatAdapter;
import app.carshop.dialog.BuyCarDialogHelper;
import app.carshop.dialog.RequestDialog;
import app.carshop.dialog.RequestListener;
import app.ui.gift.GiftAnimView;
import app.ui.gift.GiftListener;
import app.listener.ClickListener;
import app.live.LiveManager;
import app.gift2.Badge;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;
import app.chorus.download.UserSession;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;

public class LiveRoomCarActivity extends SwipeBackActivity implements View.OnClickListener, RequestListener, GiftListener, ClickListener {
    /**
     * Copied from roomInfo in initData and passed as the room argument to both dialogs.
     */
    private String roomId = null;

    private BaseRecyclerView recyclerView = null;
    private VipSeatAdapter adapter = null;
    /**
     * Read from LiveManager once at creation and passed unchanged to the gift type screen.
     */
    private RoomInfo roomInfo = null;
    private RequestDialog cardDialog = null;
    /**
     * Created on the first gift animation and then reused, so one overlay view serves every
     * animation.
     */
    private GiftAnimView giftAnimView = null;
    /**
     * Stays null until showGiftAnim runs, so removeBottomGiftView does nothing before the first
     * animation.
     */
    private FrameLayout rootLayout = null;

    private BuyCarDialogHelper buyDialog = null;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sale) {
            openCarMarket();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_vip_seat_layout);
        initData();
    }

    @Override
    public void onSendGift(String uid, String anchorNick, long seatId) {
        SongInfo songInfo = null;
        // A non-zero seat id looks up the song by seat; zero falls back to finding it by the user
        // id.
        if (seatId != 0L) {
            songInfo = LiveManager.getInstance().getSongById(seatId);
        } else {
            songInfo = LiveManager.getInstance().findSongById(uid);
        }
        // The trailing 1 is the request code that onActivityResult matches to play the animation.
        LiveGiftTypeActivity.start(this, uid, anchorNick, roomInfo, songInfo, null, 1);
    }

    @Override
    public void removeBottomGiftView() {
        if (rootLayout != null) {
            // Detaches the overlay without discarding it; showGiftAnim adds the same instance back
            // next time.
            rootLayout.removeView(giftAnimView);
        }
    }

    @Override
    public void onTextSent(String text) {

    }

    public void onSongCancelled(String songId) {

    }

    public void onSongRemoved(String songId) {

    }

    @Override
    public void onSeatClicked(GiftMessage msg, int giftType) {
    }

    @Override
    public void onTouch2(MotionEvent ev) {

    }

    @Override
    public void onNameClick(String name, GiftMessage message) {
    }

    @Override
    public void onTagUser(String userName) {
        Intent data = new Intent();
        // Type 1 tells the caller to tag the user; finishing right away returns the result.
        data.putExtra("RESULT_TYPE", 1);
        data.putExtra("RESULT_USER_NAME", userName);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onPrivateChat(UserInfo user, String toNick) {
        Intent data = new Intent();
        // Type 2 marks a private chat request, and it carries both the nickname and the full
        // UserInfo.
        data.putExtra("RESULT_TYPE", 2);
        data.putExtra("RESULT_USER_NAME", toNick);
        data.putExtra("RESULT_USER_INFO", user);
        setResult(Activity.RESULT_OK, data);
        // The result is set either way, but the screen closes only for another user's id; for the
        // current user or a missing id it stays open.
        if ((user != null) && (user.getUserId() != null) && !UserSession.getInstance().getUserId().equals(user.getUserId())) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only results from the gift screen started in onSendGift (request code 1) are handled.
        if ((Activity.RESULT_OK == resultCode) && (reqCode == 1)) {
            int price = data.getIntExtra("GIFT_ANIM_PRICE_DATA", 0);
            // A missing or zero price skips the animation entirely.
            if (price > 0) {
                int type = data.getIntExtra("GIFT_ANIM_TYPE_DATA", 0);
                showGiftAnim(price, type);
            }
        }
    }

    private void initData() {
        // The room must already be set in LiveManager when this screen opens, because the next
        // line reads its id.
        roomInfo = LiveManager.getInstance().getRoomInfo();
        roomId = roomInfo.roomId;
        initTopBar();
        initRecyclerView();
        findViewById(R.id.progressLayout).setVisibility(View.GONE);
        // With no received song ids the list stays hidden and the buy prompt is shown instead; the
        // adapter is then never created.
        if (LiveManager.getInstance().getRecvSongIds().size() == 0) {
            showBuyLayout();
        } else {
            if (adapter == null) {
                adapter = new VipSeatAdapter(this, recyclerView, this);
            }
            recyclerView.setAdapter(adapter);
            findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
            adapter.updateCarList(null);
        }
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.live_room_vip_seat);
        View vw = findViewById(R.id.topLeftLayout);
        vw.setVisibility(View.VISIBLE);
        vw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vw = findViewById(R.id.topRightLayout);
        vw.setVisibility(View.VISIBLE);
        vw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCarMarket();
            }
        });
        TextView txtVw = (TextView) findViewById(R.id.topRightTV);
        txtVw.setVisibility(View.VISIBLE);
        txtVw.setText(R.string.live_room_vip_car_market);
    }

    private void initRecyclerView() {
        recyclerView = (BaseRecyclerView) findViewById(R.id.lvContent);
        // The listener is attached before any adapter exists and the adapter may never be created,
        // hence the null check on each scroll state change.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter != null) {
                    adapter.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void showBuyLayout() {
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);
        findViewById(R.id.ll_buy).setVisibility(View.VISIBLE);
        // Routes the buy button to this activity's onClick, which opens the car market.
        findViewById(R.id.btn_sale).setOnClickListener(this);
    }

    private void showCardDialog(String nick, String uid, String avatarUrl, String roomId) {
        // One dialog instance is reused; activity, listener and user data are set again on every
        // show.
        if (cardDialog == null) {
            cardDialog = new RequestDialog();
        }
        cardDialog.setActivity(this);
        cardDialog.setListener(this);
        cardDialog.setUserInfo(nick, uid, avatarUrl, roomId, 0L);
        cardDialog.showDialog();
    }

    private void showBuyDialog(Badge badge, String userId, String avatarUrl, String roomId,
                               int usrLevel, String titleId, int position) {
        // The helper is created once and refilled through setData before each show.
        if (buyDialog == null) {
            buyDialog = new BuyCarDialogHelper(this);
        }
        buyDialog.setData(badge, userId, avatarUrl, roomId, usrLevel, titleId, position);
        buyDialog.show();
    }

    private synchronized void showGiftAnim(int giftPrice, int giftType) {
        if (giftAnimView == null) {
            giftAnimView = new GiftAnimView(this);
            giftAnimView.setListener(this);
        }
        if (rootLayout == null) {
            rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        }
        // Removing before adding keeps the reused view from being added while it already has a
        // parent, which addView rejects.
        rootLayout.removeView(giftAnimView);
        rootLayout.addView(giftAnimView);
        // Gift type 1 plays mode 1; every other type plays mode 3.
        if (giftType == 1) {
            giftAnimView.setGift(giftPrice, 1);
        } else {
            giftAnimView.setGift(giftPrice, 3);
        }
        giftAnimView.play();
    }

    private void openCarMarket() {
        CarMarketActivity.openCarMarket(this, UserSession.getInstance().getUserId());
    }

    @Override
    public void onIndexSelected(int index) {
        // Out-of-range indexes, and any tap before the adapter exists, are ignored.
        if ((adapter == null) || (index >= adapter.getSeatList().size())) return;
        Object data = adapter.getSeatList().get(index);
        if (!(data instanceof UserInfo)) {
            return;
        }
        UserInfo userInfo = (UserInfo) data;
        // Only user rows with a non-empty nickname open the buy dialog, with position argument 2.
        if ((userInfo.getNickname() != null) && (userInfo.getNickname().length() > 0)) {
            showBuyDialog(userInfo.getBadge(), userInfo.getUserId(), userInfo.getAvatarUrl(), roomId,
                    userInfo.getLevel(), userInfo.getTitleId(), 2);
        }
    }

    @Override
    public void onPageSelected(int index) {
        // Same bounds guard as onIndexSelected, but this path also accepts rows that are bare ids.
        if ((adapter == null) || (index >= adapter.getSeatList().size())) return;
        UserInfo userInfo = null;
        Object data = adapter.getSeatList().get(index);
        if (data instanceof UserInfo) {
            userInfo = (UserInfo) data;
        } else if (data instanceof Long) {
            userInfo = new UserInfo();
            userInfo.setUserId("" + ((long) data));
        }
        if (userInfo != null) {
            showCardDialog(userInfo.getNickname(), userInfo.getUserId(), userInfo.getAvatarUrl(), roomId);
        }
    }
}
