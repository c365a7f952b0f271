/*
 * Holds six public text fields, each null until assigned.
 */
package entity;

public class KGamePart {
    public String id;
    public String url;
    public String percent;
    public String minDuration;
    public String name;
    public String singleFlag;
}
