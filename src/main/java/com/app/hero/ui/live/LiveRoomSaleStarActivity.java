/*
 * Lets the user pick one of their auction items for a song passed in the intent, then starts an
 * auction with it. loadData reads the song, binds the views and runs a WeakAsyncTask: before the
 * load it shows progress, in the background it fetches the current user's list through RoomApi
 * into a Message whose what holds an outcome code, and afterwards it hides progress and shows the
 * list, an empty notice or an error. A click on an item builds a SongInfo from the song, the
 * current user and the chosen item, and passes it to LiveManager. The views must be bound before
 * the task starts because its callbacks use them.
 */
package com.app.hero.ui.live;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import adapter.AuctionListAdapter;

import java.util.ArrayList;

import model.Song;

import app.gift2.AuctionItem;
import app.gift2.SongInfo;

import app.api.RoomApi;

import app.async.WeakAsyncTask;

import app.chorus.download.UserSession;

import app.live.LiveManager;

import exception.DataException;
import exception.NetworkException;

public class LiveRoomSaleStarActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    // Result codes carried in Message.what by the load task
    private final int netErrorWhat = 1;
    private final int dataErrorWhat = 2;
    private final int successWhat = 3;
    /**
     * Null until loadData; onItemClick reads it without a check.
     */
    private Song song = null;
    private ListView listView = null;
    private TextView errorView = null;
    private LinearLayout listViewLayout = null;
    private LinearLayout progressLayout = null;
    /**
     * Last successful result; onItemClick indexes it by list position.
     */
    private ArrayList<AuctionItem> auctionItems = null;
    private AuctionListAdapter adapter = null;

    private Message loadAuctionItems() {
        Message obtain = Message.obtain();
        // Placeholder only: a normal return sets 3 and the two caught exceptions set 1 or 2, while
        // any other exception leaves the method.
        obtain.what = -1000;
        RoomApi roomApi = new RoomApi();
        try {
            // obj is assigned before what becomes 3, so a success code always comes with the
            // fetched list.
            obtain.obj = roomApi.getActorList(UserSession.getInstance().getUserId());
            obtain.what = 3;
        } catch (NetworkException e2) {
            e2.printStackTrace();
            obtain.what = 1;
        } catch (DataException e3) {
            e3.printStackTrace();
            obtain.what = 2;
        }
        return obtain;
    }

    private void initViews() {
        this.listView = (ListView) findViewById(R.id.lvContent);
        this.listView.setOnItemClickListener(this);
        this.errorView = (TextView) findViewById(R.id.tvError);
        this.listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        this.progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.live_room_sale_star_select);
        View findViewById = findViewById(R.id.topLeftLayout);
        findViewById.setVisibility(0);
        findViewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRoomSaleStarActivity.this.finish();
            }
        });
    }

    /**
     * Static and given the activity by the task, so the lambdas in loadData never refer to this
     * activity themselves.
     */
    private static void showProgress(LiveRoomSaleStarActivity activity) {
        activity.progressLayout.setVisibility(0);
        activity.listViewLayout.setVisibility(8);
    }

    private static void onLoaded(LiveRoomSaleStarActivity activity, Message message) {
        // Progress is hidden for every outcome, including a null message that shows nothing at
        // all.
        activity.progressLayout.setVisibility(8);
        activity.handleResult(message);
    }

    private void handleResult(Message message) {
        if (message == null) {
            return;
        }
        // The literals 1, 2 and 3 match the codes set in loadAuctionItems; any other code leaves
        // the screen unchanged.
        int i = message.what;
        if (i == 1) {
            showNetError();
        } else if (i == 2) {
            showDataError();
        } else if (i == 3) {
            ArrayList<AuctionItem> arrayList = (ArrayList) message.obj;
            this.auctionItems = arrayList;
            showAuctionItems(arrayList);
        }
    }

    private void showAuctionItems(ArrayList<AuctionItem> arrayList) {
        // A null or empty list shows the empty notice; for example, a list of size 0 goes to
        // showEmpty.
        if (arrayList != null && arrayList.size() > 0) {
            // The adapter is built only on the first non-empty result.
            if (this.adapter == null) {
                this.adapter = new AuctionListAdapter(this, arrayList, this.listView);
            }
            this.listView.setAdapter(this.adapter);
            this.listViewLayout.setVisibility(0);
            return;
        }
        showEmpty();
    }

    private void showDataError() {
        this.errorView.setVisibility(0);
        this.errorView.setText(AppUtils.getString(R.string.get_data_fail));
        this.listViewLayout.setVisibility(8);
    }

    private void showNetError() {
        this.errorView.setVisibility(0);
        this.errorView.setText(AppUtils.getString(R.string.net_error));
        this.listViewLayout.setVisibility(8);
    }

    private void showEmpty() {
        this.errorView.setVisibility(0);
        this.errorView.setText(AppUtils.getString(R.string.live_room_sale_no_auction));
        this.listViewLayout.setVisibility(8);
    }

    public static void start(Activity context, Song song) {
        Intent intent = new Intent(context, LiveRoomSaleStarActivity.class);
        intent.putExtra("song", song);
        context.startActivity(intent);
    }

    private void loadData() {
        this.song = (Song) getIntent().getSerializableExtra("song");
        initTitle();
        initViews();
        // Order is fixed: showProgress on the main thread, then loadInBackground off it, then
        // onLoaded back on the main thread with its Message.
        WeakAsyncTask.Companion.<LiveRoomSaleStarActivity, Message>with(this).onPreExecute(activity -> showProgress(activity))
                .doInBackground(activity -> loadInBackground(activity))
                .onPostExecute((activity, message) -> onLoaded(activity, message)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_sale_star_layout);
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str;
        // The custom title is used only for songs with source type -1 and a title that is not
        // blank; a title of only spaces gives an empty string.
        if (this.song.getSourceType() == -1 && (str = this.song.customTitle) != null && str.trim().length() > 0) {
            str = this.song.customTitle;
        } else {
            str = "";
        }
        // The performer name and avatar come from the signed-in user, and the auction item is the
        // one at the clicked position.
        LiveManager.getInstance().startAuction(this, new SongInfo(this.song.getSongId(), this.song.getSongName(), this.song.getSinger(), UserSession.getInstance().getUserName(UserSession.getInstance().getUserId()), UserSession.getInstance().getUserAvatar(UserSession.getInstance().getUserId()), this.song.getSourceType(), this.song.getLrcType(), this.auctionItems.get(position), 0, this.song.getLrcUrl(), this.song.getImageUrl(), str));
    }

    /**
     * Runs on the task's worker thread, so the network call in loadAuctionItems stays off the main
     * thread.
     */
    private static Message loadInBackground(LiveRoomSaleStarActivity activity) {
        return activity.loadAuctionItems();
    }
}
