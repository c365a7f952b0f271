package song;

/**
 * One function of a work's function panel (praise, collect, ...): its id and kind, the amount it
 * costs to unlock, its name, and whether it is on.
 */
public class PetTrack {
    private int id;
    private int type;
    private int amount;
    private String name;
    private boolean checked;

    public PetTrack(int id, int type, int amount, String name, boolean checked) {
        this.id = id;
        this.type = type;
        this.amount = amount;
        this.name = name;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
