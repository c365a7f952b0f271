package app.gift2;

/**
 * How many of a gift the user owns that expire at the same time (expire, in seconds).
 */
public class GiftCountInfo {
    public int count;
    public long expire;
}
