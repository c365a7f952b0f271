package app.dialog;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.share.WeChatShare;
import menu.MenuItem;

/**
 * Shares a web page to WeChat: a sheet offers a friend chat or the moments, or {@link #send}
 * picks the channel directly ("1" a friend, "2" the moments).
 */
public class BottomSheet {

    private static final int TO_FRIEND = 1;
    private static final int TO_MOMENTS = 2;

    private final Activity activity;
    private final String title;
    private final String description;
    private final String url;

    public BottomSheet(Activity activity, String title, String url) {
        this(activity, title, null, url);
    }

    public BottomSheet(Activity activity, String title, String description, String url) {
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.url = url;
    }

    /** Offers the two channels. */
    public void show() {
        menu(null).show();
    }

    /** Offers the two channels under the page's title and description. */
    public void showFull() {
        String header = TextUtils.isEmpty(description) ? title : title + "\n" + description;
        menu(header).show();
    }

    /** Sends the page to the channel: "1" a friend chat, "2" the moments. */
    public boolean send(String channel) {
        WeChatShare share = new WeChatShare(activity);
        String text = description != null ? description : "";
        if (String.valueOf(TO_FRIEND).equals(channel)) {
            return share.shareWebpageToSession(url, title, text, null);
        } else if (String.valueOf(TO_MOMENTS).equals(channel)) {
            return share.shareWebpageToTimeline(url, title, text, null);
        }
        return false;
    }

    private ActionMenu menu(String header) {
        ActionMenu menu = new ActionMenu(activity, id -> send(String.valueOf(id)));
        List<MenuItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(header)) {
            items.add(new MenuItem(0, header, 12));
        }
        items.add(new MenuItem(TO_FRIEND, "发送给朋友"));
        items.add(new MenuItem(TO_MOMENTS, "分享到朋友圈"));
        menu.setItems(items);
        return menu;
    }
}
