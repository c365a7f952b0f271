/*
 * One entry holding an int id, an int count and a name.
 */
package app.model;

public class SongOrderEntry {
    public int id;
    public int count;
    public String name;
}
