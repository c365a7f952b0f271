/*
 * Serves BlacklistRepository with no state of its own: page reads pass straight to the ServerApi
 * singleton, and its exceptions reach the caller unchanged.
 */
package u9;

import android.app.Activity;

import java.util.ArrayList;

import app.api.ServerApi;
import app.blacklist.BlacklistEntry;

import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import exception.DataException;
import exception.NetworkException;

import v9.BlacklistRepository;

/** Reads the blacklist from the server; a user's row opens that user's space. */
public class BlacklistRepositoryImpl implements BlacklistRepository {

    @Override
    public ArrayList<BlacklistEntry> loadBlacklist(int page, int pageSize) throws NetworkException, DataException {
        // The page and the page size go to the server as given.
        return ServerApi.getInstance().getBlacklist(page, pageSize);
    }

    @Override
    public void openUserSpace(Activity activity, String userId) {
        // Null, empty or all-space ids open nothing.
        if (userId == null || userId.trim().isEmpty()) {
            return;
        }
        UserSpaceInfoActivity.launch(activity, userId);
    }
}
