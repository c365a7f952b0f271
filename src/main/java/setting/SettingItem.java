package setting;

public class SettingItem {
    public String name;
    public String title;
    public String key;
    public int value;

    public static SettingItem obtain() {
        return new SettingItem();
    }
}
