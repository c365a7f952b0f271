package image

/** Shortened name of Glide's round crop, which the room's sing panel gives its icon. */
typealias ByteCodec = com.bumptech.glide.load.resource.bitmap.CircleCrop
