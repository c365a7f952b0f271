/*
 * Builds each row in code on every getView call. An AchieveInfo shows its title with progress over
 * total and, when isClaimable, a receive button; any other item shows as plain text. The receive
 * button passes the task id, diamonds and gold to OnReceiveListener.onReceive. setData swaps the
 * list without notifying, so new items appear at the list's next redraw.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import achieve.AchieveInfo;

/**
 * The achievement tasks, one row each with its title and progress; a done task offers its reward,
 * and the receive tap goes to the listener with the task id and the diamonds and gold it gives.
 */
public class AchieveAdapter extends BaseAdapter {

    public interface OnReceiveListener {
        void onReceive(String taskId, int diamondNum, int goldNum);
    }

    private final Context context;
    private final OnReceiveListener listener;
    private ArrayList<Object> items;

    public AchieveAdapter(Context context, ArrayList<Object> items, OnReceiveListener listener) {
        this.context = context;
        // A null list becomes empty, so getCount is zero and no row is drawn.
        this.items = items != null ? items : new ArrayList<>();
        this.listener = listener;
    }

    public void setData(ArrayList<Object> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because each call makes a fresh row, no old receive button can carry over onto a task
        // that is not claimable.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Object item = items.get(position);
        if (item instanceof AchieveInfo) {
            AchieveInfo task = (AchieveInfo) item;
            // A task titled "Sing" with progress 3 and total 5 shows "Sing  3 / 5".
            text.setText(task.getTitle() + "  " + task.getProgress() + " / " + task.getTotal());
            if (task.isClaimable()) {
                Button receive = new Button(context);
                receive.setText("\u9886\u53d6");
                // The id and amounts are read from the bound task when the button is tapped.
                receive.setOnClickListener(v -> listener.onReceive(task.getTaskId(), task.getDiamond(), task.getGold()));
                row.addView(receive);
            }
        } else {
            text.setText(String.valueOf(item));
        }
        return row;
    }
}
