/*
 * Public status, message and display fields of a K-song ranking entry.
 */
package model;

public class KsongRankInfo {
    public int status;
    public String message;
    public String title;
    public String detail;
    public String linkUrl;
    public String imageUrl;
}
