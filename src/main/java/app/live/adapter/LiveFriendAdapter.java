/*
 * Feeds a ListView of friends, one row per FriendInfo with avatar, head frame, level icon, name,
 * online state and KTV queue rank. getView reuses rows through a ViewHolder and bindView fills
 * them. Friends whose level icon is blank are queued on a LoadQueue, tagged with their row
 * position. Each holder subscribes to the event bus under liveUserInfoKey. When refreshInfo gets
 * details for the friend it currently shows, it copies them into that FriendInfo and redraws the
 * avatar area on the main thread. The owner forwards scroll states, which pause the queue or limit
 * it to visible rows, and must call release when done.
 */
package app.live.adapter;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.LoadQueue;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.EventBus;
import app.chorus.download.SvgaLoader;
import app.gift2.FriendInfo;
import app.gift2.UserInfo;
import app.gift2.ViewState;
import app.live.LiveLevelManager;
import app.live.LiveManager;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;

public class LiveFriendAdapter extends BaseAdapter {
    private ArrayList<FriendInfo> friendList;
    private Context context;
    private ListView listView;
    /**
     * Built and told to loadLevels(-1) once here; rows size the level icon through the static
     * LiveLevelManager.sizeLevelIcon.
     */
    private LiveLevelManager imageLoader;
    /**
     * Holds ViewState entries, each pairing a row position with a user whose details are still to
     * be loaded. onScrollStateChanged pauses it, limits it to a range and resumes it, and release
     * stops it.
     */
    private LoadQueue liveInfoManager;
    private ItemClickListener listener;

    /**
     * The list is kept by reference, not copied, so the caller's later edits appear after
     * notifyDataSetChanged.
     */
    public LiveFriendAdapter(Context context, ListView listView,
                             ArrayList<FriendInfo> friendList, ItemClickListener listener) {
        this.context = context;
        this.listView = listView;
        this.friendList = friendList;
        this.listener = listener;
        this.liveInfoManager = new LoadQueue();
        imageLoader = new LiveLevelManager();
        imageLoader.loadLevels(-1);
    }

