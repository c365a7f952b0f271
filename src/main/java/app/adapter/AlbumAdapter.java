/*
 * Shows album photos as square cells in a four-column RecyclerView and reports taps to an
 * AlbumListener by each cell's current position. Each cell is built in code from a photo view and
 * a small close mark whose visibility follows the edit-mode flag when the cell is bound.
 * DragCallback reads isEditMode to decide whether drags are allowed and calls move, which reorders
 * the given list in place and notifies the RecyclerView. setEditMode only stores the flag, so
 * close marks appear or disappear only once cells are rebound.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.AlbumPhoto;

/**
 * Square thumbnails of the album's photos. A tap previews the photo; in edit mode each cell shows
 * a close mark that asks for the photo's deletion, and cells can be dragged to a new place
 * (see {@link DragCallback}).
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.PhotoHolder> {

    /**
     * Both callbacks get the position read at tap time, so the index still matches the list after
     * drags have moved cells around.
     */
    public interface AlbumListener {
        void onPhotoPreview(int position);

        void onPhotoDelete(int position);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final AlbumListener listener;
    private List<AlbumPhoto> albums = new ArrayList<>();
    /**
     * Read when a cell is bound, for the close mark, and by DragCallback, for whether a long press
     * starts a drag.
     */
    private boolean editMode;

    public AlbumAdapter(Context context, RecyclerView recyclerView, List<AlbumPhoto> albums, AlbumListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
        setAlbums(albums);
    }

    /** Shows the given list itself, so that a drag reorders the list its screen saves. */
    public void setAlbums(List<AlbumPhoto> albums) {
        // A null list becomes an empty one, so getItemCount and move need no null checks; any
        // other list is kept as is, not copied.
        this.albums = albums != null ? albums : new ArrayList<>();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Moves the photo at {@code from} to {@code to}. */
    void move(int from, int to) {
        // Adjacent swaps shift every photo between the two places by one. For example, from 1 to 3
        // swaps (1,2) and then (2,3), so the dragged photo ends at 3 and the photos at 2 and 3
        // move to 1 and 2.
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(albums, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(albums, i, i - 1);
        }
        // One move notice matches that net shift, so the RecyclerView animates the dragged cell
        // without rebinding the rest.
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        int columns = 4;
        // Four equal columns of the list's width; before layout the width is 0, so 80dp is used
        // instead. For example, a list 1080px wide gives cells of 270px.
        int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth() / columns : (int) (80 * density);
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(width, width));
        int pad = (int) (3 * density);
        cell.setPadding(pad, pad, pad, pad);
        ImageView photo = new ImageView(context);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The close mark sits in close_layout, where AlbumHomeActivity tells a tap on it from a drag.
        RelativeLayout closeLayout = new RelativeLayout(context);
        closeLayout.setId(R.id.close_layout);
        ImageView close = new ImageView(context);
        close.setId(R.id.close_iv);
        close.setImageResource(R.drawable.talent_space_editgroup_item_delete);
        // The mark is 20dp square and is added after the photo, so it is drawn above it in the
        // cell's top end corner.
        int size = (int) (20 * density);
        closeLayout.addView(close, new RelativeLayout.LayoutParams(size, size));
        cell.addView(closeLayout, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        return new PhotoHolder(cell, photo, close);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        AlbumPhoto album = albums.get(position);
        Glide.with(holder.photo).load(album.getUrl()).into(holder.photo);
        holder.close.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the cell is tapped rather than captured at bind time,
            // because drags move cells without rebinding them; NO_POSITION means the cell is
            // leaving the list, so the tap is dropped.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onPhotoPreview(pos);
        });
        holder.close.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onPhotoDelete(pos);
        });
    }

    static final class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView close;

        PhotoHolder(View itemView, ImageView photo, ImageView close) {
            super(itemView);
            this.photo = photo;
            this.close = close;
        }
    }
}
