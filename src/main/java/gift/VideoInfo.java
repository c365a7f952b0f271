package gift;

import app.gift2.ChatFileResult;

/**
 * The server's answer to uploading a chat video or voice file: its result type, message, and the
 * file's url and high-definition url.
 */
public class VideoInfo extends ChatFileResult {
    public int type;
    public String hdUrl;
}
