package bean;

import java.util.ArrayList;

public class CarAnimation {
    public int animType;
    public String animUrl;
    private ArrayList<String> images;
    private int kind;

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
