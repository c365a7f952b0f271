/*
 * Shows a fixed four-row menu of singer categories, each row with an icon and a title, and opens
 * the next list screen for the row the user taps. onCreate reads the live-room flag and the page
 * title from the launching Intent, then sets up the title bar and the list adapter. A tap stores a
 * PlayMode in the shared PlayModeManager singleton and maps the row position to a type from 1 to
 * 4. Types 1 to 3 open SingerListActivity and type 4 opens SongListActivity; both receive the type
 * and the live-room flag as extras. On each resume, PaymentManager2 is asked whether an order is
 * ready for verification.
 */
package com.app.hero.ui;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.payment.PaymentManager2;
import app.payment.SongPayListener;

import playmode.PlayMode;
import playmode.PlayModeManager;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackAnimActivity;

public class SingerSongListActivity extends SwipeBackAnimActivity implements SongPayListener {

    /**
     * Parallel to singerTitles: row i shows singerIcons[i] and singerTitles[i]. The adapter counts
     * rows from this array and indexes the titles with the same position, so both arrays must keep
     * the same length and order.
     */
    private final int[] singerIcons = {
            R.drawable.singer_male, R.drawable.singer_female, 
            R.drawable.singer_group, R.drawable.singer_easy
    };
    
    private final int[] singerTitles = {
            R.string.singer_song_male, R.string.singer_song_female, 
            R.string.singer_song_group, R.string.singer_song_easy
    };

    /**
     * Read from the "IS_LIVE_ROOM" extra in onCreate and passed on to every screen opened by
     * openListByType.
     */
    private boolean isLiveRoom = false;

    /**
     * Use this to open the screen, because onCreate reads the "IS_LIVE_ROOM" and "title" extras it
     * writes.
     */
    public static void start(Activity from, String pageTitle, boolean isLiveRoom) {
        Intent intent = new Intent(from, SingerSongListActivity.class);
        intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
        intent.putExtra("title", pageTitle);
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initContent so the flag is set before any row can be tapped.
        isLiveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
        setContentView(R.layout.all_song_list);
        Intent intent = getIntent();
        initContent(intent.getStringExtra("title"));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        onSongPaid(null);
        
        // When PaymentManager2 has an order ready, its verify dialog is shown again each time this
        // screen returns to the foreground.
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().showVerifyDialog();
        }
    }
    
    private void initContent(String title) {
        setTitleText(title);
        getListView().setSelector(R.drawable.song_list_selector);
        setListAdapter(new SingerTypeAdapter(singerIcons, singerTitles, isLiveRoom));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Each row gets its type as position + 1, for example row 2 gives GROUP_SINGER and type 3.
        // A position outside 0 to 3 matches no case, so nothing happens.
        switch (position) {
        case 0:
            PlayModeManager.getInstance().mode = PlayMode.MALE_SINGER;
            openListByType(1);
            break;
        case 1:
            PlayModeManager.getInstance().mode = PlayMode.FEMALE_SINGER;
            openListByType(2);
            break;
        case 2:
            PlayModeManager.getInstance().mode = PlayMode.GROUP_SINGER;
            openListByType(3);
            break;
        case 3:
            PlayModeManager.getInstance().mode = PlayMode.EASY_SONGS;
            openListByType(4);
            break;
        }
    }

    /**
     * Only the values 1 to 4 reach this method, all from onListItemClick.
     */
    private void openListByType(int type) {
        Intent intent = null;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("IS_LIVE_ROOM", isLiveRoom);
        // types 1-3 are singer categories, 4 is the easy songs list
        switch (type) {
        case 1:
        case 2:
        case 3:
            intent = new Intent(this, SingerListActivity.class);
            break;
        case 4:
            intent = new Intent(this, SongListActivity.class);
            break;
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    private void setTitleText(String title) {
        TextView tv = (TextView) this.findViewById(R.id.titleTV);
        // A null title, or one that is empty after trimming, such as "  ", falls back to the
        // string resource below.
        if (title != null && title.trim().length() > 0) {
            tv.setText(title);
        } else {
            tv.setText(AppUtils.getStringRes(R.string.privinix_top_bang_btn_str));
        }
        // The top-left area acts as a back button that closes only this screen.
        View back = findViewById(R.id.topLeftLayout);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SingerSongListActivity.this.finish();
            }
        });
    }

    @Override
    public void onSongPaid(String songOrderNo) {
    }
    
    /**
     * Serves the fixed singer-category rows from the two resource-id arrays it receives.
     */
    private class SingerTypeAdapter extends BaseAdapter {

        private int[] icons;
        private int[] titles;
        
        public SingerTypeAdapter(int[] icons, int[] titles, boolean isLiveRoom) {
            this.icons = icons;
            this.titles = titles;
        }
        
        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder as its tag, so findViewById runs only when
            // a row is first inflated.
            View view = convertView;
            SingerItemViewHolder holder;
            if(view == null){
                holder = new SingerItemViewHolder();
                view = LayoutInflater.from(SingerSongListActivity.this).inflate(
                        R.layout.sing_song_list_item, null);
                holder.iconView = (ImageView) view.findViewById(R.id.iconView);
                holder.titleView = (TextView) view.findViewById(R.id.titleView);
                view.setTag(holder);
            } else {
                holder = (SingerItemViewHolder) view.getTag();
            }
            
            holder.iconView.setImageResource(icons[position]);
            holder.titleView.setText(titles[position]);
            return view;
        }

        private class SingerItemViewHolder {
            ImageView iconView;
            TextView titleView;
        }
        
        @Override
        public void notifyDataSetChanged() {
            // Off the main thread the refresh is handed to HeroApplication.postToMainThread, so
            // observers always get the change on the UI thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.notifyDataSetChanged();
            } else {
                HeroApplication.postToMainThread(() -> notifyDataSetChangedOnMain());
            }
        }

        /**
         * Calls BaseAdapter's version directly, so the posted work does not go through the thread
         * check a second time.
         */
        private void notifyDataSetChangedOnMain() {
            super.notifyDataSetChanged();
        }
    }
}
