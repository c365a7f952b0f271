/*
 * Feeds a RecyclerView with related users, one small cell each showing avatar, name and relation
 * name. setData copies the given list into the adapter's own list and redraws every row.
 * onCreateViewHolder inflates the cell, and FriendHolder looks up its three views once.
 * onBindViewHolder then fills those views from the item at that position.
 */
package app.relation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.app.hero.ui.R;

import config.RelationUserItem;
import image.ImageDisplay;

/**
 * The "me" page's row of close friends: each friend's avatar, name and relation.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {
    private final Activity activity;
    /**
     * The adapter's own copy: later changes to the list passed to setData don't reach it until
     * setData is called again.
     */
    private final ArrayList<RelationUserItem> items = new ArrayList<>();

    public FriendAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<RelationUserItem> data) {
        items.clear();
        // A null list leaves the adapter empty rather than failing.
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the cell the parent's layout params without attaching
        // it; RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.relation_detail_cell_mini_layout, parent, false);
        return new FriendHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendHolder holder, int position) {
        RelationUserItem item = items.get(position);
        // The relation replies fill either headUrl, avatarUrl or avatar, and nickName or nickname.
        String avatar = item.headUrl != null ? item.headUrl : item.avatarUrl != null ? item.avatarUrl : item.avatar;
        ImageDisplay.Companion.show(holder.avatarView, avatar);
        // The text views are null-checked because findViewById returns null when the layout lacks
        // that id.
        if (holder.nameText != null) {
            holder.nameText.setText(item.nickName != null ? item.nickName : item.nickname);
        }
        if (holder.relationText != null) {
            holder.relationText.setText(item.relationName);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameText;
        final TextView relationText;

        FriendHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.icon_mini);
            nameText = itemView.findViewById(R.id.relationUserName_mini);
            relationText = itemView.findViewById(R.id.relation_name_text_mini);
        }
    }
}
