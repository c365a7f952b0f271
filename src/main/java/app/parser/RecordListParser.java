/*
 * Turns a home page JSON reply into the owner's profile, a list of ShareRecord items, a more-pages
 * flag and the group names, all held on the parser for its getters. A reply whose "o" is "1" and
 * any JSON error both end in DataException. Absent parts are skipped, so the owner stays null and
 * the lists unchanged.
 */
package app.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.entity.UserProfile;
import app.util.JsonUtil;
import exception.DataException;
import model.ShareRecord;

/**
 * Reads a user's home page reply: the owner ("u": u1 id, u2 name, u3 head), the records ("a",
 * images joined to the "b" prefix, keys as in the status feed, each with its poster under the
 * owner's keys u1, u2 and u3), more pages ("np" 1) and the record groups ("g", names).
 */
public class RecordListParser {
    /**
     * Public and filled by parse in reply order; callers read it directly, as it has no getter.
     */
    public ArrayList<String> groups = new ArrayList<>();

    private UserProfile userInfo;
    private ArrayList<ShareRecord> records = new ArrayList<>();
    private boolean hasMore;

    public void parse(String json) throws DataException {
        try {
            JSONObject object = new JSONObject(json);
            // A missing "o" is read as success; only a value that reads as "1" fails the reply.
            if (!object.isNull("o") && "1".equals(object.getString("o"))) {
                throw new DataException();
            }
            JSONObject user = object.optJSONObject("u");
            if (user != null) {
                userInfo = new UserProfile();
                userInfo.setUserId(JsonUtil.getString(user, "u1"));
                userInfo.setNickName(JsonUtil.getString(user, "u2"));
                userInfo.setHeadUrl(JsonUtil.getString(user, "u3"));
            }
            // Images are joined to this prefix: with "b" "img/" and "a6" "p1.jpg" the url is
            // "img/p1.jpg"; without "b" the name stands alone.
            String imagePrefix = object.isNull("b") ? "" : object.getString("b");
            JSONArray list = object.optJSONArray("a");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    // getJSONObject throws when an entry is not an object, and the catch turns
                    // that into DataException for the whole reply.
                    JSONObject item = list.getJSONObject(i);
                    ShareRecord record = new ShareRecord();
                    record.setId(JsonUtil.getString(item, "a2"));
                    record.setContent(JsonUtil.getString(item, "a3"));
                    record.setSongName(JsonUtil.getString(item, "a4"));
                    record.setRecordId(JsonUtil.getString(item, "a5"));
                    if (!item.isNull("a6")) {
                        record.setImageUrl(imagePrefix + item.getString("a6"));
                    }
                    record.setTime(JsonUtil.getString(item, "a7"));
                    record.setCommentCount(JsonUtil.getInt(item, "a8"));
                    record.setTitle(JsonUtil.getString(item, "a10"));
                    // The poster comes from the record's own u1 to u3, not from the owner read
                    // above.
                    record.setUserId(JsonUtil.getString(item, "u1"));
                    record.setUserName(JsonUtil.getString(item, "u2"));
                    record.setHeadUrl(JsonUtil.getString(item, "u3"));
                    records.add(record);
                }
            }
            // Only np equal to 1 means more pages; any other value marks this page as the last.
            hasMore = JsonUtil.getInt(object, "np") == 1;
            JSONArray names = object.optJSONArray("g");
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    groups.add(names.getString(i));
                }
            }
        } catch (JSONException e) {
            throw new DataException();
        }
    }

    public UserProfile getUserInfo() {
        return userInfo;
    }

    public ArrayList<ShareRecord> getRecords() {
        return records;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
