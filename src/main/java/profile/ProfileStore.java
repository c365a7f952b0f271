package profile;

import app.chorus.download.UserSession;

/** The signed-in user's saved profile. */
public final class ProfileStore {
    public static final ProfileStore INSTANCE = new ProfileStore();

    private ProfileStore() {
    }

    /** The signed-in user's nickname as saved on this device. */
    public String getUserName() {
        UserSession session = UserSession.getInstance();
        return session.getUserName(session.getUserId());
    }
}
