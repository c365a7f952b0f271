package com.app.hero.ui.page.live.singContent

import app.live.binding.ButtonBarBinding
import app.live.binding.LiveSingContentSongBinding

// The sing content fragments name the bound views by their place and ids (firstButton, lmUser);
// the bindings name them button0..button3 and by role.

internal val ButtonBarBinding.firstButton get() = button0
internal val ButtonBarBinding.secondButton get() = button1
internal val ButtonBarBinding.thirdButton get() = button2
internal val ButtonBarBinding.fourthButton get() = button3

/** The link-mic user list (id lm_user). */
internal val LiveSingContentSongBinding.lmUser get() = lyricList
internal val LiveSingContentSongBinding.userAvatar get() = avatar
internal val LiveSingContentSongBinding.userName get() = name
internal val LiveSingContentSongBinding.userLevel get() = level
