/*
 * Binds each AlbumComment to a recycled row and hands the listener a row position, not the
 * comment. The listener therefore indexes the same list the adapter reads, so any change to that
 * list must be followed by notifyDataSetChanged, or positions passed on taps can point at the
 * wrong comment.
 */
package album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.bumptech.glide.Glide;

import java.util.List;

import adapter.CommentActionListener;
import model.AlbumComment;

/**
 * The comments of an album picture: the author's head (a tap opens the author) and the comment
 * (a tap offers reply or delete).
 */
public class CommentAdapter extends BaseAdapter {

    private final Context context;
    private final List<AlbumComment> comments;
    private final CommentActionListener listener;

    public CommentAdapter(Context context, ListView listView, List<AlbumComment> comments, CommentActionListener listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_comment_item, parent, false);
        }
        AlbumComment comment = comments.get(position);
        ImageView headView = (ImageView) convertView.findViewById(R.id.ivCommentHead);
        // The placeholder covers recycled rows while the new head loads, so a stale head from the
        // row's last comment never lingers.
        Glide.with(headView).load(comment.getHeadImageUrl()).placeholder(R.drawable.user_default_icon).into(headView);
        ((TextView) convertView.findViewById(R.id.tvCommentName)).setText(comment.getNickName());
        ((TextView) convertView.findViewById(R.id.tvCommentContent)).setText(comment.getContent());
        // Both click listeners are set again on every bind because rows are reused; this keeps the
        // captured position matched to the comment now shown.
        headView.setOnClickListener(v -> listener.onUserHeadClick(position));
        convertView.setOnClickListener(v -> listener.onCommentAction(position));
        return convertView;
    }
}
