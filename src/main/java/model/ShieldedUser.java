/*
 * Holds one shielded user's id, name and detail text, all public strings.
 */
package model;

public class ShieldedUser {
    public String id;
    public String name;
    public String detail;
}
