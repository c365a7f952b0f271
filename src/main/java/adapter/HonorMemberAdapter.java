/*
 * Shows each UserInfo as one text row numbered from 1, e.g. "1. name  Lv.5" for the first member.
 * setList swaps the list and redraws. release empties the list, drops the listener, and detaches
 * the adapter from the RecyclerView only while it is still that view's adapter.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.gift2.UserInfo;
import app.listener.ClickListener;

/**
 * The honor tab of the live room: the room's members in rank order, one row each with the rank,
 * the display name and the level; a tap reports the row index to the listener.
 */
public class HonorMemberAdapter extends RecyclerView.Adapter<HonorMemberAdapter.Holder> {

    private Context context;
    private RecyclerView recyclerView;
    private ArrayList<UserInfo> members;
    private ClickListener listener;

    public HonorMemberAdapter(Context context, RecyclerView recyclerView, ArrayList<UserInfo> members, ClickListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        // Null becomes an empty list, so binding and counting never see null.
        this.members = members != null ? members : new ArrayList<>();
        this.listener = listener;
    }

    public void setList(ArrayList<UserInfo> members) {
        this.members = members != null ? members : new ArrayList<>();
        notifyDataSetChanged();
    }

    /** Drops the rows and the listener; the tab makes a new adapter when shown again. */
    public void release() {
        members = new ArrayList<>();
        listener = null;
        // The identity check keeps release from clearing an adapter that has since replaced this
        // one.
        if (recyclerView != null && recyclerView.getAdapter() == this) {
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.BLACK);
        // RecyclerView layout params make each row span the full width.
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserInfo user = members.get(position);
        // The rank is position plus one, so the list must already be in rank order.
        holder.text.setText((position + 1) + ". " + user.getNickName() + "  Lv." + user.getLevel());
        holder.text.setOnClickListener(v -> {
            // The position is read at tap time rather than captured, so it stays correct after
            // inserts or moves. NO_POSITION means the row is being removed, and the tap is then
            // ignored.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onIndexSelected(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
