package app.storage;

import app.bean.LoginInfo;
import app.chorus.download.UserSession;

/** The sign-in kept on this device. */
public class AccountStorage {

    /** Who is signed in on this device, or null when no one is. */
    public LoginInfo loadLoginInfo() {
        UserSession session = UserSession.getInstance();
        if (!session.isLoggedIn()) {
            return null;
        }
        LoginInfo info = new LoginInfo();
        info.setUserId(session.getUserId());
        return info;
    }
}
