package model;

import java.util.Comparator;

/**
 * An entry of the K-song page's recommendations and the room page's tags: the server's list sends
 * its address, title, icon and place (id, name, singer, priority), the pages read them as url,
 * title, iconUrl and sort. As a comparator it orders entries by their place.
 */
public class SortableSong implements Comparator<SortableSong> {
    private String url;
    private String title;
    private String iconUrl;
    private int sort;
    private String value;

    public void setId(String id) {
        this.url = id;
    }

    public void setName(String name) {
        this.title = name;
    }

    public void setSinger(String singer) {
        this.iconUrl = singer;
    }

    public void setPriority(int priority) {
        this.sort = priority;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getName() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int compare(SortableSong a, SortableSong b) {
        return Integer.compare(a.sort, b.sort);
    }

    /** The list row's icon. */
    public String getImageUrl() {
        return iconUrl;
    }
}
