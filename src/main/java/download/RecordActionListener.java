package download;

import app.chorus.download.AlbumActionListener;
import entity.AlbumInfo;
import model.AwardData;
import model.SongItem;

/**
 * What the works screen does for the share menu's record and album rows, under the screen's own
 * names; the menu's calls (RecordMenuListener, AlbumActionListener) are handed on to them.
 */
public interface RecordActionListener extends RecordMenuListener, AlbumActionListener {
    void onDeleteRecord(AwardData work);

    /** The recording's song page. */
    void onOpenRecord(AwardData work);

    void onAddToAlbum(AwardData work);

    void onShareRequested(int pos);

    /** Opens the album's page. */
    void onDownloadFinished(SongItem album);

    void onAlbumEdit(SongItem album);

    /** Asks whether to delete the album. */
    void onDownloadError(SongItem album);

    @Override
    default void onDeleteRequested(AwardData record) {
        onDeleteRecord(record);
    }

    @Override
    default void onSongDetail(AwardData record) {
        onOpenRecord(record);
    }

    @Override
    default void onChooseAlbum(AwardData record) {
        onAddToAlbum(record);
    }

    @Override
    default void onShareRecord(int index) {
        onShareRequested(index);
    }

    // Albums reach the share menu as SongItem rows; any other album has no row here to act on.
    @Override
    default void showDetail(AlbumInfo album) {
        if (album instanceof SongItem) {
            onDownloadFinished((SongItem) album);
        }
    }

    @Override
    default void edit(AlbumInfo album) {
        if (album instanceof SongItem) {
            onAlbumEdit((SongItem) album);
        }
    }

    @Override
    default void delete(AlbumInfo album) {
        if (album instanceof SongItem) {
            onDownloadError((SongItem) album);
        }
    }
}
