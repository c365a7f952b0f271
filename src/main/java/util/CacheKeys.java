package util;

/** The keys data is cached under. */
public class CacheKeys {

    public static class Pet {
        /** The key RecordApi.getPetInfo caches a user's pet data under: the user's key itself. */
        public static String dataKey(String userKey) {
            return userKey;
        }
    }
}
