package work;

/** A work shown as related to the one playing; the player keeps a list of them and reads none yet. */
public class RelatedWork {
}
