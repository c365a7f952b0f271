/*
 * Holds a relation's id, name and icon with a user id, all in public fields.
 */
package relation;

public class RelationItem {
    public String relationId;
    public String relationName;
    public String relationIcon;
    public String userId;
}
