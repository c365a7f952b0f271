/*
 * Turns an asset path into a Drawable on demand, returning null when no context is set or the
 * asset cannot be opened or decoded.
 */
package app.icon

import android.graphics.drawable.Drawable
import app.ids.AppContext

class AssetIcon(private val iconUrl: String = "", private val dataValue: String = "", private val dataName: String = "") {

    fun loadDrawable() : Drawable? {

        val context = AppContext.context ?: return null
        try {
            val inputStream = context.assets.open(iconUrl);
            return inputStream.use { Drawable.createFromStream(it, null) };
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return null;
    }

}
