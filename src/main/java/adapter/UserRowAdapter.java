package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.gift2.UserInfo;

/**
 * A live-room tab list whose rows are room users (UserInfo) or bare user ids not loaded yet;
 * bindUser swaps the loaded user into its row when the user info arrives.
 */
public abstract class UserRowAdapter extends RecyclerView.Adapter<UserRowAdapter.Holder> {

    protected final Context context;
    protected ArrayList<Object> items = new ArrayList<>();

    protected UserRowAdapter(Context context) {
        this.context = context;
    }

    /** Puts the loaded user into the row holding the same user id, and redraws that row. */
    public void bindUser(UserInfo user) {
        if (user == null || user.getUserId() == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            String id = item instanceof UserInfo ? ((UserInfo) item).getUserId() : String.valueOf(item);
            if (user.getUserId().equals(id)) {
                items.set(i, user);
                notifyItemChanged(i);
            }
        }
    }

    public void release() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.BLACK);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object item = items.get(position);
        if (item instanceof UserInfo) {
            UserInfo user = (UserInfo) item;
            holder.text.setText(user.getDisplayName() + "  Lv." + user.getLevel());
        } else {
            holder.text.setText(String.valueOf(item));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
