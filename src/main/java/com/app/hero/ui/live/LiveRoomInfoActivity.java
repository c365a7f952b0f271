/*
 * Shows the details of a live room passed in through the launching intent: an avatar over a
 * blurred copy of itself, the room or family name, the notice, the room id and a grid of managers
 * with duplicate ids removed. Grid and dialog callbacks either hand a choice back to the caller
 * with setResult and a RESULT_TYPE extra, or open the gift picker. The picker's result plays a
 * gift animation over the root layout. Rooms of type 2 are treated as family rooms throughout,
 * which switches the name, avatar, tag and enter-family button.
 */
package com.app.hero.ui.live;

import app.util.AppUtilsKt;
import app.util.DataCache;
import app.util.TextLayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.listener.TitleListener;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.family.FamilyInfoActivity;

import app.live.adapter.ManagerGridAdapter;

import java.util.ArrayList;
import java.util.Collection;

import app.carshop.dialog.RequestDialog;
import app.carshop.dialog.RequestListener;

import app.ui.gift.GiftAnimView;
import app.ui.gift.GiftListener;

import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;

import app.chorus.download.UserSession;

import app.live.LiveManager;

import transform.BlurTransform;

public class LiveRoomInfoActivity extends SwipeBackActivity implements TitleListener, View.OnClickListener, RequestListener, GiftListener {
    /**
     * Read from the INTENT_DATA extra in initView; it stays null when the extra is missing.
     */
    private RoomInfo roomInfo = null;
    private RequestDialog requestDialog = null;
    /**
     * Created on the first gift animation and reused for every later one.
     */
    private GiftAnimView giftAnimView = null;
    private FrameLayout rootLayout = null;

