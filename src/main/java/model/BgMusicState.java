/*
 * Pairs a record's name with its id; both stay null until their setters run.
 */
package model;

public class BgMusicState {
    private String recordName;
    private String recordId;

    public String getRecordName() {
        return recordName;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
