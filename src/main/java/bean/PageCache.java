package bean;

import java.util.ArrayList;

import model.ShareRecord;

/**
 * One group's statuses as the status page last loaded them: the page reached, whether the list
 * has ended, and the rows.
 */
public class PageCache {
    private final int pageIndex;
    private final boolean noMore;
    private final ArrayList<ShareRecord> list;

    public PageCache(int pageIndex, boolean noMore, ArrayList<ShareRecord> list) {
        this.pageIndex = pageIndex;
        this.noMore = noMore;
        this.list = list;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public ArrayList<ShareRecord> getList() {
        return list;
    }
}
