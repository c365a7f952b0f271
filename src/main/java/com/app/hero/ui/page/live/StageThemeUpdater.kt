/*
 * Restyles the live page from a view state's stage background: the stage view gets the background
 * only when stageBgType is 1, otherwise setStage gets null. A type-1 stage with stageBgTheme 2
 * switches the title text to shadowed and the circle and bottom-bar buttons to their alternate
 * drawables; every other case restores plain translucent text and the default drawables.
 */
package com.app.hero.ui.page.live

import android.graphics.Color
import com.app.hero.ui.R
import app.live.gift3.TextShadowUtils

/**
 * Stage theme update function
 */
internal fun StageThemeUpdater(activity: LiveActivity, it: LiveViewState) {
    val binding = activity.getBinding()
    val stageBg = binding.stageBackground
    val bg = it.roomStageBg
    if(bg != null && bg.stageBgType == 1){
        stageBg.setStage(bg){

        }
    }else{
        stageBg.setStage(null){}
    }
    val title = LiveActivity.titleBindingStatic(activity)
    val user = LiveActivity.userBindingStatic(activity)
    // Both branches set the same views, so each call fully replaces the previous theme whichever
    // way the state changes.
    if(bg != null && bg.stageBgType == 1 && bg.stageBgTheme == 2){
        TextShadowUtils.applyShadowedText(title.roomId)
        TextShadowUtils.applyShadowedText(title.roomName)
        user.circleView.setBackgroundResource(R.drawable.g_background_circle_2)
        binding.bottomBar.barBackground.setBackgroundResource(R.drawable.live_background_10_1)
        binding.bottomBar.gift.setBackgroundResource(R.drawable.live_2_gift_2)
        binding.bottomBar.chat.setBackgroundResource(R.drawable.live_2_chat_2)
        binding.bottomBar.sing.setBackgroundResource(R.drawable.live_2_sing_2)
        binding.bottomBar.more.setBackgroundResource(R.drawable.live_2_more_2)
    }else{
        // ARGB alpha 0x66 and 0xB3 give about 40% and 70% opaque white.
        TextShadowUtils.applyPlainText(title.roomId, Color.parseColor("#66FFFFFF"))
        TextShadowUtils.applyPlainText(title.roomName, Color.parseColor("#B3FFFFFF"))
        user.circleView.setBackgroundResource(R.drawable.g_background_circle_1)
        binding.bottomBar.barBackground.setBackgroundResource(R.drawable.live_background_10)
        binding.bottomBar.gift.setBackgroundResource(R.drawable.live_2_gift)
        binding.bottomBar.chat.setBackgroundResource(R.drawable.live_2_chat)
        binding.bottomBar.sing.setBackgroundResource(R.drawable.live_2_sing)
        binding.bottomBar.more.setBackgroundResource(R.drawable.live_2_more)
    }
}
