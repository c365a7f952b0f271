/*
 * Loads the user's relation info on a background thread and shows one row per relation card: the
 * card's description, then the nicknames of the users bound by it. The result is a map. An "error"
 * entry is shown as a toast, and a "list" entry holds the cards. If the request throws, its
 * message is shown and nothing is listed.
 */
package com.app.hero.ui.me;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.hero.ui.context.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.chorus.download.UserSession;
import app.relation2.RelationManager;
import app.util.MessageHelper;
import config.RankInfo;
import config.RelationUserItem;

/** The signed-in user's intimacy relations: each relation card with the users bound by it. */
public class RelationDetailInfoActivity extends BaseActivity {
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        setContentView(listView);
        final String userId = UserSession.getInstance().getUserId();
        new Thread(() -> {
            Map<String, Object> result;
            try {
                // Any exception ends the thread after toasting its message; show is never called
                // in that case.
                result = new RelationManager().getUserRelationInfo(userId);
            } catch (Exception e) {
                runOnUiThread(() -> MessageHelper.showWarningToast(e.getMessage()));
                return;
            }
            final Map<String, Object> info = result;
            runOnUiThread(() -> show(info));
        }).start();
    }

    private void show(Map<String, Object> info) {
        // An "error" entry takes precedence; no rows are added when it is present.
        if (info.get("error") != null) {
            MessageHelper.showWarningToast(String.valueOf(info.get("error")));
            return;
        }
        Object list = info.get("list");
        // A missing "list" entry, or one that is not a List, leaves the list empty, but the
        // adapter is still notified.
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                // Every element is expected to be a RankInfo.
                RankInfo card = (RankInfo) item;
                StringBuilder row = new StringBuilder(card.getDescription());
                for (RelationUserItem user : card.getItems()) {
                    // A card "X" with users "u1" and "u2" gives the three-line row "X\n  u1\n
                    // u2".
                    row.append("\n  ").append(user.nickname);
                }
                rows.add(row.toString());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
