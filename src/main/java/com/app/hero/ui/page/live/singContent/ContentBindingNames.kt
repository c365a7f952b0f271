package com.app.hero.ui.page.live.singContent

import app.live.binding.ButtonBarBinding

// The sing content fragments name the bar's buttons by their place; the binding names them
// button0..button3.

internal val ButtonBarBinding.firstButton get() = button0
internal val ButtonBarBinding.secondButton get() = button1
internal val ButtonBarBinding.thirdButton get() = button2
internal val ButtonBarBinding.fourthButton get() = button3
