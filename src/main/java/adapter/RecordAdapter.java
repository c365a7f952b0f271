package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import model.AwardData;

/**
 * Rows of the user's recordings: song name, recording time and score; in edit mode each row shows
 * whether it is selected for deletion.
 */
public class RecordAdapter extends BaseAdapter {
    private final Activity activity;
    private final ListView listView;
    private final RecordListener listener;
    private ArrayList<AwardData> records;
    private boolean editable = false;

    public RecordAdapter(Activity activity, ArrayList<AwardData> records, ListView listView, RecordListener listener) {
        this.activity = activity;
        this.records = records;
        this.listView = listView;
        this.listener = listener;
    }

    /** Takes the list the screen selects in, so its selection flags show in the rows. */
    public void setEditMode(ArrayList<AwardData> records) {
        this.records = records;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row;
        if (convertView == null) {
            row = new RowViews(activity);
            convertView = row.root;
            convertView.setTag(row);
        } else {
            row = (RowViews) convertView.getTag();
        }
        AwardData record = records.get(position);
        row.nameText.setText(record.getSongName());
        row.infoText.setText((record.getTime() != null ? record.getTime() : "") + "  " + record.getScore() + "分");
        row.selectBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        row.selectBox.setChecked(record.isSelected());
        return convertView;
    }

    /** A row built in code: the selection box, then the name over the time and score. */
    private static class RowViews {
        final LinearLayout root;
        final CheckBox selectBox;
        final TextView nameText;
        final TextView infoText;

        RowViews(Activity activity) {
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setPadding(padding, padding, padding, padding);
            selectBox = new CheckBox(activity);
            // The list item click toggles the selection, so the box only shows it.
            selectBox.setClickable(false);
            selectBox.setFocusable(false);
            root.addView(selectBox);
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            nameText = new TextView(activity);
            infoText = new TextView(activity);
            texts.addView(nameText);
            texts.addView(infoText);
            root.addView(texts);
        }
    }
}
