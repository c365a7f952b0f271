package model;

import java.io.Serializable;

/**
 * One ranking list of the talent square's head, as the all-rankings screen lists and opens it
 * (travels as an intent extra).
 */
public class GoogleBillingHelper implements Serializable {
    private String id;
    private int type;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
