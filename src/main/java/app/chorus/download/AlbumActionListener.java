package app.chorus.download;

import entity.AlbumInfo;

/** The actions an album's share menu hands back to the screen listing the albums. */
public interface AlbumActionListener {
    void showDetail(AlbumInfo album);

    void edit(AlbumInfo album);

    void delete(AlbumInfo album);
}
