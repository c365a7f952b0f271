/*
 * Builds a fresh AudioFocusManager from the given Context on every provideCache call.
 */
package app.di

import android.content.Context
import app.ids.AudioFocusManager

class CacheModule {

    fun provideCache(context: Context): AudioFocusManager {
        return AudioFocusManager(context)
    }
}
