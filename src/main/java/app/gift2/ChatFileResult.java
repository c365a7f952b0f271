package app.gift2;

/**
 * The answer to uploading a chat file (voice or picture of the room chat).
 */
public class ChatFileResult extends UploadResult {
}
