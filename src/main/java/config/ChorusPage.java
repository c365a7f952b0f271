package config;

import java.util.ArrayList;

import app.common.PageInfo;
import model.AlbumItem;

/** One page of the choruses a user started: the records and where the paging stands. */
public class ChorusPage {
    private PageInfo pageInfo;
    private ArrayList<AlbumItem> records;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public ArrayList<AlbumItem> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<AlbumItem> records) {
        this.records = records;
    }
}
