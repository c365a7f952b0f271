/*
 * Turns a mixed list of Comment and RepostUser items into vertical rows built in code: the author
 * name, the text and, for dated comments, a formatted time. Author taps go to the
 * CommentActionListener's onUserClick with the item's user id. Row taps on comments call
 * onReplyClick only for a signed-in user who is not the comment's author. loggedIn and
 * currentUserId are read when a row is tapped, not when it is bound, so changing them affects rows
 * already drawn at once.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.Clock;
import comment.Comment;
import comment.CommentActionListener;
import model.RepostUser;

/**
 * Rows under a status: its comments (Comment) or its reposts (RepostUser). A tap on the author
 * opens the user; a tap on a comment answers it, for a signed-in user other than the author.
 */
public class StatusCommentAdapter extends BaseAdapter {
    private final Activity activity;
    private final ListView listView;
    private final CommentActionListener listener;
    private List<Object> data = new ArrayList<>();
    private String currentUserId;
    private boolean loggedIn;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public StatusCommentAdapter(Activity activity, ListView listView, CommentActionListener listener) {
        this.activity = activity;
        this.listView = listView;
        this.listener = listener;
    }

    public void setData(List<Object> data) {
        // A null list becomes empty, so getCount and getView never see null.
        this.data = data != null ? data : new ArrayList<>();
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Drops the rows by swapping in an empty list and notifies nothing, so drawn rows stay until
     * the list next asks for them.
     */
    public void release() {
        data = new ArrayList<>();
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
        // Items of neither type leave every field null, which gives a row with empty author and
        // text and no click on the row.
        Object item = data.get(position);
        String userId = null;
        String name = null;
        String text = null;
        String time = null;
        if (item instanceof Comment) {
            Comment comment = (Comment) item;
            userId = comment.getUserId();
            name = comment.getNickname();
            // A reply is appended after " //", so content "nice" with reply "thanks" shows "nice
            // //thanks"; a null or empty reply shows the content alone.
            text = comment.getReplyContent() != null && comment.getReplyContent().length() > 0
                    ? comment.getContent() + " //" + comment.getReplyContent() : comment.getContent();
            // A time of zero or less counts as absent and adds no time line.
            time = comment.getTime() > 0 ? Clock.format(Clock.DATE_TIME, comment.getTime()) : null;
        } else if (item instanceof RepostUser) {
            RepostUser repost = (RepostUser) item;
            userId = repost.getUserId();
            name = repost.getNickname();
            text = repost.getContent();
        }
        // A new row is built on every call and convertView is not reused, so listeners from an
        // earlier binding never carry over.
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        TextView author = new TextView(activity);
        // Falls back to the user id when the nickname is null.
        author.setText(name != null ? name : userId);
        author.setTextColor(Color.rgb(0x33, 0x66, 0x99));
        // Copied to a final local because the lambda cannot capture the reassigned userId.
        final String authorId = userId;
        author.setOnClickListener(v -> listener.onUserClick(authorId));
        row.addView(author);
        TextView content = new TextView(activity);
        content.setText(text);
        row.addView(content);
        if (time != null) {
            TextView when = new TextView(activity);
            when.setText(time);
            when.setTextColor(Color.GRAY);
            row.addView(when);
        }
        if (item instanceof Comment) {
            final Comment comment = (Comment) item;
            row.setOnClickListener(v -> {
                // A null currentUserId counts as not the author, so a signed-in user with no id
                // set may answer any comment.
                if (loggedIn && (currentUserId == null || !currentUserId.equals(comment.getUserId()))) {
                    listener.onReplyClick(comment.getUserId(), comment.getNickname(), comment.getId(), position);
                }
            });
        }
        return row;
    }
}
