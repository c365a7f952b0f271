/*
 * A plain key-value pair; obtain() returns a new instance on each call.
 */
package setting;

public class SettingItem {
    public String key;
    public String value;

    public static SettingItem obtain() {
        return new SettingItem();
    }
}
