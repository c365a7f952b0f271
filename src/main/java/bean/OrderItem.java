/*
 * Public-field holder for one entry; switchState is kept as a String, not a boolean.
 */
package bean;

public class OrderItem {
    public String name;
    public String icon;
    public String url;
    public int type;
    public String title;
    public String description;
    public String switchState;
}
