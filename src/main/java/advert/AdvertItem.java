package advert;

/**
 * One banner advert: the picture to show and the address it opens.
 */
public class AdvertItem {
    public String id;
    public String imageUrl;
    public String linkUrl;
    /** How many times the user may close it before it stops showing. */
    public int closeCount;
}
