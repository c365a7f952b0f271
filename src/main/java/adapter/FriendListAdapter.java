/*
 * Recycles row views through a Holder kept as the row's tag, and binds each ChatFriendItem's
 * nickname, last message and avatar into it. Avatar loading follows the scroll state given to
 * setScrollState: during a fling rows get a blank avatar, and when the fling ends
 * loadVisibleAvatars walks the visible children and loads each one for the position its holder
 * last bound. Row taps go to the ShareCallback, and a ChatMsgStore.ShareManagerListener callback
 * gives the chat behaviour. After release there is no activity, list or callback, so avatar loads
 * and row taps do nothing.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatMsgStore;
import model.ChatFriendItem;

/**
 * Rows of users (avatar, nickname, last message) for the friend search, pick and follow lists.
 * A tap on a row hands the user's id to the {@link ShareCallback}. Avatars are not fetched while
 * the list flings; they load once it settles.
 */
public class FriendListAdapter extends BaseAdapter {

    private Activity activity;
    private ListView listView;
    private ShareCallback callback;
    /** The caller's list itself: the screens remove a row from it and then notify. */
    private List<ChatFriendItem> items = new ArrayList<>();
    /**
     * Last state from setScrollState; only SCROLL_STATE_FLING changes how rows are bound.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public FriendListAdapter(Activity activity, List<ChatFriendItem> items, ListView listView, ShareCallback callback) {
        this.activity = activity;
        this.listView = listView;
        this.callback = callback;
        setData(items);
    }

    public void setData(List<ChatFriendItem> data) {
        // Keeps the given list rather than a copy and redraws straight away; null becomes an empty
        // list.
        items = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void updateList(List<ChatFriendItem> data) {
        setData(data);
    }

    public void setScrollState(int state) {
        int old = scrollState;
        scrollState = state;
        // Loads only when a fling ends, e.g. fling to idle or fling to touch scroll. Going from
        // idle to touch scroll loads nothing, because getView has already loaded those avatars.
        if (old == AbsListView.OnScrollListener.SCROLL_STATE_FLING && state != old) {
            loadVisibleAvatars();
        }
    }

    /** Drops the screen, its list and the callback; the adapter shows nothing afterwards. */
    public void release() {
        // Emptying the list before notifying makes getCount return 0, so no row is bound against
        // the dropped activity.
        items = new ArrayList<>();
        callback = null;
        listView = null;
        activity = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatFriendItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The first use builds a Holder, whose constructor tags the root with it; a recycled view
        // brings its holder back through that tag.
        if (convertView == null) {
            holder = new Holder(parent);
            convertView = holder.root;
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Final so the click lambdas below keep the item bound in this call, even after the view
        // is recycled for another row.
        final ChatFriendItem item = getItem(position);
        // Recorded so loadVisibleAvatars can find this view's item once a fling ends.
        holder.position = position;
        holder.name.setText(item.getNickName());
        String message = item.getMessage();
        holder.message.setText(message);
        // A null or empty message hides the second line, leaving the name alone.
        holder.message.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            loadAvatar(holder.avatar, item);
        } else {
            // Clears a recycled view's avatar so it never shows the previous user's picture while
            // the fling lasts.
            holder.avatar.setImageDrawable(null);
        }
        // On the chat screens (share-manager listeners) a row starts a chat with its user and the
        // avatar opens the user's space; elsewhere the row opens the space.
        convertView.setOnClickListener(v -> {
            if (callback instanceof ChatMsgStore.ShareManagerListener) {
                ((ChatMsgStore.ShareManagerListener) callback).onSendMessage(item.getUserId(), item.getNickName(),
                        item.getHeadUrl());
            } else if (callback != null) {
                callback.onUserClick(item.getUserId());
            }
        });
        // Only chat-screen callbacks give the avatar its own listener.
        if (callback instanceof ChatMsgStore.ShareManagerListener) {
            holder.avatar.setOnClickListener(v -> callback.onUserClick(item.getUserId()));
        }
        return convertView;
    }

    private void loadVisibleAvatars() {
        // After release there is no list view, so nothing is loaded.
        if (listView == null) {
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            Object tag = listView.getChildAt(i).getTag();
            if (tag instanceof Holder) {
                Holder holder = (Holder) tag;
                // Skips a holder whose position is gone, e.g. after the list shrank, and a holder
                // still at -1 that was never bound.
                if (holder.position >= 0 && holder.position < items.size()) {
                    loadAvatar(holder.avatar, items.get(holder.position));
                }
            }
        }
    }

    private void loadAvatar(ImageView view, ChatFriendItem item) {
        // Skips loads after release or while the screen is finishing, since Glide refuses requests
        // for a destroyed activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Circle crop makes the square 44 dp view show a round avatar.
        Glide.with(view).load(item.getHeadUrl()).apply(RequestOptions.circleCropTransform()).into(view);
    }

    private static final class Holder {
        final LinearLayout root;
        final ImageView avatar;
        final TextView name;
        final TextView message;
        /**
         * -1 until the first bind.
         */
        int position = -1;

        Holder(ViewGroup parent) {
            // Lays out a 44 dp avatar beside a weighted column holding the single-line name and
            // message, e.g. a 132 px avatar and 30 px padding at density 3.0.
            float density = parent.getResources().getDisplayMetrics().density;
            root = new LinearLayout(parent.getContext());
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (10 * density);
            root.setPadding(pad, pad, pad, pad);
            avatar = new ImageView(parent.getContext());
            int size = (int) (44 * density);
            root.addView(avatar, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.leftMargin = pad;
            root.addView(texts, lp);
            name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(name);
            message = new TextView(parent.getContext());
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            message.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            message.setSingleLine(true);
            message.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(message);
            // The tag lets getView and loadVisibleAvatars get this holder back from the row.
            root.setTag(this);
        }
    }
}
