package model;

/**
 * One entry of a sort menu: its title, and whether the order it names goes by letter (names of
 * singers or songs) rather than by time.
 */
public class TuningItem {
    private final String name;
    private final boolean byLetter;

    public TuningItem(String name, boolean byLetter) {
        this.name = name;
        this.byLetter = byLetter;
    }

    public String getName() {
        return name;
    }

    public boolean isByLetter() {
        return byLetter;
    }
}
