package mb

import com.bumptech.glide.load.Option
import com.bumptech.glide.request.RequestOptions

/** Glide's RequestOptions under the short name its callers use: j0 sets an option. */
class g_2 : RequestOptions() {
    fun <T : Any> j0(option: Option<T>, value: T): RequestOptions = set(option, value)
}
