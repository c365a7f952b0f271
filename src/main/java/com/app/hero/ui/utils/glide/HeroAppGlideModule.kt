package com.app.hero.ui.utils.glide

import android.content.Context
import cache.DiskCacheFactory
import cache.MemoryCacheFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import app.glide.a_2
import model.UrlModel
import network.HttpClientProvider
import java.io.InputStream

class HeroAppGlideModule : a_2() {

    override fun b(context: Context, builder: GlideBuilder) {
        // The memory cache gets 20 MiB (20,971,520 bytes) and the disk cache 100 MiB (104,857,600
        // bytes).
        builder
            .setMemoryCache(MemoryCacheFactory(20 * 1024 * 1024))
            .setDiskCache(DiskCacheFactory(context, 100 * 1024 * 1024))
        builder.setLogLevel(5)
    }

    override fun c(): Boolean = false

    override fun a(context: Context, glide: Glide, registry: Registry) {
        // The loader factory is built from HttpClientProvider.client() when this method runs.
        registry.replace(
            UrlModel::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(HttpClientProvider.client()),
        )
    }
}
