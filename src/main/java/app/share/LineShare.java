/*
 * Sends plain text to the LINE chat picker. findLineActivity asks the package manager for
 * activities that accept a text/plain ACTION_SEND and records the activity name of a match from
 * the LINE package. shareText then starts that package and activity with the text and a subject
 * taken from resources. Until a match is found, shareText uses the fixed default name.
 */
package app.share;

import app.util.AppUtils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.app.hero.ui.R;

import java.util.Collections;
import java.util.List;

public class LineShare {

    private String activityName = "jp.naver.line.android.activity.selectchat.SelectChatActivity";

    private static LineShare instance = null;

    private LineShare() {
    }

    /**
     * Lazy singleton: the first call creates the instance, and later calls return it along with
     * any activity name it has recorded.
     */
    public static LineShare getInstance() {
        if (instance == null) {
            instance = new LineShare();
        }
        return instance;
    }

    public boolean findLineActivity(Activity activity) {
        PackageManager pManager = activity.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resolveinfo = pManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Sorting by display name fixes the loop's order, so when several LINE activities match,
        // the name of the last one is kept.
        Collections.sort(resolveinfo, new ResolveInfo.DisplayNameComparator(pManager));
        boolean found = false;

        for (ResolveInfo info : resolveinfo) {
            if ("jp.naver.line.android".equals(info.activityInfo.packageName)) {
                activityName = info.activityInfo.name;
                found = true;
            }
        }

        return found;
    }

    public void shareText(Activity activity, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getStringRes(R.string.kuro_ok_share));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ComponentName component = new ComponentName("jp.naver.line.android", activityName);
        intent.setComponent(component);

        activity.startActivity(intent);
    }

}
