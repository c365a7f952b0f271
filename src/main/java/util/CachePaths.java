package util;

import app.util.DataCache;

/** Where the images a chat shows are kept once downloaded, by their url. */
public class CachePaths {

    public static class Image {
        public static String giftPath(String url) {
            return DataCache.ImageUrlBuilder.getImagePathByUrl(url);
        }

        public static String avatarPath(String url) {
            return DataCache.ImageUrlBuilder.getImagePathByUrl(url);
        }
    }
}