    @Override
    public int getCount() {
        if (friendList != null) {
            return friendList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws if friendList is null; getCount is then 0, so the ListView asks for no positions.
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // Inflating with a null parent drops the item layout's own layout_ params. The holder
        // caches the view lookups so recycled rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.live_k_friend_dialog_list_item_layout, null);
            holder = new ViewHolder();
            holder.avatar = view.findViewById(R.id.ivHead);
            holder.frameView = view.findViewById(R.id.ivHeadFrame);
            holder.levelView = view.findViewById(R.id.ivLv);
            holder.rankView = view.findViewById(R.id.rank_tv);
            holder.nameView = view.findViewById(R.id.tvUserName);
            holder.offlineView = view.findViewById(R.id.off_line_tv);
            holder.songView = view.findViewById(R.id.tvSongName);
            holder.stateView = view.findViewById(R.id.ivState);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindView(holder, position);
        return view;
    }

    private void bindView(ViewHolder holder, final int position) {
        final FriendInfo friendInfo = friendList.get(position);
        if (friendInfo == null) return;
        holder.friendInfo = friendInfo;

        // Friends without level info are queued so their details get loaded.
        if (liveInfoManager != null && (friendInfo.getLevelIcon() == null || friendInfo.getLevelIcon().trim().length() <= 0)) {
            // A fresh UserInfo is built from the friend's fields, and count carries the row
            // position so the reply can be bound to that row. Once refreshInfo has set a non-blank
            // icon (at least "-1"), later binds of this friend stop queuing it.
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(friendInfo.getUserId());
            userInfo.setNickName(friendInfo.getNickName());
            userInfo.setLevelIcon(friendInfo.getLevelIcon());
            userInfo.setAvatar(friendInfo.getAvatar());
            userInfo.setHeadFrame(friendInfo.getHeadFrame());
            userInfo.user_type = friendInfo.user_type;
            ViewState info = new ViewState();
            info.setCount(position);
            info.setState(userInfo);
            liveInfoManager.enqueue(info);
        }

        bindAvatarItem(position, holder.levelView, holder.avatar, holder.frameView, friendInfo);

        // Both branches set visibility and colours because rows are recycled. Offline rows show
        // the offline label and gray 0xff999999 name and rank text.
        if (friendInfo.isOnline()) {
            holder.offlineView.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.BLACK);
            holder.rankView.setTextColor(Color.BLACK);
        } else {
            holder.offlineView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(0xff999999);
            holder.rankView.setTextColor(0xff999999);
        }

        // ktvState 1 shows the song inside 《》 marks and the rank as, for example, "3.". Position 0
        // gets live_k_ing and every other row gets live_k_wait. Other states hide rank and song
        // and clear the state icon, so a recycled row does not keep them.
        if (friendInfo.getKtvState() == 1) {
            holder.songView.setVisibility(View.VISIBLE);
            holder.rankView.setVisibility(View.VISIBLE);
            holder.songView.setText("《" + friendInfo.getSongName() + "》");
            holder.nameView.setText(AppUtils.removeParentheses(friendInfo.getNickName()));
            holder.rankView.setText(friendInfo.rank + ".");
            if (position == 0) {
                holder.stateView.setImageResource(R.drawable.live_k_ing);
            } else {
                holder.stateView.setImageResource(R.drawable.live_k_wait);
            }
        } else {
            holder.rankView.setVisibility(View.GONE);
            holder.songView.setVisibility(View.GONE);
            holder.stateView.setImageDrawable(null);
            holder.nameView.setText(AppUtils.removeParentheses(friendInfo.getNickName()));
        }

        // A new listener is set on each bind so that it reports this row's position, not the
        // position from the row's previous use.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Shared by bindView and the holder's refreshViews, so an event-driven refresh redraws only
     * the level icon, avatar and frame, not the name or status.
     */
    private void bindAvatarItem(final int position, ImageView levelView, ImageView avatar,
                                SVGAImageView frameImageView, FriendInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        DataCache dataCache = DataCache.instance;
        String levelName = dataCache.getGiftIconPath(userInfo.getLevelIcon());
        int level = userInfo.getLevel();
        // A level of zero or less is derived from the level icon through LiveManager.getUserScore
        // and written back with setLevel(0, level). A positive result is reused on later binds
        // without another lookup.
        if (level <= 0) {
            level = LiveManager.getInstance().getUserScore(userInfo.getLevelIcon());
            userInfo.setLevel(0, level);
        }
        LiveLevelManager.sizeLevelIcon(levelView, level);
        loadImage(levelView, userInfo.getLevelIcon(), position, levelName);
        String path = dataCache.getImagePathByUrl(userInfo.getAvatar());
        loadAvatar(avatar, userInfo.getAvatar(), position, path);

        // Frames with user_type 1 go to SvgaLoader as an animation in the SVGAImageView; other
        // types load as a still image. A blank frame clears the view so a recycled row drops the
        // previous user's frame.
        if (userInfo.getHeadFrame() != null && userInfo.getHeadFrame().trim().length() > 0) {
            String fname = dataCache.getImagePathByUrl(userInfo.getHeadFrame());
            if (userInfo.user_type == 1) {
                SvgaLoader.Companion companion = SvgaLoader.Companion;
                companion.loadSvga(userInfo.getHeadFrame(), fname, frameImageView);
            } else {
                loadImage(frameImageView, userInfo.getHeadFrame(), position, fname);
            }
        } else {
            frameImageView.setImageDrawable(null);
        }
    }

    private class ViewHolder {
        ImageView avatar;
        SVGAImageView frameView;
        ImageView levelView;
        TextView rankView;
        TextView nameView;
        TextView offlineView;
        TextView songView;
        ImageView stateView;
        /**
         * The friend this holder currently shows. refreshInfo compares its user id with each
         * event, so replies meant for a row's earlier friend are ignored.
         */
        FriendInfo friendInfo;

        public ViewHolder() {
            // One observer is added for each inflated row, all under liveUserInfoKey. This adapter
            // removes them only in release, which drops every observer under that key.
            EventBus.getInstance().addObserver(this, "refreshInfo:", "liveUserInfoKey");
        }

        // Invoked by name through the "refreshInfo:" selector registered in the constructor.
        public void refreshInfo(final Object obj) {
            if (obj == null) return;
            final ViewState state = (ViewState) obj;
            if (friendInfo == null
                    || state.getState() == null || !state.getState().getUserId().equals(friendInfo.getUserId())) {
                return;
            }

            // A blank icon becomes "-1" so bindView no longer treats the friend as unloaded and
            // does not queue it again. The fields go into the FriendInfo held in the list, so they
            // outlive view recycling. The view update is posted to the main thread.
            if (state.getState().getLevelIcon() == null || state.getState().getLevelIcon().trim().length() <= 0) {
                state.getState().setLevelIcon("-1");
            }
            friendInfo.setNickName(state.getState().getNickName());
            friendInfo.setLevelIcon(state.getState().getLevelIcon());
            friendInfo.setAvatar(state.getState().getAvatar());
            friendInfo.setHeadFrame(state.getState().getHeadFrame());
            friendInfo.user_type = state.getState().user_type;

            HeroApplication.postToMainThread(() -> refreshViews(state));
        }

        private void refreshViews(final ViewState state) {
            // Uses the position carried in the event, not the row the holder is bound to now.
            bindAvatarItem(state.getCount(), levelView, avatar, frameView, friendInfo);
        }
    }

    /**
     * Stops the queue and removes every observer under liveUserInfoKey, including holders of any
     * other adapter registered under that key.
     */
    public void release() {
        if (liveInfoManager != null) {
            liveInfoManager.stop();
        }
        EventBus.getInstance().removeAllObservers("liveUserInfoKey");
    }

    /**
     * Takes AbsListView scroll states forwarded from the owner's OnScrollListener. Flinging and
     * touch scrolling pause the queue; idle limits it to the visible rows and resumes it.
     */
    public void onScrollStateChanged(int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (liveInfoManager != null) {
                    liveInfoManager.pause();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                // Clamps end to the last valid index: with 10 items and last visible position 12,
                // end becomes 9. An empty list gives end -1.
                if (end >= getCount()) end = getCount() - 1;
                if (liveInfoManager != null) {
                    liveInfoManager.setLoadLimit(start, end);
                    liveInfoManager.resume();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (liveInfoManager != null) {
                    liveInfoManager.pause();
                }
                break;
            default:
        }
    }

    private void loadImage(final ImageView imageView, String url, final int position, String localPath) {
        ImageLoader2.display.displayImage(imageView, url, localPath);
    }

    private void loadAvatar(final ImageView imageView, String url, final int position, String localPath) {
        ImageLoader2.display.displayAvatar(imageView, url, localPath, R.drawable.user_default_icon);
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main thread the notify runs directly; from any other thread it is posted there,
        // because the ListView must be told of changes on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::notifyDataSetChangedOnMain);
        }
    }

    /**
     * Calls the superclass directly, so the posted call does not check the thread again.
     */
    private void notifyDataSetChangedOnMain() {
        super.notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setFriendList(ArrayList<FriendInfo> friendList) {
        this.friendList = friendList;
    }
}
