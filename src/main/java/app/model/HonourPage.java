/*
 * One page of HonourGroup entries with a code, a message and a more flag.
 */
package app.model;

public class HonourPage {
    public int code;
    public String message;
    public boolean hasMore;
    public java.util.ArrayList<HonourGroup> groups;
}
