package nb

typealias j_2<T, Z> = com.bumptech.glide.request.target.ViewTarget<T, Z>
