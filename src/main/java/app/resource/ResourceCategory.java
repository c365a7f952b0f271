package app.resource;

import java.util.ArrayList;

/** One category of the resource configuration, holding its items. */
public class ResourceCategory {
    public ArrayList<ResourceItem> items = new ArrayList<>();
}
