/*
 * One page of ShareRecord entries with a code and a flag for more.
 */
package app.model;

import java.util.ArrayList;
import model.ShareRecord;

public class ShareRecordPage {
    public int code;
    public boolean hasMore;
    public ArrayList<ShareRecord> records;
}
