/*
 * Holds one page of ShowItem entries with the next page number and a rank. The item list is the
 * only field read back.
 */
package app.square;

import java.util.ArrayList;

public class ShowInfo {
    private int nextPage;
    private int rank;
    private ArrayList<ShowItem> dataList;

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDataList(ArrayList<ShowItem> dataList) {
        this.dataList = dataList;
    }

    public ArrayList<ShowItem> getDataList() {
        return dataList;
    }
}
