/*
 * One song entry: id, name, image url and link url, all strings.
 */
package app.model;

public class HonourSong {
    public String id;
    public String name;
    public String imageUrl;
    public String linkUrl;
}
