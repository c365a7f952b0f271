/*
 * Builds blacklist rows in code and binds each to an entry of the caller's list. Each row shows
 * the avatar, nickname and time, and passes taps on its two buttons, with the row's position, to
 * one listener. The list is held by reference, and setData does not refresh the view. Rows are
 * recycled through a Holder stored as the view's tag.
 */
package t9;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.blacklist.BlacklistEntry;

import ca.ImageLoader2;

import com.app.hero.ui.R;

/**
 * Rows of the blacklist: avatar, nickname and the time the user was blocked, with a button to
 * take the user off the list and one for the shield settings.
 */
public class BlacklistAdapter extends BaseAdapter {

    public interface OnRemoveListener {
        void onRemoveClick(int position);

        void onShieldClick(int position);
    }

    private final Context context;
    private final ListView listView;
    private ArrayList<BlacklistEntry> data;
    /**
     * Read at tap time, so a listener set after rows are bound still receives their clicks.
     */
    private OnRemoveListener onRemoveListener;

    public BlacklistAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    public void setData(ArrayList<BlacklistEntry> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // No data gives an empty list rather than an error.
        return data == null ? 0 : data.size();
    }

    @Override
    public BlacklistEntry getItem(int position) {
        // A negative position, one past the end or a missing list gives null instead of throwing.
        return data == null || position < 0 || position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the rows, not the users, when the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is built only when ListView has none to recycle; otherwise the existing views
        // are reused from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = holder.build();
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        BlacklistEntry entry = getItem(position);
        if (entry != null) {
            holder.name.setText(entry.getNickName());
            holder.time.setText(entry.getTime());
            String avatar = entry.getHeadUrl();
            ImageLoader2.ImageDisplay.displayAvatar(holder.avatar, avatar, null, R.drawable.user_default_icon);
        }
        // Click listeners are set on every bind, so a recycled row reports its current position,
        // not the one it was built for.
        holder.remove.setOnClickListener(v -> {
            if (onRemoveListener != null) {
                onRemoveListener.onRemoveClick(position);
            }
        });
        holder.shield.setOnClickListener(v -> {
            if (onRemoveListener != null) {
                onRemoveListener.onShieldClick(position);
            }
        });
        return convertView;
    }

    /**
     * Converts dp to pixels for this screen; for example, dp(12) at a density of 2 gives 24, and
     * the cast truncates fractions.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private class Holder {
        ImageView avatar;
        TextView name;
        TextView time;
        Button remove;
        Button shield;

        View build() {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));
            // ListView.LayoutParams, because the row is added directly to the ListView.
            row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A fixed 44dp square, with CENTER_CROP filling it without distortion.
            row.addView(avatar, new LinearLayout.LayoutParams(dp(44), dp(44)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 lets the text column take whatever width the avatar and
            // buttons leave.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textParams.leftMargin = dp(10);
            row.addView(texts, textParams);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setSingleLine(true);
            texts.addView(name);
            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(time);

            shield = new Button(context);
            shield.setText(R.string.blacklist_shield);
            // A focusable button inside a row stops the ListView from taking clicks on the row
            // itself, so both buttons are made non-focusable.
            shield.setFocusable(false);
            row.addView(shield);
            remove = new Button(context);
            remove.setText(R.string.blacklist_remove);
            remove.setFocusable(false);
            row.addView(remove);
            return row;
        }
    }
}
