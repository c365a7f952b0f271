package app.common;

import java.io.Serializable;

/** Where a paged list stands: the page shown, how many pages there are, and whether more follow. */
public class PageInfo implements Serializable {
    private int currentPage;
    private int totalPage;
    private boolean hasMore;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
