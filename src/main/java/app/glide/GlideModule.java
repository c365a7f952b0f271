/*
 * Deprecated contract for modules that set a GlideBuilder's options and register components with
 * Glide's Registry.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface GlideModule {

  void applyOptions(Context context, GlideBuilder builder);






  void registerComponents(Context context, Glide registry, Registry registryCodec);
}
