package v9;

import android.app.Activity;

import java.util.ArrayList;

import app.blacklist.BlacklistEntry;

import exception.DataException;
import exception.NetworkException;

/** The signed-in user's blacklist, read page by page. */
public interface BlacklistRepository {

    ArrayList<BlacklistEntry> loadBlacklist(int page, int pageSize) throws NetworkException, DataException;

    void openUserSpace(Activity activity, String userId);
}
