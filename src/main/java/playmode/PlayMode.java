package playmode;

/**
 * Where the song being sung was picked from. {@link #code()} is the value sent to the server
 * with a result; 0 there means no mode.
 */
public enum PlayMode {
    NORMAL(1),
    ORDER(2),
    SINGLE(3),
    TYPE_LIST(4),
    SINGER_LIST(5),
    KEYWORD_LIST(6),
    MALE_SINGER(7),
    FEMALE_SINGER(8),
    GROUP_SINGER(9),
    EASY_SONGS(10),
    CHORUS(11);

    private final int code;

    PlayMode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
