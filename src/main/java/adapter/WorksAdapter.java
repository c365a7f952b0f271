/*
 * Binds each AwardData work into a works_list_item row and routes the edit and share buttons to
 * the ProductionListener by position. selectMode decides whether a row shows the check box or the
 * two buttons. setMultiSelect switches the ListView's choice mode to match. Neither setter
 * redraws, so rows change only at the list's next bind.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import model.AwardData;

/**
 * The user's recordings on the works tab: name, time and score, an edit and a share button per row.
 * In select mode the buttons give way to a check box showing each work's selection.
 */
public class WorksAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AwardData> works;
    private final ListView listView;
    private final ProductionListener listener;
    private boolean selectMode = false;
    private boolean multiSelect = false;

    public WorksAdapter(Context context, ArrayList<AwardData> works, ListView listView, ProductionListener listener) {
        this.context = context;
        // A null list becomes a fresh empty one; a non-null list is kept by reference, so changes
        // the caller makes to it appear after the next redraw.
        this.works = works != null ? works : new ArrayList<>();
        this.listView = listView;
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
    }

    @Override
    public int getCount() {
        return works.size();
    }

    @Override
    public Object getItem(int position) {
        return works.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.works_list_item, parent, false);
        }
        AwardData work = works.get(position);
        TextView name = convertView.findViewById(R.id.works_item_name);
        TextView info = convertView.findViewById(R.id.works_item_info);
        CheckBox check = convertView.findViewById(R.id.works_item_check);
        View edit = convertView.findViewById(R.id.works_item_edit);
        View share = convertView.findViewById(R.id.works_item_share);

        // The song name is used first; the title appears only when the name is null.
        name.setText(work.getSongName() != null ? work.getSongName() : work.getTitle());
        String time = work.getTime() != null ? work.getTime() : "";
        // A positive score is appended, so time "12:00" with score 85 shows "12:00  85"; a score
        // of zero or less shows the time alone, and a null time shows as empty.
        info.setText(work.getScore() > 0 ? time + "  " + work.getScore() : time);

        check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The box only shows the stored isSelected flag; nothing here writes the flag back when
        // the box is toggled.
        check.setChecked(work.isSelected());
        edit.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        share.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        // Listeners are set even in select mode, where the buttons are hidden and cannot be
        // tapped.
        edit.setOnClickListener(v -> listener.onEditRecord(position));
        share.setOnClickListener(v -> listener.onShareRequested(position));
        return convertView;
    }
}
