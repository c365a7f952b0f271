package u9;

import app.api.ServerApi;

import exception.NetworkException;

/** Follow and blacklist requests of the signed-in user. */
public class AttentionApi {

    /** Takes blackUserId off userId's blacklist; true when the server accepted it. */
    public boolean removeFromBlacklist(String blackUserId, String userId) throws NetworkException {
        return ServerApi.getInstance().delBlackList(userId, blackUserId);
    }
}
