/*
 * Builds a fresh vertical row for each ShareRecord on every getView call, without reusing
 * convertView. Content text goes through a SpannableTextFormatter that gets the link and topic
 * listeners at construction. Every tap and long press goes to the StatusListener, either with the
 * ListView and row position or with a user or record id.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.listener.TextListener;
import app.util.Clock;
import app.util.SpannableTextFormatter;
import link.LinkListener;
import model.ShareRecord;
import status.StatusListener;

/**
 * The rows of a status list (the user's status page): author, text with its links and topics,
 * the song or album it shares, and time. A tap plays or opens the row, a long press offers the
 * row's menu, the shared song's line offers the share menu.
 */
public class Flow extends BaseAdapter {
    private final Activity activity;
    private final ListView listView;
    private final StatusListener listener;
    /**
     * One formatter serves all rows, so the listeners set in the constructor apply to every row's
     * text.
     */
    private final SpannableTextFormatter formatter = new SpannableTextFormatter();
    private final boolean showAuthor;
    private final boolean truncated;
    private ArrayList<ShareRecord> data;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public Flow(Activity activity, ListView listView, ArrayList<ShareRecord> data, StatusListener listener,
                LinkListener linkListener, TextListener topicListener, boolean showAuthor, boolean truncated) {
        this.activity = activity;
        this.listView = listView;
        // Null becomes an empty list, so getCount and getItem never see null.
        this.data = data != null ? data : new ArrayList<>();
        this.listener = listener;
        this.showAuthor = showAuthor;
        this.truncated = truncated;
        formatter.setLinkListener(linkListener);
        formatter.setTopicListener(topicListener);
    }

    public void setData(ArrayList<ShareRecord> data) {
        this.data = data != null ? data : new ArrayList<>();
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Empties the list and redraws at once, so no old record stays on screen; the listeners stay
     * set.
     */
    public void release() {
        data = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShareRecord record = data.get(position);
        // 10 dp padding, e.g. 30 px at density 3.0.
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        // A null entry still takes a slot and shows as an empty padded row.
        if (record == null) {
            return row;
        }
        if (showAuthor) {
            TextView author = new TextView(activity);
            // Falls back to the user id when there is no nickname.
            author.setText(record.getNickname() != null ? record.getNickname() : record.getUserId());
            author.setTextColor(Color.rgb(0x33, 0x66, 0x99));
            author.setOnClickListener(v -> listener.onUserSpaceClick(record.getUserId()));
            row.addView(author);
        }
        TextView content = new TextView(activity);
        // The formatter gets the nickname, the literal 1, two empty lists and the same blue twice;
        // when it returns null, the raw content is shown instead.
        CharSequence text = formatter.buildCommentText(record.getContent(), truncated, record.getNickname(), 1,
                new ArrayList<>(), Color.rgb(0x33, 0x66, 0x99), Color.rgb(0x33, 0x66, 0x99), new ArrayList<>());
        content.setText(text != null ? text : record.getContent());
        // LinkMovementMethod makes the clickable spans from the formatter respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        row.addView(content);
        TextView shared = new TextView(activity);
        // An album shows its title and opens the album; any other record shows its song name and
        // acts like a tap on the row.
        if (record.isAlbum()) {
            shared.setText(record.getTitle());
            shared.setOnClickListener(v -> listener.onAlbumClick(listView, position));
        } else {
            shared.setText(record.getRecName());
            shared.setOnClickListener(v -> listener.onItemClick(listView, position));
        }
        // Returning true marks the long press as handled, so no click follows it.
        shared.setOnLongClickListener(v -> {
            listener.onItemLongClick(listView, position);
            return true;
        });
        row.addView(shared);
        TextView info = new TextView(activity);
        info.setTextColor(Color.GRAY);
        // A time of zero or less shows no date; the comment count follows after two spaces.
        String time = record.getTime() > 0 ? Clock.format(Clock.DATE_TIME, record.getTime()) : "";
        info.setText(time + "  " + record.getCommentCount());
        // The time line opens comments by record id rather than by position.
        info.setOnClickListener(v -> listener.onCommentClick(record.getId()));
        row.addView(info);
        row.setOnClickListener(v -> listener.onItemClick(listView, position));
        row.setOnLongClickListener(v -> {
            listener.onItemLongPress(listView, position);
            return true;
        });
        return row;
    }
}
