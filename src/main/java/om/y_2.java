package om;

import okhttp3.MediaType;

/** OkHttp's MediaType under the short name its callers use. */
public final class y_2 {
    final MediaType type;

    private y_2(MediaType type) {
        this.type = type;
    }

    /** MediaType.get */
    public static y_2 g(String mediaType) {
        return new y_2(MediaType.get(mediaType));
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
