/*
 * Settings for one car animation: animType and animUrl are public fields, and the private images,
 * kind, car id, repeat count and x are set through setters, of which only kind can be read back.
 */
package bean;

import java.util.ArrayList;

public class CarAnimation {
    public int animType;
    public String animUrl;
    /**
     * Null until setImages; the list passed in is stored as given.
     */
    private ArrayList<String> images;
    private int kind;
    private String carId;
    private int repeatCount;
    private int x;

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setX(int x) {
        this.x = x;
    }
}
