package app.resource;

/** One item of the resource configuration: its id and display name. */
public class ResourceItem {
    public String id;
    public String name;
}
