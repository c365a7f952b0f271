package app.model;

public class UploadCheckResult {
    public String raw;
    public int result;
    public String errorMsg;
    public String userId;
    public String recordId;
}
