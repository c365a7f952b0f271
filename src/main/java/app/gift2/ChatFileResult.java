package app.gift2;

/**
 * The answer to uploading a chat file (voice or picture of the room chat).
 */
public class ChatFileResult extends UploadResult {
    /** The name the server stored the file under, sent along with its url in the chat message. */
    public String fileName;
}
