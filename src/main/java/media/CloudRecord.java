package media;

/** A recording of the user's kept on the server, as the user-record search returns it. */
public class CloudRecord {
    private String recordId;
    private String songName;
    private int status;
    /** Seat of the recording's singer while it is playing in a room; set on the client. */
    private transient int state;

    public String getRecordId() {
        return recordId;
    }

    public String getSongName() {
        return songName;
    }

    public int getStatus() {
        return status;
    }

    public void setState(int state) {
        this.state = state;
    }
}
