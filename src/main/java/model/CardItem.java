/*
 * Holds an item's numeric id, product id, quantity, price and title, all starting at zero or null
 * and stored without checks.
 */
package model;

public class CardItem {
    private int id;
    private String productId;
    private int num;
    private int price;
    /**
     * The title is an int rather than text, so callers store and read a number here.
     */
    private int title;

    public void setId(int id) {
        this.id = id;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }


    public int getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public int getNum() {
        return num;
    }

    public int getPrice() {
        return price;
    }
}
