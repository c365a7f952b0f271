package app.gift2;

/**
 * The server's answer to a file upload: code 0 on success, and the url the file got.
 */
public class UploadResult {
    public int code = -1;
    public String message;
    public String url;
}
