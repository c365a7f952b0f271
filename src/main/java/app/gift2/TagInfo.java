/*
 * Serializable holder for a named tag with a level, a tag string, a label and a long timestamp; it
 * has only plain getters and setters and performs no checks, so null strings and a zero level or
 * timestamp are its defaults.
 */
package app.gift2;

import java.io.Serializable;

public class TagInfo implements Serializable {
    private String name = null;  //名称
    private int level = 0;  //等级
    private String tag = null; //标签
    private String label = null;
    private long timestamp = 0;

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
