package app.pet;

/**
 * A praise item a listener can give a song: its picture, how many it gives (num), its price, and
 * whether it is the selected one. The pet info reply (RecordApi.parsePetList) gives each as "t"
 * (how many), "c" (its price) and "p" (its picture under the reply's "peti" address).
 */
public class PetTrack {
    private int id;
    private int num;
    private int price;
    private String imageUrl;
    private boolean selected;
    private String path;
    private String baseUrl;

    public PetTrack() {
    }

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
        if (imageUrl == null && path != null) {
            return baseUrl != null ? baseUrl + path : path;
        }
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

    /** "t" of the pet info: how many the item gives. */
    public void setTitle(String title) {
        num = toInt(title);
    }

    /** "c" of the pet info: its price. */
    public void setContent(String content) {
        price = toInt(content);
    }

    /** "p" of the pet info: its picture, under the base address. */
    public void setPath(String path) {
        this.path = path;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private static int toInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
