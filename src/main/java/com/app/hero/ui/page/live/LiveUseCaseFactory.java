/*
 * Builds a SongEventListener by calling the module's provideSongEventListener with a context, log
 * manager, database, sound effect player, audio focus manager and LiveRepository. The factory only
 * stores providers. Each get() resolves all six and forwards them in the order the module method
 * takes them.
 */
package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.model.AppDatabase;
import com.app.hero.ui.page.live.utils.SongEventListener;
import com.app.hero.ui.page.live.utils.LiveRepository;
import com.app.hero.ui.page.live.utils.SoundEffectPlayer2;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LiveUseCaseFactory implements Provider {
  private final HostMusicIntent module;

  private final Provider<Context> contextProvider;

  private final Provider<app.pribetec.LogManager> logManagerProvider;

  private final Provider<AppDatabase> databaseProvider;

  private final Provider<SoundEffectPlayer2> soundEffectPlayerProvider;

  private final Provider<app.ids.AudioFocusManager> audioFocusManagerProvider;

  private final Provider<LiveRepository> ktvRoomApiProvider;

  /**
   * Stores the module and providers without calling any of them, so no dependency is resolved
   * until get() runs.
   */
  public LiveUseCaseFactory(HostMusicIntent module, Provider<Context> contextProvider,
      Provider<app.pribetec.LogManager> logManagerProvider, Provider<AppDatabase> databaseProvider,
      Provider<SoundEffectPlayer2> soundEffectPlayerProvider,
      Provider<app.ids.AudioFocusManager> audioFocusManagerProvider,
      Provider<LiveRepository> ktvRoomApiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.logManagerProvider = logManagerProvider;
    this.databaseProvider = databaseProvider;
    this.soundEffectPlayerProvider = soundEffectPlayerProvider;
    this.audioFocusManagerProvider = audioFocusManagerProvider;
    this.ktvRoomApiProvider = ktvRoomApiProvider;
  }

  @Override
  public SongEventListener get() {
    // The six providers are resolved left to right on each call. Whether repeated calls receive
    // the same instances depends on each provider's own scoping, not on this class.
    return newInstance(module, contextProvider.get(), logManagerProvider.get(), databaseProvider.get(),
        soundEffectPlayerProvider.get(), audioFocusManagerProvider.get(), ktvRoomApiProvider.get());
  }

  /**
   * Static path for callers that already hold every dependency. The arguments go to the module
   * unchanged, and a null listener makes checkNotNullFromProvides throw.
   */
  public static SongEventListener newInstance(HostMusicIntent module, Context context,
      app.pribetec.LogManager logManager, AppDatabase database, SoundEffectPlayer2 soundEffectPlayer,
      app.ids.AudioFocusManager audioFocusManager, LiveRepository ktvRoomApi) {
    return Preconditions.checkNotNullFromProvides(module.provideSongEventListener(context, logManager, database, soundEffectPlayer, audioFocusManager, ktvRoomApi));
  }
}
