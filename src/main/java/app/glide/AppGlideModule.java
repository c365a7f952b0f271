/*
 * Base Glide module whose options hook does nothing and which reports manifest parsing as enabled.
 */
package app.glide;

import android.content.Context;
import com.bumptech.glide.GlideBuilder;

public abstract class AppGlideModule extends RegistryModule {
  
  public void applyOptions(Context context, GlideBuilder builder) {
    // Default empty stub.
  }

  
  public boolean isManifestParsingEnabled() {
    return true;
  }
}
