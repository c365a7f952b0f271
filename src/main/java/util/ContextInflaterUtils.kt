package util

import android.content.Context
import android.view.LayoutInflater

/** The layout inflater of a context, for bindings inflated outside an activity's own calls. */
object ContextInflaterUtils {
    @JvmStatic
    fun getInflater(context: Context): LayoutInflater = LayoutInflater.from(context)
}
