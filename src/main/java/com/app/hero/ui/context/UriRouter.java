/*
 * Turns an incoming Uri into a screen launch by matching the path exactly against four routes and
 * reading one query parameter for each. Each target opens from the activity currently on top of
 * ActivityStack. A null Uri, a null or unknown path, or a missing parameter makes the call do
 * nothing.
 */
package com.app.hero.ui.context;

import android.net.Uri;

import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;


public class UriRouter {

    private static UriRouter instance;

    public static UriRouter getInstance() {
        if (instance == null) {
            instance = new UriRouter();
        }
        return instance;
    }

    public void route(Uri uri) {
        if (uri == null) return;


        // Example: path /roomInfo with query roomId=42 calls LiveMainActivity.enterLiveRoom with
        // the top activity and "42". Query names are case-sensitive, so the user route reads uId,
        // not uid.
        String uriPath = uri.getPath();
        if (uriPath != null && uriPath.equals("/roomInfo")) {
            String roomId = uri.getQueryParameter("roomId");
            if (roomId != null) {
                LiveMainActivity.enterLiveRoom(ActivityStack.getInstance().getTopActivity(), roomId);
            }
        } else if (uriPath != null && uriPath.equals("/online_playInfo")) {
            String recId = uri.getQueryParameter("recId");
            if (recId != null) {
                OnlinePlayerActivity.startWithRecId(ActivityStack.getInstance().getTopActivity(), recId, false);
            }
        } else if (uriPath != null && uriPath.equals("/webInfo")) {  //网页
            String webUrl = uri.getQueryParameter("webUrl");
            if (webUrl != null) {
                WebViewOfBrowseActivity.openWebView(ActivityStack.getInstance().getTopActivity(), webUrl, 0);
            }
        } else if (uriPath != null && uriPath.equals("/userInfo")) {  //用户空间
            String uid = uri.getQueryParameter("uId");
            if (uid != null) {
                UserSpaceInfoActivity.openUserSpace(ActivityStack.getInstance().getTopActivity(), uid);
            }
        }
    }
}
