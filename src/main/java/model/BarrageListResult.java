package model;

import java.util.ArrayList;

/**
 * A page of barrages: the reply code and message, its text and whether a next page follows.
 */
public class BarrageListResult {
    public int code;
    public String message;
    public String content;
    public boolean hasNextPage;
    public ArrayList<BarrageItem> items;
}
