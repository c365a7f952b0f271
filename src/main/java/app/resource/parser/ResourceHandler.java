/*
 * SAX handler that turns the resource configuration XML into a list of categories and a flat list
 * of tag names. startElement opens a new category at each category element and adds item and tag
 * elements to the open one. endElement closes the open category, so item and tag elements outside
 * a category are skipped. After parsing, getCategories and getTags give the results.
 */
package app.resource.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

import app.resource.ResourceCategory;
import app.resource.ResourceItem;
import k7.SongGroup;
import k7.SongTag;

/**
 * Reads the resource configuration XML: each &lt;category&gt; holds &lt;item id name/&gt; entries and
 * &lt;tag id name url allFlag matchMode values/&gt; song tags. Categories come out as SongGroups; the tag
 * names, in document order, as the tag list.
 */
public class ResourceHandler extends DefaultHandler {
    private final ArrayList<ResourceCategory> categories = new ArrayList<>();
    private final ArrayList<String> tagNames = new ArrayList<>();
    /**
     * The category being filled. It is null before the first category and after any category end
     * tag, a nested one's included, until the next category starts.
     */
    private SongGroup current = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Parsers that are not namespace-aware give an empty localName, so the qualified name is
        // used instead.
        String name = localName != null && localName.length() > 0 ? localName : qName;
        if ("category".equals(name)) {
            current = new SongGroup();
            categories.add(current);
        } else if ("item".equals(name) && current != null) {
            ResourceItem item = new ResourceItem();
            item.id = value(attributes, "id");
            item.name = value(attributes, "name");
            current.items.add(item);
        } else if ("tag".equals(name) && current != null) {
            SongTag tag = new SongTag();
            tag.id = value(attributes, "id");
            tag.name = value(attributes, "name");
            tag.url = value(attributes, "url");
            tag.allFlag = value(attributes, "allFlag");
            tag.matchMode = value(attributes, "matchMode");
            // Unlike the other attributes, a missing values attribute stays null rather than
            // becoming an empty string.
            tag.tagValues = attributes.getValue("values");
            current.songTagList.add(tag);
            tagNames.add(tag.name);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        if ("category".equals(name)) {
            current = null;
        }
    }

    private static String value(Attributes attributes, String key) {
        String value = attributes.getValue(key);
        return value != null ? value : "";
    }

    public ArrayList<ResourceCategory> getCategories() {
        return categories;
    }

    public String[] getTags() {
        // Returns a fresh array each time, while getCategories hands out the handler's live list.
        return tagNames.toArray(new String[0]);
    }
}
