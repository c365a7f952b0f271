package app.gift2;

import java.io.Serializable;

/**
 * An entry of the room's "more" menu, named by its config key.
 */
public class MenuItem implements Serializable {
    private final String key;
    private final String name;
    private final String icon;

    public MenuItem(String key, String name, String icon) {
        this.key = key;
        this.name = name;
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