    private void initTitle() {
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.live_room_info);
        View findViewById = findViewById(R.id.topLeftLayout);
        // 0 is View.VISIBLE; 8, used elsewhere in this class, is View.GONE.
        findViewById.setVisibility(0);
        // Finishes with whatever result was last set, so a result stored by onPrivateChat without
        // finishing still reaches the caller.
        findViewById.setOnClickListener(view -> onBackClick(view));
    }

    // Records each manager id once; returns true for an id already seen.
    private static Boolean isDuplicateManager(ArrayList list, UserInfo userInfo) {
        if (list.contains(userInfo.getUserId())) {
            return Boolean.TRUE;
        }
        list.add(userInfo.getUserId());
        return Boolean.FALSE;
    }

    private void initManagerGrid() {
        GridView gridView = (GridView) findViewById(R.id.gvManager);
        ArrayList arrayList = new ArrayList();
        // The predicate records ids as it runs, so the first manager with each id passes and later
        // ones are dropped; ids a, b, a give a, b.
        Collection managers = AppUtilsKt.filterNot(this.roomInfo.managers, userInfo -> isDuplicateManager(arrayList, userInfo));
        // The owner id goes to the adapter only for family rooms (type 2); other rooms pass null.
        gridView.setAdapter(new ManagerGridAdapter(new ArrayList(managers), this, gridView, this.roomInfo.roomType == 2 ? this.roomInfo.ownerId : null));
        gridView.setFocusable(false);
    }

    private void initHeadView() {
        TextView textView = (TextView) findViewById(R.id.familyTagView);
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo.roomType == 2) {
            textView.setVisibility(0);
        } else {
            textView.setVisibility(8);
        }
        ImageView imageView = (ImageView) findViewById(R.id.ivHead);
        ImageView imageView2 = (ImageView) findViewById(R.id.ivHeadBg);
        // Type 2 rooms show the family avatar instead of the room avatar. The blurred background
        // and the head image share one cached file in the image folder.
        String str = this.roomInfo.roomType == 2 ? this.roomInfo.familyAvatar : this.roomInfo.avatar;
        String cacheKey = DataCache.ImageUrlBuilder.getImagePathByUrl(str);
        ImageLoader2.Companion.loadWithTransform(imageView2, str, cacheKey, R.drawable.user_default_icon, new BlurTransform(14, 3));
        ImageLoader2.Companion.load(imageView, str, cacheKey, R.drawable.user_default_icon);
    }

    /**
     * The view is removed before it is added because adding a view that already has a parent
     * throws; removing one that is not a child does nothing, so the first call is fine too.
     */
    private synchronized void showGiftAnim(int price, int type) {
        if (this.giftAnimView == null) {
            GiftAnimView giftAnimView = new GiftAnimView(this);
            this.giftAnimView = giftAnimView;
            giftAnimView.setListener(this);
        }
        if (this.rootLayout == null) {
            this.rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        }
        this.rootLayout.removeView(this.giftAnimView);
        this.rootLayout.addView(this.giftAnimView);
        // Only type 1 maps to mode 1; every other type, including a missing extra read as 0, maps
        // to mode 3.
        if (type == 1) {
            this.giftAnimView.prepare(price, 1);
        } else {
            this.giftAnimView.prepare(price, 3);
        }
        this.giftAnimView.play();
    }

    /**
     * The dialog is created once, and its listener and host are set again on each call before new
     * data is shown.
     */
    private void showRequestDialog(String str, String str2, String str3, String str4) {
        if (this.requestDialog == null) {
            this.requestDialog = new RequestDialog();
        }
        this.requestDialog.setListener(this);
        this.requestDialog.attach(this);
        this.requestDialog.setData(str, str2, str3, str4, 0L);
        this.requestDialog.show();
    }

    /**
     * onTagUser and onPrivateChat answer this request with RESULT_OK and a RESULT_TYPE extra of 1
     * or 2.
     */
    public static void startForResult(Activity context, RoomInfo roomInfo, int requestCode) {
        Intent intent = new Intent(context, LiveRoomInfoActivity.class);
        intent.putExtra("INTENT_DATA", roomInfo);
        context.startActivityForResult(intent, requestCode);
    }

    private void initView() {
        initTitle();
        // With no room data only the title, the hidden enter-family button and the scroll reset
        // are set up.
        this.roomInfo = (RoomInfo) getIntent().getSerializableExtra("INTENT_DATA");
        if (this.roomInfo != null) {
            initHeadView();
            initManagerGrid();
            TextView textView = (TextView) findViewById(R.id.tvFamilyPost);
            String str = this.roomInfo.familyNotice;
            // A blank notice hides its view rather than showing empty text.
            if (TextLayout.isNotBlank(str)) {
                textView.setText(this.roomInfo.familyNotice);
            } else {
                textView.setVisibility(8);
            }
            TextView textView2 = (TextView) findViewById(R.id.tvRoomName);
            RoomInfo roomInfo = this.roomInfo;
            if (roomInfo.roomType == 2) {
                textView2.setText(roomInfo.familyName);
            } else {
                textView2.setText(roomInfo.roomName);
            }
            ((TextView) findViewById(R.id.tvRoomId)).setText("ID:" + this.roomInfo.roomId);
        }
        Button button = (Button) findViewById(R.id.enterFamilyBtn);
        if (this.roomInfo != null && this.roomInfo.roomType == 2) {
            button.setVisibility(0);
            button.setOnClickListener(this);
        } else {
            button.setVisibility(8);
        }
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Posted to the main looper, so the reset runs after onCreate returns instead of while the
        // views are still being filled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void openFamilyInfo() {
        FamilyInfoActivity.launch(this, this.roomInfo.familyId);
    }

    @Override
    public void onTagUser(String str) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_TYPE", 1);
        intent.putExtra("RESULT_USER_NAME", str);
        // -1 is Activity.RESULT_OK.
        setResult(-1, intent);
        finish();
    }

    public void onRequestFailed(String str) {
    }

    @Override
    public void removeBottomGiftView() {
        // Null until the first animation, so there is nothing to remove before then.
        FrameLayout frameLayout = this.rootLayout;
        if (frameLayout != null) {
            frameLayout.removeView(this.giftAnimView);
        }
    }

    public void onMessage(String str) {
    }

    @Override
    public void onPrivateChat(UserInfo userInfo, String str) {
        // The result is stored before the checks below, so it remains pending even when the
        // activity stays open.
        Intent intent = new Intent();
        intent.putExtra("RESULT_TYPE", 2);
        intent.putExtra("RESULT_USER_NAME", str);
        intent.putExtra("RESULT_USER_INFO", userInfo);
        setResult(-1, intent);
        // A missing user or id, or the signed-in user's own id, keeps this screen open instead of
        // returning.
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        if (UserSession.getInstance().getUserId().equals(userInfo.getUserId())) {
            return;
        }
        finish();
    }

    @Override
    public void onSendGift(String str, String str2, long j) {
        // A song id of 0 means the song is looked up by the string id; request code 1 is the one
        // onActivityResult checks.
        LiveGiftTypeActivity.startForResult(this, str, str2, this.roomInfo, j == 0 ? LiveManager.getInstance().findSongById(str) : LiveManager.getInstance().getSongById(j), null, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing price extra reads as 0, so no animation plays without a positive price.
        if (resultCode == -1 && requestCode == 1) {
            int intExtra = data.getIntExtra("GIFT_ANIM_PRICE_DATA", 0);
            if (intExtra > 0) {
                showGiftAnim(intExtra, data.getIntExtra("GIFT_ANIM_TYPE_DATA", 0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enterFamilyBtn) {
            openFamilyInfo();
        }
    }

    @Override
    public void onTitleChanged(String str, String str2) {
        // The first dialog argument is null and the room id is passed last.
        showRequestDialog(null, str, str2, this.roomInfo.roomId);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.live_room_info_layout);
        // initView looks up views, so it has to run after setContentView.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
