/*
 * Holds resource categories and tags parsed from cached XML text and looks items up by id. The
 * lazily created singleton starts empty. loadConfig must run before the lookups can find anything,
 * since they return null until categories is set.
 */
package app.api;

import app.util.ContextProvider;
import app.util.DataCache;
import app.util.ResourceTextHelper;

import android.util.Xml;

import app.resource.parser.ResourceHandler;

import java.util.ArrayList;

import app.resource.ResourceCategory;
import app.resource.ResourceItem;

/**
 * 资源配置
 * 
 */
public class ResourceConfig {

	private static ResourceConfig instance;
	private ArrayList<ResourceCategory> categories = null;
	private String[] tags = null;

	private ResourceConfig() {
	}

	public static ResourceConfig getInstance() {
		if (instance == null) {
			instance = new ResourceConfig();
		}
		return instance;
	}

	/**
	 * Scans every category. The break leaves only the inner loop, so when one id appears in
	 * several categories the match from the last of them is returned.
	 */
	public ResourceItem findItemById(String id) {
		ResourceItem targetItem = null;
		if (id != null && id.length() > 0) {
			if (getInstance().getCategories() != null
					&& getInstance().getCategories().size() > 0) {
				for (int i = 0; i < getInstance().getCategories().size(); i++) {
					ArrayList<ResourceItem> items = getInstance()
							.getCategories().get(i).items;
					for (int j = 0; j < items.size(); j++) {
						if (items.get(j).id.equals(id)) {
							targetItem = items.get(j);
							break;
						}
					}
				}
			}
		}
		return targetItem;
	}
	
	/**
	 * Same scan as findItemById but returns only the name; gives null for a null, empty or unknown
	 * id.
	 */
	public String findItemName(String id) {
		String name = null;
		if (id != null && id.length() > 0) {
			if (getInstance().getCategories() != null
					&& getInstance().getCategories().size() > 0) {
				for (int i = 0; i < getInstance().getCategories().size(); i++) {
					ArrayList<ResourceItem> items = getInstance()
							.getCategories().get(i).items;
					for (int j = 0; j < items.size(); j++) {
						if (items.get(j).id.equals(id)) {
							name = items.get(j).name;
							break;
						}
					}
				}
			}
		}
		return name;
	}

	/**
	 * 加载分类列表
	 */
	public void loadConfig() {
		String data = DataCache.instance.readText(ContextProvider.instance.getContext());
		if (data != null && data.length() > 0) {
			ResourceHandler xmlParser = new ResourceHandler();
			try {
				// A parse failure deletes the cache file but still falls through, keeping whatever
				// the handler collected before the error.
				Xml.parse(data, xmlParser);
			} catch (Exception e) {
				DataCache.instance.deleteFile(ContextProvider.instance.getContext());
			}
			categories = xmlParser.getCategories();
			tags = xmlParser.getTags();
			// An empty result also deletes the cache file, so the next load does not reuse it.
			if (categories == null || categories.size() <= 0) {
				DataCache.instance.deleteFile(ContextProvider.instance.getContext());
			}
			// Reset only when cached text existed; with no data, this flag and the current
			// categories stay as they were.
			ResourceTextHelper.isRecording = false;
		}
	}

	public ArrayList<ResourceCategory> getCategories() {
		return categories;
	}
}
