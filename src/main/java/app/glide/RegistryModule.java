/*
 * Base class with a do-nothing registerComponents hook that subclasses override to register Glide
 * components.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class RegistryModule {

  public void registerComponents(Context context, Glide registry, Registry codec) {
    // Default empty stub.
  }
}
