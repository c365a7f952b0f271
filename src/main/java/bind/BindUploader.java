package bind;

import app.chorus.download.UserSession;

/** Binds a signed-in account name to its user in the saved session, so the account list offers it again. */
public class BindUploader {

    public void upload(BindRequest request) {
        if (request == null || request.userId == null || request.account == null) {
            return;
        }
        UserSession session = UserSession.getInstance();
        session.saveAccountData(request.userId, request.account);
        session.setBindFlag(request.userId, "1");
    }

    public void bindAccount(BindRequest request) {
        upload(request);
    }
}
