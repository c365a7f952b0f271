package util

import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** The fragment's Glide request manager, made on first use (tied to the fragment's lifecycle). */
fun Fragment.glideRequestManager(): Lazy<RequestManager> = lazy { Glide.with(this) }
