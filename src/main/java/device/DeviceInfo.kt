package device

import android.content.res.Resources

object DeviceInfo {
    /** The screen's width and height in pixels. */
    fun resolution(): Pair<Int, Int> =
        Resources.getSystem().displayMetrics.let { it.widthPixels to it.heightPixels }
}
