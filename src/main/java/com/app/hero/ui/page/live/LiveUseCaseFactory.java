package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.model.AppDatabase;
import com.app.hero.ui.page.live.utils.SongEventListener;
import com.app.hero.ui.page.live.utils.LiveRepository;
import com.app.hero.ui.page.live.utils.SoundEffectPlayer2;

import ok.b_2;

public final class LiveUseCaseFactory implements jl.a_2 {
  /**
   * The module decides how the listener is built. This method forwards all seven arguments
   * unchanged, in the order createUseCase takes them, and returns the wrapped result.
   */
  public static SongEventListener newInstance(HostMusicIntent module, Context context,
      app.pribetec.LogManager logManager, AppDatabase database, SoundEffectPlayer2 soundEffectPlayer,
      app.ids.AudioFocusManager audioFocusManager, LiveRepository ktvRoomApi) {
    return b_2.c(module.createUseCase(context, logManager, database, soundEffectPlayer, audioFocusManager, ktvRoomApi));
  }
}
