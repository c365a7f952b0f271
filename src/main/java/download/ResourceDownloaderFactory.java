package download;

import app.download2.ResourceDownloader;

public final class ResourceDownloaderFactory implements jl.a_2<ResourceDownloader> {
  @Override
  public ResourceDownloader get() {
    return newInstance();
  }

  /** A fresh ResourceDownloader on every call; its ApiService and store are injected afterwards. */
  public static ResourceDownloader newInstance() {
    return new ResourceDownloader();
  }
}
