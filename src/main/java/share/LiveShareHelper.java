package share;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.DownloadSongActivity;
import com.app.hero.ui.talentsquare.TalentMoreBangActivity;

/** Opens the rank and bang lists (and the song desk) that web orders and the talent screens name. */
public class LiveShareHelper {

    /** The list at url under title; bangType and detailedType pick how TalentMoreBangActivity reads it. */
    public void startDownload(Activity activity, String url, int bangType, String title, int detailedType) {
        Intent intent = new Intent(activity, TalentMoreBangActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("bang_type", bangType);
        intent.putExtra("title", title);
        intent.putExtra("DETAILED_TYPE", detailedType);
        activity.startActivity(intent);
    }

    /** A talent list entry: its list at url, of its type, under its name. */
    public void open(Activity activity, String id, int type, String name, String url) {
        startDownload(activity, url, type, name, 0);
    }

    /** A web order's rank: "title|url|type". */
    public void openRank(Activity activity, String url, int type, String title) {
        startDownload(activity, url, type, title, 0);
    }

    /** The song desk: the songs to pick and download. */
    public void openChannel(Activity activity) {
        DownloadSongActivity.launch(activity, null, false);
    }
}
