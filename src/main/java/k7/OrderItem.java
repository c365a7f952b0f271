package k7;

/**
 * One entry of the "me" page's item list: a titled icon that opens the command cmd, with a
 * version that marks it new until seen.
 */
public class OrderItem {
    public String cmd;
    public int version;
    public String iconUrl;
    public String title;
}
