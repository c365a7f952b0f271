package relation;

public class RelationMenu {
}
