package download;

import app.chat.data.KeyedEntityStore;
import app.download2.ResourceDownloader;

/**
 * Member injector in the form Dagger generates: gives a ResourceDownloader the store of its
 * download records (its downloadDao), which DaggerLiveComponent provides.
 */
public final class KeyedEntityStoreInjector_MembersInjector {

  private KeyedEntityStoreInjector_MembersInjector() {
  }

  public static void injectKeyedEntityStore(ResourceDownloader instance, KeyedEntityStore keyedEntityStore) {
    instance.setDownloadDao(keyedEntityStore);
  }
}
