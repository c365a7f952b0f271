/*
 * Collects one AppItem for each element under the root of the app list reply, keeping only its
 * download url, in document order.
 */
package app.parser;

import java.util.ArrayList;

import app.model.AppItem;

/** Reads the recommended-app list: one element per app under the root, its download url inside. */
public class AppListXmlHandler extends XmlRecordHandler {
    private final ArrayList<AppItem> appList = new ArrayList<>();
    private AppItem item;

    public AppListXmlHandler() {
        super(2);
    }

    @Override
    protected void onRecordStart() {
        item = new AppItem();
    }

    @Override
    protected void onField(String name, String value) {
        // Names arrive normalised, so download_url also matches; if a record has both elements,
        // the later one wins.
        if ("downloadurl".equals(name) || "url".equals(name)) {
            item.setDownloadUrl(value);
        }
    }

    @Override
    protected void onRecordEnd() {
        appList.add(item);
        item = null;
    }

    public ArrayList<AppItem> getAppList() {
        return appList;
    }
}
