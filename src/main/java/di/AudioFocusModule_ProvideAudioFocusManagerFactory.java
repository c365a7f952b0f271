/*
 * Supplies an AudioFocusManager by returning what the given CacheModule's provideCache yields for
 * the context.
 */
package di;

import android.content.Context;

import app.di.CacheModule;
import app.ids.AudioFocusManager;

public final class AudioFocusModule_ProvideAudioFocusManagerFactory {
    private AudioFocusModule_ProvideAudioFocusManagerFactory() {
    }

    public static AudioFocusManager provideAudioFocusManager(CacheModule module, Context context) {
        return module.provideCache(context);
    }
}
