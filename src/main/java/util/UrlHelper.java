package util;

import app.util.DataCache;

/** Where the app keeps what it downloads for a url. */
public class UrlHelper {

    public static class Images {
        /** The local file of a downloaded image, or of its thumbnail when thumb is set. */
        public static String getImageUrl(String url, boolean thumb) {
            return DataCache.ImageUrlBuilder.getImageFilePath(url, thumb);
        }
    }
}
