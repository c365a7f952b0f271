package gift2;

import java.util.ArrayList;

/**
 * An effect the room plays (a car's entrance): its id, its kind (1 particles, 2 one animation
 * file, 3 image frames), its frames, the frames' width to height ratio and its title.
 */
public class LiveItem {
    private String id;
    private int type;
    private ArrayList<String> items;
    public float ratio;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
