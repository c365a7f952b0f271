/*
 * A named gift category holding the ids of its gifts and a sort value, filled through setters.
 */
package model;

import java.util.List;

public class GiftClassInfo {
    private List<String> giftIds;
    private String name;
    private int sort;

    public void setGiftIds(List<String> giftIds) {
        this.giftIds = giftIds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
