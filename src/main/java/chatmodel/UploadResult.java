/*
 * Holds an upload reply: status code, file URL, name and message.
 */
package chatmodel;

public class UploadResult {
    public int code;
    public String fileUrl;
    public String fileName;
    public String message;
}
