/*
 * Feeds a ListView with comment rows built from MediaResult items. getView inflates
 * family_comment_item only when no recycled view is offered, and keeps a view holder in the row's
 * tag. bindComment then fills the avatar, the three texts and two click handlers that report to
 * the CommentActionListener. The list comes from setComments and appears only after
 * notifyDataSetChanged, which moves the refresh to the main thread when it is called from another
 * thread.
 */
package app.family.ui;

import app.hero.model.MediaResult;
import app.util.DataCache;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import comment.CommentActionListener;

public class CommentAdapter extends BaseAdapter
{
    private List<MediaResult> comments = null;
    /**
     * A shared slot that every getView call overwrites; it holds only the holder of the row being
     * bound, never one per row.
     */
    private CommentViewHolder holder = null;
    private Context context;
    private ListView listView;
    private CommentActionListener listener;
    
    public CommentAdapter(Context context, ListView listView, CommentActionListener listener)
    {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
    }
    
    /**
     * The click handlers are replaced on every bind, so a recycled row reports the comment at its
     * current position, not the one it first showed. The listener is called without a null check,
     * so the constructor must be given one.
     */
    private void bindComment(CommentViewHolder holder, final int position)
    {
        final MediaResult comment = comments.get(position);
        // The cached file path comes from the same cover URL, so the loader gets both a remote and
        // a local source; user_default_icon is passed as the fallback image.
        ImageLoader2.loadImage(holder.avatarView, comment.getCoverUrl(), DataCache.Companion.getImagePathByUrl(comment.getCoverUrl()), R.drawable.user_default_icon);
        holder.avatarView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                listener.onUserClick(comment.getWifiUrl());
            }
        });
        holder.nameView.setText(comment.getLiveUrl());
        holder.dateView.setText(comment.getSubtitle());
        holder.contentView.setText(comment.getLabel());
        holder.commentButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                listener.onReplyClick(comment.getName(), comment.getLiveUrl(), comment.getLabel(), position);
            }
        });
    }
    
    @Override
    public int getCount()
    {
        return (comments == null) ? 0 : comments.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        if (comments == null)
        {
            return null;
        }
        
        return comments.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView != null)
        {
            holder = (CommentViewHolder)convertView.getTag();
        }
        else
        {
            holder = new CommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.family_comment_item, null);
            holder.avatarView = (ImageView)convertView.findViewById(R.id.iconView);
            holder.nameView = (TextView)convertView.findViewById(R.id.userNameView);
            holder.dateView = (TextView)convertView.findViewById(R.id.dateView);
            holder.contentView = (TextView)convertView.findViewById(R.id.contentView);
            holder.commentButton = (ImageView)convertView.findViewById(R.id.commentBtn);
            // The reply button is made visible once, when the row is first inflated; later binds
            // leave its visibility as it is.
            holder.commentButton.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        }
        
        bindComment(holder, position);
        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        // Checks whether the caller runs on the main looper's thread. If so, the refresh runs at
        // once. If not, it is posted and runs later, so the caller returns before the list
        // redraws.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.notifyDataSetChanged();
        }
        else
        {
            // 如果当前线程不是MainThread的线程，就需要把刷新界面的内容放到主线程中去执行，以免界面出错
            HeroApplication.postToMainThread(() -> {
            
                superNotifyDataSetChanged();
            });
        }
    }
    
    /**
     * Calls BaseAdapter's version directly, which skips the thread check in the override.
     */
    private void superNotifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
    
    /**
     * Stores the list by reference and does not refresh the view, so call notifyDataSetChanged
     * afterwards. After passing null, getCount returns 0.
     */
    public void setComments(List<MediaResult> comments)
    {
        this.comments = comments;
    }
    
    private class CommentViewHolder
    {
        ImageView avatarView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
        ImageView commentButton;
    }
}
