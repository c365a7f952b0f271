package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.app.hero.ui.context.BaseActivity;

import app.live.gift2.GiftPanelHost;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.live.gift2.LiveRoomBottomGiftView;
import app.util.MessageHelper;

/**
 * The room's gift panel for one chosen user, opened from the user and song lists. It returns the
 * price and price type of the last gift sent, which the opener plays as the gift animation.
 */
public class LiveGiftTypeActivity extends BaseActivity implements GiftPanelHost {

    private LiveRoomBottomGiftView giftView;

    public static void start(Activity activity, String userId, String userName, RoomInfo roomInfo,
                             SongInfo songInfo, Bundle extras, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, userId, userName, roomInfo, songInfo, extras), requestCode);
    }

    public static void startForResult(Activity activity, String userId, String userName, RoomInfo roomInfo,
                                      SongInfo songInfo, Bundle extras, int requestCode) {
        start(activity, userId, userName, roomInfo, songInfo, extras, requestCode);
    }

    private static Intent buildIntent(Activity activity, String userId, String userName, RoomInfo roomInfo,
                                      SongInfo songInfo, Bundle extras) {
        Intent intent = new Intent(activity, LiveGiftTypeActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("INTENT_USER_ID", userId);
        intent.putExtra("INTENT_USER_NAME", userName);
        intent.putExtra("INTENT_ROOM_INFO", roomInfo);
        intent.putExtra("INTENT_LIVE_SONGINFO", songInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        Intent intent = getIntent();
        giftView = new LiveRoomBottomGiftView(this, this, root,
                intent.getStringExtra("INTENT_USER_ID"), intent.getStringExtra("INTENT_USER_NAME"));
        giftView.show();
    }

    @Override
    public void onGiftPriceSent(int priceType, int price) {
        Intent data = new Intent();
        data.putExtra("GIFT_ANIM_PRICE_DATA", price);
        data.putExtra("GIFT_ANIM_TYPE_DATA", priceType);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void showSystemMessage(String message) {
        MessageHelper.showWarningToast(message);
    }

    @Override
    public void onPanelHeightChanged(int height) {
        // The panel is this screen's only content, so nothing else has to make room for it.
    }

    @Override
    public void onGiftPanelHidden() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the number pad; once the whole panel hides, onGiftPanelHidden ends
        // the screen.
        giftView.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        giftView.release();
        super.onDestroy();
    }
}
