/*
 * Shows one row per queued song and turns each tap into a call on the AdapterListener or
 * RequestListener passed in. The rows are built in code, not inflated from a layout. Download
 * progress lives in a map keyed by song id. updateProgress and removeProgress change that map and
 * refresh only that song's row, while setScrollState holds those refreshes back during a scroll
 * and rebinds the whole list once it stops. release drops the list and both listeners; after that
 * the adapter reports no rows and taps do nothing.
 */
package app.live.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import app.carshop.dialog.RequestListener;
import app.chorus.download.UserSession;
import app.gift2.FriendInfo;

/**
 * The room's queued songs in the K-friend screen: singer, song, the users joined to it (link mic
 * for queue type 0, chorus otherwise) and the download progress of the song's accompaniment.
 * Each row lets the user sing along, leave, change the accompaniment, cancel a download, open the
 * singer's card or send the singer a gift.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongHolder> {

    /** Row actions, by the row's position in the list. */
    public interface AdapterListener {
        void onSongClick(int position);

        void onSongRemoved(int position);

        void onSongRemoveClick(int position);

        void onSelectAccompany(int position);

        void showRequestForUser(String userId);

        void showRequestWithName(String userId, String userName);

        /** A tap on the row: the row's menu. */
        void showItemMenu(FriendInfo friendInfo);
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView title;
        final TextView users;
        final TextView progress;
        final Button join;
        final Button accompany;
        final Button gift;

        SongHolder(LinearLayout row, ImageView avatar, TextView title, TextView users, TextView progress,
                   Button join, Button accompany, Button gift) {
            super(row);
            this.avatar = avatar;
            this.title = title;
            this.users = users;
            this.progress = progress;
            this.join = join;
            this.accompany = accompany;
            this.gift = gift;
        }
    }

    private final Activity activity;
    private ArrayList<FriendInfo> songs;
    private AdapterListener listener;
    private RequestListener requestListener;
    /** Download progress (percent) by song id. */
    private final HashMap<Long, Integer> progressBySong = new HashMap<>();
    /**
     * Set by setScrollState. While it is true, notifyRow skips every refresh and only the progress
     * map records new values.
     */
    private boolean scrolling;

    public SongListAdapter(Activity activity, ArrayList<FriendInfo> songs, RecyclerView recyclerView,
                           AdapterListener listener, RequestListener requestListener) {
        this.activity = activity;
        this.songs = songs;
        this.listener = listener;
        this.requestListener = requestListener;
    }

    /** Progress rows are redrawn only while the list stands still. */
    public void setScrollState(int state) {
        // Only the change from moving to idle rebinds everything, so rows whose progress changed
        // during the scroll catch up at once. For example, DRAGGING, then SETTLING, then IDLE
        // gives one notifyDataSetChanged, and a second IDLE after that gives none.
        boolean wasScrolling = scrolling;
        scrolling = state != RecyclerView.SCROLL_STATE_IDLE;
        if (wasScrolling && !scrolling) {
            notifyDataSetChanged();
        }
    }

    public void updateProgress(long songId, int progress) {
        // A later value for the same song replaces the earlier one, so a row only ever shows the
        // newest percent.
        progressBySong.put(songId, progress);
        notifyRow(songId);
    }

    public void removeProgress(long songId) {
        // remove returns null when the song had no entry, so a song without progress causes no
        // redraw.
        if (progressBySong.remove(songId) != null) {
            notifyRow(songId);
        }
    }

    public void release() {
        progressBySong.clear();
        listener = null;
        requestListener = null;
        songs = null;
    }

    /**
     * Scans the list in order and stops at the first row whose song id matches. It does nothing if
     * the id is not in the list, after release, or while scrolling.
     */
    private void notifyRow(long songId) {
        if (songs == null || scrolling) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getSongId() == songId) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 48 dp in pixels: at density 3.0 the avatar is 144 by 144 px.
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(activity);
        row.addView(avatar, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        TextView users = new TextView(activity);
        TextView progress = new TextView(activity);
        texts.addView(title);
        texts.addView(users);
        texts.addView(progress);
        // Zero width with weight 1 lets the text column take the space left after the avatar and
        // the three buttons.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button join = new Button(activity);
        Button accompany = new Button(activity);
        accompany.setText("\u4f34\u594f");
        Button gift = new Button(activity);
        gift.setText("\u793c\u7269");
        row.addView(join);
        row.addView(accompany);
        row.addView(gift);
        return new SongHolder(row, avatar, title, users, progress, join, accompany, gift);
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        final FriendInfo song = songs.get(position);
        // The nickname is preferred, with the user name used when it is null. The avatar and gift
        // taps reuse this same name.
        final String singerName = song.getNickName() != null ? song.getNickName() : song.getUserName();
        Glide.with(activity).load(song.getAvatarUrl()).placeholder(R.drawable.user_default_icon).into(holder.avatar);
        holder.title.setText(singerName + " \u300a" + song.getSongName() + "\u300b");

        // Queue type 0 counts linked-mic users and any other type counts chorus users. A null list
        // shows an empty text rather than 0.
        ArrayList<String> joined = song.getQueueType() == 0 ? song.getLinkMicUsers() : song.getChorusUsers();
        holder.users.setText(joined == null ? "" : String.valueOf(joined.size()));

        Integer progress = progressBySong.get(song.getSongId());
        // Rows with no map entry hide the progress text, so a recycled row does not keep another
        // song's percent.
        holder.progress.setVisibility(progress == null ? View.GONE : View.VISIBLE);
        holder.progress.setText(progress == null ? "" : progress + "%");
        holder.progress.setOnClickListener(v -> {
            // The position is read at tap time, not at bind time, so it follows the row if the
            // list has shifted since it was bound.
            if (listener != null) listener.onSongRemoveClick(holder.getBindingAdapterPosition());
        });

        String me = UserSession.getInstance().getUserId();
        // Decided at bind time. It is true only if the signed-in user id is known and appears in
        // the joined list; for example, me "u1" with joined [u1, u2] gives true. A null user id or
        // null list gives false, so the button offers to join.
        final boolean inSong = me != null && joined != null && joined.contains(me);
        holder.join.setText(inSong ? "\u9000\u51fa" : "\u52a0\u5165");
        // The same button leaves when inSong is true and joins otherwise. inSong is recomputed on
        // each bind.
        holder.join.setOnClickListener(v -> {
            if (listener == null) return;
            if (inSong) {
                listener.onSongRemoved(holder.getBindingAdapterPosition());
            } else {
                listener.onSongClick(holder.getBindingAdapterPosition());
            }
        });
        // A tap elsewhere on the row hands the whole entry, not a position, to showItemMenu.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.showItemMenu(song);
        });
        holder.accompany.setOnClickListener(v -> {
            if (listener != null) listener.onSelectAccompany(holder.getBindingAdapterPosition());
        });
        holder.avatar.setOnClickListener(v -> {
            if (listener != null) listener.showRequestWithName(song.getUserId(), singerName);
        });
        holder.gift.setOnClickListener(v -> {
            // The gift tap goes to requestListener rather than listener, with the singer's id,
            // display name and song id.
            if (requestListener != null) requestListener.onSendGift(song.getUserId(), singerName, song.getSongId());
        });
    }
}
