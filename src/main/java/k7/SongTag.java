package k7;

/**
 * A song tag of a category group. allFlag "1" marks a tag that always applies; otherwise
 * tagValues holds comma-separated values, and matchMode "1" applies the tag to a name among them,
 * any other mode to a name not among them.
 */
public class SongTag extends entity.KGamePart {
    public String allFlag = "";
    public String matchMode = "";
    public String tagValues;
}
