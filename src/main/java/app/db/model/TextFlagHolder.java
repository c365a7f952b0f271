/*
 * Mutable holder of a boolean flag and a text value, starting as false and null.
 */
package app.db.model;

public class TextFlagHolder {
    public boolean flag = false;
    public String text = null;
}
