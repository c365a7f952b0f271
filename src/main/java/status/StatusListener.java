/*
 * Row events give the ListView and the position, while user, comment and view events give the id
 * they concern, and onSearchClick carries nothing.
 */
package status;

import android.view.View;
import android.widget.ListView;

/** What a status list row reports to its screen. */
public interface StatusListener {
    void onItemClick(ListView parent, int position);

    void onItemLongClick(ListView parent, int position);

    void onItemLongPress(ListView parent, int position);

    void onAlbumClick(ListView parent, int position);

    void onUserSpaceClick(String userId);

    void onCommentClick(String shareId);

    void onItemSelectedView(View view, String itemId);

    void onSearchClick();
}
