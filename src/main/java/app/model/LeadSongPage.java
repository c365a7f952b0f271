/*
 * Pairs two LeadSongSection values, a lead section and a more section.
 */
package app.model;

public class LeadSongPage {
    public LeadSongSection leadSection;
    public LeadSongSection moreSection;
}
