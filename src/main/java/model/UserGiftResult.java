/*
 * Holds a user's gift list with a timestamp and a public cStr field; timestamp and gifts have
 * setters only.
 */
package model;

import java.util.ArrayList;

public class UserGiftResult {
    public String cStr;
    private long timestamp;
    private ArrayList<UserGiftItem> gifts;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setGifts(ArrayList<UserGiftItem> gifts) {
        this.gifts = gifts;
    }
}
