package download;

import app.chat.data.KeyedEntityStore;
import app.download2.ResourceDownloader;

/**
 * Member injector in the form Dagger generates: gives a ResourceDownloader the store of its
 * download records (its downloadDao), which DaggerLiveComponent provides. The other repositories
 * DaggerLiveComponent hands over keep no download records.
 */
public final class KeyedEntityStoreInjector_MembersInjector {

  private KeyedEntityStoreInjector_MembersInjector() {
  }

  public static void injectKeyedEntityStore(Object instance, KeyedEntityStore keyedEntityStore) {
    if (instance instanceof ResourceDownloader) {
      ((ResourceDownloader) instance).setDownloadDao(keyedEntityStore);
    }
  }
}
