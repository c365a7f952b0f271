package model;

import java.util.Comparator;

/**
 * A song of a sorted song list; as a comparator it orders songs by their priority.
 */
public class SortableSong implements Comparator<SortableSong> {
    private String id;
    private String name;
    private String singer;
    private int priority;
    private String url;
    private String title;
    private String iconUrl;
    private int sort;
    private String value;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setPriority(int priority) {
        this.priority = priority;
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
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int compare(SortableSong a, SortableSong b) {
        return Integer.compare(a.priority, b.priority);
    }

    /** The list row's icon. */
    public String getImageUrl() {
        return iconUrl;
    }
}
