package download;

import model.AwardData;

/** The actions a recording's share menu hands back to the screen listing the recordings. */
public interface RecordMenuListener {
    void onPlayRequested(AwardData record);

    void onDeleteRequested(AwardData record);

    /** The recording's song page (rank and details). */
    void onSongDetail(AwardData record);

    void onChooseAlbum(AwardData record);

    void onShareRecord(int index);
}
