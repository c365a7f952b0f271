package app.gift2;

/**
 * A chat background that the room or a private chat can use: its name, preview image and the two
 * layer images.
 */
public class ChatBgItem implements java.io.Serializable {
    public String name;
    public String imageUrl;
    public String image1;
    public String image2;
}
