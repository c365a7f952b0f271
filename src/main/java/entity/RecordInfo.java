package entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** One queued upload of a local recording. */
public class RecordInfo {
    private String taskKey;
    private String recordId;
    private String songId;
    /** 0 ready to start, 5 waiting behind another upload. */
    private int state;
    /** 4 backs the recording up to the cloud; other types share it. */
    private int uploadType;
    private int subStage;
    /** Extra form fields sent with the upload (only the ones given). */
    private final Map<String, String> params = new LinkedHashMap<>();

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public int getSubStage() {
        return subStage;
    }

    public void setSubStage(int subStage) {
        this.subStage = subStage;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
