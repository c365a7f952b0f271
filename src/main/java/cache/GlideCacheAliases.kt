package cache

/** Glide's memory cache of the given size in bytes. */
typealias MemoryCacheFactory = com.bumptech.glide.load.engine.cache.LruResourceCache

/** Glide's disk cache in the app's internal cache directory, of the given size in bytes. */
typealias DiskCacheFactory = com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
