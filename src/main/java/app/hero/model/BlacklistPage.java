/*
 * Holds one page of blacklist records plus a status flag. isReady is true only when status is
 * exactly 1, and records stays null until it is set.
 */
package app.hero.model;

import java.util.ArrayList;

/**
 * <p>
 * 黑名单记录
 * </p>
 */
public class BlacklistPage
{
    
    private ArrayList<BlacklistRecord> records = null;
    
    @SuppressWarnings("unused")
    private int status = 0;
    
    public ArrayList<BlacklistRecord> getRecords()
    {
        return records;
    }
    
    public boolean isReady()
    {
        return status == 1;
    }

    public void setRecords(ArrayList<BlacklistRecord> records)
    {
        this.records = records;
    }


    public void setStatus(int status)
    {
        this.status = status;
    }
}
