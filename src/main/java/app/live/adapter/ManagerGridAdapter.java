/*
 * Builds each grid cell in code on every getView call, without reusing convertView. Each cell is a
 * vertical LinearLayout with a 48dp avatar above a single-line name. The avatar loads through
 * Glide with the default user icon as placeholder, and a tap passes the manager's user id and
 * nickname to TitleListener.onTitleChanged.
 */
package app.live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.gift2.UserInfo;
import app.listener.TitleListener;

/**
 * The room's managers in a grid: avatar and nickname, the family room's owner marked as such.
 * A tap hands the manager's id and nickname to the listener, which opens their card.
 */
public class ManagerGridAdapter extends BaseAdapter {

    private final ArrayList<UserInfo> managers;
    private final TitleListener listener;
    private final Context context;
    private final String ownerId;

    /** ownerId: the family room's owner, null for other rooms. */
    public ManagerGridAdapter(ArrayList<UserInfo> managers, TitleListener listener, GridView gridView, String ownerId) {
        this.managers = managers;
        this.listener = listener;
        // The grid view serves only to supply the context here; it is not kept.
        this.context = gridView.getContext();
        this.ownerId = ownerId;
    }

    @Override
    public int getCount() {
        return managers == null ? 0 : managers.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return managers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 48dp converted to pixels by screen density; for example, 48 × 3.0 gives 144 px, and the
        // int cast drops any fraction.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView avatar = new ImageView(context);
        TextView name = new TextView(context);
        name.setSingleLine(true);
        cell.addView(avatar, new LinearLayout.LayoutParams(size, size));
        cell.addView(name);

        final UserInfo manager = getItem(position);
        Glide.with(context).load(manager.getAvatarUrl()).placeholder(R.drawable.user_default_icon).into(avatar);
        // A null ownerId, as in rooms that are not family rooms, makes owner false for every
        // manager.
        boolean owner = ownerId != null && ownerId.equals(manager.getUserId());
        // The owner's nickname gets a middle dot and a fixed suffix appended; every other nickname
        // is shown unchanged.
        name.setText(owner ? manager.getNickname() + "\u00b7\u623f\u4e3b" : manager.getNickname());
        // Captures the manager from this call, so a tap reports the manager this cell was built
        // for.
        cell.setOnClickListener(v -> listener.onTitleChanged(manager.getUserId(), manager.getNickname()));
        return cell;
    }
}
