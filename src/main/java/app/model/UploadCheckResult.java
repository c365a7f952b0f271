/*
 * Five public string fields, raw, result, errorMsg, userId and recordId, with no logic.
 */
package app.model;

public class UploadCheckResult {
    public String raw;
    public String result;
    public String errorMsg;
    public String userId;
    public String recordId;
}
