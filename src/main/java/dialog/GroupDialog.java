package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import app.group.GroupInfo;
import com.app.hero.ui.R;

/**
 * Lets the user tick the follow groups a followed user goes into, or stop following the user. On
 * confirmation the names of the ticked groups go to the callback.
 */
public class GroupDialog {

    public interface Callback {
        /** The ticked groups' names, to be stored off the main thread. */
        void runBackgroundTask(ArrayList<String> groupNames);

        /** Stops following the user (the follow button's task, which cancels a follow). */
        void onStartRequested();
    }

    private final Activity activity;
    private final Callback callback;
    private ArrayList<GroupInfo> groups = new ArrayList<>();
    private AlertDialog dialog;

    public GroupDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setGroups(ArrayList<GroupInfo> groups) {
        this.groups = groups != null ? groups : new ArrayList<GroupInfo>();
    }

    /** Makes the dialog for the groups set last. */
    public void build() {
        final int count = groups.size();
        String[] names = new String[count];
        final boolean[] checked = new boolean[count];
        for (int i = 0; i < count; i++) {
            names[i] = groups.get(i).getName();
            checked[i] = groups.get(i).isSelected();
        }
        dialog = new AlertDialog.Builder(activity)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> groups.get(which).setSelected(isChecked))
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.live_room_cancel_attention, (d, which) -> {
                    if (callback != null) {
                        callback.onStartRequested();
                    }
                })
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    ArrayList<String> chosen = new ArrayList<>();
                    for (GroupInfo group : groups) {
                        if (group.isSelected() && group.getName() != null) {
                            chosen.add(group.getName());
                        }
                    }
                    if (callback != null) {
                        callback.runBackgroundTask(chosen);
                    }
                })
                .create();
    }

    /** Shows the dialog built last; anchor is the button it was opened from. */
    public void showAt(View anchor) {
        if (dialog == null) {
            build();
        }
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
