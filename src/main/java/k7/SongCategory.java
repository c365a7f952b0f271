package k7;

/**
 * A song category of the song lists: its display name and its pinyin spelling.
 */
public class SongCategory {
    private String name;
    private String spell;

    public SongCategory() {
    }

    public SongCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }
}
