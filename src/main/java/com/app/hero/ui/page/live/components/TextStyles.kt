package com.app.hero.ui.page.live.components

import android.graphics.Color
import androidx.appcompat.widget.AppCompatTextView
import app.live.gift3.applyPlainText as plainText
import app.live.gift3.applyShadowedText as shadowedText

// The stage text styles of app.live.gift3 (TextShadowUtils.kt) for the sing content's views.

fun AppCompatTextView.applyShadowedText() = shadowedText(Color.WHITE)

fun AppCompatTextView.applyPlainText() = plainText(Color.WHITE)

fun AppCompatTextView.applyPlainTextColor(color: Int) = plainText(color)
