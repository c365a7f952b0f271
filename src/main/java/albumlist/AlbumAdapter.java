/*
 * Binds each SongItem album to a recycled row and shows or hides the check box and arrow from
 * three flags. The flags are set by the screen through the setters and are read only in getView.
 * setMultiSelect also switches the ListView's choice mode. Because every bind sets each view's
 * state both ways, a reused row never keeps the look of the album it showed before.
 */
package albumlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import adapter.ProductionListener;
import app.network.UrlConfig;
import model.SongItem;

/**
 * The user's song albums: cover, name and number of works, with an arrow to the album (hidden while
 * editing) and a check box in select mode. Relative cover paths are read under baseUrl.
 */
public class AlbumAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<SongItem> albums;
    private final ListView listView;
    private final ProductionListener listener;
    private final String baseUrl;
    /** 1 lists the signed-in user's own albums, which show their number of works; others show the intro. */
    private final int listType;
    /**
     * Shows the check boxes; the arrow is hidden while this is on, whatever showArrow says.
     */
    private boolean selectMode = false;
    /**
     * Allows boxes to show as checked; without it every box is unchecked.
     */
    private boolean multiSelect = false;
    private boolean showArrow = true;

    public AlbumAdapter(Context context, ArrayList<SongItem> albums, ListView listView, ProductionListener listener,
                        String baseUrl, int listType) {
        this.context = context;
        this.albums = albums != null ? albums : new ArrayList<>();
        this.listView = listView;
        this.listener = listener;
        this.baseUrl = baseUrl != null ? baseUrl : "";
        this.listType = listType;
    }

    /**
     * Changing a flag rebinds nothing, so rows already on screen keep their look until the list
     * redraws them.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        // With multiSelect the ListView tracks several checked rows; otherwise it tracks none.
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
        }
        SongItem album = albums.get(position);
        ImageView cover = convertView.findViewById(R.id.album_item_cover);
        TextView name = convertView.findViewById(R.id.album_item_name);
        TextView info = convertView.findViewById(R.id.album_item_info);
        CheckBox check = convertView.findViewById(R.id.album_item_check);
        View arrow = convertView.findViewById(R.id.album_item_arrow);

        name.setText(album.getName());
        // For the user's own list, a record count of 12 shows as "12首".
        info.setText(listType == 1 ? album.getRecordCount() + "首" : album.getIntro());
        String path = album.getFilePath();
        // A null or empty path keeps the default cover. A path that UrlConfig.isHttpUrl accepts is
        // loaded as is. Any other path is put after baseUrl, so "a/b.jpg" becomes baseUrl +
        // "a/b.jpg", or just "a/b.jpg" when no baseUrl was given.
        if (path != null && path.length() > 0) {
            Glide.with(context).load(UrlConfig.isHttpUrl(path) ? path : baseUrl + path)
                    .placeholder(R.drawable.my_album_default).into(cover);
        } else {
            cover.setImageResource(R.drawable.my_album_default);
        }
        check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // In select mode without multiSelect, the boxes show but all stay unchecked, even for
        // selected albums.
        check.setChecked(multiSelect && album.isSelected());
        // Example: with showArrow true and selectMode true the arrow is gone; with both true and
        // false it shows.
        arrow.setVisibility(showArrow && !selectMode ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
