/*
 * Fills a grid with square head images, one per AlbumComment, loading each head URL through Glide
 * with the default user icon as the placeholder. Cells are 40dp on each side, computed once from
 * the screen density.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.hero.ui.R;
import com.bumptech.glide.Glide;

import java.util.List;

import model.AlbumComment;

/** The heads of the users who liked an album picture, one grid cell each. */
public class ZanUserAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<AlbumComment> users;
    private final int cellSize;

    public ZanUserAdapter(Activity activity, GridView gridView, List<AlbumComment> users) {
        this.activity = activity;
        this.users = users;
        this.cellSize = (int) (40 * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is already an ImageView with its size and scale type set; only new cells
        // need them.
        ImageView headView = (ImageView) convertView;
        if (headView == null) {
            headView = new ImageView(activity);
            headView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Glide ties the request to the view, so loading into a reused cell replaces the request
        // it had for an earlier position.
        Glide.with(headView).load(users.get(position).getHeadImageUrl()).placeholder(R.drawable.user_default_icon).into(headView);
        return headView;
    }
}
