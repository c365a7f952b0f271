package adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import chorus.ChorusInfo;
import comment.Comment;

/**
 * The online player's list under the work: its comments (hot ones first) on the comment tab, or the
 * other chorus versions on the chorus tab; placeholder labels while a page loads. A tap on a comment
 * replies to it, a tap on a name opens the user, and a long press copies the comment, or deletes it
 * when the viewer owns the work or wrote the comment.
 */
public class CommentAdapter extends BaseAdapter {

    public interface Listener {
        void onUserClicked(String userId);

        void onReplyRequested(String target, String quoted, String quotedDisplay);

        void onCommentCopy(int pos);

        /** Chooses the comment at pos for deletion. */
        void setCurrentIndex(int pos);
    }

    private final Context context;
    private final Listener listener;
    private final List<Comment> comments = new ArrayList<>();
    private final List<Comment> hotComments = new ArrayList<>();
    private final List<ChorusInfo> chorusItems = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private boolean showChorus;
    private boolean ownWork;
    private String userId;

    public CommentAdapter(Context context, ListView listView, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setComments(List<Comment> list) {
        showChorus = false;
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
    }

    public void setData(List<Comment> list) {
        setComments(list);
    }

    public void setHotComments(List<Comment> list) {
        hotComments.clear();
        if (list != null) {
            hotComments.addAll(list);
        }
    }

    public void setChorusItems(List<ChorusInfo> list) {
        showChorus = true;
        chorusItems.clear();
        if (list != null) {
            chorusItems.addAll(list);
        }
    }

    /** Replaces what the list shows; null empties it. */
    public void setItems(List<?> items) {
        comments.clear();
        hotComments.clear();
        chorusItems.clear();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Comment) {
                    showChorus = false;
                    comments.add((Comment) item);
                } else if (item instanceof ChorusInfo) {
                    showChorus = true;
                    chorusItems.add((ChorusInfo) item);
                }
            }
        }
    }

    /** Rows shown while the list has nothing else, such as blank lines under the loading text. */
    public void setLabels(List<String> list) {
        labels.clear();
        if (list != null) {
            labels.addAll(list);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** Whether the viewer owns the work, which lets them delete any comment. */
    public void setOwnFlag(boolean own) {
        ownWork = own;
    }

    public void setCurrentSong(boolean own) {
        setOwnFlag(own);
    }

    private int itemCount() {
        return showChorus ? chorusItems.size() : hotComments.size() + comments.size();
    }

    @Override
    public int getCount() {
        int count = itemCount();
        return count > 0 ? count : labels.size();
    }

    @Override
    public Object getItem(int position) {
        if (itemCount() == 0) {
            return labels.get(position);
        }
        if (showChorus) {
            return chorusItems.get(position);
        }
        return position < hotComments.size() ? hotComments.get(position) : comments.get(position - hotComments.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
        TextView name = (TextView) row.getChildAt(0);
        TextView text = (TextView) row.getChildAt(1);
        row.setOnClickListener(null);
        row.setOnLongClickListener(null);
        name.setOnClickListener(null);
        Object item = getItem(position);
        if (item instanceof String) {
            name.setText("");
            text.setText((String) item);
        } else if (item instanceof ChorusInfo) {
            final ChorusInfo chorus = (ChorusInfo) item;
            name.setText(chorus.getNickname());
            text.setText(chorus.getSongName());
            row.setOnClickListener(v -> listener.onUserClicked(chorus.getUserId()));
        } else {
            final Comment comment = (Comment) item;
            // only rows of the comment page carry an index the screen can act on
            final int index = position - hotComments.size();
            name.setText(comment.getNickname());
            text.setText(comment.getContent());
            name.setOnClickListener(v -> listener.onUserClicked(comment.getUserId()));
            row.setOnClickListener(v -> listener.onReplyRequested(comment.getUserId(), comment.getContent(),
                    comment.getNickname() + ": " + comment.getContent()));
            if (index >= 0) {
                row.setOnLongClickListener(v -> {
                    boolean mine = userId != null && userId.equals(comment.getUserId());
                    if (ownWork || mine) {
                        listener.setCurrentIndex(index);
                    } else {
                        listener.onCommentCopy(index);
                    }
                    return true;
                });
            }
        }
        return row;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(context);
        name.setTextColor(Color.GRAY);
        row.addView(name);
        TextView text = new TextView(context);
        row.addView(text);
        return row;
    }
}
