package album;

import song.RandomSong;

/** A song in a user's album as the family and record lists show it, with the user's pet. */
public class AlbumItem {
    private String name;
    private String coverUrl;
    private String artist;
    private String description;
    private String userId;
    private String petInfo;
    private int petCount;
    private int petLevel;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }

    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getUserId() { return userId; }

    /** The URL prefix of the pet's images. */
    public String getPetInfo() { return petInfo; }
    public void setPetInfo(String petInfo) { this.petInfo = petInfo; }

    public int getPetCount() { return petCount; }
    public void setPetCount(int petCount) { this.petCount = petCount; }

    public int getPetLevel() { return petLevel; }
    public void setPetLevel(int petLevel) { this.petLevel = petLevel; }

    /** The song as the play lists take it. */
    public RandomSong toRandomSong() {
        RandomSong song = new RandomSong();
        song.setSongName(name);
        song.setName(name);
        song.setSinger(artist);
        song.setCoverUrl(coverUrl);
        return song;
    }
}
