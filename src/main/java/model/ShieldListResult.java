/*
 * Holds one page of shielded users with code, message and next-page flag.
 */
package model;

import java.util.ArrayList;

public class ShieldListResult {
    public int code;
    public String message;
    public String content;
    public boolean hasNextPage;
    public ArrayList<ShieldedUser> items;
}
