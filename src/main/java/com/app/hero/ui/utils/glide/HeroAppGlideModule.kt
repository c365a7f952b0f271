/*
 * Configures Glide for the app with a 20 MiB memory cache and a 100 MiB disk cache in the app's
 * internal cache directory. Network image loads go through the shared OkHttp client from
 * HttpClientProvider. Manifest scanning for other Glide modules is switched off.
 */
package com.app.hero.ui.utils.glide

import android.content.Context
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.load.model.GlideUrl
import network.HttpClientProvider
import java.io.InputStream

class HeroAppGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder
            .setMemoryCache(LruResourceCache(20 * 1024 * 1024))
            .setDiskCache(InternalCacheDiskCacheFactory(context, 100 * 1024 * 1024))
        builder.setLogLevel(5)
    }

    override fun isManifestParsingEnabled(): Boolean = false

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace, unlike append, makes every GlideUrl load use this OkHttp loader in place of
        // Glide's default.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(HttpClientProvider.client()),
        )
    }
}
