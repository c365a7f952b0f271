package download;

import app.download2.ResourceDownloader;

import javax.inject.Provider;

public final class ResourceDownloaderFactory implements Provider<ResourceDownloader> {
  @Override
  public ResourceDownloader get() {
    return newInstance();
  }

  /** A fresh ResourceDownloader on every call; its ApiService and store are injected afterwards. */
  public static ResourceDownloader newInstance() {
    return new ResourceDownloader();
  }
}
