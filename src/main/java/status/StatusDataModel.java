package status;

import android.app.Activity;

import java.util.ArrayList;

import app.api.ServerApi;
import app.chorus.download.ShareManager;
import com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity;
import exception.DataException;
import exception.NetworkException;
import feed.StatusApi;
import model.ShareRecord;

/**
 * The status lists of the user's status page (circle, system, comments, recommendations) and what
 * its rows lead to; deleting a share or comment is StatusApi's.
 */
public class StatusDataModel extends StatusApi {

    /**
     * One page of statuses of [type] for the user, read from the home page reply, in the slots the
     * status page reads: 1 the rows, 2 whether more follow, 0 and 3 the newest row's id (the last
     * comment or status seen).
     */
    @SuppressWarnings("unchecked")
    public Object[] getStatusList(String userId, int type, int page, int pageSize, String lastId, String groupName)
            throws NetworkException, DataException {
        Object[] info = ServerApi.getInstance().getHomePageInfo(userId, type, page, pageSize, lastId, groupName);
        ArrayList<ShareRecord> rows = (ArrayList<ShareRecord>) info[1];
        String newest = rows == null || rows.isEmpty() ? null : rows.get(0).getId();
        return new Object[] {newest, rows, info[2], newest};
    }

    /** One page of the recommended statuses. */
    public ArrayList<ShareRecord> getRecommendPage(int page, int pageSize) throws NetworkException, DataException {
        return ServerApi.getInstance().getRecommendRecordList(page, pageSize);
    }

    /** The share menu for a status's recording. */
    public void showShareMenu(Activity activity, ShareRecord record, int type) {
        if (record == null || record.getRecId() == null) {
            return;
        }
        new ShareManager(activity).shareRecordById(record.getRecId(), true);
    }

    /** A status picked in a row opens its page. */
    public void handleItemClick(Activity activity, String itemId) {
        if (itemId != null && itemId.length() > 0) {
            TalentSpaceStatusContentActivity.start(activity, itemId, 0, null);
        }
    }
}
