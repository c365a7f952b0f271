package albumdata;

/**
 * Player slot of the status page for a status that shares an album; the page keeps a field of
 * this type but has no work for it yet.
 */
public final class AlbumDataModelHolder {
}
