/*
 * Adapts a list of figure themes to image views for the cover flow. Each view loads its theme's
 * cover with Glide, and the selected position decides which single cover is drawn at full opacity.
 */
package coveradapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import figuredata.FigureTheme;

/** One cover image per figure theme for the cover flow; covers other than the selected one are dimmed. */
public class ThemeCoverAdapter extends BaseAdapter {

    private static final float DIMMED_ALPHA = 0.6f;

    private final Context context;
    private final List<FigureTheme> themes;
    /**
     * -1 means no cover is selected, so every cover starts dimmed.
     */
    private int selectedPosition = -1;

    public ThemeCoverAdapter(Context context, List<FigureTheme> themes) {
        this.context = context;
        this.themes = themes;
    }

    public void setSelectedPosition(int position) {
        // Skips the refresh when the position is unchanged, which avoids rebinding every visible
        // cover for nothing.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null theme list counts as zero items.
        return themes != null ? themes.size() : 0;
    }

    @Override
    public FigureTheme getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is an ImageView; otherwise it creates a new one.
        ImageView cover = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(cover).load(getItem(position).getCoverUrl()).into(cover);
        // The alpha is set on every bind because a recycled view keeps whatever alpha it had for
        // its previous position.
        cover.setAlpha(position == selectedPosition ? 1f : DIMMED_ALPHA);
        return cover;
    }
}
