package transform

import com.bumptech.glide.load.resource.bitmap.CircleCrop

typealias CircleCropTransformation = CircleCrop
