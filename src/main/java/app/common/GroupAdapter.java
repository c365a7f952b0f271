/*
 * Supplies a list view with one plain text row per group, showing the group's name. setData and
 * setAttentionText each refresh the list at once, and every bind sets both the text and the style,
 * so recycled rows never keep an earlier row's look.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.group.GroupInfo;

/** The follow groups of the group popup by name; the group now shown (attentionText) is in bold. */
public class GroupAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<GroupInfo> groups = new ArrayList<>();
    private String attentionText;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<GroupInfo> groups) {
        // A null list becomes an empty one, so getCount and getView never meet null. The caller's
        // list object itself is held, not a copy.
        this.groups = groups != null ? groups : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setAttentionText(String attentionText) {
        this.attentionText = attentionText;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the order of the current list and can
        // change after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's one-line list row, whose text view has the id text1.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView name = convertView.findViewById(android.R.id.text1);
        String groupName = groups.get(position).getName();
        name.setText(groupName);
        // A null name is never bold, even when attentionText is also null, because equals is only
        // called on a non-null name.
        name.setTypeface(null, groupName != null && groupName.equals(attentionText) ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }
}
