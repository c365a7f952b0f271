package app.glide;

import android.content.Context;

import com.bumptech.glide.j_2;

/**
 * Deprecated callback pair; implementers must supply both methods.
 */
@Deprecated
public interface GlideModule {

  void applyOptions(Context context, com.bumptech.glide.d_2 builder);






  void registerComponents(Context context, com.bumptech.glide.c_2 registry, j_2 registryCodec);
}
