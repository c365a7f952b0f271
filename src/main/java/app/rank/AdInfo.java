/*
 * Plain holder for an ad's title, picture URL and target URL.
 */
package app.rank;

public class AdInfo {
    public String title;
    public String picUrl;
    public String targetUrl;
}
