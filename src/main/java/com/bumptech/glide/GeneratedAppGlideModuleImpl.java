package com.bumptech.glide;

import android.content.Context;

import com.app.hero.ui.utils.glide.HeroAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor writes for the app's AppGlideModule, which Glide looks up
 * by this name: it hands Glide's calls on to HeroAppGlideModule (caches, and image requests through
 * the shared OkHttp client, so they follow the server setting).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final HeroAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new HeroAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
