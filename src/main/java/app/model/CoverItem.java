/*
 * Holds three public string fields, id, num and img, with no behaviour.
 */
package app.model;

public class CoverItem {
    public String id;
    public String num;
    public String img;
}
