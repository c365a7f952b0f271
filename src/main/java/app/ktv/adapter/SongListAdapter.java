/*
 * Backs a ListView of songs, binding each row's icon, title, duration and a download control
 * chosen from the song's state code. Tapping a row's right area passes the state read for that row
 * to dispatchAction, which either queues a download or opens an ActionMenu. The chosen menu item
 * comes back to onItemSelected, which acts on selectedSong as set by the opening call. Progress
 * can be pushed from any thread through postProgress, whose handler edits the row views, found by
 * tag, on the main thread.
 */
package app.ktv.adapter;

import app.util.MessageHelper;
import app.util.AppUtils;
import app.util.DataCache;

import app.chorus.download.SongDownloader;
import app.chorus.download.DownloadManager;

import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;

import java.util.ArrayList;

import menu.MenuItem;

import model.SongItem2;

public class SongListAdapter extends BaseAdapter implements ItemSelectListener {
    /**
     * Each suffix is appended to a song id to tag that row's views, e.g. id 42 gives
     * "42down_state_tag", so the handler can find them later with findViewWithTag.
     */
    private final String downStateTag = "down_state_tag";
    private final String roundProgressTag = "round_progress_tag";
    private final String vipTag = "vip_tag";
    /**
     * stateStart and stateCancel double as menu item ids; stateDone is compared with a song's
     * state and also serves as a handler message code.
     */
    private final int stateStart = 1;
    private final int stateCancel = 2;
    private final int stateDone = 3;

    /**
     * Set by selectForStart or selectForCancel just before a menu opens; onItemSelected
     * dereferences it, so a menu must not be shown before it is set.
     */
    private SongItem2 selectedSong = null;
    /**
     * Reassigned on every getView call, so it only refers to the row being built at that moment.
     */
    private SongListAdapter.ViewHolder holder = null;
    private Activity activity = null;
    private ArrayList<SongItem2> songs = null;

    private ListView listView = null;
    public SongListAdapter(Activity paramActivity, ArrayList<SongItem2> paramArrayList, ListView paramListView) {
        this.activity = paramActivity;
        this.listView = paramListView;
        this.songs = paramArrayList;

    }

