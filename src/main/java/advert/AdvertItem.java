package advert;

/**
 * One banner advert: the picture to show and the address it opens.
 */
public class AdvertItem {
    public String imageUrl;
    public String linkUrl;
}
