package app.model;

public class LeadSongPage {
    public String leadSection;
    public String moreSection;
}
