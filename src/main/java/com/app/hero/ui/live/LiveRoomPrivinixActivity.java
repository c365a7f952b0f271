/*
 * Opens a screen configured by four boolean extras, of which onCreate reads only
 * SHOW_WEB_SONG_HOME. When that flag is true it switches the status bar to light text and installs
 * the song-home web fragment factory before inflating the web layout. Otherwise it inflates the
 * plain layout. On destroy the root layout is unbound.
 */
package com.app.hero.ui.live;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.audience.LiveSongHomeWebFragment;
import com.gyf.immersionbar.ImmersionBar;

public class LiveRoomPrivinixActivity extends JsBridgeHandler {
    public static void start(Activity context, boolean isLiveRoom, boolean is_share_auction, boolean is_fun_lm_on, boolean showWebSongHome) {
        Intent intent = new Intent(context, LiveRoomPrivinixActivity.class);
        intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
        intent.putExtra("IS_SHARE_AUCTION", is_share_auction);
        intent.putExtra("IS_FUN_LM_ON", is_fun_lm_on);
        intent.putExtra("SHOW_WEB_SONG_HOME", showWebSongHome);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("SHOW_WEB_SONG_HOME", false)) {
            ImmersionBar.with(this).statusBarDarkFont(false).init();
            // Set before setContentView so any fragment declared in the layout is built by this
            // factory.
            getHostFragmentManager().setFragmentFactory(LiveSongHomeWebFragment.createFactory());
            setContentView(R.layout.live_room_privinix_web_layout);
            return;
        }
        setContentView(R.layout.live_room_privinix_layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; both layouts are expected to contain a rootLayout view.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }
}
