package app.glide;

import android.content.Context;

import com.bumptech.glide.j_2;

public abstract class RegistryModule {

  /**
   * No-op default; subclasses override it to register components.
   */
  public void registerComponents(Context context, com.bumptech.glide.c_2 registry, j_2 codec) {
    // Default empty stub.
  }
}
