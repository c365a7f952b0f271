/*
 * Dialog that lists the user's posters with their counts and, on Start, sends the record and the
 * checked poster to the server on a background thread. Results are posted to a main-thread
 * handler. On success it stores the poster's id and count in the static fields, sets
 * MessagePoller.isRunning, dismisses itself and tells the listener. setRecordInfo must run before
 * Start does anything, because startStar ignores a null record id.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.api.LiveApiClient;
import app.chorus.download.UserSession;
import app.listener.DismissListener;
import app.notify.MessagePoller;
import app.util.AppUtils;
import app.util.MessageHelper;
import model.PosterItem;
import model.PosterResult;
import model.StartStarResult;

/**
 * Puts one of the user's records on the star list with a poster the user owns.
 */
public class AnalyticsTracker {

    /** Id of the poster used by the last started star, whose stored count the star screen lowers. */
    public static String pendingKey = null;
    /** The count that poster had when it was used. */
    public static int pendingCount = 0;

    private final Activity activity;
    private final DismissListener listener;
    private final Dialog dialog;
    private final TextView nameView;
    private final ListView posterView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled in the same order as the adapter's rows, so a checked row position indexes this list
     * directly.
     */
    private final ArrayList<PosterItem> posters = new ArrayList<>();
    private final ArrayAdapter<String> posterAdapter;
    private String recordId;
    private boolean starting = false;

    public AnalyticsTracker(Activity activity, DismissListener listener) {
        this.activity = activity;
        this.listener = listener;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.star_record_dialog);
        nameView = (TextView) dialog.findViewById(R.id.tvStarRecordName);
        posterView = (ListView) dialog.findViewById(R.id.lvStarPosters);
        posterAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        posterView.setAdapter(posterAdapter);
        Button startButton = (Button) dialog.findViewById(R.id.btnStartStar);
        startButton.setOnClickListener(v -> startStar());
    }

    public void setRecordInfo(String recordName, String recordId) {
        this.recordId = recordId;
        nameView.setText(recordName);
    }

    public void show() {
        if (!activity.isFinishing()) {
            dialog.show();
            // refresh runs after show so that its isShowing check passes.
            refresh();
        }
    }

    /** Reloads the user's posters (their counts change after a star or a purchase). */
    public void refresh() {
        // A hidden dialog skips the request, so a refresh before show does nothing.
        if (!dialog.isShowing()) {
            return;
        }
        final String userId = UserSession.getInstance().getUserId();
        new Thread(() -> {
            try {
                PosterResult result = new LiveApiClient().getPosterList(userId, "star_poster_list_" + userId);
                final ArrayList<PosterItem> list = result != null ? result.getPosters() : null;
                handler.post(() -> showPosters(list));
            } catch (Exception e) {
                // On failure the previously shown posters stay in place and only a warning
                // appears.
                handler.post(() -> MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error)));
            }
        }).start();
    }

    private void showPosters(ArrayList<PosterItem> list) {
        posters.clear();
        posterAdapter.clear();
        if (list != null) {
            for (PosterItem poster : list) {
                posters.add(poster);
                // Each row reads as the name and the count, such as "Gold x3".
                posterAdapter.add(poster.getName() + " x" + poster.getCount());
            }
        }
        posterAdapter.notifyDataSetChanged();
    }

    private void startStar() {
        int position = posterView.getCheckedItemPosition();
        // starting blocks repeated taps until the result returns. The position is -1 when no row
        // is checked, and it is also compared with the list size in case the rows changed.
        if (starting || recordId == null || position < 0 || position >= posters.size()) {
            return;
        }
        final PosterItem poster = posters.get(position);
        final String userId = UserSession.getInstance().getUserId();
        starting = true;
        new Thread(() -> {
            StartStarResult result = null;
            try {
                LiveApiClient apiClient = new LiveApiClient();
                // Any exception leaves the result null, which onStarResult reports as a network
                // error.
                result = apiClient.startStarSong(userId, recordId, poster.getId(), apiClient.getPaySecret());
            } catch (Exception e) {
                e.printStackTrace();
            }
            final StartStarResult finalResult = result;
            handler.post(() -> onStarResult(finalResult, poster));
        }).start();
    }

    private void onStarResult(StartStarResult result, PosterItem poster) {
        // Cleared first so that a failed attempt can be tried again.
        starting = false;
        if (result == null) {
            MessageHelper.showFailToast(AppUtils.getStringRes(R.string.net_error));
            return;
        }
        // Only a result code of 0 counts as success; any other code shows the server's message and
        // keeps the dialog open.
        if (result.getResult() != 0) {
            MessageHelper.showFailToast(result.getMessage());
            return;
        }
        pendingKey = poster.getId();
        // This is the count before the star, since the poster list was loaded earlier.
        pendingCount = poster.getCount();
        MessagePoller.isRunning = true;
        dialog.dismiss();
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
