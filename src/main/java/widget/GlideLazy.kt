package widget

import androidx.fragment.app.Fragment
import android.app.Activity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Glide's request manager for this fragment, made on first use, so it follows the fragment's lifecycle. */
fun Fragment.lazyGlide(): Lazy<RequestManager> = lazy(LazyThreadSafetyMode.NONE) { Glide.with(this) }

fun Activity.lazyGlide(): Lazy<RequestManager> = lazy(LazyThreadSafetyMode.NONE) { Glide.with(this) }

@JvmName("lazyGlideOf")
fun lazyGlide(fragment: Fragment): Lazy<RequestManager> = fragment.lazyGlide()

fun Fragment.glideLazy(): Lazy<RequestManager> = lazyGlide()
