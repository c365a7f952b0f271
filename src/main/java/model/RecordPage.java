/*
 * Stores a page of records.RecordItem entries with its total and page number; getRecords returns
 * the stored list object itself, which is null until setRecords runs.
 */
package model;

public class RecordPage {
    private int total;
    private int page;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private java.util.ArrayList<records.RecordItem> records;

    public void setRecords(java.util.ArrayList<records.RecordItem> records) {
        this.records = records;
    }

    public java.util.ArrayList<records.RecordItem> getRecords() {
        return records;
    }
}
