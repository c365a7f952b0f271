/*
 * Bundles a reply's code and message with SignItem entries, template, links and reminder timing
 * fields.
 */
package model;

public class SignListResult {
    public String template;
    public String signUrl;
    public int advanceMinutes;
    public String timeList;
    public String message;
    public java.util.ArrayList<SignItem> items;
    public int code;
    public String reminderText;
    public String jumpUrl;
    public int reminderOffset;
}