    /**
     * Fills a row from songs at the given position; the list must hold that index.
     */
    private void bindView(ViewHolder paramViewHolder, int paramInt) {
        final int state;
        SongItem2 song = this.songs.get(paramInt);
        paramViewHolder.b.setText(song.getTitle());
        paramViewHolder.c.setText(app.util.Clock.formatTime((int) song.getTime()));
        ImageLoader2.displayImage(paramViewHolder.a, this.songs.get(paramInt).getIcon(), DataCache.ImageUrlBuilder.buildUrl(this.songs.get(paramInt).getIcon()), R.drawable.user_default_icon);

        // Tags are rewritten on every bind, so a recycled row's views always point to the song it
        // currently shows.
        paramViewHolder.e.setTag(song.getSongId()+downStateTag);
        paramViewHolder.f.setTag(song.getSongId()+roundProgressTag);
        paramViewHolder.g.setTag(song.getSongId()+vipTag);
        state = song.getState();
        // The song's download state decides whether the button or the progress ring is shown
        switch (state) {
            // States 3 and 4 show the button with the same label but different backgrounds and
            // text colours; states 1 and 2 show the progress ring instead, stopped or running. Any
            // other state leaves visibility as a recycled row last had it.
            case 3:
                paramViewHolder.e.setVisibility(View.VISIBLE);
                paramViewHolder.f.setVisibility(View.GONE);
                paramViewHolder.e.setText("\u4e0b\u8f7d");
                paramViewHolder.e.setBackgroundResource(R.drawable.song_fee_bg);
                paramViewHolder.e.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
                break;
            case 4:
                paramViewHolder.e.setVisibility(View.VISIBLE);
                paramViewHolder.f.setVisibility(View.GONE);
                paramViewHolder.e.setText("\u4e0b\u8f7d");
                paramViewHolder.e.setBackgroundResource(R.drawable.song_down_bg);
                paramViewHolder.e.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
                break;
            case 1:
                paramViewHolder.e.setVisibility(View.GONE);
                paramViewHolder.f.setVisibility(View.VISIBLE);
                paramViewHolder.f.stopDowning();
                break;
            case 2:
                paramViewHolder.e.setVisibility(View.GONE);
                paramViewHolder.f.setVisibility(View.VISIBLE);
                paramViewHolder.f.startDowning();
                // The ring starts from DownloadManager's current progress for the song's download
                // key, so a rebound row shows progress already made.
                paramViewHolder.f.setProgress(DownloadManager.getInstance().getProgress(song.getDownloadKey()));
                break;

        }
        final int position = paramInt;

        // The listener keeps the state read during this bind, so a tap acts on that value until
        // the row is bound again.
        paramViewHolder.d.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchAction(state,position);
            }
        });

    }

    /**
     * State 1 offers start or cancel, 2 offers cancel only, and 4 queues the download at once; 3
     * and any other value do nothing.
     */
    private void dispatchAction(int paramInt1,  int paramInt2) {
        switch (paramInt1) {

            case 1:
                selectForStart(paramInt2);
                break;
            case 2:
                selectForCancel(paramInt2);
                break;
            case 4:
                startDownload(paramInt2);
                break;

        }
    }

    private void showStartDialog() {

        // The adapter itself is the ItemSelectListener, so the chosen item id, 1 or 2, arrives in
        // onItemSelected.
        ActionMenu localActionMenu = new ActionMenu(this.activity, this);
        ArrayList<MenuItem> localArrayList = new ArrayList<>();
        localArrayList.add(new MenuItem(stateStart, AppUtils.getStringRes(R.string.MSA_start_down)));
        localArrayList.add(new MenuItem(stateCancel, AppUtils.getStringRes(R.string.MSA_cancel_down)));
        localActionMenu.setItems(localArrayList);
        localActionMenu.show();
    }

    private void showCancelDialog() {

        ActionMenu localActionMenu = new ActionMenu(this.activity, this);
        ArrayList<MenuItem> localArrayList = new ArrayList<>();
        localArrayList.add(new MenuItem(stateCancel, AppUtils.getStringRes(R.string.MSA_cancel_down)));
        localActionMenu.setItems(localArrayList);
        localActionMenu.show();
    }

    /**
     * Item 1 starts the selected song and marks it state 2; item 2 deletes it and marks it state
     * 4. Both skip a song already in stateDone, and notifyDataSetChanged rebinds rows so the new
     * state and click action take effect.
     */
    @Override
    public void onItemSelected(int paramInt) {
        switch (paramInt) {
            case 1:
                if (selectedSong.getState() != stateDone){
                    SongDownloader.getInstance().startSong(selectedSong.getSongId());
                    selectedSong.setState(2);
                    notifyDataSetChanged();
                }
                break;
            case 2:
                if (selectedSong.getState() != stateDone){
                    SongDownloader.getInstance().deleteSong(selectedSong.getSongId(), true);
                    selectedSong.setState(4);
                    notifyDataSetChanged();
                }
                break;

        }

    }

    /**
     * A null list counts as empty, so the ListView shows no rows instead of failing.
     */
    public int getCount() {
        int size = 0;
        if (this.songs != null) {
            size = this.songs.size();
        }
        return size;
    }

    public Object getItem(int paramInt) {
        return this.songs.get(paramInt);
    }

    /**
     * The position is the id, so ids shift whenever songs are inserted or removed.
     */
    public long getItemId(int paramInt) {
        return paramInt;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // A fresh row is inflated and its child views cached in a ViewHolder stored as the row's
        // tag; a recycled row reuses that holder instead of repeating the findViewById lookups.
        if (paramView == null) {
            this.holder = new ViewHolder();
            paramView = LayoutInflater.from(this.activity).inflate(R.layout.song_list_item, null);
            this.holder.a = ((ImageView) paramView.findViewById(R.id.iconView));
            this.holder.b = ((TextView) paramView.findViewById(R.id.titleView));
            this.holder.c = ((TextView) paramView.findViewById(R.id.timeView));
            this.holder.d = paramView.findViewById(R.id.rightLayout);
            this.holder.e = ((Button) paramView.findViewById(R.id.downBtn));
            this.holder.f = ((RoundProgressBar) paramView.findViewById(R.id.roundProgressBar));
            this.holder.g = (ImageView) paramView.findViewById(R.id.vipTagView);
            // The VIP tag and song type views are hidden once at inflation, and bindView never
            // changes their visibility.
            this.holder.g.setVisibility(View.INVISIBLE);
            paramView.findViewById(R.id.songTypeView).setVisibility(View.GONE);
            paramView.setTag(this.holder);
        } else {
            this.holder = ((SongListAdapter.ViewHolder) paramView.getTag());
        }
        bindView(this.holder, paramInt);
        return paramView;
    }

    public void selectForCancel(int paramInt) {
        this.selectedSong = this.songs.get(paramInt);
        showCancelDialog();
    }

    /**
     * Only hands the song to SongDownloader; its state is not changed here. A null entry shows a
     * failure toast instead.
     */
    public void startDownload(int paramInt) {
        SongItem2 localSongItem = this.songs.get(paramInt);
        if (localSongItem == null) {
            MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
            return;
        }
        SongDownloader.getInstance().addSong(localSongItem);
    }

    public void selectForStart(int paramInt) {
        this.selectedSong = this.songs.get(paramInt);
        showStartDialog();
    }

    // Data changes are only applied on the main thread
    @Override
    public void notifyDataSetChanged(){
        // Off the main thread the call is posted there and runs notifyDataSetChangedOnUi, which
        // goes straight to BaseAdapter without repeating this check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            final SongListAdapter adapter = this;
            HeroApplication.postToMainThread(() ->adapter.notifyDataSetChangedOnUi());
        }
    }
    private final int msgProgress = 1;
    private final int msgReset = 2;
    /**
     * May be called from any thread: the message goes to handler, which runs on the main looper,
     * carrying the song id in obj and the progress in arg1.
     */
    public void postProgress(String id, int progress){
        final Message msg = Message.obtain();
        msg.what = msgProgress;
        msg.obj = id;
        msg.arg1 = progress;
        handler.sendMessage(msg);

    }
    // Updates the row views of a song, found by their tags, on the main thread
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String songId = (String) msg.obj;
            // Only rows currently attached to listView are found; for a song scrolled out of view
            // both lookups give null, the update is dropped, and bindView shows its state on the
            // next bind.
            RoundProgressBar progressTag = ((RoundProgressBar) listView.findViewWithTag(songId+roundProgressTag));
            Button stateTag = ((Button) listView.findViewWithTag(songId + downStateTag));

            switch (msg.what){
                // Progress hides the button and shows the ring with the value from arg1.
                case msgProgress:
                    if (stateTag!=null){
                        stateTag.setVisibility(View.GONE);
                    }
                    if (progressTag!=null) {
                        progressTag.setVisibility(View.VISIBLE);
                        progressTag.setProgress(msg.arg1);
                    }

                    break;

                // Reset brings the button back with the song label and sing background, and hides
                // the ring.
                case msgReset:
                    if (stateTag!=null){
                        stateTag.setVisibility(View.VISIBLE);
                        stateTag.setText(AppUtils.getStringRes(R.string.song));
                        stateTag.setBackgroundResource(R.drawable.song_sing_bg);
                        stateTag.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
                    }
                    if (progressTag!=null) {
                        progressTag.setVisibility(View.GONE);
                    }
                    break;

                // Here stateDone is a message code: the button is hidden and the ring stays
                // visible but stops animating.
                case stateDone:
                    if (stateTag!=null){
                        stateTag.setVisibility(View.GONE);
                    }
                    if (progressTag!=null) {
                        progressTag.setVisibility(View.VISIBLE);
                        progressTag.stopDowning();
                    }
                    break;

            }

        }
    };
    /**
     * Lets the posted lambda reach BaseAdapter's notifyDataSetChanged without passing through this
     * class's override.
     */
    private void notifyDataSetChangedOnUi(){
        super.notifyDataSetChanged();
    }
    /**
     * Holds the icon, title, time, right layout, download button, progress ring and VIP tag views,
     * in the order getView looks them up.
     */
    private class ViewHolder {
        ImageView a;
        TextView b;
        TextView c;
        View d;
        Button e;
        RoundProgressBar f;
        ImageView g;

        private ViewHolder() {
        }
    }
}
