/*
 * Eight icon URL strings for one level, held as public fields.
 */
package model;

public class LevelIconUrls {
    public String icon1;
    public String icon2;
    public String icon3;
    public String icon4;
    public String icon5;
    public String icon6;
    public String icon7;
    public String icon8;
}
