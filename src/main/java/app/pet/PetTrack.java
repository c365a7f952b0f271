package app.pet;

/**
 * A praise item a listener can give a song: its picture, how many it gives (num), its price, and
 * whether it is the selected one.
 */
public class PetTrack {
    private final int id;
    private final int num;
    private final int price;
    private final String imageUrl;
    private boolean selected;

    public PetTrack(int id, int num, int price, String imageUrl, boolean selected) {
        this.id = id;
        this.num = num;
        this.price = price;
        this.imageUrl = imageUrl;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public int getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The player's function panel checks an item the same way the praise grid selects it. */
    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    /** How many the item gives, as the send prompt counts it. */
    public int getAmount() {
        return num;
    }
}
