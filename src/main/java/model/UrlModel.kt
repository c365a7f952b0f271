package model

/** An image address as Glide loads it (Glide's GlideUrl). */
typealias UrlModel = com.bumptech.glide.load.model.GlideUrl
