package download;

import chorus.ChorusItem2;

/**
 * A work the online player hands to the download screen so the user can sing it: the chorus item
 * with the part chosen (title, artist, the audio of that part) and where the request came from.
 */
public class SongDownloadInfo extends ChorusItem2 {
    public String displayName;
    public String songTitle;
    public String artistName;
    /** "1" when the work is sung as a chorus. */
    public String chorusFlag;
    public int progress;
    public String localPath;
    public String privinixId;
    public String midiUrl;
    public int songLength;
    /** The screen that asked: 2 is the online player. */
    public int fromType;

    /** The record the work was made from. */
    public void setOriginalId(String originalId) {
        this.originRecordId = originalId;
    }
}
